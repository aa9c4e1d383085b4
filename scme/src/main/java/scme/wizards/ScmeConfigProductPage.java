/*
 * Lets the user choose a product, one of that product's generics and an optional node offset
 * directory, and stores these choices as persistent properties of the project. The constructor
 * reads the stored values so the controls can preselect them. createControl builds the controls.
 * loadData must run after createControl because it clears the combos; it runs a server command,
 * parses the XML reply into a map from each product to a pipe-separated generics string, fills the
 * product combo and fires its selection listener. savePersistentProperty validates the choices and
 * writes them; it returns false to keep the wizard open.
 */
package scme.wizards;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import scme.properties.ProjectData;
import scme.util.ScmeUtil;
import scme.util.ServerConnection;
import scme.xml.response.entity.config.DATA;
import scme.xml.response.entity.config.SCMEUSER;

public class ScmeConfigProductPage extends WizardPage {

	private static final String PRODUCT_LABEL = "&Product:";
	private static final String GENERIC_LABEL = "&Generic:";
	private static final String NODEOFFSET_LABEL = "&Node Offset Directory (Optional):";

	
	private Combo productCombo;
	private Combo genericCombo;

	private Text noffsetText;
	
	private IProject project;
	
	// Filled by loadData()
	private Map<String, String> prodGenericMap = null;
	
	/**
	 * Filled in the constructor from stored properties and used only to preselect matching combo
	 * items and the offset text; each stays null if nothing was stored.
	 */
	private String productString;
	private String genericString;
	private String noffsetString;

	boolean isPageComplete = false;

	/**
	 * Constructor for ScmeConfigProductPage.
	 */
	public ScmeConfigProductPage(IProject project) {
		super("Scme Product Page");
		this.project = project;
		setTitle("Scme Product Selection");
		setDescription("This wizard sets the initial configuration for scme connection.");

		// Runs before any control exists, so a CoreException only prints its trace and leaves the
		// three stored strings null.
		getPersistentProperty();

	}

	private Map<String, String> getProdGenericMap() {
		return prodGenericMap;
	}

	private void setProdGenericMap(Map<String, String> prodGenericMap) {
		this.prodGenericMap = prodGenericMap;
	}

	private void getPersistentProperty() {
		try {
			// Each key uses the same string as qualifier and local name; savePersistentProperty
			// writes the same keys, so a later run reads back what was saved.
			productString = project.getPersistentProperty(new QualifiedName("PRODUCT", "PRODUCT"));
			genericString = project.getPersistentProperty(new QualifiedName("GENERIC", "GENERIC"));
			noffsetString = project.getPersistentProperty(new QualifiedName("NODEOFFSET", "NODEOFFSET"));
		} catch (CoreException ce) {
			ce.printStackTrace();
		}

	}

	public boolean savePersistentProperty() throws CoreException {
		ScmeUtil.debug1("ScmeConfigProductPage.savePersistentProperty", " ");
		
		try {
			
			// Index -1 means nothing is selected, and it is checked first because getItem would
			// throw IllegalArgumentException for -1.
			if(productCombo.getSelectionIndex() == -1 || ScmeUtil.isBlank(productCombo.getItem(productCombo.getSelectionIndex()))) {
				MessageDialog.openWarning(getShell(),"Product Required", "The product field is a required field");
				return false; // prevent finish. go to product page
			}
			
			if(genericCombo.getSelectionIndex() == -1 || ScmeUtil.isBlank(genericCombo.getItem(genericCombo.getSelectionIndex()))) {
				MessageDialog.openWarning(getShell(),"Generic Required", "The generic field is a required field");
				return false; // prevent finish. go to product page
			}
	
			// Check that the node offset, if given, meets minimal formatting requirements.
			String noffset = noffsetText.getText().trim();
			if(ScmeUtil.isNotBlank(noffset))
			{
				// Writes the trimmed value back so the field shows exactly what will be stored.
				noffsetText.setText(noffset);  // To Be trimmed
				// Stops at the first failed rule, whereas verifyFormat reports every failed rule
				// at once.
				if(noffset.startsWith("/"))
				{
					MessageDialog.openWarning(getShell(),"Node Offset Directory", "The Node Offset Directory must not start with the character '/'");
					return false; // prevent finish. go to product page
				}
				if(noffset.endsWith("/"))
				{
					MessageDialog.openWarning(getShell(),"Node Offset Directory", "The Node Offset Directory must not end with the character '/'");
					return false; // prevent finish. go to product page
				}			
				if(ScmeUtil.containsBlank(noffset))
				{
					MessageDialog.openWarning(getShell(),"Node Offset Directory", "The Node Offset Directory must not contains a space character");
					return false; // prevent finish. go to product page
				}		
			}

			// The writes start only after every check has passed, so rejected input stores
			// nothing.
			project.setPersistentProperty(new QualifiedName("PRODUCT", "PRODUCT"), productCombo.getItem(productCombo.getSelectionIndex()));
			// GENERIC holds the single chosen item, while the GENERICS key below receives the
			// product's whole pipe-separated list from the map.
			project.setPersistentProperty(new QualifiedName("GENERIC", "GENERIC"), genericCombo.getItem(genericCombo.getSelectionIndex()));

			// Resolves the generics that belong to the product selected.
			project.setPersistentProperty(new QualifiedName("GENERICS", "GENERICS"), prodGenericMap.get(productCombo.getItem(productCombo.getSelectionIndex())));
			
			// An empty offset field is stored as an empty string, not left at its old value.
			project.setPersistentProperty(new QualifiedName("NODEOFFSET", "NODEOFFSET"), noffsetText.getText().trim());
			

		} catch (CoreException ce) {
			ce.printStackTrace();
			// Rethrown after printing so the caller can report the failure and keep the wizard
			// open.
			throw ce;
		}
		return true;
	}

