/*
 * Leaf node for a ROW element, storing its text through dataAdd and returning it trimmed or raw.
 */
package scme.xml.response.entity.gui;

import com.att.xmlFactory.RootClass;

import java.io.Serializable;

public final class ROW extends RootClass implements Serializable {
  private static final String TAG_NAME = "ROW";

  public ROW() { super(); }

  public ROW(final String val) {
    this();
    setROW(val);
  }

  public void setROW(final String val) { dataAdd(val); }

  public String getROW()
  {
    final String sval = dataValue();
    return (sval == null) ? sval : sval.trim();
  }

  /**
   * Returns exactly what dataValue holds, whitespace included.
   */
  public String getrawROW() { return dataValue(); }

  public String toString() { return getROW(); }

  public String xmlTagName() { return TAG_NAME; }
}
