/*
 * An Eclipse view that lists MR rows in a four-column table and offers a right-click "submit"
 * action that builds and runs a command for the selected MR. createPartControl builds the table
 * and its columns, wraps them in a TableViewer, attaches the content and label providers, gives
 * the viewer an empty array, and then wires the actions and context menu. When submit runs,
 * submitAction checks the project set through setProject and its HOST property. It then gets a
 * pre-command XML response, shows a CommandDialog, and assembles an idecmd command line that
 * CommandExecution runs.
 */
package scme.views;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.part.ViewPart;

import scme.command.CommandExecution;
import scme.command.PreCommandAction;
import scme.dialogs.CommandDialog;
import scme.dialogs.ScmeUserDialog;
import scme.properties.ProjectData;
import scme.util.ScmeUtil;
import scme.xml.response.entity.gui.ERROR;
import scme.xml.response.entity.gui.SCMEGUIXML;

/**
 * View the user's WorkSpace
 */
public class WorkSpaceView extends ViewPart {
	/**
	 * Parent for every dialog; reassigned from the viewer's control at the start of each
	 * submitAction call.
	 */
	private Shell shell;
	private Table table;
	private TableViewer viewer;

	/**
	 * Rebuilt from the project on each submit; supplies the SCME path and the fixed arguments of
	 * the command line.
	 */
	private ProjectData projectData;

	/**
	 * Created in makeActions and re-added to the context menu each time the menu is shown.
	 */
	private Action submit;
	private String[] input;
	/**
	 * These labels serve both as column header text and as the viewer's column properties.
	 */
	private final String MR_COLUMN = "MR #";
	private final String SEVERITY_COLUMN = "Severity";
	private final String ABSTRACT_COLUMN = "Abstract";
	private final String GENERIC_COLUMN = "Generic";

	/**
	 * Stays null until setProject is called; submitAction shows a message and stops while it is
	 * null.
	 */
	private IProject project = null;
	/**
	 * The order must match the column indexes in createTable and the switch in ViewLabelProvider:
	 * 0 MR, 1 Generic, 2 Severity, 3 Abstract.
	 */
	private String[] columnNames = new String[] { MR_COLUMN, GENERIC_COLUMN, SEVERITY_COLUMN, ABSTRACT_COLUMN };

	/**
	 * Supplies the MR rows held as the viewer's input.
	 */
	class ViewContentProvider implements IStructuredContentProvider {

		@Override
		public void dispose() {
		}

		@Override
		public void inputChanged(Viewer v, Object oldInput, Object newInput) {
		}

		@Override
		public Object[] getElements(Object parent) {
			ScmeUtil.debug("WorkSpaceView.ViewContentProvider.getElements", "Retriving MR information");

			// The parent argument is ignored and the viewer's own input is cast to
			// WorkSpaceData[], so any input given to the viewer must be that array type.
			return (WorkSpaceData[]) viewer.getInput();
		}
	}

	/**
	 * Provides the text for each column of an MR row.
	 */
	class ViewLabelProvider extends LabelProvider implements ITableLabelProvider {
		@Override
		public String getColumnText(Object obj, int index) {
			// An index outside 0 to 3 matches no case and returns the empty string; for example,
			// index 2 returns the row's severity.
			String result = "";
			WorkSpaceData mr = (WorkSpaceData) obj;

			switch (index) {
			case 0:
				result = mr.getMR();
				break;
			case 1:
				result = mr.getGeneric();
				break;
			case 2:
				result = mr.getSeverity();
				break;
			case 3:
				result = mr.getAbstract();
				break;
			}
			return result;
		}

		@Override
		public Image getColumnImage(Object obj, int index) {
			return null;
		}

		@Override
		public Image getImage(Object obj) {
			return null;
		}
	}

	public void setProject(IProject project) {
		this.project = project;
	}

	/** ***********************************************************************
	 * Create the table viewer
	 *************************************************************************/
	private void createTableViewer() {
		ScmeUtil.debug1("WorkSpaceView.createTableViewer", "Creating table Viewer");
		// The viewer wraps the existing table, so createTable must already have run or table is
		// still null.
		viewer = new TableViewer(table);
		// setting this JFace property will give much higher performance when
		// viewing/editing
		viewer.setUseHashlookup(true);

		viewer.setColumnProperties(columnNames);
		// Editors are indexed like the columns, so editors[i] belongs to columnNames[i].
		CellEditor[] editors = new CellEditor[columnNames.length];

		// Each column gets a text editor limited to 60 characters
		TextCellEditor textEditor = new TextCellEditor(table);
		((Text) textEditor.getControl()).setTextLimit(60);
		editors[0] = textEditor;

		textEditor = new TextCellEditor(table);
		((Text) textEditor.getControl()).setTextLimit(60);
		editors[1] = textEditor;

		textEditor = new TextCellEditor(table);
		((Text) textEditor.getControl()).setTextLimit(60);
		editors[2] = textEditor;

		textEditor = new TextCellEditor(table);
		((Text) textEditor.getControl()).setTextLimit(60);
		editors[3] = textEditor;

		viewer.setCellEditors(editors);
	}

