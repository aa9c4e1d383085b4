/*
 * Leaf node holding the text of a CAS element through the inherited RootClass data methods.
 */
package scme.xml.response.entity.gui;

import com.att.xmlFactory.RootClass;

import java.io.Serializable;

public final class CAS extends RootClass implements Serializable {
  private static final String TAG_NAME = "CAS";

  public CAS() { super(); }

  public CAS(final String val) {
    this();
    setCAS(val);
  }

  public void setCAS(final String val) { dataAdd(val); }

  public String getCAS()
  {
    final String sval = dataValue();
    // Null passes through unchanged; " x " comes back as "x", while getrawCAS keeps the spaces.
    return (sval == null) ? sval : sval.trim();
  }

  public String getrawCAS() { return dataValue(); }

  public String toString() { return getCAS(); }

  public String xmlTagName() { return TAG_NAME; }
}
