/*
 * Leaf node for the PRODUCT tag that keeps one text value through dataAdd and reads it back with
 * dataValue.
 */
package scme.xml.response.entity.config;

import com.att.xmlFactory.RootClass;

public final class PRODUCT extends RootClass implements java.io.Serializable {
	private static final String TAG_NAME = "PRODUCT";

	public PRODUCT() {
		super();
	}

	public PRODUCT(String val) {
		this();
		setPRODUCT(val);
	}

	public void setPRODUCT(String val) {
		dataAdd(val);
	}

	/**
	 * Returns the trimmed value, for example "\tabc " becomes "abc", or null when no text is set.
	 */
	public String getPRODUCT() {
		String sval = dataValue();
		if (sval != null)
			return sval.trim();
		return sval;
	}

	public String getrawPRODUCT() {
		return dataValue();
	}

	public String toString() {
		return getPRODUCT();
	}

	public String xmlTagName() {
		return TAG_NAME;
	}
}
