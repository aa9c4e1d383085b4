/*
 * A modal command dialog whose content area is built by ScmeGUIBuilder from the parsed GUI XML and
 * the resource map. The builder is created in the constructor and fills the area in
 * createDialogArea, so its query values exist only after the dialog is open. On OK the dialog
 * copies the query string and query map from the builder; the caller reads them through
 * getCmdString and getQueryMap after open returns. Cancel leaves the command string null.
 */
package scme.dialogs;

import gui.ScmeGUIBuilder;

import java.util.Map;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

import scme.xml.response.entity.exec.EXECXML;
import scme.xml.response.entity.gui.SCMEGUIXML;

public class CommandDialog extends Dialog {

	private Shell shell;
	private IAction action;
	private Map<String, String> queryMap;
	private Map<String, Object> resourceMap;
	
	private ScmeGUIBuilder builder = null;
	
	private String command = null;

	/**
	 * @return the queryMap
	 */
	public Map<String, String> getQueryMap() {
		return queryMap;
	}

	/**
	 * @param queryMap the queryMap to set
	 */
	public void setQueryMap(Map<String, String> queryMap) {
		this.queryMap = queryMap;
	}

	EXECXML exec = null;

	/**
	 * Stays null until OK succeeds, and is reset to null by Cancel.
	 */
	private String cmdString;

	public CommandDialog(IAction action, Shell shell, String command, SCMEGUIXML xmlObj, Map<String, Object> resourceMap) throws Exception{
		super(shell);

		this.command = command;
		this.resourceMap = resourceMap;
		// The builder is created eagerly, so any exception it throws propagates out of the
		// constructor.
		this.builder = new ScmeGUIBuilder(shell, resourceMap, command, xmlObj);

	}

	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		// For example, command "checkin" gives the title "CHECKIN COMMAND".
		newShell.setText(command.toUpperCase() + " COMMAND");
	}

	/**
	 * Method to create Dialog
	 */

	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		
		try {
			// If building fails, the error is shown and the dialog still opens with whatever
			// controls were created.
			builder.createDialog(composite);
		} catch (Exception e) {
			e.printStackTrace();
			MessageDialog.openError(shell, "Scme Command Screen Error", e.getMessage());
			
		}
		return composite;
	}

	@Override
	protected void okPressed() {

		try {
			setCmdString(builder.getQueryString());
			setQueryMap(builder.getQueryMap());

			// The dialog closes only when the builder returns a query string; a null result keeps
			// it open with no message, and an exception shows an error and also keeps it open.
			if (getCmdString() != null) {
				this.setReturnCode(OK);
				close();
			}
		} catch (Exception e) {
			e.printStackTrace();

			MessageDialog.openError(shell, "Scme Command Screen Error", e.getMessage());

		}
	}

	@Override
	protected void cancelPressed() {
		setCmdString(null);
		setReturnCode(CANCEL);
		close();
	}

	public String getCmdString() {
		return cmdString;
	}

	public void setCmdString(String cmdString) {
		this.cmdString = cmdString;
	}

}
