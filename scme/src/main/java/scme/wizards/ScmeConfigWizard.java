package scme.wizards;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

/**
 * Wizard that configures the scme connection of the selected project,
 * using a host page and a product page.
 */
public class ScmeConfigWizard extends Wizard implements INewWizard {
	
	private IStructuredSelection projectSelection;
	private ScmeConfigHostPage hostPage;
	private ScmeConfigProductPage productPage;


	/**
	 * Constructor for ScmeConfigWizard.
	 */
	public ScmeConfigWizard( ISelection selection) {
		// The selection must be an IStructuredSelection, or this cast throws ClassCastException.
		this.projectSelection = (IStructuredSelection) selection;
		setNeedsProgressMonitor(false);
	}
	
	/**
	 * Adding the page to the wizard.
	 */

	public void addPages() {

		// Both pages get the same project, which is null when the first selected element is not an
		// IProject.
		hostPage = new ScmeConfigHostPage(getProject());
		addPage(hostPage);

		productPage = new ScmeConfigProductPage(getProject());
		addPage(productPage);
	}

	public ScmeConfigHostPage getHostPage() {
		return hostPage;
	}

	public void setHostPage(ScmeConfigHostPage hostPage) {
		this.hostPage = hostPage;
	}

	public ScmeConfigProductPage getProductPage() {
		return productPage;
	}

	public void setProductPage(ScmeConfigProductPage productPage) {
		this.productPage = productPage;
	}

	@Override
	public boolean canFinish() {
		return super.canFinish();
	}
	
	
	/**
	 * Only the first selected element is used.
	 */
	private IProject getProject() {
		IProject project = null;
		Object obj = projectSelection.getFirstElement();
		if (obj instanceof IProject) {
			project = (IProject) obj;
		}
		return project;
	}

	/**
	 * This method is called when 'Finish' button is pressed in
	 * the wizard. It saves the settings of both pages and marks
	 * the project as configured. A failure to store shows its
	 * message and keeps the wizard open.
	 */

	public boolean performFinish() {
		IProject project = getProject();

		try {

			// The host page is saved before the product page is checked, so its values stay stored
			// even when the product page rejects the finish.
			hostPage.savePersistentProperty();
			if (!productPage.savePersistentProperty()) {
				return false;// prevents the finish button from completing. So that it will open the product page again.
			}
			// Reached only when the product page accepted its values.
			project.setPersistentProperty(new QualifiedName("scme", "configdone"), "true");
			
		} catch (Exception e) {
			e.printStackTrace();
			MessageDialog.openError(getShell(), "Scme Config Error", e.getMessage());
			return false;
		}
		return true;
	}

	/**
	 * We will accept the selection in the workbench to see if
	 * we can initialize from it.
	 * @see IWorkbenchWizard#init(IWorkbench, IStructuredSelection)
	 */
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		// Replaces the selection passed to the constructor.
		this.projectSelection = selection;
	}

}
