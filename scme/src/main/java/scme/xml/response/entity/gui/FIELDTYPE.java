/*
 * Stores the text of a FIELDTYPE element as a RootClass leaf; TAG creates it through setFIELDTYPE
 * and reads it back through getFIELDTYPE.
 */
package scme.xml.response.entity.gui;

import com.att.xmlFactory.RootClass;

import java.io.Serializable;

public final class FIELDTYPE extends RootClass implements Serializable {
  private static final String TAG_NAME = "FIELDTYPE";

  public FIELDTYPE() { super(); }

  public FIELDTYPE(final String val) {
    this();
    setFIELDTYPE(val);
  }

  public void setFIELDTYPE(final String val) { dataAdd(val); }

  public String getFIELDTYPE()
  {
    final String sval = dataValue();
    return (sval == null) ? sval : sval.trim();
  }

  /**
   * Untrimmed access to the stored text, for when leading or trailing whitespace matters.
   */
  public String getrawFIELDTYPE() { return dataValue(); }

  public String toString() { return getFIELDTYPE(); }

  public String xmlTagName() { return TAG_NAME; }
}
