/*
 * Builds a project property page where the user picks a product and one of its generics and enters
 * an optional node offset directory, then saves them as persistent properties of the project. When
 * the page is built, performDefaults reads the stored connection settings and secrets. It then
 * calls initData, which runs the scme_user command on the server through ServerConnection and
 * parses the reply into a map from product to a bar-separated list of generics. That shared map
 * fills the product combo, and choosing a product refills the generic combo from it. performOk
 * validates the choices before writing PRODUCT, GENERIC, GENERICS and NODEOFFSET.
 */
package scme.properties;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.PropertyPage;

import scme.util.ScmeUtil;
import scme.util.ServerConnection;
import scme.xml.response.entity.config.DATA;
import scme.xml.response.entity.config.SCMEUSER;

public class ProductPropertyPage extends PropertyPage
{

	private static final String SCME_GROUP = "Products/Generics";
	private static final String PRODUCT_LABEL = "&Product:";
	private static final String GENERIC_LABEL = "&Generic:";
	private static final String NODEOFFSET_LABEL = "&Node Offset Directory (Optional):";
	
	/**
	 * Connection settings and credentials loaded by getPersistentProperty; they go into the
	 * ProjectData used to reach the server.
	 */
	private String host;
	private String ptsid;
	private String passwd;
	private String workspace;
	private String scmepath;
	private String authen;
	private String pkeyfile;
	private String passphrase;
	/**
	 * The product and generic saved earlier; they are used only to preselect matching combo items
	 * and are not updated by the user's choice.
	 */
	private String productString;
	private String genericString;

	private Combo productCombo;
	private Combo genericCombo;
	private Text noffsetText;
	
	/**
	 * Maps each product name to its generics string from the server, for example "G1|G2". It is
	 * null until initData gets a reply with a data list, and it is rebuilt on each call.
	 */
	private Map<String, String> prodGenericMap = null;

	private void setProdGenericMap(Map<String, String> prodGenericMap)
	{
		this.prodGenericMap = prodGenericMap;
	}

	//Initialize Data
	private void initData() throws Exception
	{
		// Both combos and the map are cleared first, so a missing setting or an empty reply leaves
		// the page empty rather than stale. The server is contacted only when host, ptsid and
		// scmepath are all set.
		try
		{
			ScmeUtil.debug1("ProductPropertyPage.initData",  host + " " + ptsid + " " + this.scmepath);

			productCombo.removeAll ();
			genericCombo.removeAll ();

			this.prodGenericMap = null;

			if (this.host != null && this.ptsid != null && this.scmepath != null)
			{
				// Product and generic are empty and the synch value is "0"; running the command
				// only needs the connection and credential fields.
				ProjectData projectData = new ProjectData(this.host, this.scmepath,
						this.ptsid, "", "", authen, passwd, false, passphrase, pkeyfile, workspace, "0");

				// With path P and ptsid U the command is "P/bin/scme_user U".
				String cmd = this.scmepath + "/bin/scme_user " + this.ptsid;
				String pxmlResp = ServerConnection.execute(projectData, cmd);
				if (pxmlResp != null)
				{
					ScmeUtil.debug1("ProductPropertyPage.initData", pxmlResp);
					// Parses the XML reply; each DATA entry carries one product and its generics
					// string.
					SCMEUSER scmeUser = SCMEUSER.create(pxmlResp, false);
					if (scmeUser != null)
					{
						Vector<DATA> dataList = scmeUser.getDATA();
						if (dataList != null)
						{
							ScmeUtil.debug1("ProductPropertyPage.initData", "Vector size: " + dataList.size());
							this.prodGenericMap = new HashMap<String, String> ();
							Iterator<DATA> it = dataList.iterator();
							while (it.hasNext())
							{
								DATA d = it.next();
								String product = d.getPRODUCT();
								String generics = d.getGENERICS();
								// Entries without a product are skipped, and a repeated product
								// keeps the generics of its last entry because put overwrites.
								if (product != null)
									prodGenericMap.put(product, generics);
							}
							setProdGenericMap(prodGenericMap);
							setProductData(prodGenericMap);
						}
					}
				}
			}

		}//end try
		catch(Exception e)
		{
			// Rethrown unchanged; performDefaults catches and prints it, so the page still opens.
			throw e;
		}
	}//end initData


