package scme.views;

import java.io.Serializable;

/**
 * Data object for each row in the file history table in the FileHistoryView.
 * This way we keep all the business logic in one place and only have display
 * logic in the view that needs just a data object to do its work
 *
 */
public class FileHistoryData implements Serializable
{
	/**
	 * Fixed so that serialized rows stay readable. Change it whenever a field's type or meaning
	 * changes.
	 */
	private static final long serialVersionUID = -469096004483243003L;
	/**
	 * Every field is null until set, and the view displays the value unchanged.
	 */
	private String deltaId;
	private String changeDate;
	private String developer;
	private String mdStatus;
	private String mr;
	private String mrabstract;

	public String getDeltaId()
	{
		return deltaId;
	}

	public void setDeltaId(String deltaId)
	{
		this.deltaId = deltaId;
	}

	public String getChangeDate()
	{
		return changeDate;
	}

	public void setChangeDate(String changeDate)
	{
		this.changeDate = changeDate;
	}

	public String getDeveloper()
	{
		return developer;
	}

	public void setDeveloper(String developer)
	{
		this.developer = developer;
	}

	public String getMdStatus()
	{
		return mdStatus;
	}

	public void setMdStatus(String mdStatus)
	{
		this.mdStatus = mdStatus;
	}

	public String getMr()
	{
		return mr;
	}

	public void setMr(String mr)
	{
		this.mr = mr;
	}

	public String getMrabstract()
	{
		return mrabstract;
	}

	public void setMrabstract(String mrabstract)
	{
		this.mrabstract = mrabstract;
	}
}
