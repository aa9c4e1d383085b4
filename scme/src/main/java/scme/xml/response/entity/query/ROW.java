/*
 * Models one result row as a repeatable list of COLUMN children, with add, get and replace methods
 * on the inherited node store and a factory that parses XML text rooted at ROW. The static tables
 * allow only COLUMN as a child, mark it as repeating, and map the ROW and COLUMN tags to their
 * classes.
 */
package scme.xml.response.entity.query;

import com.att.xmlFactory.ObjFactory;
import com.att.xmlFactory.RootClass;
import com.att.xmlFactory.StructureClass;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

public final class ROW extends StructureClass implements Serializable
{
   private static Vector nodenames;
   private static HashMap multivalue;
   private static HashMap nodetypes;
   private final static String TAG_NAME="ROW";

   static
   {
      nodenames = new Vector();
      nodenames.add("scme.xml.response.entity.query.COLUMN");
      multivalue = new HashMap();
      multivalue.put("scme.xml.response.entity.query.COLUMN","");
      nodetypes = new HashMap();
      nodetypes.put("ROW","scme.xml.response.entity.query.ROW");
      nodetypes.put("COLUMN","scme.xml.response.entity.query.COLUMN");
   }

   public HashMap nodeTypes()
   {
      return(nodetypes);
   }

   /**
    * Compares the node's runtime class name with the multivalue keys, so only COLUMN nodes count
    * as repeating here.
    */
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

   /**
    * Wraps the text in a new COLUMN, so addCOLUMN("42") and addCOLUMN(new COLUMN("42")) store the
    * same kind of node.
    */
   public void addCOLUMN(String sval)
   {
      COLUMN node = new COLUMN(sval);
      nodeAdd(node);
   }

   /**
    * Never null: a row with no columns yields an empty Vector.
    */
   public Vector getCOLUMN()
   {
      Vector v = (Vector)nodeValue("scme.xml.response.entity.query.COLUMN");
      if(v == null) v = new Vector();
      return(v);
   }

   /**
    * Replaces every current COLUMN. COLUMN elements go in as they are, and any other element
    * becomes a COLUMN built from its toString, so a Vector holding the Integer 7 adds a column
    * with text "7".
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
    * Follows the same parsing path as the other root factories, but the cast requires the root
    * element to be ROW.
    */
   public static ROW create(String xmlbuffer,boolean validate_flag) throws Exception
   {
      ObjFactory of = new ObjFactory(xmlbuffer.toString(),"scme.xml.response.entity.query");
      of.setValidation(validate_flag);
      of.setRootElementTypes(nodetypes);
      ROW rootnode = (ROW)of.getRootObj();
      return(rootnode);
   }
}