	/**
	 * Refills the product combo with the map's keys in HashMap iteration order, so items are not
	 * sorted. The counter i tracks each item's index so the stored product can be selected, and
	 * the map is attached to the combo as its data.
	 */
	private void setProductData(Map<String, String> prodGenericMap)
	{
		int i = 0;
		if (prodGenericMap != null)
		{
			productCombo.removeAll ();
			Iterator<String> it = prodGenericMap.keySet().iterator();
			while (it.hasNext())
			{
				String productName = it.next();
				productCombo.add(productName);
				if (this.productString != null && this.productString.equals(productName))
					productCombo.select(i);
				i++;

				productCombo.setData(prodGenericMap);
			}
		}
	}//end setProductData
	

	/**
	 * PASSWORD and pass_phrase come from secure storage through ProjectData.getSecret, and the
	 * rest from persistent properties. Nothing is read when the element is not a project. On a
	 * CoreException the trace is printed, fields read so far keep their new values and later ones
	 * stay as they were.
	 */
	private void getPersistentProperty ()
	{
		try
		{
			IResource resource = (IResource)getElement();
			if (resource instanceof IProject)
			{
				IProject project = (IProject)resource;

				//get host
				this.host = project.getPersistentProperty(new QualifiedName ("HOST", "HOST"));
				//get the ptsid
				this.ptsid = project.getPersistentProperty(new QualifiedName ("PTSID", "PTSID"));
				//get scmepath
				this.scmepath = project.getPersistentProperty(new QualifiedName ("SCMEPATH", "SCMEPATH"));
				//get product
				this.productString = project.getPersistentProperty(new QualifiedName ("PRODUCT", "PRODUCT"));
				//get generic
				this.genericString = project.getPersistentProperty(new QualifiedName ("GENERIC", "GENERIC"));
				//get authentype
				this.authen = project.getPersistentProperty(new QualifiedName ("authen_type", "authen_type"));
				//get the passwd
				this.passwd = ProjectData.getSecret(project, "PASSWORD");
				//get the passphrase
				this.passphrase = ProjectData.getSecret(project, "pass_phrase");
				//get privatekeyfile
				this.pkeyfile = project.getPersistentProperty(new QualifiedName ("private_key_file", "private_key_file"));
				//get workspace
				this.workspace = project.getPersistentProperty(new QualifiedName ("WORKSPACE", "WORKSPACE"));
			}//end if
		}//end try
		catch(CoreException ce)
		{
			ce.printStackTrace();
		}
	}//end getPersistentProperty


    /**
     * Adds a two-column group with a label and control row each for product, generic and node
     * offset. The combos are created here, so this must run before initData or performDefaults use
     * them.
     */
    private void addSCMEGroup (Composite parent)
    {
    	Composite composite = createDefaultComposite (parent);

		Group group = new Group (composite, SWT.SHADOW_ETCHED_IN);
		group.setText(SCME_GROUP);
		GridData groupData = new GridData(GridData.FILL_BOTH);
		groupData.horizontalAlignment = GridData.FILL;
		groupData.grabExcessHorizontalSpace = true;
		group.setLayoutData(groupData);

		GridLayout layout = new GridLayout ();
		layout.numColumns = 2;
		layout.verticalSpacing = 4;
		group.setLayout(layout);

		Label prodLabel = new Label (group, SWT.NONE);
		prodLabel.setText(PRODUCT_LABEL);

		productCombo = new Combo (group, SWT.DROP_DOWN );
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		productCombo.setLayoutData (gd);
		productCombo.addSelectionListener (new SelectionAdapter ()
		{
			public void widgetSelected (SelectionEvent event)
			{
				// Refills the generic combo from the chosen product's bar-separated list and
				// preselects the saved generic if it is among them.
				int index = productCombo.getSelectionIndex();
				if (index != -1)
				{
					String sel = productCombo.getItem(index);
					String generics = prodGenericMap.get(sel);
					// A product without generics leaves the generic combo empty.
					genericCombo.removeAll();
					if (generics != null)
					{
						// split takes a regular expression, so the bar is escaped; "G1|G2|G3"
						// gives three items, "G1" one, and trailing empty entries are dropped.
						String[] genArray = generics.split("\\|");
						for (int i=0; i<genArray.length; i++)
						{
							genericCombo.add(genArray[i]);
							if (genericString != null && genericString.equals(genArray[i]))
								genericCombo.select(i);
						}
					}
				}
			}
		});

		Label genLabel = new Label (group, SWT.NONE);
		genLabel.setText(GENERIC_LABEL);

		genericCombo = new Combo (group, SWT.DROP_DOWN );
		gd = new GridData(GridData.FILL_HORIZONTAL);
		genericCombo.setLayoutData (gd);

		Label noffsetLabel = new Label (group, SWT.NONE);
		noffsetLabel.setText(NODEOFFSET_LABEL);

		gd = new GridData(GridData.FILL_HORIZONTAL);

		noffsetText = new Text (group, SWT.SINGLE | SWT.BORDER);
		noffsetText.setText("");
		noffsetText.setLayoutData (gd);
    }


