package com.att.xmlFactory;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
** This routine accepts a XML documents POJO from com.att.xmlFactory.ObjFactory and formats it as an XML document.
*/
public class DocFactory {
    private static final String SCCSID = "@(#)DocFactory.java\t62.1.1.1";

      RootClass rootobj;
      String rootName, dtdURL;
      String nameSpaceURIPrefix = "http://xmlns.example/";      // default name space prefix
      boolean genNameSpaceDef = true;
      int level = 0;
      HashMap nameSpaceList = new HashMap();
      StringBuffer docTxt = new StringBuffer(2048);
      int nameSpaceDefPosition = -1;

      /**
      ** DocFactory constructor, use if you want the POJO to create
      ** the dtd using the convention <rootName>.dtd. This method
      ** will find the dtd in the CLASSPATH.
      */
      public DocFactory(RootClass rootobj) throws Exception {
          this.rootobj = rootobj;
          rootName = getNodeName(rootobj);
          String dtdResourceName = rootName + ".dtd";

          URL dtdResource = DocFactory.class.getResource("/" + dtdResourceName);
          if ( dtdResource == null ){
              throw new Exception ( "DocFactory: cannot find " + rootName + ".dtd in CLASSPATH" );
          }

          this.dtdURL = dtdResource.toString();
      }

    /**
    ** DocFactory constructor, use if you want to explicitly
    ** declare the URL that contains the dtd.
    */
      public DocFactory(RootClass rootobj, String dtdURL) {
          this.rootobj = rootobj;
          rootName = getNodeName(rootobj);
          this.dtdURL = dtdURL;
      }

      /**
      ** Take a POJO and create a text representation of the XML element tree
      */
      private void createObjXML(RootClass rc) {
          level = 0;
          nameSpaceList.clear();
          nameSpaceDefPosition = -1;
          createObjXML2(rc);

          // insert the name space defn string now
          if ( nameSpaceDefPosition != -1 && genNameSpaceDef ) {
              docTxt.insert(nameSpaceDefPosition, formatNameSpaceDef() );
          }
      }

      /**
      ** Take a POJO and create a text representation of the XML element tree
      */
      private void createObjXML2(RootClass rc) {
          RootClass obj = null;
          Vector classlist = null;
          String nodeName, key, value;
          if ( rc == null )
              return;                       // no data no string

          nodeName = rc.xmlTagName();

          StringBuffer instr = new StringBuffer(100);   // last to append to the file buffer

          // is a name space definition required for this node?
          if ( rc.nameSpaceRequired() ) {
              nameSpaceList.put(rc.nameSpace(), "1");
          }

          // Place the node spaces to make it pretty
          for ( int i=0; i<level; i++ ) instr.append("   ");

          // Start the element
          instr.append("<" + nodeName);

          // Extract the attributes
          Hashtable atable = rc.attributes();
          if ( atable != null ) {
              for(Enumeration elements = atable.keys(); elements.hasMoreElements(); ) {
                  key = (String)elements.nextElement();
                  value = (String)atable.get(key);
                  if (value != null)
                      instr.append(" " + key + "=\"" +
                                   escapeElementEntities(value) +
                                   "\"");
              } // end for
          } // end if

          // set the end of the name space defn pos
          if ( nameSpaceDefPosition == -1 )
              nameSpaceDefPosition = docTxt.length() + instr.length();

          // if not a parent node then construct data
          if (!(rc instanceof StructureClass)) {
              // add all the text if a leaf node
              if ( rc.dataValue() == null && rc.attributes() == null )
                  return;           // no data no string

              instr.append(">");
              instr.append(escapeElementEntities(rc.dataValue()) +"</" + nodeName + ">\n");
              docTxt.append(instr.toString());
              return;
          }

          // if no child objects then strip off the closing node
          if ((rc instanceof EmptyClass)) {
              instr.append("/>\n");
              docTxt.append(instr.toString());
              return;
         }
         instr.append(">\n");

         classlist = rc.classList();
         if ( classlist == null )
             return;              // some improper construction

         docTxt.append(instr.toString());
         for (int i=0; i<classlist.size(); i++) {

             obj = (RootClass)classlist.elementAt(i);

             level++;
             createObjXML2(obj);
             level--;
          } // end for
         // indent for closing node
         for ( int i=0; i<level; i++ ) {
             docTxt.append("   ");
         }
         docTxt.append("</" + nodeName + ">\n");

      }

