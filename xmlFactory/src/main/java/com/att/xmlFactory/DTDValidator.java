package com.att.xmlFactory;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URL;
import java.util.StringTokenizer;

import org.apache.xerces.parsers.DOMParser;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
** This program takes the URL of a DTD, builds a document type declaration
** referencing it and launches a validating Xerces parser on it to check
** the DTD. The results of this check are printed to the screen. See
** usage below.
*/
public class DTDValidator implements ErrorHandler {
    private static final String SCCSID = "@(#)DTDValidator.java\t62.1.1.1";

    String xmlContent;
    int fatalCt = 0;
    int errCt   = 0;
    int warnCt  = 0;

    public DTDValidator(String xmlContent) {
        this.xmlContent = xmlContent;
    }

    public void check() {

        DOMParser parser=new DOMParser ();
        setParser(parser);

        try {
            parser.parse(new InputSource(new ByteArrayInputStream(xmlContent.getBytes())));
        } catch(SAXParseException e) {
        } catch (SAXException e) {
        } catch(IOException e) {
            System.err.println("[Fatal Error] " + e);
            fatalCt++;
        } catch (Exception e){
            System.err.println("[Fatal Error] " + e);
            fatalCt++;
        }
    }

    /** Warning. */
    public void warning(SAXParseException ex) {
        System.err.println("[Warning] " + getLocationString(ex) + ": " +
                           ex.getMessage());
        warnCt++;
    }

    /** Error. */
    public void error(SAXParseException ex) {
        String r = getLocationString(ex);
        if(r.indexOf(".dtd")>=0){
            System.err.println("[Error] " + r + ": " + ex.getMessage());
            errCt++;
        }
    }

    /** Fatal error. */
    public void fatalError(SAXParseException ex) {
      String r = getLocationString(ex);
      if(r.indexOf(".dtd")>=0){
          System.err.println("[Fatal Error] " + r + ": " + ex.getMessage());
          fatalCt++;
      }
    }

    /** Returns a string of the location. */
    private String getLocationString(SAXParseException ex) {
        StringBuffer str = new StringBuffer();
        String systemId = ex.getSystemId();
        if (systemId != null) {
            int index = systemId.lastIndexOf('/');
            if (index != -1)
                systemId = systemId.substring(index + 1);
            str.append(systemId);
        }
        str.append(':');
        str.append(ex.getLineNumber());
        str.append(':');
        str.append(ex.getColumnNumber());
        return str.toString();
    }

    public static void main(String[] argv) {

        try {
            if (argv.length != 1) {
                System.err.println("Usage: java com.att.xmlFactory.DTDValidator full_URL_file_name");
                System.exit(1);
            }

            URL url = new URL(argv[0]);

            // test opening the URL, just to make sure the line above works, if not an error will
            // occur. This is just to make sure all the URL info is ok before we try and parse
            // the file
            try{
                url.openConnection();
                url.openStream().close();
            } catch ( Exception ex ) {
                System.out.println( "DTDValidator: can't find url from " + argv[0] );
                System.out.println( ex );
                System.exit(1);
            }

            String fileName="";
            StringTokenizer st = new StringTokenizer(argv[0], "/");
            try {
                while (st.hasMoreTokens()) {
                    fileName=st.nextToken();
                }
            }
            catch(Exception e){
                System.out.println(e);
                System.exit(1);
            }
            String root = fileName.substring(0,fileName.lastIndexOf('.'));
            String doctypeString =  "<!DOCTYPE " + root + " SYSTEM " + "\"" + argv[0] + "\"" + ">\n";

            System.out.println(doctypeString);

            // Parse document.
            DTDValidator dtdV = new DTDValidator(doctypeString);
            dtdV.check();
            System.out.println("****DTD Checked****\n Total fatal error count = " + dtdV.fatalCt +
                               "\n Total error count = " + dtdV.errCt +
                               "\n Total warning count = " + dtdV.warnCt);

            if (dtdV.fatalCt+dtdV.errCt == 0)
                System.exit(0);
            else
                System.exit(1);

        } catch (Exception e) {
            System.out.println(e.toString());
            System.exit(1);
        }
    }
    // Setup routine
    public void setParser(DOMParser parser) {
        try{
            parser.setFeature("http://xml.org/sax/features/validation",  true);
        } catch(SAXException saxex) {
            System.out.println("error in setting up parser feature");
        }

        parser.setErrorHandler(this);
    }
}
