/*
 * Represents a LABEL element as a RootClass leaf whose text is set through dataAdd and read
 * through dataValue.
 */
package scme.xml.response.entity.gui;

import com.att.xmlFactory.RootClass;

import java.io.Serializable;

public final class LABEL extends RootClass implements Serializable {
  private static final String TAG_NAME = "LABEL";

  public LABEL() { super(); }

  public LABEL(final String val) {
    this();
    setLABEL(val);
  }

  public void setLABEL(final String val) { dataAdd(val); }

  public String getLABEL()
  {
    final String sval = dataValue();
    return (sval == null) ? sval : sval.trim();
  }

  public String getrawLABEL() { return dataValue(); }

  /**
   * Delegates to the trimmed getter, so string conversion follows the same null and whitespace
   * rules.
   */
  public String toString() { return getLABEL(); }

  public String xmlTagName() { return TAG_NAME; }
}
