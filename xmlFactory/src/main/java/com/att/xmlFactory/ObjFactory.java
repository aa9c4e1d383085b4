package com.att.xmlFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.Stack;

import org.apache.xerces.parsers.SAXParser;
import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;

// Suppose the xml file is like this (assume DTD file entry is there):
//   <PERSON>
//      <PERSON_NAME rule="3"> <XX>  <AA A1="222"> myCodes </AA>  </XX>  Person Data </PERSON_NAME>
//      <DRV_DATA>                <AA A1="999"> ABC </AA> </DRV_DATA>
//      <LICENSE_NUM>             License Number </LICENSE_NUM>
//      <LICENSE_DATE>            License Date </LICENSE_DATE>
//      <DUMMYCONTENT>            Dummy Content </DUMMYCONTENT>
//      <POSTAL_ADDR type="10">
//        <ADDR_LINE type="1"> 1st address line </ADDR_LINE>
//        <ADDR_LINE type="2"> 2nd address line </ADDR_LINE>
//        <CITY_NAME> city name </CITY_NAME>
//        <STATE_CODE> state code </STATE_CODE>
//        <ZIP> zip code </ZIP>
//      </POSTAL_ADDR>
//      <VEHICLE LINK="SN1">
//        <YEAR> Model Year </YEAR>
//        <MAKE> Make </MAKE>
//        <VIN> VIN </VIN>
//      </VEHICLE>
//      <!-- This is a comment -->
//      <XXXX_DATA>
//          <XXXXX_DATA> WWWWWWWWWW </XXXXX_DATA>
//          <RESTRICTION_DATA> RRRRRRRRR </RESTRICTION_DATA>
//          <DL_DATA> DDDDDDDDDD </DL_DATA>
//      </XXXX_DATA>

// CONCLUSION:
//
//   When handling the elements "PERSON_NAME"/"DRV_DATA"/"LICENSE_NUM"/"LICENSE_DATE",
//     we can  create and add these element-objects during the  "startElement()".
//
//   If the element-content-end-tag is next to them, such as the "DUMMYCONTENT" element,
//      the data can be added during the "characters()";
//
//       During the "endElement()" for "DUMMYCONTENT" element, the data stored in
//       the "elemVal" will be added to the element-object;
//
//  These elements are children-objects of the same root-object;
//
//  When handling the elements "POSTAL_ADDR", we will repeat what we have done
//   to the "PERSON_NAME" element;
//

/**
 * <p>Basic SAX transformation between XML and structure object tree.</p>
 */
public class ObjFactory implements ContentHandler, ErrorHandler {
    private static final String SCCSID = "@(#)ObjFactory.java\t62.1.1.1";

    // Attributes

    /** Debug flag. */
    private boolean debug = false;

    /** genClass package name */
    private StringBuffer genClassPackName = new StringBuffer();

    /** root element name */
    private String rootName = null;

    /** validation flag. */
    private boolean validationOn = true;

    /** document string */
    private String xmlContent;

    // Internal variables

    /** ignoreUnknown tags flag - true if ignore undefined tags */
    private boolean ignoreUnknownTags = true;

    /** Element skeleton to put temporary for 'startElement' */
    private Stack elementStack;

    /** package path */
    private StringBuffer pkgPath = new StringBuffer();

    /** element buffer to put temporary for 'characters' */
    private StringBuffer elemVal = new StringBuffer ();

    /** root object to return */
    public RootClass rootObj = null;

    /** namespace stack */
    private List nameSpaceStack = new ArrayList(); 

    //=============================================================
    /** default properties file */
    static final String OBJFACTORY_FILE = "objfactory.properties";

    /** class local properties from the default file */
    private static Properties objFactoryProperties = null;


    static { 
        try { 
            readObjFactoryProperties(); 
        } 
        catch (Exception e) { 
            // ignore
        } 
    } 


    /** local properties for classes to override the default */
    private Properties objProp;


