/*
 * Holds the text of a VALUES element as one RootClass leaf string; any structure inside that text
 * is not split here.
 */
package scme.xml.response.entity.gui;

import com.att.xmlFactory.RootClass;

import java.io.Serializable;

public final class VALUES extends RootClass implements Serializable {
  private static final String TAG_NAME = "VALUES";

  public VALUES() { super(); }

  public VALUES(final String val) {
    this();
    setVALUES(val);
  }

  public void setVALUES(final String val) { dataAdd(val); }

  public String getVALUES()
  {
    final String sval = dataValue();
    // Only the ends are trimmed, so "a, b " reads as "a, b".
    return (sval == null) ? sval : sval.trim();
  }

  public String getrawVALUES() { return dataValue(); }

  public String toString() { return getVALUES(); }

  public String xmlTagName() { return TAG_NAME; }
}
