/*
 * Keeps the text of a LENGTH element as a RootClass leaf; the value stays a string and is not
 * parsed as a number here.
 */
package scme.xml.response.entity.gui;

import com.att.xmlFactory.RootClass;

import java.io.Serializable;

public final class LENGTH extends RootClass implements Serializable {
  private static final String TAG_NAME = "LENGTH";

  public LENGTH() { super(); }

  public LENGTH(final String val) {
    this();
    setLENGTH(val);
  }

  public void setLENGTH(final String val) { dataAdd(val); }

  public String getLENGTH()
  {
    final String sval = dataValue();
    // Trims but does not convert, so " 40 " yields the string "40".
    return (sval == null) ? sval : sval.trim();
  }

  public String getrawLENGTH() { return dataValue(); }

  public String toString() { return getLENGTH(); }

  public String xmlTagName() { return TAG_NAME; }
}
