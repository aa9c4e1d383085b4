/*
 * Leaf node for one ERROR element; SCMEGUIXML keeps any number of these and builds them from
 * strings through the String constructor.
 */
package scme.xml.response.entity.gui;

import com.att.xmlFactory.RootClass;

import java.io.Serializable;

public final class ERROR extends RootClass implements Serializable {
  private static final String TAG_NAME = "ERROR";

  public ERROR() { super(); }

  public ERROR(final String val) {
    this();
    setERROR(val);
  }

  public void setERROR(final String val) { dataAdd(val); }

  public String getERROR()
  {
    final String sval = dataValue();
    // Returns null unchanged rather than trimming it, so callers must check for null.
    return (sval == null) ? sval : sval.trim();
  }

  public String getrawERROR() { return dataValue(); }

  public String toString() { return getERROR(); }

  public String xmlTagName() { return TAG_NAME; }
}
