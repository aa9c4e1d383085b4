/*
 * Shows a preference page with three drop-down lists whose stored value is the selected item's
 * index, not its text: keyword expansion, file removal and debug level. When the page opens, each
 * list is selected from the plug-in's preference store. Restore Defaults selects the store's
 * default indexes. OK writes each index back and also pushes the debug index into the utility's
 * debug flag. Because of this, the order of items in each list defines what the stored integers
 * mean.
 */
package preferences;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

import scme.Activator;
import scme.util.ScmeUtil;

public class CommandPreferencePage extends PreferencePage implements IWorkbenchPreferencePage {

    /**
     * These stay null until createContents runs, and both performDefaults and performOk
     * dereference them.
     */
    Combo kwxCombo = null;
    Combo debugCombo = null;
    Combo removeCombo = null;

    @Override
    public void init(IWorkbench workbench) {
	setPreferenceStore(Activator.getDefault().getPreferenceStore());
	setDescription("SCME Command Preferences");
    }

    @Override
    protected Control createContents(Composite parent) {
	Composite entryTable = new Composite(parent, SWT.NONE);
	int comboStyle = SWT.DROP_DOWN;
	int labelStyle = SWT.NONE;
	// Create the layout data
	GridData gridData = new GridData(GridData.FILL_BOTH);
	gridData.horizontalAlignment = GridData.FILL;
	gridData.grabExcessHorizontalSpace = true;
	entryTable.setLayoutData(gridData);
	// Create layout
	GridLayout layout = new GridLayout();
	// Two columns pair each label with the combo that follows it, so widgets must be added label
	// first, then combo.
	layout.numColumns = 2;
	layout.verticalSpacing = 4;
	entryTable.setLayout(layout);

	Label kwxLabel = new Label(entryTable, labelStyle);
	kwxLabel.setText("Expand SCCS Keywords: ");

	kwxCombo = new Combo(entryTable, comboStyle);
	gridData = new GridData(GridData.FILL_HORIZONTAL);
	kwxCombo.setLayoutData(gridData);
	kwxCombo.add("");
	kwxCombo.add("n");
	kwxCombo.add("y");

	// The stored int is used directly as the item index: the store default of 1 selects "n". SWT
	// ignores an index outside the list, which leaves nothing selected.
	kwxCombo.select(Activator.getDefault().getKeyWordsPreference());

	Label removeLabel = new Label(entryTable, labelStyle);
	removeLabel.setText("Remove Files:");

	removeCombo = new Combo(entryTable, comboStyle);
	gridData = new GridData(GridData.FILL_HORIZONTAL);
	removeCombo.setLayoutData(gridData);
	removeCombo.add("");
	removeCombo.add("n");
	removeCombo.add("y");
	// This list has four items, so stored removal values 0 to 3 are meaningful, while keyword
	// values stop at 2.
	removeCombo.add("f");

	removeCombo.select(Activator.getDefault().getRemovePreference());

	Label debugLabel = new Label(entryTable, labelStyle);
	debugLabel.setText("Debug Level:");

	debugCombo = new Combo(entryTable, comboStyle);
	gridData = new GridData(GridData.FILL_HORIZONTAL);
	debugCombo.setLayoutData(gridData);
	debugCombo.add("off");
	debugCombo.add("one");
	debugCombo.add("two");
	debugCombo.add("three");

	debugCombo.select(Activator.getDefault().getDebugPreference());

	return entryTable;
    }	

    @Override
    protected void performDefaults() {
	kwxCombo.select(Activator.getDefault().getDefaultKeyWordsPreference());
	removeCombo.select(Activator.getDefault().getDefaultRemovePreference());
	debugCombo.select(Activator.getDefault().getDefaultDebugPreference());
	super.performDefaults();
    }

    @Override
    public boolean performOk() {
	// A DROP_DOWN combo is editable, so typed text that matches no item gives index -1, and that
	// setting is left unchanged.
	if (debugCombo.getSelectionIndex() != -1) {
	    // Updates the live debug flag at once; the stored preference is written separately further
	    // down.
	    ScmeUtil.setDebugFlag(debugCombo.getSelectionIndex());
	}
	if (kwxCombo.getSelectionIndex() != -1) {
	    Activator.getDefault().setKeyWordsPreference(kwxCombo.getSelectionIndex());
	}
	if (removeCombo.getSelectionIndex() != -1) {
	    Activator.getDefault().setRemovePreference(removeCombo.getSelectionIndex());
	}

	if (debugCombo.getSelectionIndex() != -1) {
	    Activator.getDefault().setDebugPreference(debugCombo.getSelectionIndex());
	}
	return super.performOk();
    }
}
