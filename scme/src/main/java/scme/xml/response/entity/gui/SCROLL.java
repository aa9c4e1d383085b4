/*
 * Represents the text of a SCROLL element as a RootClass leaf, with trimmed and untrimmed readers
 * over one stored value.
 */
package scme.xml.response.entity.gui;

import com.att.xmlFactory.RootClass;

import java.io.Serializable;

public final class SCROLL extends RootClass implements Serializable {
  private static final String TAG_NAME = "SCROLL";

  public SCROLL() { super(); }

  public SCROLL(final String val) {
    this();
    setSCROLL(val);
  }

  public void setSCROLL(final String val) { dataAdd(val); }

  public String getSCROLL()
  {
    final String sval = dataValue();
    return (sval == null) ? sval : sval.trim();
  }

  public String getrawSCROLL() { return dataValue(); }

  /**
   * Because it returns getSCROLL, toString can give null when nothing was set.
   */
  public String toString() { return getSCROLL(); }

  public String xmlTagName() { return TAG_NAME; }
}