	/**
	 * Create the main work area
	 * 
	 * @param parent
	 *            WorkBench Main Window
	 */
	private void createTable(Composite parent) {
		final int COL_ZERO = SWT.CENTER;
		final int COL_ONE = SWT.LEFT;
		final int COL_TWO = SWT.LEFT;
		final int COL_THREE = SWT.LEFT;

		ScmeUtil.debug1("WorkSpaceView.createTable", "Creating columns");

		// SINGLE limits the table to one selected row, so the submit action's first element is the
		// only selection.
		int style = SWT.SINGLE | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION
				| SWT.HIDE_SELECTION;

		table = new Table(parent, style);

		GridData gridData = new GridData(GridData.FILL_BOTH);
		gridData.grabExcessVerticalSpace = true;
		// A span of 4 matches the four-column GridLayout set in createPartControl, so the table
		// takes the whole row.
		gridData.horizontalSpan = 4;

		table.setLayoutData(gridData);
		table.setLinesVisible(true);
		table.setHeaderVisible(true);

		// Widths add up to 660 pixels across the MR, Generic, Severity and Abstract columns.
		TableColumn column = new TableColumn(table, COL_ZERO, 0);
		column.setText(MR_COLUMN);
		column.setWidth(110);

		column = new TableColumn(table, COL_ONE, 1);
		column.setText(GENERIC_COLUMN);
		column.setWidth(150);

		column = new TableColumn(table, COL_TWO, 2);
		column.setText(SEVERITY_COLUMN);
		column.setWidth(100);

		column = new TableColumn(table, COL_THREE, 3);
		column.setText(ABSTRACT_COLUMN);
		column.setWidth(300);
	}

	@Override
	public void createPartControl(Composite parent) {
		ScmeUtil.debug("WorkSpaceView.createPartControl", "Creating view");
		// set up the layout
		GridData layoutData = new GridData(GridData.FILL_BOTH);

		parent.setLayoutData(layoutData);

		// Create a grid layout object so the table is laid out in four
		// columns
		GridLayout layout = new GridLayout(4, false);
		// Adds a 4-pixel margin on the left and right of the grid.
		layout.marginWidth = 4;

		parent.setLayout(layout);

		// create the table and its columns
		createTable(parent);

		// define the TableViewer
		createTableViewer();

		// provide the input to the ContentProvider
		viewer.setContentProvider(new ViewContentProvider());
		viewer.setLabelProvider(new ViewLabelProvider());
		// An empty array gives zero rows until the viewer receives a new WorkSpaceData[] input.
		viewer.setInput(new WorkSpaceData[0]);

		// submit is created before the menu is hooked, so fillContextMenu never adds a null action
		// when the menu first opens.
		makeActions();
		hookContextMenu();
	}

