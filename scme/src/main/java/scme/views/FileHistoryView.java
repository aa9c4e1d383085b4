/*
 * Shows a file's delta history in an Eclipse table view and lets the user fetch one delta through
 * an "svget" context-menu action. The caller sets the project, the directory and the file name
 * (setPartName stores the file name as well as titling the view) and gives the viewer a
 * FileHistoryData array as input. ViewContentProvider returns that array as it is, and
 * ViewLabelProvider maps each column index to one field. createPartControl builds the table,
 * viewer, action and menu, so it must run before setFocus or any svget run. When svget runs, the
 * selected row's delta id is quoted with the file and directory names into an idecmd command line
 * built from ProjectData. That line goes to CommandExecution together with a map holding the
 * project and its ProjectData.
 */
package scme.views;

import java.util.HashMap;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.Dialog;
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
import scme.dialogs.CommandMessageDialog;
import scme.properties.ProjectData;
import scme.util.IConstants;
import scme.util.ScmeUtil;

/**
 * This is the view that shows the SCME File History in the tabular
 * format. Each row in the table shows the vitals about the file or
 * the folder
 *
 */
public class FileHistoryView extends ViewPart
{
	/**
	 * Read again from the viewer control at the start of each svget run, and used as the parent of
	 * every dialog that run opens.
	 */
	private Shell shell;
	private Table table;
	private TableViewer viewer;
	private ProjectData projectData;
	private Action svget;
	private final String MR_COLUMN="MR #";
	private final String DELTA_COLUMN="Delta ID";
	private final String CHANGEDATE_COLUMN="Change Date";
	private final String DEVELOPER_COLUMN="Developer";
	private final String MDSTATUS_COLUMN="MD Status";
	private final String ABSTRACT_COLUMN="Abstract";
	/**
	 * Sent to the command as the dir and srf arguments; both stay null until setDirName and
	 * setPartName are called, and escapeQuoted then writes them as the text null.
	 */
	private String dirName;
	private String fileName;
	/**
	 * Stays null until setProject is called; while it is null, svget shows an error and builds no
	 * command.
	 */
	private IProject project= null;
	/**
	 * Set as the viewer's column properties and used to size the cell-editor array; the visible
	 * headers come from createTable instead.
	 */
	private String[] columnNames = {DELTA_COLUMN, CHANGEDATE_COLUMN, DEVELOPER_COLUMN, MDSTATUS_COLUMN, MR_COLUMN, ABSTRACT_COLUMN};
	class ViewContentProvider implements IStructuredContentProvider 
	{
		public void inputChanged(Viewer v, Object oldInput, Object newInput) 
		{
		}

		public void dispose() 
		{
		}

		/**
		 * Ignores parent and returns the viewer's input array as it is, so the input must be a
		 * FileHistoryData array or the cast throws ClassCastException.
		 */
		public Object[] getElements(Object parent) 
		{
			ScmeUtil.debug("FileHistoryView.ViewContentProvider.getElements","Retriving MR information");
			FileHistoryData[] data = (FileHistoryData[]) viewer.getInput();
			return data;
		}
	}

	class ViewLabelProvider extends LabelProvider implements ITableLabelProvider
	{
		/**
		 * Maps a column index to one field in the order createTable adds columns, e.g. index 3
		 * gives getMr under "MR #". An index outside 0 to 4 gives an empty string, and an unset
		 * field gives null.
		 */
		public String getColumnText(Object obj, int index) 
		{
			String result = "";
			FileHistoryData hist = (FileHistoryData) obj;
			switch(index)
			{
				case 0:
					result = hist.getDeltaId();
					break;
				case 1:
					result = hist.getChangeDate();
					break;
				case 2:
					result = hist.getDeveloper();
					break;
				case 3:
					result = hist.getMr();
					break;
				case 4:
					result = hist.getMrabstract();
					break;
			}
			return result;
		}

		public Image getColumnImage(Object obj, int index) 
		{
			return null;
		}

		public Image getImage(Object obj) 
		{
			return null;
		}
	}

	public void setProject(IProject project)
	{
		this.project = project;
	}