    /** hash of root element objects  */
    private HashMap rootTypes = null;
    public void setRootElementTypes(HashMap types) {
        rootTypes = types;
    }


    //=============================================================




    /**  Constructor */
    public ObjFactory (String xmlStr) {
        setGenClassPackName("");
        xmlContent = xmlStr;
        objProp = objFactoryProperties;

        return;
    }


    /**  Constructor */
    public ObjFactory (String xmlStr, String genClassPath) {
        setGenClassPackName(genClassPath);
        xmlContent = xmlStr;
        objProp = new Properties();

        return;
    }


    public ObjFactory (String xmlStr, Properties prop) {
        objProp = prop;
        setGenClassPackName("");
        xmlContent = xmlStr;

        return;
    }


    /**
     * Event handler-s
     */
    public void characters (char chars[], int start, int length) {
        String str = null;

        try {               // Catch all
            str = new String(chars, start, length);
            elemVal.append(str);
        }
        // This should never happen but just case ...
        catch( java.util.EmptyStackException se){
            System.out.println("ObjFactory: characters: " +str+ " stack error: " +se.getMessage());
            return;
        }
         catch(Exception e) {
            System.out.println("ObjFactory: characters: "+str+" error: " +e.getMessage());
            return;
        }
    }

    /**
     * createObjectFromElement
     *   Returns the tag object  class belonging to the qualifiedName string
     */
    private RootClass
        createObjectFromElement(String qualifiedName,String xmlTagName, String packPath, HashMap types)
        throws Exception{

        String className = null;

        Object obj = null;
        String fullname = qualifiedName;

        // get prefix
        String ns = "";
        int jj = 0;

        if ((jj = fullname.indexOf(':')) >= 0) {

            // prefix
            ns = fullname.substring(0, jj);

            // local name
            fullname = fullname.substring(jj+1);

       } else {

        // it has the same name space prefix as last element's
        // (if any)

        if (nameSpaceStack.size() > 0) {
            // assume always add namespace to stack
            jj = nameSpaceStack.size()-1;
            ns = (String)nameSpaceStack.get(jj);
        }
    }

    nameSpaceStack.add(ns);

    Class c;
    try {

        // if type passed in, get the class
        if (types != null) {
            // no package required for these
            className = (String)types.get(fullname);
            if (className == null) {
                if (debug)
                    System.out.println("ObjFactory: cannot find class for " + fullname);

                if (ignoreUnknownTags) {
                      if (rootName.equals(fullname)) {
                         // root is required
                             throw new Exception("ObjFactory: cannot find class for ROOT element: " + fullname);
                      }

                      return null;
                } else {
                      throw new Exception("ObjFactory: cannot find class for element: " + fullname);
                }
            }
        }
        // generated classes start with package name
        else if ( getGenClassPackName().length() > 0 ){

            if (ns == "") {
                className = getGenClassPackName() + "." + qualifiedName;
            }
            // prefix local-name add to uri path
            else {
                className = getGenClassPackName() + "." + ns + "."+ fullname;
            }
        }

        // otherwise, just use the package name for the classname
        else {
            className = packPath + "." +  qualifiedName;
        }

        c = Class.forName(className);

        obj = null;
    }
    catch(java.lang.NoClassDefFoundError e) {
        if ( ignoreUnknownTags ) {
            if (debug)
                System.out.println("got ClassNotFoundException for " + className);

            if (rootName.equals(qualifiedName)) {
            // root is required
                throw new Exception("no class found for ROOT element: " + className);
            }

            return null;
        } else {
            throw new Exception("no class found for element: " + className);
        }
    }
    catch(ClassNotFoundException e) {
        if ( ignoreUnknownTags ) {
            if (debug)
                System.out.println("got ClassNotFoundException for " + className);

            if (rootName.equals(qualifiedName)) {
            // root is required
                throw new Exception("no class found for ROOT element: " + className);
            }

            return null;
        } else {
            throw new Exception("no class found for element: " + className);
        }
    }
    catch(Exception e) {
        System.out.println(e);
        throw e;
    }
        // Instantiate the tag object from the found class
        try{
        obj = c.getDeclaredConstructor().newInstance();
        
        return (RootClass)obj;
        }
        catch(Exception e) {
            System.out.println(e);
            throw e;
        }
    }