      /**
      ** Replace the XML special characters with their entities
      */
      private static String escapeElementEntities(String input) {
          if(input==null) return "";
          String result = null;
          StringBuffer sb = new StringBuffer();
          char[] stringArray = input.toCharArray();
          int l = 0;
          int i = 0;
          for(; i<stringArray.length; i++){
              switch(stringArray[i]){
                  case '&': result = "&amp;";
                      break;
                  case '<': result = "&lt;";
                      break;
                  case '>': result = "&gt;";
                      break;
                  case '"': result = "&quot;";
                      break;
                  case '\'': result = "&apos;";
                      break;
                  default: result = null;
              }
              if(result != null){
                  sb.append(stringArray, l, i - l);
                  sb.append(result);
                  l = i + 1;
              }
          }
          if(l < stringArray.length)
              sb.append(stringArray, l, i - l);
          return sb.toString();
      }

      /**
      ** formatDTDReference - formats the root of the xml document, including the xml
      **             declaration and, if a dtd URI is given, the Document Type Declaration
      */
      private String formatDTDReference(RootClass rc, String dtduri) {
          StringBuffer docType = new StringBuffer();
          if (dtduri != null ) {
              String dtdstr = dtduri;
              String name = getNodeName(rc);

              if ( rc.nameSpaceRequired() )
                  name = rc.nameSpace() + ":" + name;

              docType.append("<?xml version=\"1.0\" encoding=\"ISO-8859-1\" ?>\n");
              docType.append("<!DOCTYPE " + name + " SYSTEM " + "\"" + dtdstr + "\">\n");
          }

          return docType.toString();
      }

      private String formatNameSpaceDef() {

          String nameSpace;
          StringBuffer sb = new StringBuffer();

          // Iterate over the name spaces and create the definition strings
          for ( Iterator it=nameSpaceList.keySet().iterator(); it.hasNext(); ) {

              nameSpace = (String)it.next();

              // add the nameSpace def
              sb.append(" xmlns:" + nameSpace + "=\"" + nameSpaceURIPrefix + nameSpace + ".html\"");
          }

          return sb.toString();
      }

      /** create the xml header and the data under the root element, called from main */
      public String getDocString(){
          docTxt.setLength(0);

          // this is for xml header 1.0 format and dtd reference
          docTxt.append(formatDTDReference(rootobj, dtdURL));

          // this is for recursive building of doc from POJO
          createObjXML( rootobj );

          return docTxt.toString();
      }

      private String getNodeName( RootClass rc ){
          return rc.xmlTagName();
      }

      public static void main(String argv[]) {

          String header;

         // create XML doc from xml file and validate against dtd
         try {
            if (argv.length != 2) {
                header = "Usage: java DocFactory <XmlFilename>.xml <genClassPath>\n";
                header +="E.g. java DocFactory test.xml com.att.instar.genClass";
                System.err.println(header);
                System.exit(1);
            }
            FileInputStream instream = new FileInputStream(argv[0]);
            byte[] ibuf = new byte[1024];
            int cnt;
            ByteArrayOutputStream sbuffer = new ByteArrayOutputStream();
            String xml = "";
            try (instream) {
                while(true) {
                    cnt = instream.read( ibuf );
                    if ( cnt <= 0 )
                        break;
                    sbuffer.write( ibuf, 0, cnt );
                }
            }
            xml = sbuffer.toString();

             // Print out the xml file passed in and parsed and
             // printed by parser.
             System.out.println(xml);

             ObjFactory of = new ObjFactory(xml, argv[1]);
             DocFactory df = new DocFactory(of.getRootObj());
             System.out.println("using sys dtd\n" + df.getDocString());
             System.exit(0);
         } catch (Exception e) {
             System.out.println(e.toString());
             System.exit(1);
         }
      }
      /**
      ** Print the classes, attributes and data of the object tree,
      ** the call is recursive.
      */
      private void printObjTree(RootClass rc) {
          RootClass obj ;
          Vector classlist;
          String className;

          if ( rc == null )
              return;                       // no data no string

          className = rc.getClass().getName();
          System.out.println("class name = " + className);

          // if not a parent node then construct data
          if (className.indexOf(rootName)>=0) {
              classlist = rc.classList();
              System.out.println(" attributes = " +  rc.allAttributes());
         } else {
             classlist = rc.classList();
             System.out.println(" attributes = " +  rc.allAttributes());
             System.out.println(" data = " +rc.dataValue());
         }

         if ( classlist == null )
              return;              // some improper construction

         for (int i=0; i<classlist.size(); i++) {
             obj = (RootClass)classlist.elementAt(i);
             printObjTree(obj);
          } // end for
      }

      public void setDTDURL(String dtdURL) {
          this.dtdURL = dtdURL;
      }

      public void setGenNameSpaceDef(boolean genNameSpaceDef) {
          this.genNameSpaceDef = genNameSpaceDef;
      }

      /**
      ** Use if a specific name space is required.
      */
     public void setNameSpaceURIPrefix(String nameSpacePrefix) {
          if ( nameSpacePrefix.endsWith("/") )
              this.nameSpaceURIPrefix = nameSpacePrefix;
          else
              this.nameSpaceURIPrefix = nameSpacePrefix + "/";
       }
}
