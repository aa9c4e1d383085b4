/*
 * Shows the change history of one selected workspace file in the file history view.
 * selectionChanged records the file, its project and its directory relative to the project. run
 * then opens the view, points it at that project and directory, and fills its viewer with entries
 * from getFileHistoryData. That method builds an idecmd "filehist" command line from the project's
 * settings and runs it through ServerConnection. It then parses the XML reply into a result set
 * and maps each row's columns onto one FileHistoryData. run relies on selectionChanged having set
 * file and dir first.
 */
package scme.popup.actions;

import java.util.Iterator;
import java.util.Vector;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

import scme.properties.ProjectData;
import scme.util.ScmeUtil;
import scme.util.ServerConnection;
import scme.views.FileHistoryData;
import scme.views.FileHistoryView;
import scme.xml.response.entity.query.COLUMN;
import scme.xml.response.entity.query.RESULTSET;
import scme.xml.response.entity.query.ROW;

public class FileHistoryAction implements IObjectActionDelegate{

	/**
	 * Parent shell for error dialogs, taken from the part the popup menu was opened on.
	 */
	private Shell shell;
	/**
	 * Directory of the selected file relative to its project, sent as the dir= argument; "."
	 * stands for the project root.
	 */
	private String dir;
	private IFile file;
	private IProject project;
	private ProjectData projectData;

	/**
	 * ID under which the history view is opened and then looked up; showView and findView must use
	 * the same value.
	 */
	private static final String SCME_FILE_HISTORY_VIEW_ID = "scme.views.FileHistoryView";
	
	public FileHistoryAction() {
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
        IWorkbenchPage page = null;
		ScmeUtil.debug("FileHistoryAction.run", "Starting command processing");
		try {
			// Shows the view as visible without activating it, creating it if needed, so that the
			// findView call below can return an instance.
			page = PlatformUI.getWorkbench()
			.getActiveWorkbenchWindow().getActivePage();
			page.showView(SCME_FILE_HISTORY_VIEW_ID,
                                  null,
                                  IWorkbenchPage.VIEW_VISIBLE);
        } catch (PartInitException e) {
            e.printStackTrace();
        } 
		
		// Looks up the view instance to configure; if it is not open, nothing is fetched or shown.
		FileHistoryView view = (FileHistoryView)page.findView(SCME_FILE_HISTORY_VIEW_ID);
		if (view != null) {
			ScmeUtil.debug("FileHistoryAction.run", "Retrived view object");
			view.setProject(project);
        	view.setDirName(dir);
        	Viewer viewer = view.getViewer();
        	// The view's title becomes the bare file name, e.g. B.java.
        	view.setPartName(file.getName());
        	FileHistoryData[] input = null;

			try {
				ScmeUtil.debug("FileHistoryAction.run", "Retriving MR information");
				input = getFileHistoryData();
        	} catch (Exception e) {
        		e.printStackTrace();
        	}
        
        	// A null result means an error was already reported or the reply had no rows, so the
        	// viewer keeps its previous content.
        	if (input != null) {
				ScmeUtil.debug("FileHistoryAction.run", "Refreshing MR information");
        		viewer.setInput(input);
        		viewer.refresh();
        	}
        }
		ScmeUtil.debug("FileHistoryAction.run", "Completed command processing");
	}

	/**
	 * @see IActionDelegate#selectionChanged(IAction, ISelection)
	 */
	public void selectionChanged(IAction action, ISelection selection) {
		ScmeUtil.debug("FileHistoryAction.selectionChanged", "Starting command processing");
		if (selection instanceof IStructuredSelection) {
			IStructuredSelection structured = ((IStructuredSelection) selection);
			Object object = structured.getFirstElement();
			
			// Only file selections are handled; folders, projects or other objects leave the
			// fields from the previous selection in place.
			if (object instanceof IFile) {
				file = (IFile)object;
				if (file != null) {
					// For a file directly in the project, its parent is the project itself, whose
					// project-relative path is empty; for src/a/B.java the value is "src/a".
					dir = file.getParent().getProjectRelativePath().toString();
					project = file.getProject();
					try {
        				// Loads the project's configuration; if that fails, the method returns
        				// before the directory check below.
        				projectData = new ProjectData(this.project);
        			} catch (Exception e) {
        				e.printStackTrace();
        				return;
        			}
        			// An empty directory becomes "." unless projectData.isNoffSet() is true, in
        			// which case the empty value is kept.
        			if (ScmeUtil.isBlank(dir) &&
        				!projectData.isNoffSet()) {
        				dir = ".";
        			}
				}
			}
		}
		ScmeUtil.debug("FileHistoryAction.selectionChanged", "Completed command processing");
	}

