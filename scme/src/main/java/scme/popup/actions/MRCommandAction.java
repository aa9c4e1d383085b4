/*
 * Runs an SCME command chosen from a workbench window menu against the project of the current
 * selection. selectionChanged tracks that project. run checks that the project is configured for
 * SCME and may ask for and store the password. It then fetches the command's form description
 * through PreCommandAction and lets the user fill it in a CommandDialog. Finally it hands the
 * assembled idecmd command line, the dialog's query values and a resource map to CommandExecution.
 * The menu text, lowercased, serves as the command name throughout.
 */
package scme.popup.actions;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

import scme.command.CommandExecution;
import scme.command.PreCommandAction;
import scme.dialogs.CommandDialog;
import scme.dialogs.ScmeUserDialog;
import scme.properties.ProjectData;
import scme.util.ScmeUtil;
import scme.xml.response.entity.gui.ERROR;
import scme.xml.response.entity.gui.SCMEGUIXML;

public class MRCommandAction implements IWorkbenchWindowActionDelegate {
	private IWorkbenchWindow window; 
	private Shell shell;
	/**
	 * The menu action last seen by selectionChanged, passed on to CommandDialog.
	 */
	private IAction actionObj;
	private IProject project = null;
	/**
	 * Last value entered in the login dialog, set by getScmePassword and read by run.
	 */
	private String pwd;
	private ProjectData projectData;

	/**
	 * The constructor.
	 */

	public MRCommandAction() {
		super();
	}

	/**
	 * The action has been activated. The argument of the
	 * method represents the 'real' action sitting
	 * in the workbench UI.
	 * @see IWorkbenchWindowActionDelegate#run
	 */
	public void run(IAction action) {	
		// The menu label lowercased becomes the command verb, e.g. a label "Accept" yields
		// "accept".
		String actionName = action.getText().toLowerCase();
		ScmeUtil.debug("MRCommandAction.run", "Starting processing command: "+actionName);
		
		HashMap<String, Object> resourceMap = new HashMap<String, Object>();
		
		// project stays null until a selection that is, or adapts to, a resource has been seen.
		if (project == null) {
			MessageDialog.openInformation(
				shell,
				"Error",
				"Please select a project resource before selecting an item from this menu!");
			return;
		}

		ScmeUtil.debug("MRCommandAction.run", "Traget resource is a project: "+project.getName());
		try {
			// A project without the HOST persistent property has not been configured for SCME, so
			// the command is refused.
			String host = project.getPersistentProperty(new QualifiedName("HOST","HOST"));
			if (host == null) {
				MessageDialog.openInformation(
					window.getShell(),
					actionName,
					"The options in this menu are available for projects configure for the SCME control!");
				return;
			}
			
    		projectData = new ProjectData(this.project);
    		// These keys are shared with PreCommandAction, CommandDialog and CommandExecution; the
    		// target is always the whole project, with directory ".".
    		resourceMap.put("SCMECONFIG", projectData);
    		resourceMap.put("dir",".");
    		resourceMap.put("PROJECT", project);
    		resourceMap.put("SELECTION", "PROJECT");

    		boolean isPwdEntryMade = false;

            // When savePassword() returns true, the user is prompted on every run; a cancelled or
            // blank entry leaves isPwdEntryMade false.
            if (projectData.savePassword()) {
            	isPwdEntryMade = getScmePassword();
            }

            if (isPwdEntryMade) {
            	projectData.setPassword(pwd);
                try {
                	// The entered password is set on this ProjectData and also stored as the
                	// project's PASSWORD secret; if storing fails, the error is reported but the
                	// command still goes on.
                	ProjectData.setSecret(project, "PASSWORD", pwd);
                } catch (CoreException e) {
					e.printStackTrace();
					MessageDialog.openError(shell, "MRCommandAction Error", e.getMessage());
                }
            } 

            // The command proceeds when no prompt was needed or when a non-blank password was
            // entered.
            if (!projectData.savePassword() || isPwdEntryMade) {
        		PreCommandAction preAction = new PreCommandAction(actionName);
        		String pxmlResp = preAction.pxml(shell, resourceMap);
    			SCMEGUIXML xmlObj = SCMEGUIXML.create(pxmlResp, false);
    			// Any non-null ERROR in the form description aborts with an exception, whose text
    			// the outer catch shows.
    			for(Enumeration<ERROR> e=xmlObj.getERROR().elements(); e.hasMoreElements();) {
    				ERROR error = e.nextElement();
    				if (error != null) {
    					throw new Exception(error.getERROR());
    				}
    			}
    			CommandDialog cmd = new CommandDialog(actionObj, shell, actionName, xmlObj, resourceMap);
    			if (cmd.open() == Window.OK) {
    				// Get the query String List contained in the dialog
    				Map<String, String> queryMap = cmd.getQueryMap();
    				StringBuffer strbuf = new StringBuffer(projectData.getScmepath());
    				strbuf.append("/bin/idecmd");
    				strbuf.append(" ");
    				strbuf.append(projectData.getPtsid());
    				strbuf.append(" ");
    				strbuf.append(projectData.getGeneric());
    				strbuf.append(" ");
    				strbuf.append(projectData.getIsSynch());
    				strbuf.append(" ");
    				strbuf.append(projectData.getWorkspace());
    				strbuf.append(" ");
    				strbuf.append(projectData.getNoffset());
    				strbuf.append(" ");
    				strbuf.append(actionName);
    				// The dialog's command string is appended directly after the verb, with no
    				// separator added here.
    				strbuf.append(cmd.getCmdString());
    				CommandExecution exec = new CommandExecution(shell, actionName);  
    				exec.execJob(strbuf.toString(), queryMap, resourceMap);
    			} else {
    				// Cancelling the dialog returns without running anything or logging
    				// completion.
    				return;
    			}
            }
        } catch (Exception e) {
			e.printStackTrace();
			MessageDialog.openError(shell, "MRCommandAction Error", e.getMessage());
        } 
		ScmeUtil.debug("MRCommandAction.run", "Completed processing command: "+actionName);
			
	}