	/**
	 * attch a popup menu
	 */
	private void hookContextMenu() {
		MenuManager menuMgr = new MenuManager("#PopupMenu");
		// The menu is emptied before each showing, and the listener below refills it with submit
		// and the "additions" separator.
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				WorkSpaceView.this.fillContextMenu(manager);
			}
		});

		Menu menu = menuMgr.createContextMenu(viewer.getControl());
		viewer.getControl().setMenu(menu);
		// Registering the menu with the site lets other plug-ins add items at the "additions"
		// group.
		getSite().registerContextMenu(menuMgr, viewer);
	}

	/**
	 * Populate the context menu
	 * 
	 * @param manager
	 *            popup menu
	 */
	private void fillContextMenu(IMenuManager manager) {
		manager.add(submit);
		// Other plug-ins can contribute their actions here
		manager.add(new Separator("additions"));
	}

	/**
	 * Make the actions that can be performed on a MR using the right click
	 */
	private void makeActions() {
		submit = new Action() {
			@Override
			public void run() {
				// With nothing selected, getFirstElement returns null and the action does nothing.
				ISelection selection = viewer.getSelection();
				Object obj = ((IStructuredSelection) selection).getFirstElement();
				if (obj == null) {
					return;
				}

				// The action itself is passed so submitAction can use its text, lower-cased to
				// "submit", as the command name.
				submitAction(((WorkSpaceData) obj).getMR(), submit);
			}
		};
		submit.setText("submit");
		submit.setToolTipText("Submit MR");
	}

	@Override
	public void setFocus() {
		viewer.getControl().setFocus();
	}

	/**
	 * Stores the array in the field only; the table's rows come from the viewer's input, not from
	 * this.
	 */
	public void setInput(String[] input) {
		this.input = input;
	}

	public TableViewer getViewer() {
		return viewer;
	}

	/**
	 * The content provider, actions and setFocus all read this field, so they use whichever viewer
	 * was set last.
	 */
	public void setViewer(TableViewer viewer) {
		this.viewer = viewer;
	}

	/**
	 * Open the login dialog and get the SCME password
	 * 
	 * @param shell
	 * @return true if a non-blank password was entered
	 */
	private boolean getScmePassword(Shell shell) {
		// Returns true only when the dialog ends with OK and the trimmed value is non-empty; "   "
		// returns false with no message, while cancelling shows an error dialog. The password
		// itself is not returned.
		String pwd = null;
		ScmeUserDialog loginDialog = new ScmeUserDialog(shell);
		int status = loginDialog.open();

		if (status == Window.OK) {
			pwd = loginDialog.getValue();
			loginDialog.close();
			if ((pwd != null) && (pwd.trim().length() > 0)) {
				return true;
			}

			return false;
		} else {
			MessageDialog.openError(shell, "Host Login Error", "Enter Valid Password to run Scme Command");
			return false;
		}
	}

	/**
	 * Perform the processing for the submit action
	 * 
	 * @param mr
	 * @param action
	 */
	private void submitAction(String mr, Action action) {
		Map<String, String> queryMap = null;
		shell = viewer.getControl().getShell();

		// For the submit action this is "submit", used in log lines, dialog titles and as an
		// argument on the command line.
		String actionName = action.getText().toLowerCase();
		HashMap<String, Object> resourceMap = new HashMap<String, Object>();

		try {
			if (project == null) {
				MessageDialog.openInformation(shell, "Error",
						"Please select an Eclispe project before selecting an action from this view!");
				return;
			}

			ScmeUtil.debug("WorkSpaceView.submitAction", "Starting processing command: " + actionName);
			ScmeUtil.debug("WorkSpaceView.submitAction",
					"Traget resource is a project: " + project.getName());

			// Only projects with a HOST property are controlled by SCME
			String host = project.getPersistentProperty(new QualifiedName("HOST", "HOST"));
			if (host == null) {
				MessageDialog.openInformation(shell, actionName,
						"This feature is only avaiable for projects controlled by SCME!");
				return;
			}

			projectData = new ProjectData(project);

			// These keys pass the configuration, project, directory, MR and selection kind to
			// PreCommandAction, CommandDialog and CommandExecution.
			resourceMap.put("SCMECONFIG", projectData);
			resourceMap.put("PROJECT", project);
			resourceMap.put("dir", ".");
			resourceMap.put("mr", mr);

			resourceMap.put("PROJECT", project);

			resourceMap.put("SELECTION", "PROJECT");

			// get the pxml response for processing
			PreCommandAction preAction = new PreCommandAction(actionName);
			String pxmlResp = preAction.pxml(shell, resourceMap);
			// The raw response from PreCommandAction is parsed here so its ERROR entries and
			// dialog contents can be read.
			SCMEGUIXML xmlObj = SCMEGUIXML.create(pxmlResp, false);

			// Search for an error in the response
			Enumeration<ERROR> e = xmlObj.getERROR().elements();
			ERROR error;
			// The first non-null ERROR ends processing by throwing its text, which the catch block
			// below shows in an error dialog.
			while (e.hasMoreElements()) {
				error = e.nextElement();

				if (error != null) {
					throw new Exception(error.getERROR());
				}
			}

			// launch the dialog based on the command type obtained
			// from the action object
			// data (a user, mr, release) is obtained within the
			// dialog
			// Then the command string is created and posted
			CommandDialog cmd = new CommandDialog(action, shell, actionName, xmlObj, resourceMap);

			// On OK the parts are joined with single spaces, for example "<scmepath>/bin/idecmd
			// <ptsid> <generic> <isSynch> <workspace> <noffset> submit <cmdString>".
			if (cmd.open() == Window.OK) {
				queryMap = cmd.getQueryMap();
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
				strbuf.append(" ");
				strbuf.append(cmd.getCmdString());
				ScmeUtil.debug("WorkSpaceView.submitAction", "Command: " + strbuf.toString());
				CommandExecution exec = new CommandExecution(shell, actionName);
				// The query map from the dialog and the same resource map go along with the
				// command string.
				exec.execJob(strbuf.toString(), queryMap, resourceMap);
			} else {
				// Cancelling returns before the completion debug line, as the project and HOST
				// checks also do.
				return;
			}
		} catch (Exception e) {
			// Any failure, including an ERROR from the response, is printed and shown with its
			// message; the completion line below is then still logged.
			e.printStackTrace();
			MessageDialog.openError(shell, "WorkSpaceView Error", e.getMessage());
		}
		ScmeUtil.debug("WorkSpaceView.submitAction", "Completed processing command: " + actionName);
	}
}
