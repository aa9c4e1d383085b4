/*
 * Holds the text content of a CHOICE element as a RootClass leaf, built empty or from a string
 * handed to dataAdd.
 */
package scme.xml.response.entity.gui;

import com.att.xmlFactory.RootClass;

import java.io.Serializable;

public final class CHOICE extends RootClass implements Serializable {
  private static final String TAG_NAME = "CHOICE";

  public CHOICE() { super(); }

  public CHOICE(final String val) {
    this();
    setCHOICE(val);
  }

  public void setCHOICE(final String val) { dataAdd(val); }

  public String getCHOICE()
  {
    final String sval = dataValue();
    // Trimming happens on each read, so the stored value stays as given and getrawCHOICE returns
    // it.
    return (sval == null) ? sval : sval.trim();
  }

  public String getrawCHOICE() { return dataValue(); }

  public String toString() { return getCHOICE(); }

  public String xmlTagName() { return TAG_NAME; }
}
