/*
 * Models the root SCMEGUIXML element as a StructureClass with any number of TAG and ERROR
 * children. Static tables tell the inherited logic which child classes exist, which ones repeat,
 * and which class each element name maps to. create builds an ObjFactory from an XML string, gives
 * it the name map and casts its root object to SCMEGUIXML.
 */
package scme.xml.response.entity.gui;

import com.att.xmlFactory.ObjFactory;
import com.att.xmlFactory.RootClass;
import com.att.xmlFactory.StructureClass;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

public final class SCMEGUIXML extends StructureClass implements Serializable {
  private static Vector nodenames = new Vector();
  private static HashMap multivalue = null;
  private static HashMap nodetypes = null;
  private static final String TAG_NAME = "SCMEGUIXML";

  static {
    nodenames.add("scme.xml.response.entity.gui.TAG");
    nodenames.add("scme.xml.response.entity.gui.ERROR");

    // Keys are fully qualified class names because isVector looks nodes up by
    // getClass().getName(); both child types are listed, so both repeat.
    multivalue = new HashMap();
    multivalue.put("scme.xml.response.entity.gui.ERROR", "");
    multivalue.put("scme.xml.response.entity.gui.TAG", "");

    nodetypes = new HashMap();
    // Maps each XML element name to its class name; create passes this map to the factory.
    nodetypes.put("SCMEGUIXML", "scme.xml.response.entity.gui.SCMEGUIXML");
    nodetypes.put("TAG", "scme.xml.response.entity.gui.TAG");
    nodetypes.put("ERROR", "scme.xml.response.entity.gui.ERROR");
  }

  public HashMap nodeTypes() { return nodetypes; }

  protected boolean isVector(final RootClass node)
  {
    if ((multivalue != null) &&
        (multivalue.containsKey(node.getClass().getName())))
          return true;
    else
      return false;
  }

  protected Vector nodeNames() { return nodenames; }

  public void addTAG(final TAG val) { nodeAdd(val); }

  public Vector getTAG()
  {
    Vector v = (Vector) nodeValue("scme.xml.response.entity.gui.TAG");
    // When no TAG child exists, a new empty Vector is returned, so callers can iterate without a
    // null check.
    if (v == null)
      v = new Vector();
    return v;
  }

  public void setTAG(final Vector node_list)
  {
    nodeRemove("scme.xml.response.entity.gui.TAG");
    Enumeration en = node_list.elements();

    while(en.hasMoreElements()) {
      Object n = en.nextElement();
      // Every element must be a TAG, or the cast throws ClassCastException partway through the
      // loop.
      addTAG((TAG) n);
    }
  }

  public void addERROR(final ERROR val) { nodeAdd(val); }
  public void addERROR(final String sval) {
    final ERROR node = new ERROR(sval);
    nodeAdd(node);
  }

  public Vector getERROR()
  {
    Vector v = (Vector) nodeValue("scme.xml.response.entity.gui.ERROR");
    if (v == null)
      v = new Vector();
    return v;
  }

  public void setERROR(final Vector node_list)
  {
    nodeRemove("scme.xml.response.entity.gui.ERROR");
    final Enumeration en = node_list.elements();

    while(en.hasMoreElements()) {
      Object n = en.nextElement();
      // Unlike setTAG, this accepts elements that are not ERROR and wraps their toString text in
      // new ERROR nodes.
      if (n instanceof ERROR)
        addERROR((ERROR) n);
      else
        addERROR(n.toString());
    }
  }

  public String xmlTagName() { return TAG_NAME; }

  public static SCMEGUIXML create(final String xmlbuffer, final boolean validate_flag)
        throws Exception
  {
    ObjFactory of = new ObjFactory(xmlbuffer.toString(),
                                          "scme.xml.response.entity.gui");
    of.setValidation(validate_flag);
    of.setRootElementTypes(nodetypes);
    // The cast needs the root object to be an SCMEGUIXML; any other root type throws
    // ClassCastException.
    SCMEGUIXML rootnode = (SCMEGUIXML) of.getRootObj();
    return rootnode;
  }

}
