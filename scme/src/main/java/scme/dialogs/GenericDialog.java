/*
 * Lets the user pick a generic and an old generic from the same list of choices. The caller must
 * call setScreenValues before opening, which supplies a '|'-separated choice string and one
 * initial value that preselects both combos. On OK, both combos must hold a non-blank selected
 * item before the dialog closes. The caller then reads the selections through getGenericValue and
 * getOldGenericValue.
 */
package scme.dialogs;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class GenericDialog extends Dialog {
	Combo genericCombo;
	Combo oldGenericCombo;

	String genericValue;
	String oldGenericValue;
	String values[];

	public GenericDialog(Shell shell) {
		super(shell);
	}

	public String getGenericValue() {
		return genericValue;
	}

	public String getOldGenericValue() {
		return oldGenericValue;
	}

	public String[] getValues() {
		return values;
	}

	public void setScreenValues(String values, String generic) {
		// For example, "a|b|c" gives three items, while an empty string gives a single empty item;
		// the values string must not be null.
		this.values = values.split("\\|");
		this.genericValue = generic;
		this.oldGenericValue = generic;
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("Generic Selection");

	}

	protected Control createDialogArea(Composite container) {
		// call the superclass, which will create a composite
		Composite composite = (Composite) super.createDialogArea(container);
		// Create the generic selection label
		Label label;
		label = new Label(composite, SWT.NONE);
		label.setText("&Generic:");
		genericCombo = new Combo(composite, SWT.DROP_DOWN | SWT.LEFT | SWT.TOP);
		GridData data = new GridData();
		data.horizontalAlignment = GridData.FILL;
		data.grabExcessHorizontalSpace = true;
		data.verticalAlignment = GridData.FILL;
		data.grabExcessVerticalSpace = true;
		data.widthHint = 150;
		genericCombo.setLayoutData(data);

		String[] values = getValues();
		genericCombo.setItems(values);
		// Preselects the first item equal to the initial generic and selects nothing if none
		// matches; generic must not be null here.
		for (int i = 0; i < values.length; ++i) {
			if (genericValue.equals(values[i])) {
				genericCombo.select(i);
				break;
			}
		}

		label = new Label(composite, SWT.NONE);
		label.setText("&Old Generic:");
		oldGenericCombo = new Combo(composite, SWT.DROP_DOWN | SWT.LEFT | SWT.TOP);
		data = new GridData();
		data.horizontalAlignment = GridData.FILL;
		data.grabExcessHorizontalSpace = true;
		data.verticalAlignment = GridData.FILL;
		data.grabExcessVerticalSpace = true;
		data.widthHint = 150;
		oldGenericCombo.setLayoutData(data);

		values = getValues();
		oldGenericCombo.setItems(values);
		for (int i = 0; i < values.length; ++i) {
			if (oldGenericValue.equals(values[i])) {
				oldGenericCombo.select(i);
				break;
			}
		}

		return composite;
	}

	@Override
	protected void okPressed() {

		// Only an item chosen from the list counts, found through the selection index; the combo's
		// edit text is not read. Both fields are overwritten before validation, so after a
		// rejected OK the getters return the newly read values, possibly null.
		genericValue = null;
		if (genericCombo.getSelectionIndex() != -1) {
			genericValue = genericCombo.getItem(genericCombo
					.getSelectionIndex());
		}

		// A blank item fails here; for example, the list "|a" offers an empty first item that is
		// rejected.
		boolean isGenericSet = genericValue != null
				&& genericValue.trim().length() > 0;

		oldGenericValue = null;
		if (oldGenericCombo.getSelectionIndex() != -1) {
			oldGenericValue = oldGenericCombo.getItem(oldGenericCombo
					.getSelectionIndex());
		}

		boolean isOldGenericSet = oldGenericValue != null
				&& oldGenericValue.trim().length() > 0;

		if (isGenericSet && isOldGenericSet) {
			close();
		} else {
			MessageDialog.openError(this.getShell(), "Generic Seletion Error",
					"Please enter a valid generic to run SCME Command");
		}
	}

}
