/*
 * Models one TAG element as a StructureClass with thirteen single text children, each backed by a
 * leaf class from this package. Each child has a setter that wraps a string in a new leaf and
 * passes it to nodeAdd. It also has a getter that returns the leaf's trimmed text, or null when
 * the child is absent, and a getleaf method that returns the leaf node itself. Static tables list
 * the child classes, mark none as repeatable and map element names to classes. create builds an
 * ObjFactory from an XML string, gives it that map and casts the root object to TAG.
 */
package scme.xml.response.entity.gui;

import com.att.xmlFactory.ObjFactory;
import com.att.xmlFactory.RootClass;
import com.att.xmlFactory.StructureClass;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Vector;

public final class TAG extends StructureClass implements Serializable {
  /**
   * Static, so one list of child class names is shared by all TAG instances and returned by
   * nodeNames.
   */
  private static Vector nodenames = new Vector();
  private static HashMap multivalue = null;
  private static HashMap nodetypes = null;
  private static final String TAG_NAME = "TAG";

  static {
    // The names are fully qualified, so they match the keys the getters pass to nodeValue.
    nodenames.add("scme.xml.response.entity.gui.NAME");
    nodenames.add("scme.xml.response.entity.gui.REQUIRED");
    nodenames.add("scme.xml.response.entity.gui.DISPLAY");
    nodenames.add("scme.xml.response.entity.gui.ROW");
    nodenames.add("scme.xml.response.entity.gui.COL");
    nodenames.add("scme.xml.response.entity.gui.SCROLL");
    nodenames.add("scme.xml.response.entity.gui.HELP");
    nodenames.add("scme.xml.response.entity.gui.LENGTH");
    nodenames.add("scme.xml.response.entity.gui.LABEL");
    nodenames.add("scme.xml.response.entity.gui.CAS");
    nodenames.add("scme.xml.response.entity.gui.CHOICE");
    nodenames.add("scme.xml.response.entity.gui.FIELDTYPE");
    nodenames.add("scme.xml.response.entity.gui.VALUES");

    // With no repeat table, isVector returns false for every child, so each field is treated as a
    // single node rather than a Vector as in SCMEGUIXML.
    multivalue = null;

    // Includes TAG itself, so the map given to the factory in create covers the root element as
    // well as the thirteen children.
    nodetypes = new HashMap();
    nodetypes.put("TAG", "scme.xml.response.entity.gui.TAG");
    nodetypes.put("NAME", "scme.xml.response.entity.gui.NAME");
    nodetypes.put("REQUIRED", "scme.xml.response.entity.gui.REQUIRED");
    nodetypes.put("DISPLAY", "scme.xml.response.entity.gui.DISPLAY");
    nodetypes.put("ROW", "scme.xml.response.entity.gui.ROW");
    nodetypes.put("COL", "scme.xml.response.entity.gui.COL");
    nodetypes.put("SCROLL", "scme.xml.response.entity.gui.SCROLL");
    nodetypes.put("HELP", "scme.xml.response.entity.gui.HELP");
    nodetypes.put("LENGTH", "scme.xml.response.entity.gui.LENGTH");
    nodetypes.put("LABEL", "scme.xml.response.entity.gui.LABEL");
    nodetypes.put("CAS", "scme.xml.response.entity.gui.CAS");
    nodetypes.put("CHOICE", "scme.xml.response.entity.gui.CHOICE");
    nodetypes.put("FIELDTYPE", "scme.xml.response.entity.gui.FIELDTYPE");
    nodetypes.put("VALUES", "scme.xml.response.entity.gui.VALUES");
  }

  /**
   * Returns the shared static map itself, so a change a caller makes to it affects every TAG and
   * later create calls.
   */
  public HashMap nodeTypes() { return nodetypes; }

  protected boolean isVector(final RootClass node)
  {
    // Always false here because multivalue is set to null in the static block.
    if ((multivalue != null) &&
        (multivalue.containsKey(node.getClass().getName())))
          return true;
    else
      return false;
  }

  protected Vector nodeNames() { return nodenames; }


  // [ Field = NAME,REQUIRED,DISPLAY,ROW,COL,SCROLL,HELP,LENGTH,
  //    LABEL,CAS,CHOICE,FIELDTYPE,VALUES ]

  public void setNAME(final String sval) {
    // A fresh NAME leaf is built on each call, and the string is stored through the leaf's own
    // setter.
    final NAME node = new NAME(sval);
    nodeAdd(node);
  }

  public String getNAME() {
    // The lookup key must be exactly the class name string, matching the entry in nodenames.
    final NAME node = (NAME) nodeValue("scme.xml.response.entity.gui.NAME");
    // An absent child gives null; otherwise the leaf's trimmed text, so " abc " becomes "abc".
    return (node == null) ? null : node.getNAME();
  }

  /**
   * Returns the leaf node or null, which lets callers reach getrawNAME for the untrimmed text.
   */
  public NAME getleafNAME() {
    return (NAME) nodeValue("scme.xml.response.entity.gui.NAME");
  }

  /**
   * REQUIRED is stored and returned as plain text; callers interpret the value themselves.
   */
  public void setREQUIRED(final String sval) {
    final REQUIRED node = new REQUIRED(sval);
    nodeAdd(node);
  }

  public String getREQUIRED() {
    final REQUIRED node = (REQUIRED) nodeValue("scme.xml.response.entity.gui.REQUIRED");
    return (node == null) ? null : node.getREQUIRED();
  }

  public REQUIRED getleafREQUIRED() {
    return (REQUIRED) nodeValue("scme.xml.response.entity.gui.REQUIRED");
  }

  public void setDISPLAY(final String sval) {
    final DISPLAY node = new DISPLAY(sval);
    nodeAdd(node);
  }

