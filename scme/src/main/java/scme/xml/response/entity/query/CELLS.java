/*
 * Models an element holding a repeatable list of ROW children, backed by the inherited node store,
 * plus a factory that parses XML text with this element as root. The static tables mark ROW as the
 * only permitted child and as repeating, and map the CELLS and ROW tag names to their classes.
 */
package scme.xml.response.entity.query;

import com.att.xmlFactory.ObjFactory;
import com.att.xmlFactory.RootClass;
import com.att.xmlFactory.StructureClass;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

public final class CELLS extends StructureClass implements Serializable
{
   private static Vector nodenames;
   private static HashMap multivalue;
   private static HashMap nodetypes;
   private final static String TAG_NAME="CELLS";

   static
   {
      nodenames = new Vector();
      nodenames.add("scme.xml.response.entity.query.ROW");
      multivalue = new HashMap();
      multivalue.put("scme.xml.response.entity.query.ROW","");
      nodetypes = new HashMap();
      nodetypes.put("CELLS","scme.xml.response.entity.query.CELLS");
      nodetypes.put("ROW","scme.xml.response.entity.query.ROW");
   }

   public HashMap nodeTypes()
   {
      return(nodetypes);
   }

   protected boolean isVector(RootClass node)
   {
      // True only for ROW nodes, the single key in multivalue, which lets getROW read them back as
      // a Vector.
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

   public void addROW(ROW val)
   {
      nodeAdd(val);
   }

   public Vector getROW()
   {
      // An empty Vector stands in when no ROW has been added, so the result is never null.
      Vector v = (Vector)nodeValue("scme.xml.response.entity.query.ROW");
      if(v == null) v = new Vector();
      return(v);
   }

   /**
    * Clears all current ROW entries, then adds each element in order. Every element must be a ROW:
    * unlike setCOLUMN, no text conversion is made, and any other type fails the cast with
    * ClassCastException.
    */
   public void setROW(Vector node_list)
   {
      String cls_name = "scme.xml.response.entity.query.ROW";
      nodeRemove(cls_name);
      Enumeration en = node_list.elements();
      while(en.hasMoreElements())
      {
         Object n = en.nextElement();
         addROW((ROW)n);
      }
   }

   public String xmlTagName()
   {
      return(TAG_NAME);
   }

   public static CELLS create(String xmlbuffer,boolean validate_flag) throws Exception
   {
      ObjFactory of = new ObjFactory(xmlbuffer.toString(),"scme.xml.response.entity.query");
      of.setValidation(validate_flag);
      of.setRootElementTypes(nodetypes);
      CELLS rootnode = (CELLS)of.getRootObj();
      return(rootnode);
   }
}
