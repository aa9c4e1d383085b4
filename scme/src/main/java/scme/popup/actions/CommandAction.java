/*
 * Popup menu delegate that turns a resource selection into an external command run.
 * selectionChanged records the selection and sets flags when the selection mixes projects, folders
 * or files from different directories. run rejects those flagged selections and fills a
 * string-keyed map (PROJECT, FOLDER, FILE, SELECTION, SCMECONFIG, dir, srf, g, mr and so on). It
 * then checks for unsaved files, sends the map through a pre-command step, and feeds that step's
 * XML reply into a dialog. On OK it builds an idecmd command line and passes it to
 * CommandExecution. Fields carry state between these calls, so selectionChanged and setActivePart
 * must run before run.
 */
package scme.popup.actions;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

import scme.command.CommandExecution;
import scme.command.PreCommandAction;
import scme.dialogs.CommandDialog;
import scme.properties.ProjectData;
import scme.xml.response.entity.gui.ERROR;
import scme.xml.response.entity.gui.SCMEGUIXML;

/**
 * SCME Command Action.  This class defined the logic/flow on how the commands behave.
 * 
 */

public class CommandAction implements IObjectActionDelegate {

	// Attributes
	private Shell shell;
	/**
	 * Lowercased menu label, set in run and compared against names such as "edput" and "addisrc"
	 * by the helper methods.
	 */
	private String actionName;
	
	private IFolder   folder;
	private IProject  project;
	/**
	 * Filled in run, and only when the selection is files.
	 */
	private IFile[]   theFiles = null;
	/**
	 * Selection saved by selectionChanged. Set to null after it is copied into theFiles, so
	 * running again without a new selection reports no resources.
	 */
	private Object[]  theResources  = null;
	
	/**
	 * True when a project was selected together with any other item. Despite its name, it marks a
	 * rejected selection.
	 */
	private boolean onlyOneProject = false; 
	/**
	 * True when a folder was selected together with any other item.
	 */
	private boolean onlyOneFolder  = false;
	/**
	 * True when selected files lie in more than one directory.
	 */
	private boolean multipleFolder = false;

	// SCME Project Configuration Information
	private ProjectData projectData;

	/**
	 * Default Constructor
	 */
	public CommandAction() {
		super();
	}

	/*
	 *  Persist the context information
	 * 
	 * @see org.eclipse.ui.IObjectActionDelegate#setActivePart(org.eclipse.jface.action.IAction, org.eclipse.ui.IWorkbenchPart)
	 */
	public void setActivePart(IAction action, IWorkbenchPart targetPart) 
	{ shell = targetPart.getSite().getShell();}

	/*
	 * Save the selected resource(s) that is to be used during command processing.
	 * 
	 * @see org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.action.IAction, org.eclipse.jface.viewers.ISelection)
	 */
	public void selectionChanged(IAction action, ISelection selection) 
	{
		String dir1 = null;
		String dir2 = null;
		ArrayList<IResource> resources = new ArrayList<IResource>();

		scme.util.ScmeUtil.debug("CommandAction.selectionChanged", "Starting command processing");
		
		// Flags are reset on every selection change so that an earlier rejected selection does not
		// block the new one.
		multipleFolder = false;
		onlyOneProject = false;
		onlyOneFolder  = false;

		if(selection instanceof IStructuredSelection)
		{
			IStructuredSelection structured = (IStructuredSelection)selection;

			for(Iterator<Object> it = structured.iterator(); it.hasNext();)
			{
				Object object = it.next();
				if (object instanceof IProject) {
					IProject resource = (IProject) object;
					// A project or folder is kept only as the first item. Any later one just
					// raises the flag, so the list never holds two of them.
					if ( resources.isEmpty() ) {
						resources.add(resource);
						scme.util.ScmeUtil.debug("CommandAction.selectionChanged", "Selection: " + resource.getName());
					}
					else
						onlyOneProject = true;

				}
				else if (object instanceof IFolder) {
					IFolder resource = (IFolder) object;
					if ( resources.isEmpty() ) {
						resources.add(resource);
						scme.util.ScmeUtil.debug("CommandAction.selectionChanged", "Selection: " + resource.getName());
					}
					else
						onlyOneFolder = true;
				}
				else if (object instanceof IFile) {
					IFile resource = (IFile) object;
					// A file after a project or folder is rejected as the reverse order is.
					if ( !resources.isEmpty() && resources.get(0) instanceof IProject )
						onlyOneProject = true;
					if ( !resources.isEmpty() && resources.get(0) instanceof IFolder )
						onlyOneFolder = true;

					// The first file fixes dir1, its parent's project-relative path; a file at the
					// project root gives an empty path, which becomes ".".
					if ( scme.util.ScmeUtil.isBlank(dir1) ) {
						dir1 = resource.getParent().getProjectRelativePath().toString();
						if ( scme.util.ScmeUtil.isBlank(dir1) )
							dir1 = ".";
						resources.add(resource);
						scme.util.ScmeUtil.debug("CommandAction.selectionChanged", "Selection: " + resource.getName());
					}
					else
					{
						dir2 = resource.getParent().getProjectRelativePath().toString();
						if ( scme.util.ScmeUtil.isBlank(dir2) )
							dir2 = ".";
						if ( dir1.equals(dir2) )
						{
							resources.add(resource);
							scme.util.ScmeUtil.debug("CommandAction.selectionChanged", "Next Selection: " + resource.getName());
						}
						else
						{
							multipleFolder = true;
							scme.util.ScmeUtil.debug("CommandAction.selectionChanged", "Selection ignored, not in same directroy: " + resource.getName());
						}
					}
				}
			}
			// Set only for a structured selection; any other kind of selection leaves the previous
			// resources in place.
			theResources = resources.toArray();
		}
		scme.util.ScmeUtil.debug("CommandAction.selectionChanged", "Completed command processing");
	}  

