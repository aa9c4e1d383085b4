/*
 * Leaf node for a COL element whose single text value goes in through dataAdd and comes out
 * through dataValue.
 */
package scme.xml.response.entity.gui;

import com.att.xmlFactory.RootClass;

import java.io.Serializable;

public final class COL extends RootClass implements Serializable {
  private static final String TAG_NAME = "COL";

  public COL() { super(); }

  public COL(final String val) {
    this();
    setCOL(val);
  }

  public void setCOL(final String val) { dataAdd(val); }

  public String getCOL()
  {
    final String sval = dataValue();
    return (sval == null) ? sval : sval.trim();
  }

  public String getrawCOL() { return dataValue(); }

  /**
   * toString yields the trimmed text, so it returns null when no value is stored.
   */
  public String toString() { return getCOL(); }

  public String xmlTagName() { return TAG_NAME; }
}