    // Checks the node offset format and reports the result to the user
	private boolean verifyFormat()
	{
		// Every failed rule is appended to one message, so a value that breaks several rules lists
		// all of them in a single warning. A blank value passes and shows the information dialog.
		boolean errFlag = false;
		StringBuffer sb = new StringBuffer("The Node Offset Directory must not:");

		String noffset = noffsetText.getText().trim();
		if (ScmeUtil.isNotBlank(noffset))
		{
			// Writes the trimmed value back so the field shows exactly what was checked.
			noffsetText.setText(noffset);
			if (noffset.startsWith("/"))
			{
				errFlag = true;
				sb.append("\n" + "\t" + "start with the character '/'");
			}
			if (noffset.endsWith("/"))
			{
				errFlag = true;
				sb.append("\n" + "\t" + "end with the character '/'");
			}
			if (ScmeUtil.containsBlank(noffset))
			{
				errFlag = true;
				sb.append("\n" + "\t" + "contains a space character");
			}
		}

		if (errFlag)
		{
			MessageDialog.openWarning(getShell(), "Node Offset Directory", sb.toString());
			return false;
		}

		MessageDialog.openInformation(getShell(), "Node Offset Directory",
				"Node Offset Directory format satisfactory, Please confirm that the directory provided matches an entry in the generic directory structure.");

		return true;
	}//end verifyFormat


	/**
	 * Builds the widgets first and then calls performDefaults, which loads the stored values and
	 * queries the server to fill the widgets.
	 */
	protected Control createContents(Composite parent)
	{
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout ();
		composite.setLayout(layout);
		GridData data = new GridData(GridData.VERTICAL_ALIGN_CENTER);
		data.grabExcessHorizontalSpace = true;
		composite.setLayoutData(data);

		addSCMEGroup (composite);
		performDefaults ();

		return composite;
	}//end createContents


	/**
	 * Two-column composite that fills its cell and holds the group.
	 */
	private Composite createDefaultComposite(Composite parent)
	{
		Composite composite = new Composite(parent, SWT.NULL);
		GridLayout layout = new GridLayout ();
		layout.numColumns = 2;
		composite.setLayout(layout);

		GridData data = new GridData ();
		data.verticalAlignment = GridData.FILL;
		data.horizontalAlignment = GridData.FILL;
		composite.setLayoutData (data);

		return composite;
	}//end createDefaultComposite