    public void endDocument (){}


    public void endElement (String uri, String localName, String qName) {

        try
        {

            // FIRST, set the characters (if any) data *before* popping the stack

            if ( !elementStack.empty() ) {

                // check if string data added (by characters  method)
                // if so, add it to the element (before pop)
                Object e = elementStack.peek();

                if (e instanceof RootClass) {
                    ((RootClass)e).dataAdd(elemVal.toString());
                    // the text is the ended element's alone, not its parent's
                    elemVal.setLength(0);
                }

            }


            // build the path to the object class
            String path = pkgPath.toString();

            int start = path.lastIndexOf(localName);
            if (start > 0) {

                path =
                    pkgPath.replace(0, path.length(), path.substring(0,(start-1)))
                    .toString();

            }


            // SECOND, pop the element from the stack
            if ( !elementStack.empty()) {
                // pop new stack
                Object e = elementStack.pop();

                // pop root if stack is now empty
                if (elementStack.empty()) {
                    rootObj = (RootClass)e;  // save as root
                }
            }

        } // end try
        // This should never happen but just case ...
        catch( java.util.EmptyStackException se){
            System.out.println("ObjFactory: endElement: " + localName + " stack error: " +se.getMessage());
            return;
        }
         catch(Exception e) {
               System.out.println("ObjFactory: endElement: " + localName + " error: " +e.getMessage());
            return;
        }
    }


    public void endPrefixMapping (String prefix)
    {
    }


    /**
     * Throw an exception for errors.
     */
    public void error (SAXParseException e) throws SAXException {
        if (debug)
            System.err.println("[Error] "+
                              getLocationString(e)+": "+
                              e.getMessage());
        throw e;
    }


    /**
     * Throw an exception for fatal errors.
     */
    public void fatalError (SAXParseException e) throws SAXException {
        System.err.println("[Fatal Error] "+
                           getLocationString(e)+": "+
                           e.getMessage());
        throw e;
    }

    /**
     * getDocument - calls the parse() ultimately using the xmlstr
     */
    private void getDocument(String xmlStr)
        throws Exception {

        XMLReader parser = new SAXParser();
        EntityResolver er = new DTDResolver(debug);
        parser.setEntityResolver(er);

        // setup validation flag, namespace flag, etc
        setParser(parser);

        // Parse the xml content
        parser.setContentHandler(this);

        // strip the DOCTYPE when validation is off
        String fin = modifyDOCTYPE(xmlStr);
        try {
            if (debug)
                System.out.println("getDocument(xmlStr)...");

            parser.parse(new InputSource(new ByteArrayInputStream(fin.getBytes())));

        } catch (SAXParseException spe) {
            StringBuffer error = new StringBuffer();
            error.append("Parsing error, line "+spe.getLineNumber());
            error.append(", "+spe.getMessage());
            throw new Exception(error.toString());
        }

        return;

    }


    /**
     * get and return the classpath name to use for object construction
     */
    private String getGenClassPackName() {
        return genClassPackName.toString();
    }