	/**
	 * Besides titling the view as "File History: name", keeps the bare name because svget sends it
	 * as the srf argument.
	 */
	@Override
	public void setPartName(String fileName)
	{
		super.setPartName("File History: " + fileName);
		this.fileName = fileName;
	}

	public void setDirName(String dirName)
	{
		this.dirName = dirName;
	}

	/**
	 * Needs the table from createTable; slots 0 to 4 each get their own TextCellEditor limited to
	 * 60 characters.
	 */
	private void createTableViewer()
	{
		ScmeUtil.debug1("FileHistoryView.createTableViewer", "Creating table Viewer");
		viewer = new TableViewer(table);
		viewer.setUseHashlookup(true);

		viewer.setColumnProperties(columnNames);

		CellEditor[] editors = new CellEditor[columnNames.length];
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

		textEditor = new TextCellEditor(table);
		((Text) textEditor.getControl()).setTextLimit(60);
		editors[4] = textEditor;

		viewer.setCellEditors(editors);
	}

	private void createTable(Composite parent)
	{
		ScmeUtil.debug1("FileHistoryView.createTable", "Creating columns");
		// SINGLE allows only one selected row, so svget acts on the first and only selected
		// element.
		int style = SWT.SINGLE | SWT.FULL_SELECTION | SWT.HIDE_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER;
		table = new Table(parent, style);

		GridData gridData = new GridData(GridData.FILL_BOTH);
		gridData.grabExcessVerticalSpace = true;
		// Spans all four columns of the GridLayout that createPartControl sets, so the table takes
		// the full width.
		gridData.horizontalSpan=4;
		table.setLayoutData(gridData);
		table.setLinesVisible(true);
		table.setHeaderVisible(true);

		// 1st column is for the delta id
		TableColumn column = new TableColumn(table, SWT.CENTER, 0);
		column.setText(DELTA_COLUMN);
		column.setWidth(80);

		column = new TableColumn(table, SWT.LEFT, 1);
		column.setText(CHANGEDATE_COLUMN);
		column.setWidth(120);

		column = new TableColumn(table, SWT.LEFT, 2);
		column.setText(DEVELOPER_COLUMN);
		column.setWidth(110);

		column = new TableColumn(table, SWT.LEFT, 3);
		column.setText(MR_COLUMN);
		column.setWidth(110);

		column = new TableColumn(table, SWT.LEFT, 4);
		column.setText(ABSTRACT_COLUMN);
		column.setWidth(300);
	}

	/**
	 * Order matters: the table must exist before the viewer, the providers must be set before
	 * setInput, and svget must be made before hookContextMenu, because the menu listener adds that
	 * action. Starting with an empty array lets getElements cast the input before any history is
	 * supplied.
	 */
	public void createPartControl(Composite parent)
	{
		ScmeUtil.debug("FileHistoryView.createPartControl", "Creating view");

		GridData gridData = new GridData(GridData.FILL_BOTH);
		parent.setLayoutData(gridData);
		GridLayout layout = new GridLayout(4, false);
		layout.marginWidth = 4;
		parent.setLayout(layout);

		createTable(parent);
		createTableViewer();

		viewer.setContentProvider(new ViewContentProvider());
		viewer.setLabelProvider(new ViewLabelProvider());
		viewer.setInput(new FileHistoryData[0]);

		makeActions();
		hookContextMenu();
	}