	public void dispose() { }

	/**
	 * This method is invoked from a menu selection .  In the case here it invokes the corresponding
	 * SCME command from the dialog selection.
	 * 
	 * @see org.eclipse.ui.IActionDelegate#run(org.eclipse.jface.action.IAction)
	 */
	public void run(IAction action) 
	{

		// The menu label chooses the command, so renaming a menu entry changes which branches in
		// the helper methods apply.
		actionName = action.getText().toLowerCase();
		scme.util.ScmeUtil.debug("CommandAction.run", "Starting processing command: " + actionName);

		// --------------------------------------------------------
		// validate config information
		// --------------------------------------------------------
		HashMap<String, Object> resourceMap = new HashMap<String, Object>();


		// Every validation or command failure ends in the catch below, which shows the exception
		// text in an error dialog.
		try {
			if ( onlyOneProject )
				throw new Exception ("Multiple resources are not supported when a project resource is selected.");

			if ( onlyOneFolder )
				throw new Exception ("Multiple resources are not supported when a folder resource is selected.");

			if ( multipleFolder )
				throw new Exception ("Multiple resources are not supported when they cross folder resources.");

			if ( theResources != null && theResources.length > 0)
			{
				// The first item decides the kind. Because of the flags checked above, a project
				// or folder here means it is the only item, and a file means every item is a file,
				// which keeps the casts at 368 valid.
				Object resource = theResources[0];

				// determine the selection
				if (resource instanceof IProject) {
					project = (IProject) resource;
					resourceMap.put("PROJECT", project);
					resourceMap.put("SELECTION", "PROJECT");

				} else if (resource instanceof IFolder) {
					folder  = (IFolder) resource;
					project = folder.getProject();
					resourceMap.put("FOLDER", folder);
					resourceMap.put("PROJECT", project);
					resourceMap.put("SELECTION", "FOLDER");

				} else if (resource instanceof IFile) {
					// A file at the project root has the project as its parent. The folder field
					// is then null, but the FOLDER key still receives that parent.
					Object object = ((IFile) resource).getParent();
					if ( object instanceof IFolder ) {
						folder = (IFolder) ((IFile) resource).getParent();
						resourceMap.put("FOLDER", folder); 
					}
					else {
						folder = null;
						resourceMap.put("FOLDER", ((IFile) resource).getParent());
					}
	
					
					project = ((IFile) resource).getProject();
					
					theFiles = new IFile[ theResources.length ];

					for (int i=0; i < theResources.length; i++) {
						theFiles[i] = (IFile) theResources[i];
					}

					theResources = null;
					
					
					resourceMap.put("FILE", theFiles);
					resourceMap.put("PROJECT", project); 
					resourceMap.put("SELECTION", "FILE");
				}
				
				// load SCME project config data
				projectData = new ProjectData(project);
				resourceMap.put("SCMECONFIG", projectData);

				// get argument information for cmd line from the selected resource(s)
				setCmdLineValues(resourceMap);
	
				// check to make sure dirty files are not active while getting the version for the dialog
				// or file cannot be added(addisrc)
				CheckDirtyFile(resourceMap);

				// preprocess this command
				PreCommandAction preAction = new PreCommandAction(actionName);
				String pxmlResp = preAction.pxml(shell, resourceMap);
				// A null reply ends the action silently, with no error dialog and no command.
				if ( pxmlResp == null ) return;
				SCMEGUIXML xmlObj = SCMEGUIXML.create(pxmlResp, false);
				
				// handle a ERROR response from the pxml call
				{
					// The first non-null ERROR entry aborts the action, and its text becomes the
					// message shown to the user.
					Enumeration<ERROR> e = xmlObj.getERROR().elements();
					while ( e.hasMoreElements() ) {
						ERROR error = e.nextElement();
						if ( error != null )
							throw new Exception (error.getERROR());
					}
				}
	
				CommandDialog cmd = new CommandDialog(action, shell, actionName, xmlObj, resourceMap);

				//--------------------------------------
				// display dialog for user input/ validation
				//--------------------------------------

				if ( cmd.open() == Dialog.OK )
				{ 
					//---------------------------------------------------------------------------
					// Forms cmd line argument from the dialog fields that contains the aggregate
					// of all the fields set at the dialog.
					//---------------------------------------------------------------------------
					
					//set command line argument name/value pairs from the command widgets
					Map <String, String> queryMap = cmd.getQueryMap();   
	
					//set command input value from the command widgets
					StringBuffer strbuf = new StringBuffer(projectData.getScmepath()).append("/bin/idecmd")
					.append(" ").append(projectData.getPtsid())
					.append(" ").append(projectData.getGeneric())
					.append(" ").append(projectData.getIsSynch())
					.append(" ").append(projectData.getWorkspace())
					.append(" ").append(projectData.getNoffset())
					.append(" ").append(actionName)
					.append(cmd.getCmdString()); 
	
					//---------------------------------------------------
					// Execute the command
					//---------------------------------------------------
					CommandExecution exec = new CommandExecution(shell, actionName);
					exec.execJob(strbuf.toString(), queryMap, resourceMap);
				}
				else
					return;

			}
			else
			{
				scme.util.ScmeUtil.debug("CommandAction.run", "No resources selected!");
				return;
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();	
			MessageDialog.openError(shell, "Scme Action Error", e.getMessage());
		}

		scme.util.ScmeUtil.debug("CommandAction.run", "Completed processing command: " + actionName);

	}

	/*
	 * Verify that selected files are not dirty.
	 * 
	 */
	private void CheckDirtyFile(HashMap<String, Object> resourceMap) throws Exception
	{

		scme.util.ScmeUtil.debug("CommandAction.CheckDirtyFile", "Starting processing command");

		// Applies only to file selections running edput or addisrc; the first unsaved file stops
		// the command.
		if( "FILE".equals(resourceMap.get("SELECTION")) ) {
			if ( "edput".equals(actionName) || "addisrc".equals(actionName) ) {
				for (int i=0; i <  theFiles.length; i++) {
					if ( scme.util.ScmeUtil.isDirty(theFiles[i]) )
						throw new Exception("File '" + theFiles[i].getName() + "' should be saved before executing " + actionName);
				}
			}
		}
		
		scme.util.ScmeUtil.debug("CommandAction.CheckDirtyFile", "Completed processing command: " + actionName);
	
	}

	
	/*
	 * Set the attributes needed for getting the version(MR) and the directory on which
	 * the command should act against.
	 * 
	 */
	private void setCmdLineValues(HashMap<String, Object> resourceMap) throws Exception
	{
		// populate command editable fields based on file/folder/project selection
		if( "FILE".equals(resourceMap.get("SELECTION")) ) { // if files are the current resource
			String g    = null;
			String mr   = null;
			String tmp  = null;
			String srf  = null;
			String dir  = null;
			StringBuffer srfbuf = null;

			for (int i=0; i <  theFiles.length; i++)
			{

				if ( srfbuf == null ) {
					srfbuf = new StringBuffer(theFiles[i].getName());
					dir = theFiles[i].getParent().getProjectRelativePath().toString(); 
				}
				else {
					srfbuf.append(",").append(theFiles[i].getName());
				}

				// use the first file's generic/mr to set the dialog field's value
				if ( "edput".equals(actionName) || "unedget".equals(actionName) ) {
					if ( g == null ) {
						g = theFiles[i].getPersistentProperty(new QualifiedName("scme", "g"));
						mr = theFiles[i].getPersistentProperty(new QualifiedName("scme", "mr"));

						if ( g == null )
							throw new Exception("The file " + theFiles[i].getName() + " does not have an assiocated 'Generic' property.");
						if ( mr == null )
							throw new Exception("The file " + theFiles[i].getName() + " does not have an assiocated 'MR' property.");

						// Replaces the configured generic with the file's value, so the command
						// line and any later use of projectData see the file's generic.
						projectData.setGeneric(g);

					}
					else {
						tmp = theFiles[i].getPersistentProperty(new QualifiedName("scme", "g"));
						if ( tmp == null )
							throw new Exception("The file " + theFiles[i].getName() + " does not have an assiocated 'Generic' property.");
						if ( !tmp.equals(g) )
							throw new Exception("The file " + theFiles[i].getName() + " was not checked out in the same generic: " + g);

						tmp = theFiles[i].getPersistentProperty(new QualifiedName("scme", "mr"));
						if ( tmp == null )
							throw new Exception("The file " + theFiles[i].getName() + " does not have an assiocated 'MR' property.");
						if ( !tmp.equals(mr) )
							throw new Exception("The file " + theFiles[i].getName() + " was not checked out against the same MR: " + mr);
					}
					// Written on each pass, but always with the first file's values.
					resourceMap.put("g", g);
					resourceMap.put("mr", mr);
				}
			}
			if ( srfbuf != null ) {
				srf  = srfbuf.toString();
				resourceMap.put("srf", srf);
			}

			// A blank dir becomes "." unless noffset is set, in which case it stays blank.
			if ( scme.util.ScmeUtil.isBlank(dir) && !projectData.isNoffSet() )
				dir = ".";


			if ( "addgsrc".equals(actionName) ) {
				resourceMap.put("dir", dir);
				resourceMap.put("olddir", dir);
			}
			else if ( "addisrc".equals(actionName) ) {
				// Builds workspace/generic[/noffset]/dir/srf. For example, workspace W, generic G,
				// no noffset, dir "src" and srf "a.c" give "W/G/src/a.c"; a dir of "." gives
				// "W/G/./a.c".
				StringBuffer sb = new StringBuffer(projectData.getWorkspace())
				.append("/").append(projectData.getGeneric());
				if ( projectData.isNoffSet() )
					sb.append("/").append(projectData.getNoffset());
				
				if ( scme.util.ScmeUtil.isNotBlank(dir) )
					sb.append("/").append(dir).append("/").append(srf);
				else			
					sb.append("/").append(srf);
					
				resourceMap.put("dir", dir);
				resourceMap.put("initsrc", sb.toString());
			}
			else
				resourceMap.put("dir", dir);

		}
		else if ( "FOLDER".equals(resourceMap.get("SELECTION")) )
		{
			// The folder's path is relative to its project, so a folder directly under the project
			// gives its own name.
			String dir = folder.getProjectRelativePath().toString();
			if( scme.util.ScmeUtil.isBlank(dir) && !projectData.isNoffSet() )
				dir = ".";
			if ( "addgsrc".equals(actionName) ) {
				resourceMap.put("dir", dir);
				resourceMap.put("olddir", dir);
				scme.util.ScmeUtil.debug("CommandAction.run", "Old Directory:" + dir);
			}
			else {
				resourceMap.put("dir", dir);
				scme.util.ScmeUtil.debug("CommandAction.run", "Directory:" + dir);
			}
		}
		else if ( "PROJECT".equals(resourceMap.get("SELECTION")) )
		{
			// dir starts null here. With noffset set it stays null, so "dir" maps to null.
			String dir = null;
			if( scme.util.ScmeUtil.isBlank(dir) && !projectData.isNoffSet() )
				dir = ".";
			if ( "addgsrc".equals(actionName) ) {
				resourceMap.put("dir", dir);
				resourceMap.put("olddir", dir);
				scme.util.ScmeUtil.debug("CommandAction.run", "Old Directory:" + dir);
			}
			else if ( !"getversion".equals(actionName) ) {
				resourceMap.put("dir", dir);
				scme.util.ScmeUtil.debug("CommandAction.run", "Directory:" + dir);
			}
		}

	}

}
