/*
 * Opens the SCME configuration wizard for a project chosen from a popup menu. selectionChanged
 * keeps the selection and its project. run reads the project's PASSWORDPROMPT property. When that
 * property parses as true, a non-blank password is required and is stored as the project's
 * PASSWORD secret before the wizard opens.
 */
package scme.popup.actions;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

import scme.dialogs.ScmeUserDialog;
import scme.properties.ProjectData;
import scme.wizards.ScmeConfigWizard;

public class ScmeConfigAction implements IObjectActionDelegate {

	private Shell shell;
	/**
	 * Raw selection handed to ScmeConfigWizard when the wizard is built.
	 */
	private ISelection selection;
	private IProject project;
	
	public ScmeConfigAction() {
		super();
	}

	/**
	 * @see IObjectActionDelegate#setActivePart(IAction, IWorkbenchPart)
	 */
	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		shell = targetPart.getSite().getShell();
	}

	/**
	 * @see IActionDelegate#run(IAction)
	 */
	public void run(IAction action) {
		System.out.println("in config action"+project);
		if (project != null) {
			String passwordPromptRqd = null;
			try {
				// A failure to read the property ends the action without opening the wizard.
				passwordPromptRqd = project.getPersistentProperty(new QualifiedName("PASSWORDPROMPT","PASSWORDPROMPT"));
			} catch (CoreException e1) {
				System.out.println("exception");
				e1.printStackTrace();
				return;
			}
			if (passwordPromptRqd != null) {
				// Boolean parsing gives true only for "true" in any letter case; any other text
				// takes the branch that opens the wizard without a password.
				boolean isPasswordPromptRqd = new Boolean(passwordPromptRqd);
				System.out.println(passwordPromptRqd);
				if (isPasswordPromptRqd) {
					System.out.println("in config pwd prompt"+passwordPromptRqd);
					String pwd = null;
					if (isPasswordPromptRqd) {
				    	pwd = getScmePassword();
					}
					// A cancelled dialog yields null and a blank entry counts as no entry, so
					// either case ends the action.
					boolean isPwdEntryMade = ((pwd != null) && (pwd.trim().length() > 0));
					if (!isPwdEntryMade) {
						return;
					} else {
		                try {
		                	ProjectData.setSecret(project, "PASSWORD", pwd);
		                } catch (CoreException e) {
							// If storing the secret fails, the error is printed and the wizard
							// still opens.
							e.printStackTrace();
		                }
					}
					if (!isPasswordPromptRqd || isPwdEntryMade) {
						System.out.println("creating config from pwd");
						createWizard();
					}
				} else {
					System.out.println("creating config from wthout pwd");
					createWizard();
				}	
			} else {
				System.out.println("creating config from wthout pwd");
				createWizard();
			}
		}
	}
	
	private void createWizard(){
		ScmeConfigWizard wizard = new ScmeConfigWizard(selection);
		WizardDialog dialog = new WizardDialog(shell, wizard);
		// create builds the dialog's controls before open shows it.
		dialog.create();
		dialog.open();
	}
	
	/**
	 * Returns the entered text on OK, possibly blank, and null after showing an error on cancel.
	 */
	private String getScmePassword() {
		String pwd = null;
		ScmeUserDialog loginDialog = new ScmeUserDialog(this.shell);
    	int status = loginDialog.open();
    	if (status == Window.OK) {
    		pwd = loginDialog.getValue();
    		loginDialog.close();
    	} else {
			MessageDialog.openError(shell, "Scme Login Error", "Enter Valid Password to run Scme Command");
			return null;
    	}
    	return pwd;
	}

	/**
	 * @see IActionDelegate#selectionChanged(IAction, ISelection)
	 */
	public void selectionChanged(IAction action, ISelection selection) {
		this.selection = selection;
		if (selection instanceof IStructuredSelection) {
			IStructuredSelection structured = ((IStructuredSelection) selection);
			Object object = structured.getFirstElement();

			// Only a project as the first element updates project; otherwise the previous project
			// remains while selection is still replaced.
			if (object instanceof IProject) {
				project = (IProject)object;
			}
		}
	}
}