	// Setting up the right click context menu
	private void hookContextMenu()
	{
		MenuManager menuMgr = new MenuManager("#PopupMenu");
		// The menu is emptied each time it opens and refilled by fillContextMenu.
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener()
			{
				public void menuAboutToShow(IMenuManager manager) 
				{
					FileHistoryView.this.fillContextMenu(manager);
				}
			});
		Menu menu = menuMgr.createContextMenu(viewer.getControl());
		viewer.getControl().setMenu(menu);
		getSite().registerContextMenu(menuMgr, viewer);
	}

	private void fillContextMenu(IMenuManager manager)
	{
		manager.add(svget);
		// Other plug-ins can contribute their actions here
		manager.add(new Separator("additions"));
	}

	private void makeActions()
	{
		this.svget = new Action()
		{
			@Override
			public void run()
			{
				ISelection selection = viewer.getSelection();
				// Relies on the structured selection a TableViewer returns.
				Object obj = ((IStructuredSelection) selection).getFirstElement();
				// Nothing to fetch when no history row is selected
				if(obj == null)
				{
					return;
				}
				// Passes the action itself, so its text, lower-cased to "svget", becomes the
				// command word.
				svgetAction(fileName, dirName, ((FileHistoryData)obj).getDeltaId(), svget);
			}
		};
		this.svget.setText("svget");
		this.svget.setToolTipText("Getting Point Version of a File");
	}

	public void setFocus()
	{
		viewer.getControl().setFocus();
	}

	public TableViewer getViewer()
	{
		return viewer;
	}

	public void setViewer(TableViewer viewer)
	{
		this.viewer = viewer;
	}

	// Escapes the characters that keep their meaning inside a double-quoted shell word
	private static String escapeQuoted(String value)
	{
		// String.valueOf turns a null argument into the text "null". Only backslash, double quote,
		// dollar and backtick get a leading backslash: for example, a$b"c becomes a\$b\"c, which
		// stays one word inside the surrounding double quotes.
		String text = String.valueOf(value);
		StringBuilder out = new StringBuilder(text.length());
		for(int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);
			if(c == '\\' || c == '"' || c == '$' || c == '`')
			{
				out.append('\\');
			}
			out.append(c);
		}
		return out.toString();
	}

	// Executing the svget command for the selected delta of the file
	private void svgetAction(String fileName, String dirName, String sid, Action action)
	{
		shell = viewer.getControl().getShell();
		String actionName = action.getText().toLowerCase();
		HashMap<String, Object> resourceMap = new HashMap<String, Object>();
		try
		{
			if(project == null)
			{
				MessageDialog.openInformation(shell, "Error", "Please select an Eclispe project before selecting an action from this view!");
				return;
			}

			ScmeUtil.debug("FileHistoryView.svgetAction", "Starting processing command: " + actionName);
			ScmeUtil.debug("FileHistoryView.svgetAction", "Traget resource is a project: " + project.getName());

			// HOST is both qualifier and local name; only a project with this property set gets a
			// ProjectData and a command.
			String host = project.getPersistentProperty(new QualifiedName(IConstants.PROJECT_PROPERTY_HOST, 
					IConstants.PROJECT_PROPERTY_HOST));
			if(host != null)
			{
				projectData = new ProjectData(project);
			}
			else
			{
				MessageDialog.openInformation(shell, actionName, "This feature is only avaiable for projects controlled by SCME!");
				return;
			}

			resourceMap.put(IConstants.KEY_SCMECONFIG, projectData);/* Pass the property to the */
																	/* command runner */
			resourceMap.put(IConstants.KEY_PROJECT, project);/* Pass the project to the */
																/* command runner */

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

			strbuf.append(IConstants.SRF_STRING_NAME + "=\"");
			strbuf.append(escapeQuoted(fileName));
			strbuf.append("\" ");

			strbuf.append(IConstants.DIR_STRING_NAME + "=\"");
			strbuf.append(escapeQuoted(dirName));
			strbuf.append("\" ");

			strbuf.append("sid=\"");
			strbuf.append(escapeQuoted(sid));
			strbuf.append("\" ");

			strbuf.append("br=\"mr\"");
			strbuf.append(" ");
			strbuf.append("rm=\"f\" ");
			ScmeUtil.debug("FileHistoryView.svgetAction", "Command: " + strbuf.toString());
			CommandExecution exec = new CommandExecution(shell, actionName);
			// The second map is empty; the third carries the ProjectData and the IProject under
			// the keys set above.
			exec.execJob(strbuf.toString(), new HashMap<>(), resourceMap);

		} 
		catch(Exception e)
		{
			CommandMessageDialog cmdDialog = new CommandMessageDialog(shell, "Execution Error: " + actionName, "Command Failed", e.getMessage());
			if(cmdDialog.open() == Dialog.OK)
			{
				cmdDialog.close();
			}
		}
	}
}
