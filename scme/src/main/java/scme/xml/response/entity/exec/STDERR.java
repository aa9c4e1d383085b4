/*
 * Leaf node for the STDERR tag whose text is kept by dataAdd. getSTDERR and toString strip leading
 * and trailing whitespace, returning null when empty of data, and getrawSTDERR returns it
 * unchanged.
 */
package scme.xml.response.entity.exec;

import com.att.xmlFactory.RootClass;

public final class STDERR extends RootClass implements java.io.Serializable {
	private static final String TAG_NAME = "STDERR";
	public STDERR()
	{
		super();
	}
	public STDERR(String val)
	{
		this();
		setSTDERR(val);
	}
	public void setSTDERR(String val)
	{
		dataAdd(val);
	}
	public String getSTDERR()
	{
		String sval = dataValue();
		if(sval != null)
			return sval.trim();
		return sval;
	}
	public String getrawSTDERR()
	{
		return dataValue();
	}
	public String toString()
	{
		return getSTDERR();
	}
	public String xmlTagName() {
		return TAG_NAME;
	}
}
