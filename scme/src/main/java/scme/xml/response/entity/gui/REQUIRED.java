/*
 * Stores the text of a REQUIRED element as a RootClass leaf; the text stays a string, with no
 * conversion to a boolean.
 */
package scme.xml.response.entity.gui;

import com.att.xmlFactory.RootClass;

import java.io.Serializable;

public final class REQUIRED extends RootClass implements Serializable {
  private static final String TAG_NAME = "REQUIRED";

  public REQUIRED() { super(); }

  public REQUIRED(final String val) {
    this();
    setREQUIRED(val);
  }

  public void setREQUIRED(final String val) { dataAdd(val); }

  public String getREQUIRED()
  {
    final String sval = dataValue();
    // Null is returned as is; any other value loses its surrounding whitespace.
    return (sval == null) ? sval : sval.trim();
  }

  public String getrawREQUIRED() { return dataValue(); }

  public String toString() { return getREQUIRED(); }

  public String xmlTagName() { return TAG_NAME; }
}
