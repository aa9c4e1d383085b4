/*
 * Leaf node for the FILE tag wrapping one text value. The trimmed form comes from getFILE and
 * toString, null when nothing is stored, and the exact form from getrawFILE.
 */
package scme.xml.response.entity.exec;

import com.att.xmlFactory.RootClass;

public final class FILE extends RootClass implements java.io.Serializable {
	private static final String TAG_NAME = "FILE";
	public FILE()
	{
		super();
	}
	public FILE(String val)
	{
		this();
		setFILE(val);
	}
	public void setFILE(String val)
	{
		dataAdd(val);
	}
	public String getFILE()
	{
		String sval = dataValue();
		if(sval != null)
			return sval.trim();
		return sval;
	}
	public String getrawFILE()
	{
		return dataValue();
	}
	public String toString()
	{
		return getFILE();
	}
	public String xmlTagName() {
		return TAG_NAME;
	}
}