    /**
     * Returns a string of the location.
     */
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

    } // getLocationString(SAXParseException):String

    /**
     * get the property  (if any)
     */
    private String getPropertyValue(String name) {
        if ( objProp == null )
            return null;

        return objProp.getProperty(name);
    }

    /**
     * Returns the root object after the file is parsed
     */
    public RootClass getRootObj() throws Exception {
        this.getDocument(xmlContent);
        return rootObj;
    }


    /**
     * get the property (if any) - static method
     */
    public static String getStaticPropertyValue(String name) {
        if ( objFactoryProperties == null )
            return null;

        return objFactoryProperties.getProperty(name);
    }


    /**
     * Ignore whitespace.
     */
    public void ignorableWhitespace (char[] ch, int start, int length) {

    }


    /** List the default properties to standard out */
    public static void listObjFactoryProperties()
    {
        objFactoryProperties.list(System.out);

        return;
    }


    /** main  */
    public static void main(String argv[])
    {
        try{
            if (argv.length > 5 || argv.length < 4) {
                System.err.print("Usage: java ObjFactory ");
                System.err.print("debug(true/false) ");
                System.err.print("validation(true/false) ");
                System.err.print("ignoreUnknownTags(true/false) ");
                System.err.println("<XmlFilename>.xml [genClass package]");
                System.exit(1);
            }

            FileInputStream fs = new FileInputStream(argv[3]);
            byte buf[] = new byte[1024];
            int rStatus = 0;
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();

            // read file, decoding it once so that no character is split between reads
            try (fs) {
                while ((rStatus = fs.read(buf)) > 0) {
                    bytes.write(buf, 0, rStatus);
                }
            }
            StringBuffer fin = new StringBuffer(bytes.toString());

            System.out.println(fin.toString());

            ObjFactory oFactory = null;


            if (argv.length == 4) {
                oFactory = new ObjFactory(fin.toString());
            }
            else {
                oFactory = new ObjFactory(fin.toString(), argv[4]);
            }



            if ( argv[0].compareToIgnoreCase("true") == 0) {
                oFactory.setDebug(true);
            } else {
                oFactory.setDebug(false);
            }



            if ( argv[1].compareToIgnoreCase("true") == 0) {
                oFactory.setValidation(true);
            } else {
                oFactory.setValidation(false);
            }




            if (argv[2].compareToIgnoreCase("true") == 0) {
                oFactory.setIgnoreUnknownTags(true);
            } else {
                oFactory.setIgnoreUnknownTags(false);
            }


            RootClass obj = oFactory.getRootObj();

            System.out.println("Obj Tree created. now use DocFactory to print it");

            DocFactory dFactory = new DocFactory (obj);

            System.out.println("The output xml file is:\n" + dFactory.getDocString() );

        }
        catch (Exception e) {
            System.out.println(e.toString());
        }


    }


    /**
     * modifyDOCTYPE - strips the DOCTYPE declaration when validation is off
     */
    private String modifyDOCTYPE(String str) {

        // unless validation is turned on, just ignore DOCTYPE statements
        if (validationOn) {
            return str;
        }

        int doctypeIndex = str.indexOf("<!DOCTYPE");
        if (doctypeIndex < 0)
            return str;

        // remove everything up to the '<' after DOCTYPE
        String endDocTag = str.substring(doctypeIndex+1);

        int startIndex = endDocTag.indexOf("<");

        if (debug)
            System.out.println("modified xml=\n" + endDocTag.substring(startIndex));

        return endDocTag.substring(startIndex);

    }


    /**
     * Processing instruction. No-op.
     */
    public void processingInstruction (String target, String data) {} // processingInstruction(String,String)


    /**
     *  Load the default properties
     */
    private static void readObjFactoryProperties()
        throws Exception {

        // classpath resource names always use '/'
        InputStream inStream = ObjFactory.class.getResourceAsStream("/" + OBJFACTORY_FILE);

        if (inStream == null) {
            return;
        }

        objFactoryProperties = new Properties();

        try (inStream) {
            objFactoryProperties.load(inStream);
        }


    }


    /**
     * setDebug - set the debug flag
     */
    public void setDebug( boolean mode ) {
        debug = mode;
    }


    /**
     * Set document locator. No-op.
     */
    public void setDocumentLocator (Locator locator) {}


    /**
     * setGenClassPackName(String classPath);
     */
    public void setGenClassPackName(String classPath) {
        genClassPackName.setLength(0);
        genClassPackName.insert(0, classPath);
    }

    /**
     * setIgnoreUnknownTags - sets the flag for ignorning unknown tags
     *           - classes that are not found for the tags
     */
    public void setIgnoreUnknownTags (boolean mode) {
        ignoreUnknownTags = mode;
    }


    /**
     * Set up the parser
     */
    private void setParser(XMLReader parser) {

        try {
            parser.setFeature("http://xml.org/sax/features/validation", validationOn);
            parser.setFeature("http://xml.org/sax/features/namespaces", true);
            parser.setFeature("http://apache.org/xml/features/validation/schema", false);
        } catch (SAXException sxe) {
            System.out.println("error in setting up parser feature");
        }

        parser.setErrorHandler(this);
    }


    /**
     * setValidation - sets the flag for validating xml
     */
    public void setValidation (boolean mode) {
        validationOn = mode;
    }



    /**
     * Event handler-s
     */
    public void skippedEntity (String name) {}



    /**
     * Event handler-s
     */
    public void startDocument (){
	
        try{
            elementStack = new Stack();
        } catch( Exception e) {
            System.out.println( "ObjFactory: startDocument error: " + e.getMessage());
            return;
        }
    }


    public void startElement (String uri, String localName,String qName, Attributes attribute) throws SAXException {

        try {
            // Set the package path

            String path = pkgPath.toString();

            // test to see if has own package path
            if (path.length() == 0) {
                path = getPropertyValue(localName);
                pkgPath.append(localName);
            }
            else {
                // get package path for specified element

                String pp = path + "." +localName;

                String pval = getPropertyValue(pp);

                // check for package level path
                if (pval != null) {
                    path = pval;
                    pkgPath.append("."+localName);
                }
                else {
                    path = getPropertyValue(path);
                }
            }


            // set the constructor for the element
            Object parentToBe = null;
            RootClass newElement = null;

            if (elementStack.empty()) {

                rootName = new String(localName);

                // Get object
                newElement =
                    createObjectFromElement(localName,localName, path, rootTypes);

                // Set attributes
                for (int i=0; i < attribute.getLength(); i++) {

                    newElement.attributeSet(
                        attribute.getLocalName(i),
                        attribute.getValue(i));
                } // end loop on attributes

            }
            // if element is a child (new root) of current, create using contained types
            else {
                parentToBe = elementStack.peek();

                if (parentToBe instanceof RootClass) {

                    newElement =
                        createObjectFromElement(localName,localName, path, ((RootClass)parentToBe).nodeTypes());

                    // ignoring this tag and all its children
                    if (newElement == null) {
                        // push bogus name to stack so can pop at the end
                        elementStack.push(new String(localName));
                        return;
                    }

                    // Set attributes
                    for (int i=0; i < attribute.getLength(); i++) {

                        newElement.attributeSet(
                            attribute.getLocalName(i),
                            attribute.getValue(i));
                    } // end loop on attributes

                    // add to parent object
                    ((RootClass)parentToBe).nodeAdd(newElement);


                }
            }

            // always save new object to stack
            elementStack.push(newElement);


            // clear the element buffer (resets sb back to zero buffer)
            elemVal.setLength(0);

        }
        // This should never happen but just case ...
        catch( java.util.EmptyStackException se){
            System.out.println( "ObjFactory: startElement: "+localName+
                                " stack error: " +se.getMessage());
            return;
        }
         catch(Exception e) {
            System.out.println("ObjFactory: startElement: "+localName+" error: "+e.
                               getMessage());
            throw new SAXException(e);
        }
    }


    public void startPrefixMapping (String prefix, String uri)
    {
    }

    /**
     * Warning.
     */
    public void warning (SAXParseException ex) {
        if (debug)
            System.err.println("[Warning] "+
                              getLocationString(ex)+": "+
                              ex.getMessage());
    }



}
