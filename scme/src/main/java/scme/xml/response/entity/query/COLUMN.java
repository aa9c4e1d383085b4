/*
 * Leaf element carrying one text value under the COLUMN tag, which can be read back trimmed or as
 * stored.
 */
package scme.xml.response.entity.query;

import com.att.xmlFactory.RootClass;

import java.io.Serializable;

public final class COLUMN extends RootClass implements Serializable
{
   private final static String TAG_NAME="COLUMN";

   public COLUMN()
   {
      super();
   }

   public COLUMN(String val)
   {
      this();
      setCOLUMN(val);
   }

   public void setCOLUMN(String val)
   {
      dataAdd(val);
   }

   /**
    * Trims surrounding whitespace, so " id " gives "id". With no data it returns null, which
    * toString passes on.
    */
   public String getCOLUMN()
   {
      String sval = dataValue();
      if(sval != null) return(sval.trim());
      return(sval);
   }

   public String getrawCOLUMN()
   {
      return(dataValue());
   }

   public String toString()
   {
      return(getCOLUMN());
   }

   public String xmlTagName()
   {
      return(TAG_NAME);
   }
}
