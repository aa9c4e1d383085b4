/*
 * Leaf node for the STDOUT tag holding text through dataAdd. getSTDOUT and toString trim it, so
 * "\n out \n" reads as "out", and getrawSTDOUT returns the stored text as is.
 */
package scme.xml.response.entity.exec;

import com.att.xmlFactory.RootClass;

public final class STDOUT extends RootClass implements java.io.Serializable {
	private static final String TAG_NAME = "STDOUT";
	public STDOUT()
	{
		super();
	}
	public STDOUT(String val)
	{
		this();
		setSTDOUT(val);
	}
	public void setSTDOUT(String val)
	{
		dataAdd(val);
	}
	public String getSTDOUT()
	{
		String sval = dataValue();
		if(sval != null)
			return sval.trim();
		return sval;
	}
	public String getrawSTDOUT()
	{
		return dataValue();
	}
	public String toString()
	{
		return getSTDOUT();
	}
	public String xmlTagName() {
		return TAG_NAME;
	}
}
