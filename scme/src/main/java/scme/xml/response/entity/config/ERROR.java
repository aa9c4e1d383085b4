/*
 * Leaf node for the ERROR tag that stores its text through dataAdd. getERROR and toString return
 * the trimmed text, or null when none is held, while getrawERROR keeps whitespace: " x " stays " x
 * " and trims to "x".
 */
package scme.xml.response.entity.config;

import com.att.xmlFactory.RootClass;

public final class ERROR extends RootClass implements java.io.Serializable {
	private static final String TAG_NAME = "ERROR";

	public ERROR() {
		super();
	}

	public ERROR(String val) {
		this();
		setERROR(val);
	}

	public void setERROR(String val) {
		dataAdd(val);
	}

	public String getERROR() {
		String sval = dataValue();
		if (sval != null)
			return sval.trim();
		return sval;
	}

	public String getrawERROR() {
		return dataValue();
	}

	public String toString() {
		return getERROR();
	}

	public String xmlTagName() {
		return TAG_NAME;
	}
}
