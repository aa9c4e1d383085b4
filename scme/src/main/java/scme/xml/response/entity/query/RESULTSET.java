/*
 * Models the top-level result element, which can carry an ATTRIBUTES block of columns, a CELLS
 * block of rows and an ERROR text. None of the three is marked as repeating, so each is read back
 * as a single object. A static factory parses XML text into this type using a tag map that covers
 * RESULTSET and its three child tags.
 */
package scme.xml.response.entity.query;

import com.att.xmlFactory.ObjFactory;
import com.att.xmlFactory.RootClass;
import com.att.xmlFactory.StructureClass;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Vector;

public final class RESULTSET extends StructureClass implements Serializable
{
   private static Vector nodenames;
   private static HashMap multivalue;
   private static HashMap nodetypes;
   private final static String TAG_NAME="RESULTSET";

   static
   {
      nodenames = new Vector();
      nodenames.add("scme.xml.response.entity.query.ATTRIBUTES");
      nodenames.add("scme.xml.response.entity.query.CELLS");
      nodenames.add("scme.xml.response.entity.query.ERROR");
      // With multivalue left null, isVector returns false for every child, so each getter casts
      // nodeValue straight to the child type rather than to a Vector.
      multivalue = null;
      nodetypes = new HashMap();
      nodetypes.put("RESULTSET","scme.xml.response.entity.query.RESULTSET");
      nodetypes.put("ATTRIBUTES","scme.xml.response.entity.query.ATTRIBUTES");
      nodetypes.put("CELLS","scme.xml.response.entity.query.CELLS");
      nodetypes.put("ERROR","scme.xml.response.entity.query.ERROR");
   }

   public HashMap nodeTypes()
   {
      return(nodetypes);
   }

   protected boolean isVector(RootClass node)
   {
      if(multivalue != null && multivalue.containsKey(node.getClass().getName()))
      {
         return(true);
      }
      return(false);
   }

   protected Vector nodeNames()
   {
      return(nodenames);
   }

   public void setATTRIBUTES(ATTRIBUTES val)
   {
      nodeAdd(val);
   }

   public ATTRIBUTES getATTRIBUTES()
   {
      return((ATTRIBUTES)nodeValue("scme.xml.response.entity.query.ATTRIBUTES"));
   }

   public void setCELLS(CELLS val)
   {
      nodeAdd(val);
   }

   public CELLS getCELLS()
   {
      return((CELLS)nodeValue("scme.xml.response.entity.query.CELLS"));
   }

   /**
    * Takes plain text and wraps it in a new ERROR node, unlike the ATTRIBUTES and CELLS setters,
    * which take built objects.
    */
   public void setERROR(String sval)
   {
      ERROR node = new ERROR(sval);
      nodeAdd(node);
   }

   /**
    * Unwraps the ERROR node to its trimmed text. Null is returned both when no ERROR is present
    * and when the node holds no data, so null alone does not tell these cases apart.
    */
   public String getERROR()
   {
      ERROR node = (ERROR)nodeValue("scme.xml.response.entity.query.ERROR");
      if(node == null) return(null);
      return(node.getERROR());
   }

   /**
    * Returns the ERROR node itself, or null when none is held, for callers that need the object
    * rather than its text.
    */
   public ERROR getleafERROR()
   {
      return((ERROR)nodeValue("scme.xml.response.entity.query.ERROR"));
   }

   public String xmlTagName()
   {
      return(TAG_NAME);
   }

   /**
    * Builds the object tree from XML text with optional validation. A root element of another type
    * makes the cast throw ClassCastException.
    */
   public static RESULTSET create(String xmlbuffer,boolean validate_flag) throws Exception
   {
      ObjFactory of = new ObjFactory(xmlbuffer.toString(),"scme.xml.response.entity.query");
      of.setValidation(validate_flag);
      of.setRootElementTypes(nodetypes);
      RESULTSET rootnode = (RESULTSET)of.getRootObj();
      return(rootnode);
   }
}