	/**
	 * Selection in the workbench has been changed. We 
	 * can change the state of the 'real' action here
	 * if we want, but this can only happen after 
	 * the delegate has been created.
	 * @see IWorkbenchWindowActionDelegate#selectionChanged
	 */
	public void selectionChanged(IAction action, ISelection selection) {
		// A non-structured selection leaves both project and actionObj unchanged.
		if (selection instanceof IStructuredSelection) {
			IStructuredSelection structured = ((IStructuredSelection) selection);
			Object object = structured.getFirstElement();

			if (object instanceof IResource) {
				IResource resource = (IResource) object;
				project = resource.getProject();
				ScmeUtil.debug("MRCommandAction.selectionChanged:", "IResource: " +
						project.getName());
			} else if (object instanceof IAdaptable) {
				IAdaptable adaptable = (IAdaptable) object;
				IResource resource = adaptable.getAdapter(IResource.class);
				if (resource != null) {
					project = resource.getProject();
					ScmeUtil.debug("MRCommandAction.selectionChanged:", "IAdaptable: " +
						project.getName());
				}
			}
			actionObj = action;
		}
	}

	/**
	 * We can use this method to dispose of any system
	 * resources we previously allocated.
	 * @see IWorkbenchWindowActionDelegate#dispose
	 */
	public void dispose() {
	}

	/**
	 * We will cache window object in order to
	 * be able to provide parent shell for the message dialog.
	 * @see IWorkbenchWindowActionDelegate#init
	 */
	public void init(IWorkbenchWindow window) {
		this.window = window;
		this.shell = window.getShell();
	}
	
	/**
	 * Returns true only for OK with a non-blank value; pwd is still set on OK even when it is
	 * blank. Cancelling shows an error and returns false.
	 */
	private boolean getScmePassword() {
		ScmeUserDialog loginDialog = new ScmeUserDialog(this.shell);
    	int status = loginDialog.open();
    	if (status == Window.OK) {
    		pwd = loginDialog.getValue();
    		loginDialog.close();
    		if (pwd == null || pwd.trim().length() <= 0) {
    			return false;
    		} else {
    			return true;
    		}
    	} else {
			MessageDialog.openError(shell, "Host Login Error", "Enter Valid Password to run Scme Command");
			return false;
    	}
	}
}