	// Loads the productCombo 
	private void setProductData(Map<String, String> prodGenericMap) {
		// Counts the position of each added item so the stored product can be selected by index;
		// the combo's order follows the HashMap's iteration order.
		int i = 0;

		if (prodGenericMap != null) {
			productCombo.removeAll();
			Iterator<String> it = prodGenericMap.keySet().iterator();
			while (it.hasNext()) {
				String productName = it.next();
				productCombo.add(productName);
				if (productString != null && productString.equals(productName)) {
					productCombo.select(i);
				}
				i++;
				productCombo.setData(prodGenericMap);
			}
		}
	}

	/**
	 * Only ever sets the page complete; when either combo lacks a selection it returns false and
	 * leaves the page state unchanged.
	 */
	private boolean doValidation() {
		ScmeUtil.debug1("ScmeConfigProductPage.doValidation", " ");
		if (productCombo.getSelectionIndex() != -1 && genericCombo.getSelectionIndex() != -1) {
			setPageComplete(true);
			return true;
		} else {
			return false;
		}
	}

	// Verify that the node offset value, if specified, is in proper format.
	private boolean verifyFormat() {
		// Collects every failed rule into one message; for example "/a/" fails both the start and
		// end rules, giving a warning with two lines.
		boolean errFlag = false;
		StringBuffer sb = new StringBuffer("The Node Offset Directory must not:");
		String noffset = noffsetText.getText().trim();
		if(ScmeUtil.isNotBlank(noffset))
		{
			noffsetText.setText(noffset);
			if(noffset.startsWith("/"))
			{
				errFlag = true;
				sb.append("\n\tstart with the character '/'");
			}
			if(noffset.endsWith("/"))
			{
				errFlag = true;
				sb.append("\n\tend with the character '/'");
			}
			if(ScmeUtil.containsBlank(noffset))
			{
				errFlag = true;
				sb.append("\n\tcontains a space character");
			}	

		}
		// An empty field sets no flag, so it also gets the information dialog.
		if(errFlag)
		{
			MessageDialog.openWarning(getShell(),"Node Offset Directory", sb.toString());
			return false;
		}
		else
		{
			MessageDialog.openInformation(getShell(),"Node Offset Directory", "Node Offset Directory format satisfactory, Please confirm that the directory provided matches an entry in the generic directory structure.");
		}
		return true;
	}
	private void addProductCombo(Composite container) {
		Label label = new Label(container, SWT.NONE);
		label.setText(PRODUCT_LABEL);
		productCombo = new Combo(container, SWT.DROP_DOWN);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		productCombo.setLayoutData(gd);

		// Same filling logic as setProductData; the map is null here unless it was loaded before
		// the controls were built.
		int i = 0;

		// Fill the product combo from the map, if already loaded
		if (prodGenericMap != null) {
			productCombo.removeAll();
			Iterator<String> it = prodGenericMap.keySet().iterator();
			while (it.hasNext()) {
				String productName = it.next();
				productCombo.add(productName);
				if (productString != null && productString.equals(productName)) {
					productCombo.select(i);
				}
				i++;
				productCombo.setData(prodGenericMap);
			}
		}

		productCombo.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(final SelectionEvent e) {

				int index = productCombo.getSelectionIndex();
				if (index != -1) {
					String sel = productCombo.getItem(index);
					String generics = prodGenericMap.get(sel);
					// Cleared before refilling so generics of the previously selected product do
					// not remain.
					genericCombo.removeAll();
					if (generics != null) {
						// split takes a regex, so the pipe is escaped. For example, "g1|g2" gives
						// two items, "g1" one.
						String[] genArray = generics.split("\\|");
						for (int i = 0; i < genArray.length; i++) {
							genericCombo.add(genArray[i]);
							if (genericString != null && genericString.equals(genArray[i])) {
								// i matches the combo index because items are added in array order
								// to an emptied combo.
								genericCombo.select(i);
							}
						}
					}
					// If the stored generic is not in the new list, the generic combo has no
					// selection and the page does not become complete.
					doValidation();
				}
			}

		});
	}

	private void addGenericCombo(Composite container) {
		Label label = new Label(container, SWT.NONE);
		label.setText(GENERIC_LABEL);

		genericCombo = new Combo(container, SWT.DROP_DOWN);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		genericCombo.setLayoutData(gd);

		// get the generic values for the existing product and display them as combo values
		if (productString != null && prodGenericMap != null) {
			// Splits the stored product's generics the same way the product listener does.
			String generics = prodGenericMap.get(productString);
			if (generics != null) {
				String[] genArray = generics.split("\\|");
				genericCombo.removeAll();
				for (int i = 0; i < genArray.length; i++) {
					genericCombo.add(genArray[i]);
					if (genericString != null && genericString.equals(genArray[i])) {
						genericCombo.select(i);
					}
				}
			}
		}

		genericCombo.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(final SelectionEvent e) {
				// Picking a generic can be the last step that makes both selections present.
				doValidation();
			}
		});

	}

	// Text field for the optional node offset directory.
	private void addNoffsetComponent(Composite container) {
		Label noffsetLabel = new Label(container, SWT.NONE);
		noffsetLabel.setText(NODEOFFSET_LABEL);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		noffsetText = new Text(container, SWT.BORDER | SWT.SINGLE);
		// A null stored value is shown as an empty field.
		noffsetText.setText(noffsetString != null ? noffsetString : "");
		noffsetText.setLayoutData(gd);
	}

	// added button for verify.
	private void addVerifyButton(Composite container)
	{
	    Button button = new Button(container, SWT.PUSH);
		  button.setText("Check Directory Format");
		  GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		  // Spanning both grid columns gives the button its own row, aligned to the right.
		  gd.horizontalSpan = 2;
		  gd.horizontalAlignment = SWT.RIGHT;
		  button.setLayoutData(gd);
		  button.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
			  try {
				  // The result is ignored; the button only shows the format dialog and stores
				  // nothing.
				  verifyFormat();

			  } catch (Exception e1) {
				  e1.printStackTrace();
			  }
			}

      });
	}
	/**
	 * @see IDialogPage#createControl(Composite)
	 */
	public void createControl(Composite parent) {
		ScmeUtil.debug1("ScmeConfigProductPage.createControl", " ");

		Composite container = new Composite(parent, SWT.NULL);
		GridLayout layout = new GridLayout();
		container.setLayout(layout);

		// Two columns pair each label with its control on one row.
		layout.numColumns = 2;
		layout.verticalSpacing = 4;

		addProductCombo(container);

		addGenericCombo(container);

		addNoffsetComponent(container);
		addVerifyButton(container);

		// The page starts incomplete and becomes complete only when doValidation sees both combos
		// selected.
		setPageComplete(false);

		setControl(container);

	}

	 public void loadData(ProjectData projectData) throws Exception {
		try {
			String host = projectData.getHost();
			String ptsid = projectData.getPtsid();
			String scmePath = projectData.getScmepath();
			ScmeUtil.debug1("ScmeConfigProductPage.loadData", host+ " " + ptsid + " " + scmePath);

			// Clear products and generics
			productCombo.removeAll();
			genericCombo.removeAll();
			// Reset so that a skipped or failed load leaves no products from an earlier load.
			this.prodGenericMap = null;

			// If any of the three values is null, the server is not called and the combos stay
			// empty.
			if (host != null && ptsid != null && scmePath != null) {
				// For example, a scme path of "s" and ptsid "p" give the command "s/bin/scme_user
				// p".
				String cmd = scmePath + "/bin/scme_user " + ptsid;
				String pxmlResp = ServerConnection.execute(projectData, cmd);
				ScmeUtil.debug1("ScmeConfigProductPage.loadData", pxmlResp);

				SCMEUSER obj = SCMEUSER.create(pxmlResp, false);  // XML parse and create Java Object SCMEUSER
				Vector<DATA> v = obj.getDATA();
				ScmeUtil.debug1("ScmeConfigProductPage.loadData", "Vector size: " + v.size());
				Map<String, String> prodGenericMap = new HashMap<String, String>();
				Iterator<DATA> it = v.iterator();
				while (it.hasNext()) {
					DATA d = it.next();
					String product = d.getPRODUCT();
					String generics = d.getGENERICS();
					// Entries without a product are skipped; a repeated product keeps the generics
					// of its last entry, and its generics may be null, which the product listener
					// allows for.
					if (product != null) {
						prodGenericMap.put(product, generics);
					}
				}
				this.setProdGenericMap(prodGenericMap);
				// The field is set first because the selection listener reads the field, not this
				// local map.
				this.setProductData(prodGenericMap);
				// Selecting the stored product from code fires no event, so the listener is run
				// here to fill its generics and validate the page.
				productCombo.notifyListeners(SWT.Selection, new Event());
			}
		} catch (Exception e) {
			// Rethrown unchanged to the caller, after the combos and map have already been
			// cleared.
			throw e;
		}
	}
}
