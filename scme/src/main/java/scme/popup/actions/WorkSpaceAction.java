/*
 * Opens a project-level view listing MR entries for the project picked in the workbench, fetching
 * them from a host. `selectionChanged` records the selected element's project in shared fields,
 * and `init` or `setActivePart` supplies the shell for dialogs, so both must run before `run`.
 * `run` rejects projects with no HOST persistent property and shows the view. It then calls
 * `getWorkSpaceData`, which builds an `idecmd` command line from `ProjectData` and executes it
 * through `ServerConnection`. The reply is parsed as a `RESULTSET`, and each row becomes one
 * `WorkSpaceData` that is set as the viewer's input.
 */
package scme.popup.actions;

import java.util.Iterator;
import java.util.Vector;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

import scme.properties.ProjectData;
import scme.util.ScmeUtil;
import scme.util.ServerConnection;
import scme.views.WorkSpaceData;
import scme.views.WorkSpaceView;
import scme.xml.response.entity.query.COLUMN;
import scme.xml.response.entity.query.RESULTSET;
import scme.xml.response.entity.query.ROW;

/**
 * handes the My MR menu click action
 */
public class WorkSpaceAction 
implements IWorkbenchWindowActionDelegate 
{
	/** the selected file resource */
	private IFile file ;
	
	/** the selected folder resource */
	private IFolder folder ;
	
	/** the selected project resource */
	private IProject project ;
	
	/** the shell instance */
	private Shell shell ;
	
	/** The myMR view identifier */
	static private final String SCME_MY_MRS_VIEW_ID = "scme.views.WorkSpaceView" ;
		
	/**
	 * Called when a view is created. Used to initialed the shell member
	 */
	public void setActivePart(IAction action, IWorkbenchPart targetPart)
	{
		shell = targetPart.getSite().getShell();
	}

	/** 
	 * Called when the action is created. Used to initialize the shell member
	 */
	public void init(IWorkbenchWindow window) 
	{
		shell = window.getShell() ;
	}

	/**
	 * Called when there is a selction made in the project view. Stores the currently selected
	 * project item
	 */
	public void selectionChanged(IAction action, ISelection selection) 
	{
		// Only the first element of a structured selection is used; any other selection kind, or
		// an element matching no branch, leaves the previously stored project in place.
		if (selection instanceof IStructuredSelection)
		{
			IStructuredSelection structured = (IStructuredSelection) selection ;
			
			Object object = structured.getFirstElement() ;
	
			// The specific resource types are tested before the general `IResource` branch, and
			// `IAdaptable` comes last so that it only catches elements that are not resources
			// themselves.
			if (object instanceof IFile)
			{
				file = (IFile) object ;
				
				if (file != null) project = file.getProject() ;
			}
			
			else if (object instanceof IFolder)
			{
				folder = (IFolder) object ;
				
				if (folder != null) project = folder.getProject() ;
			}
			
			else if (object instanceof IProject)
			{
				project = (IProject) object ;
			}
			
			else if (object instanceof IResource)
			{
				IResource resource = (IResource) object ;
				
				project = resource.getProject() ;
			}
			else if (object instanceof IAdaptable)
			{
				IAdaptable adaptable = (IAdaptable) object ;
				
				// Non-resource elements, such as Java model items, may still adapt to a resource;
				// when no adapter exists, the stored project is left unchanged.
				IResource resource = adaptable.getAdapter(IResource.class) ;
				
				if (resource != null)
				{					
					project = resource.getProject() ;

					ScmeUtil.debug("WorkSpaceAction.selectionChanged:", "IAdaptable: " + project.getName()) ;
				}
			}
		}
	}

	/** 
	 * cleanup code
	 */
	public void dispose() 
	{
		
	}

	/**
	 * Called when a menu item is clicked. Shows the myMR view and fetches the myMR information fro the host
	 */
	public void run(IAction action) 
	{
		IWorkbenchPage page = null ;

		// Reached when no resource-backed item has been selected since the action was created.
		if (project == null)
		{
			MessageDialog.openInformation(
					shell,
					"My MR(s) Error",
					"Please select a project resource before selecting an item from this menu!");

			return ;
		}

		ScmeUtil.debug("WorkSpaceAction.run", "Starting command processing") ;

		try
		{
			// A project counts as configured only when it carries this HOST persistent property; a
			// null value stops the action before any view or host work.
			String host = project.getPersistentProperty(new QualifiedName("HOST", "HOST")) ;

			if (host == null)
			{
				MessageDialog.openInformation(
						shell,
						"My MR(s) Error",
						"The options in this menu are available for projects configure for the SCME control!");

				return ;
			}
				
			// `page` is assigned before `showView`, so even if `showView` throws, `findView` below
			// is still attempted.
			page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();

			page.showView(SCME_MY_MRS_VIEW_ID, null, IWorkbenchPage.VIEW_VISIBLE);
		}
		catch (PartInitException e)
		{
			e.printStackTrace();
			
			MessageDialog.openError(
					shell,
					"My MR(s) Error",
					e.getMessage());
		} 
		catch (CoreException e) 
		{
			e.printStackTrace();
			
			MessageDialog.openError(
					shell,
					"My MR(s) Error",
					e.getMessage());			
		}
		
		// `findView` returns null when the view could not be opened, in which case nothing is
		// fetched and only the completion message is logged.
		WorkSpaceView view = (page != null) ? (WorkSpaceView) page.findView(SCME_MY_MRS_VIEW_ID) : null ;

		if (view != null)
		{
			ScmeUtil.debug("WorkSpaceAction.run", "Retrived view object") ;

			// The view gets the project before its input is replaced, so its content matches the
			// project the data was fetched for.
			view.setProject(project) ;

			Viewer viewer = view.getViewer() ;

			WorkSpaceData data[] = null ;

			try
			{
				ScmeUtil.debug("WorkSpaceAction.run", "Retriving MR information") ;

				data = getWorkSpaceData() ;
			} 
			catch (Exception e)
			{
				e.printStackTrace() ;
			}

			// A null result means the host reported an error, returned no rows, or the fetch
			// failed; the viewer then keeps its previous input.
			if (data != null)
			{
				ScmeUtil.debug("WorkSpaceAction.run", "Refreshing MR information") ;

				viewer.setInput(data) ;

				viewer.refresh() ;
			}
		}

		ScmeUtil.debug("WorkSpaceAction.run", "Completed command processing") ;
	}

	/**
	 * Retreives the myMRs from the host
	 * 
	 * @return WorkSpaceData
	 */
	private WorkSpaceData[] getWorkSpaceData()
	{
		WorkSpaceData[] workspacearray = null ;

		try
		{
			ScmeUtil.debug("WorkSpaceAction.getWorkSpaceData", "Starting command processing") ;

			ProjectData projectdata = new ProjectData(project) ;

			// The command is space-separated: `<scmepath>/bin/idecmd <ptsid> <generic> <isSynch>
			// <workspace> <noffset> mymrs`, with each value taken from the project's
			// `ProjectData`.
			StringBuffer strbuf = new StringBuffer(projectdata.getScmepath()) ;

			strbuf.append("/bin/idecmd") ;

			strbuf.append(" ") ;

			strbuf.append(projectdata.getPtsid()) ;

			strbuf.append(" ") ;

			strbuf.append(projectdata.getGeneric()) ;

			strbuf.append(" ") ;

			strbuf.append(projectdata.getIsSynch()) ;

			strbuf.append(" ") ;

			strbuf.append(projectdata.getWorkspace()) ;

			strbuf.append(" ") ;

			strbuf.append(projectdata.getNoffset()) ;

			strbuf.append(" ") ;

			strbuf.append("mymrs") ;

			ScmeUtil.debug2("WorkSpaceAction.getWorkSpaceData", strbuf.toString()) ;

			String scmeRes = ServerConnection.execute(projectdata, strbuf.toString()) ;

			ScmeUtil.debug2("WorkSpaceAction.getWorkSpaceData", scmeRes) ;

			// Character code 7 (BEL) is stripped from the reply before it is handed to
			// `RESULTSET.create`.
			char ctrl7 = (char) 7 ;

			scmeRes = ScmeUtil.removeCTRLCharacter(scmeRes, ctrl7) ;

			RESULTSET resultSet = RESULTSET.create(scmeRes, false) ;

			// A non-null ERROR in the result set is shown to the user instead of rows, and the
			// method returns null.
			if (resultSet.getERROR() == null)
			{
				Vector<ROW> row = resultSet.getCELLS().getROW();

				int i = 0 ;

				if (row != null)
				{
					ScmeUtil.debug1("WorkSpaceAction.getWorkSpaceData", 
							 	   "Number of MR(s) retrived " + row.size()) ;

					// The array is sized to the row count, and `i` fills it in row order, so every
					// slot is set once the loop ends.
					workspacearray = new WorkSpaceData[row.size()] ;

					for (Iterator<ROW> it = row.iterator(); it.hasNext();)
					{
						WorkSpaceData data = new WorkSpaceData() ;

						ROW r = it.next();

						Vector<COLUMN> coll = r.getCOLUMN();

						int col = 0;

						for (Iterator<COLUMN> itc = coll.iterator(); itc.hasNext();)
						{
							COLUMN co = itc.next();

							String value = co.getCOLUMN();

							ScmeUtil.debug2("WorkSpaceAction.getWorkSpaceData",
									        "Column Number: " + col + ", Column Value: " + value) ;

							// Columns map by position: 0 is the MR, 1 the generic, 2 the severity,
							// and 3 the abstract. Columns past index 3 are ignored, and a row with
							// fewer columns leaves the later fields unset.
							switch (col)
							{
							case 0:
								data.setMR(value);
								break;

							case 1:
								data.setGeneric(value);
								break;

							case 2:
								data.setSeverity(value);
								break;

							case 3:
								data.setAbstract(value);
								break;
							}
							col++;
						}
						workspacearray[i++] = data ;
					}
				}
			}
			else
			{
				MessageDialog.openError(
						shell,
						"My MR(s) Error",
						resultSet.getERROR());				
			}
		} 
		catch (CoreException e) 
		{
			e.printStackTrace();
			
			MessageDialog.openError(
					shell,
					"My MR(s) Error",
					e.getMessage());			
		}
		catch (Exception exp)
		{
			exp.printStackTrace() ;
			
			MessageDialog.openError(
					shell,
					"My MR(s) Error",
					exp.getMessage());			
		}

		ScmeUtil.debug("WorkSpaceAction.getWorkSpaceData", "Completed command processing") ;

		return workspacearray ;
	}
}
