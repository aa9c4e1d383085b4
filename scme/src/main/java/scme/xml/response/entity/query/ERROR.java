/*
 * Leaf element holding one error text under the ERROR tag, with trimmed and untrimmed readers over
 * the inherited data value.
 */
package scme.xml.response.entity.query;

import com.att.xmlFactory.RootClass;

import java.io.Serializable;

public final class ERROR extends RootClass implements Serializable
{
   private final static String TAG_NAME="ERROR";

   public ERROR()
   {
      super();
   }

   public ERROR(String val)
   {
      this();
      setERROR(val);
   }

   public void setERROR(String val)
   {
      dataAdd(val);
   }

   /**
    * Leading and trailing whitespace is dropped, so " timeout\n" reads as "timeout". Null comes
    * back when nothing was stored, and toString returns that same null.
    */
   public String getERROR()
   {
      String sval = dataValue();
      if(sval != null) return(sval.trim());
      return(sval);
   }

   public String getrawERROR()
   {
      return(dataValue());
   }

   public String toString()
   {
      return(getERROR());
   }

   public String xmlTagName()
   {
      return(TAG_NAME);
   }
}
