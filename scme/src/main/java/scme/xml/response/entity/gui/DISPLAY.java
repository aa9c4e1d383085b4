/*
 * Carries the character data of a DISPLAY element as a RootClass leaf, with a fixed tag name
 * returned by xmlTagName.
 */
package scme.xml.response.entity.gui;

import com.att.xmlFactory.RootClass;

import java.io.Serializable;

public final class DISPLAY extends RootClass implements Serializable {
  private static final String TAG_NAME = "DISPLAY";

  public DISPLAY() { super(); }

  public DISPLAY(final String val) {
    // Runs the no-argument constructor first, so the superclass constructor has run before the
    // value is stored.
    this();
    setDISPLAY(val);
  }

  public void setDISPLAY(final String val) { dataAdd(val); }

  public String getDISPLAY()
  {
    final String sval = dataValue();
    return (sval == null) ? sval : sval.trim();
  }

  public String getrawDISPLAY() { return dataValue(); }

  public String toString() { return getDISPLAY(); }

  public String xmlTagName() { return TAG_NAME; }
}
