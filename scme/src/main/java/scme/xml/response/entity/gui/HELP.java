/*
 * Leaf holder for the text of a HELP element, read either trimmed or raw from the inherited
 * dataValue.
 */
package scme.xml.response.entity.gui;

import com.att.xmlFactory.RootClass;

import java.io.Serializable;

public final class HELP extends RootClass implements Serializable {
  private static final String TAG_NAME = "HELP";

  public HELP() { super(); }

  public HELP(final String val) {
    this();
    setHELP(val);
  }

  public void setHELP(final String val) { dataAdd(val); }

  public String getHELP()
  {
    final String sval = dataValue();
    // Example: a stored "  see manual " reads back as "see manual"; a missing value reads as null.
    return (sval == null) ? sval : sval.trim();
  }

  public String getrawHELP() { return dataValue(); }

  public String toString() { return getHELP(); }

  public String xmlTagName() { return TAG_NAME; }
}
