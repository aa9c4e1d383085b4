/*
 * Serializable holder for one workspace row, keeping MR, severity, abstract and generic as plain
 * Strings with no checks, so unset values read back as null. The getters getMR, getSeverity and
 * getAbstract use names that differ from their fields mr, sev and abst.
 */
package scme.views;

import java.io.Serializable;

/**
 * Data object for each row in the workspace details
 *
 */
public class WorkSpaceData implements Serializable{
	private static final long serialVersionUID = 2769721352661091002L;
	private String mr;
	private String sev;
	private String abst;
	private String generic;

	public String getGeneric() {
		return generic;
	}

	public void setGeneric(String generic) {
		this.generic = generic;
	}

	public String getMR()
	{
		return mr;
	}

	public void setMR(String mr)
	{
		this.mr = mr;
	}

	public String getSeverity()
	{
		return sev;
	}

	public void setSeverity(String sev)
	{
		this.sev = sev;
	}

	public String getAbstract()
	{
		return abst;
	}

	public void setAbstract(String abst)
	{
		this.abst = abst;
	}
}