	/**
	 * Method gets the MR information for
	 * the selected file from the Scme
	 * server.
	 * @return FilehistoryData[] - File
	 * information retrived from the server.
	 */
	private FileHistoryData[] getFileHistoryData() {
        String scmeRes;
        FileHistoryData[] input = null; 

        try {
        	ScmeUtil.debug("FileHistoryAction.getWorkSpaceData", "Starting command processing");
        	// Reads a fresh ProjectData on every call rather than reusing the field filled by
        	// selectionChanged.
        	ProjectData projectData = new ProjectData(this.project);
        	if (file != null) {
            	// The command line is the scme path plus /bin/idecmd, then five project settings
            	// separated by spaces, then the verb filehist and the quoted file name and
            	// directory. For example, B.java in src/a ends in filehist  srf='B.java'
            	// dir='src/a'.
            	StringBuffer strbuf = new StringBuffer(projectData.getScmepath())
                        .append("/bin/idecmd ")
                        .append(projectData.getPtsid()).append(" ")
                        .append(projectData.getGeneric()).append(" ")
                        .append(projectData.getIsSynch()).append(" ")
                        .append(projectData.getWorkspace()).append(" ")
                        .append(projectData.getNoffset()).append(" ")
                        .append("filehist ")
                        .append(" srf=").append(shellQuote(file.getName()))
                        .append(" dir=").append(shellQuote(dir));
            
				ScmeUtil.debug2("FileHistoryAction.getWorkSpaceData", strbuf.toString());
        		scmeRes = ServerConnection.execute(projectData, strbuf.toString());

				ScmeUtil.debug2("FileHistoryAction.getWorkSpaceData", scmeRes);
        		// Control character 7 is stripped from the reply before it is parsed as XML.
        		char ctrl7 = 0x7;
        		scmeRes = ScmeUtil.removeCTRLCharacter(scmeRes, ctrl7);
				RESULTSET resultSet = RESULTSET.create(scmeRes, false);
        		// A non-null ERROR element means the server rejected the query; its text is shown
        		// and null is returned.
        		if (resultSet.getERROR() == null) {
        			Vector<ROW> rows = resultSet.getCELLS().getROW();
        			int i = 0;
        			if (rows != null) {
                    	ScmeUtil.debug1("FileHistoryAction.getWorkSpaceData", 
                    		"Number of MR(s) retrived "+rows.size());
        				// The array is sized to the row count and i advances once per row, so the
        				// slots are filled in row order.
        				input = new FileHistoryData[rows.size()];
        				FileHistoryData histData = null;
        				for (Iterator<ROW> it=rows.iterator(); it.hasNext();) {
        					int col = 0;
                        	histData = new FileHistoryData();
        					ROW row = it.next();
        					Vector<COLUMN> cols = row.getCOLUMN();
        					for (Iterator<COLUMN> colit=cols.iterator(); colit.hasNext();) {
        						COLUMN column = colit.next();
                            	String colValue = column.getCOLUMN();
    		            		ScmeUtil.debug2("FileHistoryAction.getWorkSpaceData", 
    		            			"Column Number: "+col+", Column Value: "+colValue);
        						// Columns map by position: 0 delta id, 1 change date, 2 developer,
        						// 3 md status, 4 MR, 5 MR abstract. Further columns are logged but
        						// ignored, and a row with fewer columns leaves the remaining
        						// fields unset.
        						switch(col) {
        							case 0:	histData.setDeltaId(colValue);
        								break;
        							 			
        							case 1: histData.setChangeDate(colValue);
        								break;
        							 			
        							case 2: histData.setDeveloper(colValue);
        								break;
        							 			
        							case 3: histData.setMdStatus(colValue);
        								break;
        							 			
        							case 4: histData.setMr(colValue);
        								break;
        							 			
        							case 5: histData.setMrabstract(colValue);
        								break;
        						}
        						col++;
        					}
        					input[i++] = histData;
        				}
        			}
        		} else {
        			MessageDialog.openError(shell, "File History Error", resultSet.getERROR());
        		}
        	}
        } catch (CoreException e) {
            e.printStackTrace();
            MessageDialog.openError(shell, "File History Error", e.getMessage());
        } catch (Exception e) {
        	e.printStackTrace();
        	MessageDialog.openError(shell, "File History Error", e.getMessage());
        }
 
		ScmeUtil.debug("FileHistoryAction.getWorkSpaceData", "Completed command processing");
		return input;
        
	}

	/**
	 * Wraps a value in single quotes so that the remote
	 * shell passes it to the command as one literal word.
	 */
	private static String shellQuote(String value) {
		// Each embedded single quote is closed, escaped and reopened as '\'' so the whole value
		// stays one shell word; for example, it's becomes 'it'\''s'. String.valueOf turns a null
		// value into the text null.
		return "'" + String.valueOf(value).replace("'", "'\\''") + "'";
	}
}
