/*
 * Leaf node holding the text of a NAME element, with a trimmed getter, a raw getter and a fixed
 * tag name.
 */
package scme.xml.response.entity.gui;

import com.att.xmlFactory.RootClass;

import java.io.Serializable;

public final class NAME extends RootClass implements Serializable {
  private static final String TAG_NAME = "NAME";

  public NAME() { super(); }

  public NAME(final String val) {
    // Chaining to this() runs the superclass construction first, before the value is added.
    this();
    setNAME(val);
  }

  public void setNAME(final String val) { dataAdd(val); }

  public String getNAME()
  {
    final String sval = dataValue();
    return (sval == null) ? sval : sval.trim();
  }

  public String getrawNAME() { return dataValue(); }

  public String toString() { return getNAME(); }

  public String xmlTagName() { return TAG_NAME; }
}
