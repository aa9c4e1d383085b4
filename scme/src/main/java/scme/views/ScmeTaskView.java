/*
 * Shows tasks in an Eclipse table view with three columns: MR #, File Name and Status.
 * createPartControl builds the table, then the viewer with its cell editors and providers. It
 * starts the viewer on an empty ScmeTaskData array and attaches the help context id
 * "ScmeTest.viewer". Rows come from the viewer's own input, which must be a ScmeTaskData array.
 * setInput(String[]) stores its array in a field separate from that viewer input. The label
 * provider takes the mr, filename and status fields straight from each row.
 */
package scme.views;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.IStructuredContentProvider;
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
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;

public class ScmeTaskView extends ViewPart {
   
	private TableViewer viewer;
	private Table table;
	private Action action1;
	private Action action2;
	private Action doubleClickAction;
	private String[] input;
	
	private final String MR_COLUMN="MR #";
	private final String FILE_NAME_COLUMN="File Name";
	private final String STATUS_COLUMN="Status";
	/**
	 * Sizes the cell-editor array and is set as the viewer's column properties, in the same order
	 * as the columns createTable adds.
	 */
	private String[] columnNames = {MR_COLUMN,FILE_NAME_COLUMN,STATUS_COLUMN};
	
	class ViewContentProvider implements IStructuredContentProvider {
		public void inputChanged(Viewer v, Object oldInput, Object newInput) {
			
		}
		public void dispose() {
			
		}
		/**
		 * Ignores parent and returns the viewer input unchanged; any input other than a
		 * ScmeTaskData array makes the cast throw.
		 */
		public Object[] getElements(Object parent) {
			
			ScmeTaskData[] data = (ScmeTaskData[])viewer.getInput();
			return data;
		}
	}
	
	class ViewLabelProvider extends LabelProvider implements ITableLabelProvider {
		/**
		 * Index 0, 1 or 2 picks mr, filename or status, matching createTable's order, and any
		 * other index gives an empty string. Each call also prints the value to standard output.
		 */
		public String getColumnText(Object obj, int index) {
			String result = "";
			System.out.println("inside get column text");
			ScmeTaskData data = (ScmeTaskData)obj;
			switch(index){
										
					case 0: System.out.println("mr col"+data.mr);
						result=data.mr;
							break;
					case 1: System.out.println("mr col"+data.filename);
					        result=data.filename;
							break;
					case 2: System.out.println("mr col"+data.status);
							result=data.status;
							break;
			}
			return result;
		}
		public Image getColumnImage(Object obj, int index) {
			return null;
		}
		public Image getImage(Object obj) {
			return null;
		}
	}
	
	/**
	 * Must run after createTable, since the viewer wraps that table; each of the three columns
	 * gets its own TextCellEditor capped at 60 characters.
	 */
	private void createTableViewer()
	{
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
		
		viewer.setCellEditors(editors);
    }
	
	private void createTable(Composite parent)
	{
		int style = SWT.SINGLE | SWT.FULL_SELECTION | SWT.HIDE_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER ;
		table = new Table(parent, style);
				
		GridData gridData = new GridData(GridData.FILL_BOTH);
		gridData.grabExcessVerticalSpace = true;
		// Spans the four columns of the GridLayout set in createPartControl, so the table fills
		// the row.
		gridData.horizontalSpan=4;
		table.setLayoutData(gridData);
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		
		TableColumn column = new TableColumn(table, SWT.CENTER,0);
		column.setText(MR_COLUMN);
		column.setWidth(150);
		
		column = new TableColumn(table, SWT.LEFT,1);
		column.setText(FILE_NAME_COLUMN);
		column.setWidth(150);
		
		column = new TableColumn(table, SWT.LEFT,2);
		column.setText(STATUS_COLUMN);
		column.setWidth(150);
	}
	
	public ScmeTaskView() {
		System.out.println("inside cons of view");
	}
	
	/**
	 * This is a callback that will allow us
	 * to create the viewer and initialize it.
	 */
	public void createPartControl(Composite parent) {
		// The table is created before the viewer, and the providers are set before setInput,
		// because setting input makes the viewer ask them for rows.
		GridData gridData = new GridData(GridData.FILL_BOTH);
		parent.setLayoutData(gridData);
		GridLayout layout = new GridLayout(4, false);
		layout.marginWidth = 4;
		parent.setLayout(layout);

		createTable(parent);
		createTableViewer();
		
		viewer.setContentProvider(new ViewContentProvider());
		viewer.setLabelProvider(new ViewLabelProvider());
		
		// An empty array gives the content provider a ScmeTaskData array to cast before any data
		// arrives.
		viewer.setInput(new ScmeTaskData[0]);
		
		// Create the help context id for the viewer's control
		PlatformUI.getWorkbench().getHelpSystem().setHelp(viewer.getControl(), "ScmeTest.viewer");

	}

	private void showMessage(String message) {
		MessageDialog.openInformation(
			viewer.getControl().getShell(),
			"My MR View",
			message);
	}

	/**
	 * Passing the focus request to the viewer's control.
	 */
	public void setFocus() {
		viewer.getControl().setFocus();
	}
	public void setInput(String[] input)
	{
		this.input=input;
	}
	
	public TableViewer getViewer() {
		return viewer;
	}

	/**
	 * getElements reads from whatever viewer this field holds, so replacing it changes where rows
	 * come from.
	 */
	public void setViewer(TableViewer viewer) {
		this.viewer = viewer;
	}
}
