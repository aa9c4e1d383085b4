/*
 * Resolves SAX external entities from a cache of entity text keyed by system id, held in a static
 * map that every instance shares. On a miss, resolveEntity has retrieveData download the whole URL
 * into the map, then reads it back from the map. Each answer is a new InputSource over a
 * StringReader of the cached text. With debug on, the cache is printed at construction and after
 * each download.
 */
package com.att.xmlFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Iterator;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
** An implementation of the SAX EntityResolver interface which retrieves
** entities from their system id URLs and keeps them in a cache shared
** by all instances.
**
** @see org.xml.sax.EntityResolver
*/
public class DTDResolver implements EntityResolver  {
    private static final String SCCSID = "@(#)DTDResolver.java\t62.1.1.1";

    /**
     * Maps each system id string to the full entity text read from it; entries are added only by
     * retrieveData and dropped only by removeRb.
     */
    static HashMap rb = new HashMap();

    private boolean debug = false;

    public DTDResolver( boolean debug) throws Exception {
        this.debug = debug;
        if ( debug )
            printRb();
    }

    public void printRb(){
        String systemid="";
        int ct=0;
        for (Iterator it = rb.keySet().iterator(); it.hasNext();) {
            systemid = (String) it.next();
            System.out.println(systemid + "\n---------\n"  +  rb.get(systemid) );
            ct++;
        }
        System.out.println("There were a total of " + ct + " Dtds");
    }

    public static void removeRb(){
        // Removes every entry through the iterator, so all instances see an empty cache and
        // download again.
        for (Iterator it = rb.keySet().iterator(); it.hasNext();) {
            it.next();
            it.remove();
        }
    }

     public InputSource resolveEntity ( String publicId,
                                        String systemId )
      throws SAXException, IOException {
      String entity = "";
      if ( debug  )System.out.println("resolve entity called on " + systemId);
      // A hit is served from memory with no network access.
      if ( ( entity = (String)rb.get(systemId) ) != null ) {
          StringReader stream = new StringReader ( entity );
          if ( debug  )System.out.println("Entity found in hash for systemId=" + systemId + ", returning dtd" );
          return( new InputSource ( stream ) );
      } else {
          try {
              retrieveData ( systemId );
              if ( debug ) printRb();
          } catch ( Exception ex ) {
              // Any failure while opening or reading the URL reaches the parser as an IOException
              // carrying the cause's text.
              throw new IOException( ex.toString() );
          }
      }

      // Reads back the entry that retrieveData just stored under this same system id.
      entity = (String)rb.get(systemId);

      StringReader stream = new StringReader ( entity );
      return( new InputSource ( stream ) );
   }

   /**
   ** Read a URL from the network and store it in the hash table
   */
   private void retrieveData( String urlstr ) throws Exception{
       URLConnection urlConnection = null;
       byte[] ibuf = new byte[1024];
       String contents ="";

       if ( debug ) System.out.println("Opening connection to " + urlstr);

       // Open the URL, and get the input stream for that URL.
       URL url = new URL( urlstr );
       urlConnection = url.openConnection();
       urlConnection.connect();
       InputStream instream = urlConnection.getInputStream();

       ByteArrayOutputStream sbuffer = new ByteArrayOutputStream();
       try (instream) {
       while(true) {
            int cnt = instream.read( ibuf );
            // read returns -1 at end of stream, which ends the loop.
            if ( cnt <= 0 )
                break;
            sbuffer.write( ibuf, 0, cnt );
       }
       }

       // Decodes the bytes with the platform default charset.
       contents = sbuffer.toString();

       if ( debug ) System.out.println ( "Url successfully retrieved, entering data in hash table" );

       synchronized ( rb ) {
             rb.put( urlstr,
                     contents);
       }
   }
}
