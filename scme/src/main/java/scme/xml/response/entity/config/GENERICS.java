/*
 * Leaf node for the GENERICS tag whose text goes in through dataAdd and comes out through
 * dataValue.
 */
package scme.xml.response.entity.config;

import com.att.xmlFactory.RootClass;

public final class GENERICS extends RootClass implements java.io.Serializable {
	private static final String TAG_NAME = "GENERICS";

	public GENERICS() {
		super();
	}

	public GENERICS(String val) {
		this();
		setGENERICS(val);
	}

	public void setGENERICS(String val) {
		dataAdd(val);
	}

	/**
	 * Trims surrounding whitespace and passes null through, so toString can also return null.
	 */
	public String getGENERICS() {
		String sval = dataValue();
		if (sval != null)
			return sval.trim();
		return sval;
	}

	/**
	 * Untrimmed text, for callers that need the whitespace the XML carried.
	 */
	public String getrawGENERICS() {
		return dataValue();
	}

	public String toString() {
		return getGENERICS();
	}

	public String xmlTagName() {
		return TAG_NAME;
	}
}
