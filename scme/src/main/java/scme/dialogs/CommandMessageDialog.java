/*
 * Shows a resizable dialog with the given title, a label holding the message, and a bordered,
 * scrollable multi-line text area holding the details. All three strings are stored by the
 * constructor and used only when the shell and content area are created. The OK and Cancel buttons
 * come from the Dialog base class.
 */
package scme.dialogs;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class CommandMessageDialog extends Dialog {

	String title = null;
	String message = null;
	String details = null;

	/** Creates a window instance */
	public CommandMessageDialog(Shell parentShell, String title, String message,
			final String details) {
		super(parentShell);
		this.title = title;
		this.message = message;
		this.details = details;
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(title);

	}

	protected Control createDialogArea(Composite container) {
		// call the superclass, which will create a composite
		Composite composite = (Composite) super.createDialogArea(container);

		// Create the label showing the message
		Label description = new Label(composite, SWT.LEFT | SWT.TOP);
		description.setText(message);

		StyledText text = new StyledText(composite, SWT.MULTI | SWT.BORDER
				| SWT.H_SCROLL | SWT.V_SCROLL | SWT.LEFT | SWT.TOP);

		// FILL_BOTH lets the text area grab the extra space, so it grows when the dialog is
		// resized.
		GridData data = new GridData(GridData.FILL_BOTH);

		data.horizontalSpan = 3;
		data.verticalSpan = 5;
		text.setLayoutData(data);
		// SWT rejects null text, so message and details must both be non-null when the dialog
		// opens.
		text.setText(details);
		return composite;
	}

	@Override
	protected boolean isResizable() {

		return true;
	}

}
