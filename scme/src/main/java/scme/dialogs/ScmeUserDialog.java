/*
 * Prompts for the SCME password in a masked text field. OK stores the entry in value and closes
 * only when the entry is not blank; otherwise it shows an error and the dialog stays open. The
 * caller reads the password through getValue after open returns.
 */
package scme.dialogs;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class ScmeUserDialog extends Dialog {
	
	Text passwordText;
	/**
	 * Holds the accepted password; it is null until OK succeeds unless setValue was called.
	 */
	String value;

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public ScmeUserDialog(Shell shell) {
		super(shell);
	}

	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("Scme Login Credentials");
	}

	protected Control createDialogArea(Composite container) {
		
		Composite composite = (Composite) super.createDialogArea(container);
		// Create the password label
		Label label = new Label(composite, SWT.NONE);
		label.setText("&Scme Password:");
		
		passwordText = new Text (composite, SWT.BORDER | SWT.PASSWORD);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		passwordText.setLayoutData(gd);

		return composite;
	}

	@Override
	protected void okPressed() {

		String pwd = passwordText.getText();		
		// The entry is stored as typed, without trimming; for example, " pw " is kept with its
		// spaces, while "   " is rejected.
		boolean isPwdEntryMade = pwd != null && pwd.trim().length() > 0;

		if (isPwdEntryMade) {
			this.value = pwd;
			close();
		} else {
			MessageDialog.openError(this.getShell(), "Scme Error", "Password Entry is not Valid.");
		}
	}

}
