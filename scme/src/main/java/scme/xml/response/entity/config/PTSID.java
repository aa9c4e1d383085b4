/*
 * Leaf node for the PTSID tag holding text stored with dataAdd. getPTSID and toString trim it and
 * give null when it is absent, while getrawPTSID returns it exactly as held.
 */
package scme.xml.response.entity.config;

import com.att.xmlFactory.RootClass;

public final class PTSID extends RootClass implements java.io.Serializable {
	private static final String TAG_NAME = "PTSID";

	public PTSID() {
		super();
	}

	public PTSID(String val) {
		this();
		setPTSID(val);
	}

	public void setPTSID(String val) {
		dataAdd(val);
	}

	public String getPTSID() {
		String sval = dataValue();
		if (sval != null)
			return sval.trim();
		return sval;
	}

	public String getrawPTSID() {
		return dataValue();
	}

	public String toString() {
		return getPTSID();
	}

	public String xmlTagName() {
		return TAG_NAME;
	}
}
