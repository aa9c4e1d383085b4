/*
 * Models an element that holds a repeatable list of COLUMN children. It offers typed add, get and
 * replace methods over the inherited node store, and a static factory that parses XML text into
 * this type. The static tables tell the base class which child class names are allowed, which of
 * them repeat, and which class each tag name maps to.
 */
package scme.xml.response.entity.query;

import com.att.xmlFactory.ObjFactory;
import com.att.xmlFactory.RootClass;
import com.att.xmlFactory.StructureClass;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

public final class ATTRIBUTES extends StructureClass implements Serializable
{
   private static Vector nodenames;
   private static HashMap multivalue;
   private static HashMap nodetypes;
   private final static String TAG_NAME="ATTRIBUTES";

   /**
    * COLUMN is a key in multivalue, so isVector reports it as repeating and getCOLUMN reads the
    * stored value back as a Vector.
    */
   static
   {
      nodenames = new Vector();
      nodenames.add("scme.xml.response.entity.query.COLUMN");
      multivalue = new HashMap();
      multivalue.put("scme.xml.response.entity.query.COLUMN","");
      nodetypes = new HashMap();
      nodetypes.put("ATTRIBUTES","scme.xml.response.entity.query.ATTRIBUTES");
      nodetypes.put("COLUMN","scme.xml.response.entity.query.COLUMN");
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

   public void addCOLUMN(COLUMN val)
   {
      nodeAdd(val);
   }

   public void addCOLUMN(String sval)
   {
      COLUMN node = new COLUMN(sval);
      nodeAdd(node);
   }

   /**
    * When no COLUMN has been added, an empty Vector is returned instead of null, so callers can
    * iterate without a check.
    */
   public Vector getCOLUMN()
   {
      Vector v = (Vector)nodeValue("scme.xml.response.entity.query.COLUMN");
      if(v == null) v = new Vector();
      return(v);
   }

   /**
    * Existing COLUMN entries are removed first, so afterwards only the list's elements remain.
    * Elements that are not COLUMN become new COLUMN nodes built from their toString text.
    */
   public void setCOLUMN(Vector node_list)
   {
      String cls_name = "scme.xml.response.entity.query.COLUMN";
      nodeRemove(cls_name);
      Enumeration en = node_list.elements();
      while(en.hasMoreElements())
      {
         Object n = en.nextElement();
         if(n instanceof COLUMN)
         {
            addCOLUMN((COLUMN)n);
         }
         else
         {
            addCOLUMN(n.toString());
         }
      }
   }

   public String xmlTagName()
   {
      return(TAG_NAME);
   }

   /**
    * Registers nodetypes so the factory has the tag-to-class mapping. If the document's root is
    * not ATTRIBUTES, the cast throws ClassCastException.
    */
   public static ATTRIBUTES create(String xmlbuffer,boolean validate_flag) throws Exception
   {
      ObjFactory of = new ObjFactory(xmlbuffer.toString(),"scme.xml.response.entity.query");
      of.setValidation(validate_flag);
      of.setRootElementTypes(nodetypes);
      ATTRIBUTES rootnode = (ATTRIBUTES)of.getRootObj();
      return(rootnode);
   }
}