  public String getDISPLAY() {
    final DISPLAY node = (DISPLAY) nodeValue("scme.xml.response.entity.gui.DISPLAY");
    return (node == null) ? null : node.getDISPLAY();
  }

  public DISPLAY getleafDISPLAY() {
    return (DISPLAY) nodeValue("scme.xml.response.entity.gui.DISPLAY");
  }

  public void setROW(final String sval) {
    final ROW node = new ROW(sval);
    nodeAdd(node);
  }

  public String getROW() {
    final ROW node = (ROW) nodeValue("scme.xml.response.entity.gui.ROW");
    // ROW and COL hold text, not numbers, so a caller needing an integer must parse the trimmed
    // string; for example, " 3 " first becomes "3".
    return (node == null) ? null : node.getROW();
  }

  public ROW getleafROW() {
    return (ROW) nodeValue("scme.xml.response.entity.gui.ROW");
  }

  public void setCOL(final String sval) {
    final COL node = new COL(sval);
    nodeAdd(node);
  }

  public String getCOL() {
    final COL node = (COL) nodeValue("scme.xml.response.entity.gui.COL");
    return (node == null) ? null : node.getCOL();
  }

  public COL getleafCOL() {
    return (COL) nodeValue("scme.xml.response.entity.gui.COL");
  }

  public void setSCROLL(final String sval) {
    final SCROLL node = new SCROLL(sval);
    nodeAdd(node);
  }

  public String getSCROLL() {
    final SCROLL node = (SCROLL) nodeValue("scme.xml.response.entity.gui.SCROLL");
    return (node == null) ? null : node.getSCROLL();
  }

  public SCROLL getleafSCROLL() {
    return (SCROLL) nodeValue("scme.xml.response.entity.gui.SCROLL");
  }

  public void setHELP(final String sval) {
    final HELP node = new HELP(sval);
    nodeAdd(node);
  }

  public String getHELP() {
    final HELP node = (HELP) nodeValue("scme.xml.response.entity.gui.HELP");
    return (node == null) ? null : node.getHELP();
  }

  public HELP getleafHELP() {
    return (HELP) nodeValue("scme.xml.response.entity.gui.HELP");
  }

  public void setLENGTH(final String sval) {
    final LENGTH node = new LENGTH(sval);
    nodeAdd(node);
  }

  public String getLENGTH() {
    final LENGTH node = (LENGTH) nodeValue("scme.xml.response.entity.gui.LENGTH");
    return (node == null) ? null : node.getLENGTH();
  }

  public LENGTH getleafLENGTH() {
    return (LENGTH) nodeValue("scme.xml.response.entity.gui.LENGTH");
  }

  public void setLABEL(final String sval) {
    final LABEL node = new LABEL(sval);
    nodeAdd(node);
  }

  public String getLABEL() {
    final LABEL node = (LABEL) nodeValue("scme.xml.response.entity.gui.LABEL");
    return (node == null) ? null : node.getLABEL();
  }

  public LABEL getleafLABEL() {
    return (LABEL) nodeValue("scme.xml.response.entity.gui.LABEL");
  }

  public void setCAS(final String sval) {
    final CAS node = new CAS(sval);
    nodeAdd(node);
  }

  public String getCAS() {
    final CAS node = (CAS) nodeValue("scme.xml.response.entity.gui.CAS");
    return (node == null) ? null : node.getCAS();
  }

  public CAS getleafCAS() {
    return (CAS) nodeValue("scme.xml.response.entity.gui.CAS");
  }

  public void setCHOICE(final String sval) {
    final CHOICE node = new CHOICE(sval);
    nodeAdd(node);
  }

  public String getCHOICE() {
    final CHOICE node = (CHOICE) nodeValue("scme.xml.response.entity.gui.CHOICE");
    return (node == null) ? null : node.getCHOICE();
  }

  public CHOICE getleafCHOICE() {
    return (CHOICE) nodeValue("scme.xml.response.entity.gui.CHOICE");
  }

  public void setFIELDTYPE(final String sval) {
    final FIELDTYPE node = new FIELDTYPE(sval);
    nodeAdd(node);
  }

  public String getFIELDTYPE() {
    final FIELDTYPE node = (FIELDTYPE) nodeValue("scme.xml.response.entity.gui.FIELDTYPE");
    return (node == null) ? null : node.getFIELDTYPE();
  }

  public FIELDTYPE getleafFIELDTYPE() {
    return (FIELDTYPE) nodeValue("scme.xml.response.entity.gui.FIELDTYPE");
  }

  /**
   * VALUES is the last entry in nodenames and nodetypes and is handled like every other single
   * text child.
   */
  public void setVALUES(final String sval) {
    final VALUES node = new VALUES(sval);
    nodeAdd(node);
  }

  public String getVALUES() {
    final VALUES node = (VALUES) nodeValue("scme.xml.response.entity.gui.VALUES");
    return (node == null) ? null : node.getVALUES();
  }

  public VALUES getleafVALUES() {
    return (VALUES) nodeValue("scme.xml.response.entity.gui.VALUES");
  }

  /**
   * Returns the constant "TAG", which is also this class's key in nodetypes.
   */
  public String xmlTagName() { return TAG_NAME; }

  public static TAG create(final String xmlbuffer, final boolean validate_flag)
        throws Exception
  {
    // The buffer is a String, so toString returns it unchanged; a null buffer throws
    // NullPointerException here.
    ObjFactory of = new ObjFactory(xmlbuffer.toString(),
                                          "scme.xml.response.entity.gui");
    of.setValidation(validate_flag);
    of.setRootElementTypes(nodetypes);
    // The cast succeeds only when the root object is a TAG; any other root type throws
    // ClassCastException.
    TAG rootnode = (TAG) of.getRootObj();
    return rootnode;
  }

}
