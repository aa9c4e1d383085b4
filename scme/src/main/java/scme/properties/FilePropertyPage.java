/*
 * Shows a file's path, last-modified time and stored scme properties on a resource property page.
 * `createContents` first calls `getPersistentProperty` to fill the string fields, then builds two
 * label/value grids separated by a horizontal line. The grid builders read those fields, so this
 * order is required. Fields are filled only when the page's element is an `IFile`.
 */
package scme.properties;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.PropertyPage;

/**
 * Properties page for the project resources that have been under scme control
 *
 */
public class FilePropertyPage 
extends PropertyPage 
{
	/** path title */
	private static final String PATH_TITLE = "Path:";

	/** last modified title */
	private static final String MOD_TITLE = "Last modified:"; 

	/** product title */
	private static final String PRODUCT_TITLE = "Product:";

	/** generic title */
	private static final String GENERIC_TITLE = "Generic:";

	/** state title */
	private static final String STATE_TITLE = "State:";

	/** retrieval date title */
	private static final String RDATE_TITLE = "Retrieval date:";

	/** product string */
	private String product  = null ;

	/** generic string */
	private String generic = null ;

	/** state string */
	private String state = null ;

	/** retrieval date string */
	private String rdate = null ;

	/** last modified string */
	private String mdate = null ;

	/** file full path string */
	private String path = null ;

	/**
	 * Retrevies the SCME view properties of the resource
	 *
	 */
	private void getPersistentProperty()
	{
		try
		{
			IResource resource = (IResource) getElement();

			if (resource instanceof IFile)
			{
				IFile file = (IFile) resource ;

				path = file.getFullPath().toString() ;
				long mod = file.getLocalTimeStamp() ;
				// `kk` is the 1–24 hour-of-day field, and `a` appends the AM/PM marker.
				mdate = new SimpleDateFormat("MMMM dd, yyyy kk:mm:ss a").format(new Date(mod));
				
				
				product = file.getPersistentProperty(new QualifiedName("scme", "prd")) ;				
				product = (product != null) ? product : "" ;

				generic = file.getPersistentProperty(new QualifiedName("scme", "g"));
				generic = (generic != null) ? generic : "" ;

				state = file.getPersistentProperty(new QualifiedName("scme", "state"));
				state = (state != null) ? state : "" ;

				rdate = file.getPersistentProperty(new QualifiedName("scme", "rdate"));
				rdate = (rdate != null) ? rdate : "" ;

				// When the stored state is "synched", the state is rewritten by comparing strings.
				// The retrieval date must equal the formatted local timestamp exactly, so it has
				// to be stored in this same pattern. Any difference in format or time yields
				// "Modification time stamp changed".
				if ("synched".equals(state))
				{
					if (rdate.equals(mdate)) 
					{
						state = "Synched since " + rdate ;
					}
					else 
					{
						state = "Modification time stamp changed" ;
					}
				}
			}
		}
		catch (CoreException ce)
		{
			ce.printStackTrace() ;
		}
	}
	
	/**
	 * Adds the path and last-modified rows as read-only wrapping text beside their labels.
	 */
	private void addFileProperties(Composite parent)
	{
		Composite composite = createDefaultComposite(parent) ;

		//Label for Path
		Label pathLabel = new Label(composite, SWT.NONE);
		pathLabel.setText(PATH_TITLE);

		Text pathValueText = new Text(composite, SWT.WRAP | SWT.READ_ONLY);
		pathValueText.setText(path); 
	
		//Label for Last Modified
		Label modLabel = new Label(composite, SWT.NONE);
		modLabel.setText(MOD_TITLE);

		Text modValueText = new Text(composite, SWT.WRAP | SWT.READ_ONLY);
		modValueText.setText(mdate) ; 
	}

	/**
	 * Adds the product, generic, state and retrieval-date rows using the values prepared by
	 * `getPersistentProperty`.
	 */
	private void addScmeProperties(Composite parent)
	{
		Composite composite = createDefaultComposite(parent) ;

		//Label for Product
		Label prodLabel = new Label(composite, SWT.NONE);
		prodLabel.setText(PRODUCT_TITLE);

		Text prodValueText = new Text(composite, SWT.WRAP | SWT.READ_ONLY);
		prodValueText.setText(product); 
		
		//Label for Generic
		Label genLabel = new Label(composite, SWT.NONE);
		genLabel.setText(GENERIC_TITLE);
		
		Text genValueText = new Text(composite, SWT.WRAP | SWT.READ_ONLY);
		genValueText.setText(generic) ; 
		
		//Label for State
		Label stLabel = new Label(composite, SWT.NONE);
		stLabel.setText(STATE_TITLE);
		
		Text stValueText = new Text(composite, SWT.WRAP | SWT.READ_ONLY);
		stValueText.setText(state); 
		
		//Label for Retrieval date
		Label rdateLabel = new Label(composite, SWT.NONE);
		rdateLabel.setText(RDATE_TITLE);
				
		Text rdateValueText = new Text(composite, SWT.WRAP | SWT.READ_ONLY);
		rdateValueText.setText(rdate) ; 
	}
	
	private void addSeparator(Composite parent)
	{
		// The separator fills and grabs the horizontal space, so it spans the page width between
		// the two grids.
		Label separator = new Label(parent, SWT.SEPARATOR | SWT.HORIZONTAL);
		GridData gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		gridData.grabExcessHorizontalSpace = true;
		separator.setLayoutData(gridData);
	}
	
	/*
	 * @see PreferencePage#createContents(Composite)
	 */
	protected Control createContents(Composite parent) 
	{
		Composite composite = new Composite(parent, SWT.NONE);
		// The default `GridLayout` has one column, so the file grid, separator and scme grid stack
		// vertically in the order they are added.
		GridLayout layout = new GridLayout();
		composite.setLayout(layout);
		GridData data = new GridData(GridData.FILL);
		data.grabExcessHorizontalSpace = true;
		composite.setLayoutData(data);

		getPersistentProperty() ;

		addFileProperties(composite) ;
		
		addSeparator(composite);

		addScmeProperties(composite) ;

		return composite;
	}

	/**
	 * Uses two columns so that each label, added first, sits beside its value text, added second.
	 */
	private Composite createDefaultComposite(Composite parent) 
	{
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		composite.setLayout(layout);

		GridData data = new GridData();
		data.verticalAlignment = GridData.FILL;
		data.horizontalAlignment = GridData.FILL;
		composite.setLayoutData(data);

		return composite;
	}
}