	/**
	 * Reloads the stored settings, reruns initData and refills the combos and the node offset
	 * field. It also runs when the page is first built. It acts only when the element is a
	 * project.
	 */
	protected void performDefaults()
	{
		//Populate the fields with the stored values
		int i = 0;

		try
		{
			IResource resource = (IResource)getElement();
			if (resource instanceof IProject)
			{
				IProject project = (IProject)resource;

				getPersistentProperty();

				try
				{
					// A failed server call is printed and the page carries on with whatever the
					// combos hold.
					initData();
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}

				// Repeats the product fill that setProductData already did inside initData, with
				// the same preselection of the stored product.
				if (this.prodGenericMap != null)
				{
					productCombo.removeAll();
					Iterator<String> it = this.prodGenericMap.keySet().iterator();
					while (it.hasNext())
					{
						String productName = it.next();
						productCombo.add(productName);
						if (this.productString != null && this.productString.equals(productName))
							productCombo.select(i);
						i++;

						productCombo.setData(this.prodGenericMap);
					}
				}

				// Fills the generic combo for the stored product directly, because calling select
				// on the product combo from code does not fire its selection listener.
				if (this.productString != null && this.prodGenericMap != null)
				{
					String generics = this.prodGenericMap.get(this.productString);
					if (generics != null)
					{
						String[] genArray = generics.split("\\|");
						genericCombo.removeAll();
						for (i=0; i<genArray.length; i++)
						{
							genericCombo.add(genArray[i]);
							if (this.genericString != null && this.genericString.equals(genArray[i]))
								genericCombo.select(i);
						}
					}
				}

				// A missing NODEOFFSET property leaves the text empty, as it was created.
				String noffset = project.getPersistentProperty(new QualifiedName ("NODEOFFSET", "NODEOFFSET"));
				if (noffset != null)
				{
					noffsetText.setText(noffset.trim());
					noffsetText.setEditable(true);
				}
			}
		}
		catch(CoreException ce)
		{
			ce.printStackTrace();
		}
	}//end performDefaults


	/**
	 * Requires a non-blank selected product and generic, then rejects a node offset that starts or
	 * ends with a slash or contains a blank. Each failure shows a warning and returns false, which
	 * keeps the page open. Only then are the four properties written, with GENERICS holding the
	 * full bar-separated list for the chosen product. Elements that are not projects are accepted
	 * without saving.
	 */
	public boolean performOk ()
	{
		IResource resource = (IResource)getElement();
		if (resource instanceof IProject)
		{
			IProject project = (IProject)resource;

			try
			{
				if (productCombo.getSelectionIndex() != -1 && ScmeUtil.isBlank(productCombo.getItem(productCombo.getSelectionIndex())) == false)
				{
					if (genericCombo.getSelectionIndex() != -1 && ScmeUtil.isBlank(genericCombo.getItem(genericCombo.getSelectionIndex())) == false)
					{
						// The trimmed value is both checked and saved; an empty offset skips the
						// checks and is saved as an empty string.
						String noffset = noffsetText.getText().trim();
						if (ScmeUtil.isNotBlank(noffset))
						{
							if (noffset.startsWith("/"))
							{
								MessageDialog.openWarning(getShell(), "Node Offset Directory", "The Node Offset Directory must not start with the character '/'");
								return false;
							}
							if (noffset.endsWith("/"))
							{
								MessageDialog.openWarning(getShell(), "Node Offset Directory", "The Node Offset Directory must not end with the character '/'");
								return false;
							}
							if (ScmeUtil.containsBlank(noffset))
							{
								MessageDialog.openWarning(getShell(), "Node Offset Directory", "The Node Offset Directory must not contains a space character");
								return false;
							}
						}

						//save product
						project.setPersistentProperty (new QualifiedName ("PRODUCT", "PRODUCT"), productCombo.getItem(productCombo.getSelectionIndex()));
						//save generic
						project.setPersistentProperty (new QualifiedName ("GENERIC", "GENERIC"), genericCombo.getItem(genericCombo.getSelectionIndex()));
						//save generics of the selected product
						project.setPersistentProperty (new QualifiedName ("GENERICS", "GENERICS"), prodGenericMap.get(productCombo.getItem(productCombo.getSelectionIndex())));
						//save node offset
						project.setPersistentProperty (new QualifiedName ("NODEOFFSET", "NODEOFFSET"), noffsetText.getText().trim());
					}
					else
					{
						MessageDialog.openWarning (getShell(), "Generic Required", "The generic field is a required field");
						return false;
					}
				}
				else
				{
					MessageDialog.openWarning (getShell(), "Product Required", "The product field is a required field");
					return false;
				}
			}
			catch(CoreException ce)
			{
	            // A storage failure is printed and reported as false, so the page stays open.
	            ce.printStackTrace();
	            return false;
			}
		}

		return true;
	}//end performOk

}//end class
