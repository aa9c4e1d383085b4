/*
 * Leaf node for the EXITCODE tag that stores its text through dataAdd. getEXITCODE and toString
 * give the trimmed text, or null when no text is held, and getrawEXITCODE keeps the surrounding
 * whitespace.
 */
package scme.xml.response.entity.exec;

import com.att.xmlFactory.RootClass;

public final class EXITCODE extends RootClass implements java.io.Serializable {
	private static final String TAG_NAME = "EXITCODE";
	public EXITCODE()
	{
		super();
	}
	public EXITCODE(String val)
	{
		this();
		setEXITCODE(val);
	}
	public void setEXITCODE(String val)
	{
		dataAdd(val);
	}
	public String getEXITCODE()
	{
		String sval = dataValue();
		if(sval != null)
			return sval.trim();
		return sval;
	}
	public String getrawEXITCODE()
	{
		return dataValue();
	}
	public String toString()
	{
		return getEXITCODE();
	}
	public String xmlTagName() {
		return TAG_NAME;
	}
}
