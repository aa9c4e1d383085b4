/*
 * Provides an Eclipse property page for a project where the user enters a host, home directory,
 * PTS ID, an authentication method with either a password or a passphrase and key file, and a
 * remote workspace directory. createContents builds the host, authentication and workspace
 * sections and then calls performDefaults, which loads stored values from the project's persistent
 * properties and from ProjectData.getSecret and fills the authentication combo. The combo's
 * selection listener enables or clears the credential fields to match the chosen method. performOk
 * writes the fields back under the same keys. The Verify Connection button runs a remote command
 * through ServerConnection and reports success when the parsed reply holds at least one entry with
 * a product.
 */
package scme.properties;

import java.util.Iterator;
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
import org.eclipse.swt.widgets.Button;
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

/**
 * The widgets are fields because the section builders, the listeners, performDefaults, performOk
 * and verifyConnection all share them, so createContents must run before any of the others touch
 * them.
 */
public class ScmeProjectPropertyPage 
    extends PropertyPage {
    
    /**
     * Titles for the framed sections; each one is passed to Group.setText.
     */
    private static final String HOST_GROUP = "Host";
    private static final String AUTH_GROUP = "Authentication";
    private static final String WRKS_GROUP = "Workspace";
    private static final String SCME_GROUP = "Products/Generics";
    
    /**
     * In SWT label text, the character after & becomes the keyboard mnemonic, so for example Alt+H
     * moves focus toward the home directory field.
     */
    private static final String HOST_LABEL = "&SCME Host or IP:";
    private static final String SCME_PATH_LABEL = "ESCME &Home Directory:";
    private static final String PTS_ID_LABEL = "PTS &ID:";
    private static final String PASSWORD_LABEL = "UNIX &Password:";
    private static final String AUTHEN_TYPE_LABEL = "&Authentication Method:";
    private static final String PRIVATE_KEY_FILE_LABEL = "Private &Key File";
    private static final String PASSPHRASE_LABEL = "&Passphrase:";
    private static final String WORKSPACE_PATH_LABEL = "UNIX &Workspace Directory:";
    private static final String PRODUCT = "Product:";
    private static final String GENERIC = "Generic:";
    
    /**
     * Filled by performDefaults from stored values, read back by performOk, and read live by
     * verifyConnection.
     */
    private Text hostText;
    private Text scmePathText;
    private Text ptsidText;
    private Text passwordText;
    private Text passphraseText;
    private Text pkeyfileText;
    private Text workspaceText;

    /**
     * authenCombo receives its three items only in performDefaults, and both its listener and the
     * save code compare the selected item text with those exact strings.
     */
    private Combo productCombo;
    private Combo genericCombo;
    private Combo authenCombo;
    
    /**
     * Each section sits in its own composite from createDefaultComposite; inside it, a two-column
     * grid puts every label and its field side by side in creation order, so widgets must be
     * created label first, then field.
     */
    private void addHostGroup(Composite parent) {
        Composite composite = createDefaultComposite(parent);
        Group group = new Group(composite, SWT.SHADOW_ETCHED_IN);
        group.setText(HOST_GROUP);
        GridData groupData = new GridData(GridData.FILL_BOTH);
        
        groupData.horizontalAlignment = GridData.FILL;
        groupData.grabExcessHorizontalSpace = true;
        group.setLayoutData(groupData);
                
        GridLayout layout = new GridLayout();
        layout.numColumns = 2;
        layout.verticalSpacing = 4;
        group.setLayout(layout);
        
        Label hostLabel = new Label(group, SWT.NONE);
        hostLabel.setText(HOST_LABEL);
        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        hostText = new Text(group, SWT.BORDER | SWT.SINGLE );
        hostText.setText("");
        hostText.setLayoutData(gd);
        
        Label scmePathLabel = new Label(group, SWT.NONE);
        scmePathLabel.setText(SCME_PATH_LABEL);
        gd = new GridData(GridData.FILL_HORIZONTAL);
        scmePathText = new Text(group, SWT.BORDER | SWT.SINGLE );
        scmePathText.setText("");
        scmePathText.setLayoutData(gd);
    }
    
    /**
     * Builds the credential controls, the method combo and the Verify Connection button. The combo
     * listener refers to password, passphrase and key-file fields that are created further down,
     * which works because it can only fire after this method has finished.
     */
    private void addAuthGroup(Composite parent) {
        Composite composite = createDefaultComposite(parent);
        Group group = new Group(composite, SWT.SHADOW_ETCHED_IN);
        group.setText(AUTH_GROUP);
        GridData groupData = new GridData(GridData.FILL_BOTH);
        
        groupData.horizontalAlignment = GridData.FILL;
        groupData.grabExcessHorizontalSpace = true;
        group.setLayoutData(groupData);
        
        GridLayout layout = new GridLayout();
        layout.numColumns = 2;
        layout.verticalSpacing = 4;
        group.setLayout(layout);
        
        Label ptsidLabel = new Label(group, SWT.NONE);
        ptsidLabel.setText(PTS_ID_LABEL);
        ptsidText = new Text(group, SWT.BORDER | SWT.SINGLE );
        ptsidText.setText("");
        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        ptsidText.setLayoutData(gd);
        
        Label authenLabel = new Label(group, SWT.NONE);
        authenLabel.setText(AUTHEN_TYPE_LABEL);
        authenCombo = new Combo(group, SWT.DROP_DOWN);
        gd = new GridData(GridData.FILL_HORIZONTAL);
        authenCombo.setLayoutData(gd);
        authenCombo.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // An index of -1 means no item is selected, so nothing is changed.
                int index = authenCombo.getSelectionIndex();
                if (index != -1) {
                    String sel = authenCombo.getItem(index);
                    // The blank choice clears and disables all three credential fields.
                    if (sel == null || "".equals(sel.trim())) {
                        passphraseText.setText("");
                        passphraseText.setEnabled(false);
                        pkeyfileText.setText("");
                        pkeyfileText.setEnabled(false);
                        passwordText.setText("");
                        passwordText.setEnabled(false);
                    }
                    else if ("UNIX Login".equals(sel)) {
                        passwordText.setEnabled(true);
                        passphraseText.setText("");
                        passphraseText.setEnabled(false);
                        pkeyfileText.setText("");
                        pkeyfileText.setEnabled(false);
                        
                    }
                    else if ("Public Key".equals(sel)) {
                        passphraseText.setEnabled(true);
                        pkeyfileText.setEnabled(true);
                        passwordText.setText("");
                        passwordText.setEnabled(false);
                                                
                    }
                }
            }
        });
        
        // A plain label with no text that spans both columns and acts as a spacer row before the
        // password row.
        Label separator1 = new Label(group, SWT.HORIZONTAL);
        gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.horizontalSpan = 2;
        separator1.setLayoutData(gd);
        
        Label passwdLabel = new Label(group, SWT.NONE);
        passwdLabel.setText(PASSWORD_LABEL);
        passwordText = new Text(group, SWT.BORDER | SWT.PASSWORD );
        passwordText.setText("");
        gd = new GridData(GridData.FILL_HORIZONTAL);
        passwordText.setLayoutData(gd);
        
        // A visible separator line spanning both columns and two rows, between the password and
        // the key-based fields.
        Label separator2 = new Label(group, SWT.HORIZONTAL | SWT.SEPARATOR);
        gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.horizontalSpan = 2;
        gd.verticalSpan = 2;
        separator2.setLayoutData(gd);
        
        Label passphraseLabel = new Label(group, SWT.NONE);
        passphraseLabel.setText(PASSPHRASE_LABEL);
        passphraseText = new Text(group, SWT.BORDER | SWT.PASSWORD );
        passphraseText.setText("");
        gd = new GridData(GridData.FILL_HORIZONTAL);
        passphraseText.setLayoutData(gd);
        
        Label pkeyfileLabel = new Label(group, SWT.NONE);
        pkeyfileLabel.setText(PRIVATE_KEY_FILE_LABEL);
        pkeyfileText = new Text(group, SWT.BORDER);
        pkeyfileText.setText("");
        gd = new GridData(GridData.FILL_HORIZONTAL);
        pkeyfileText.setLayoutData(gd);
        
        // Spans both columns so it gets a row of its own, and is aligned to the right end of that
        // row.
        Button button = new Button(group, SWT.PUSH);
        button.setText("Verify Connection");
        gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.horizontalSpan = 2;
        gd.horizontalAlignment = SWT.END;
        button.setLayoutData(gd);
        // verifyConnection handles its own exceptions with a dialog, so this catch only prints
        // anything that still escapes.
        button.addSelectionListener(new SelectionAdapter() {
        	public void widgetSelected(SelectionEvent e) {
        		try {
        			verifyConnection();
        		}
        		catch (Exception e1) {
        			e1.printStackTrace();
        		}
        	}
        });
    }

    private void addWorkspaceGroup(Composite parent) {
        Composite composite = createDefaultComposite(parent);
        Group group = new Group(composite, SWT.SHADOW_ETCHED_IN);
        group.setText(WRKS_GROUP);
        GridData groupData = new GridData(GridData.FILL_BOTH);
        
        groupData.horizontalAlignment = GridData.FILL;
        groupData.grabExcessHorizontalSpace = true;
        group.setLayoutData(groupData);
                
        GridLayout layout = new GridLayout();
        layout.numColumns = 2;
        layout.verticalSpacing = 4;
        group.setLayout(layout);
        
        Label workspaceLabel = new Label(group, SWT.NONE);
        workspaceLabel.setText(WORKSPACE_PATH_LABEL);
        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        workspaceText = new Text(group, SWT.BORDER | SWT.SINGLE );
        workspaceText.setText("");
        workspaceText.setLayoutData(gd);
    }
    
    /**
     * Builds two empty drop-down combos for product and generic, using the same group and grid
     * layout as the other sections.
     */
    private void addSCMEGroup(Composite parent) {
        Composite composite = createDefaultComposite(parent);
        Group group = new Group(composite, SWT.SHADOW_ETCHED_IN);
        group.setText(SCME_GROUP);
        GridData groupData = new GridData(GridData.FILL_BOTH);
        
        groupData.horizontalAlignment = GridData.FILL;
        groupData.grabExcessHorizontalSpace = true;
        group.setLayoutData(groupData);
                
        GridLayout layout = new GridLayout();
        layout.numColumns = 2;
        layout.verticalSpacing = 4;
        group.setLayout(layout);
        
        Label prodLabel = new Label(group, SWT.NONE);
        prodLabel.setText(PRODUCT);
        productCombo = new Combo(group, SWT.DROP_DOWN);
        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        productCombo.setLayoutData(gd);
        
        Label genLabel = new Label(group, SWT.NONE);
        genLabel.setText(GENERIC);
        genericCombo = new Combo(group, SWT.DROP_DOWN);
        gd = new GridData(GridData.FILL_HORIZONTAL);
        genericCombo.setLayoutData(gd);
    }
        
    /**
     * @see org.eclipse.jface.preference.PreferencePage#createContents(
     *      Composite)
     */
    protected Control createContents(Composite parent) {
        // The outer one-column grid stacks the sections vertically in the order they are added.
        Composite composite = new Composite(parent, SWT.NULL);
        GridLayout layout = new GridLayout();
        composite.setLayout(layout);
        GridData data = new GridData(GridData.VERTICAL_ALIGN_CENTER);
        data.grabExcessHorizontalSpace = true;
        composite.setLayoutData(data);
        
        // SCME host group 
        addHostGroup(composite);
        
        // Authentication group 
        addAuthGroup(composite);
        
        // Workspace group 
        addWorkspaceGroup(composite);
        
        // Loads the saved values and adds the combo items. Without this call the fields would open
        // empty and the authentication combo would have no items to choose from.
        performDefaults();
        return composite;
    }
    /**
     * Used to create the container which handles the layout of each group.
     * 
     * @param parent  the parent container of the new composite
     * @return a new composite with default grid layout
     */
    private Composite createDefaultComposite(Composite parent) {
        // Two columns with fill alignment, so the group placed inside takes the cell's width.
        Composite composite = new Composite(parent, SWT.NULL);
        GridLayout layout = new GridLayout();
            layout.numColumns = 2;
            composite.setLayout(layout);
        
        GridData data = new GridData();
            data.verticalAlignment = GridData.FILL;
            data.horizontalAlignment = GridData.FILL;
            composite.setLayoutData(data);
        
        return composite;
    }
    
    /**
     * Checks the values currently in the fields, including unsaved edits, against the host and
     * shows the result in a dialog.
     */
    private void verifyConnection() 
    	throws Exception {
    	boolean connected = false;
    	try {
			String host = hostText.getText().trim();
			String ptsid = ptsidText.getText().trim();
			String scmePath = scmePathText.getText().trim();
			String authenStr = "";
			// With no selection the method string stays empty.
			if (authenCombo.getSelectionIndex() != -1) {
				authenStr = authenCombo.getItem(authenCombo.getSelectionIndex()).trim();
			}
			ScmeUtil.debug1("ScmeProjectPropertyPage.verifyConnection", host + " " + ptsid + " " + scmePath);
			if (host != null && 
					ptsid != null && 
					scmePath != null) {
				// The connection settings are built from the live text of the fields rather than
				// from stored properties, so no save is needed before verifying.
				ProjectData projectData = new ProjectData(host, 
						scmePath, 
						ptsid, "", "", authenStr, passwordText.getText(), 
						false, passphraseText.getText(), pkeyfileText.getText(), workspaceText.getText(), "0");
				
				// Example: a home directory of /opt/scme and a PTS ID of u1 give the command
				// /opt/scme/bin/scme_user u1.
				String cmd = scmePath + "/bin/scme_user " + ptsid;
				String pxmlResp = ServerConnection.execute(projectData, cmd);
				// A null reply, a reply that fails to parse into an object, or a reply with no
				// DATA list leaves connected false and leads to the failure dialog.
				if (pxmlResp != null) {
		            ScmeUtil.debug1("ScmeProjectPropertyPage.verifyConnection", pxmlResp);
		            SCMEUSER obj = SCMEUSER.create(pxmlResp, false);
		         		        
		            if (obj != null) {
		            	Vector<DATA> v = obj.getDATA();
		            	if (v != null) {
		    	            ScmeUtil.debug1("ScmeProjectPropertyPage.verifyConnection", "Vector size: " + v.size());
		            		// Success needs only the first DATA entry whose product is non-null;
		            		// the loop stops there.
		            		for (Iterator<DATA> it = v.iterator(); it.hasNext(); ) {
		            			DATA dat = it.next();
		            			String product = dat.getPRODUCT();
		            			if (product != null) {
		            				connected = true;
		            				break;
		            			}
		            		}
		            	}
		            }		
				}
			}
    	}
		catch (Exception e) {
			// Any exception raised while building, running or parsing ends in the failure dialog
			// with the exception message, and the early return stops a second dialog from opening.
			MessageDialog.openWarning(getShell(), 
					"Verify Connection", 
					"User authentication between client and SCME host failed! " + e.getMessage());
			return;
		}
		if (connected) {
			MessageDialog.openWarning(getShell(), 
				"Verify Connection", 
				"User authentication between client and SCME host passed!");
		}
		else {
			MessageDialog.openWarning(getShell(), 
					"Verify Connection", 
					"User authentication between client and SCME host failed!");
		}
    }
    
    /**
     * @see org.eclipse.jface.preference.IPreferencePage#performDefaults()
     */
    protected void performDefaults() {
        try {
	        // Fields load only when the page's element is a project; for any other resource they
	        // keep the empty text set at creation.
	        IResource resource = (IResource)getElement();
	        if (resource instanceof IProject) {
		        IProject project = (IProject)resource;
	        	// Every setting uses a QualifiedName whose qualifier and local name are the same
	        	// string, and these keys must match the ones performOk writes.
	        	QualifiedName qName = new QualifiedName("WORKSPACE", "WORKSPACE");
	        	String workspace = project.getPersistentProperty(qName);
	        	// A null value means the property was never saved, so the field keeps its current
	        	// text.
	        	if (workspace != null) {
	        		workspaceText.setText(workspace.trim());
	        		workspaceText.setEditable(true);
	        	}
	        	qName = new QualifiedName("HOST", "HOST");
	        	String host = project.getPersistentProperty(qName);
	        	if (host != null) {
	        		hostText.setText(host.trim());
	        		hostText.setEditable(true);
	        	}
	        	qName = new QualifiedName("SCMEPATH", "SCMEPATH");
	        	String scmepath = project.getPersistentProperty(qName);
	        	if (scmepath != null) {
	        		scmePathText.setText(scmepath.trim());
	        		scmePathText.setEditable(true);
	        	}
	        	qName = new QualifiedName("PTSID", "PTSID");
	        	String ptsid = project.getPersistentProperty(qName);
	        	if (ptsid != null) {
	        		ptsidText.setText(ptsid.trim());
	        		ptsidText.setEditable(true);
	        	}
	        	// The password and passphrase are read through ProjectData.getSecret rather than
	        	// persistent properties, and are not trimmed, unlike the other values.
	        	String passwd = ProjectData.getSecret(project, "PASSWORD");
	        	if (passwd != null) {
	        		passwordText.setText(passwd);
	        		passwordText.setEditable(true);
	        	}
	        	String passphrase = ProjectData.getSecret(project, "pass_phrase");
	        	if (passphrase != null) {
	        		passphraseText.setText(passphrase);
	        		passphraseText.setEditable(true);
	        	}
	        	qName = new QualifiedName("private_key_file", "private_key_file");
	        	String pkeyfile = project.getPersistentProperty(qName);
	        	if (pkeyfile != null) {
	        		pkeyfileText.setText(pkeyfile.trim());
	        		pkeyfileText.setEditable(true);
	        	}
	        	qName = new QualifiedName("authen_type", "authen_type");
	        	String authenType = project.getPersistentProperty(qName);
	        	// Items are cleared before being added so that calling this again on Restore
	        	// Defaults does not duplicate them. The add order fixes the indices used below:
	        	// blank is 0, UNIX Login is 1, Public Key is 2.
	        	authenCombo.removeAll();
	        	authenCombo.add("");
	        	authenCombo.add("UNIX Login");
	        	authenCombo.add("Public Key");
	        	// If no method was stored but a non-empty password was, UNIX Login is assumed. For
	        	// example, authen_type null and password abc selects index 1 and enables only the
	        	// password field.
	        	if ((authenType == null || "".equals(authenType.trim())) && passwd != null && !"".equals(passwd)) {
					authenCombo.select(1);
					passphraseText.setEnabled(false);
					pkeyfileText.setEnabled(false);
					passwordText.setEnabled(true);
	        	}
	        	else if (authenType == null) {
	        		// nothing stored yet
	        		authenCombo.select(0);
	        	}
	        	else if ("UNIX Login".equals(authenType.trim())) {
					authenCombo.select(1);
					passphraseText.setEnabled(false);
					pkeyfileText.setEnabled(false);
					passwordText.setEnabled(true);
	        	}
	        	else if ("Public Key".equals(authenType.trim())) {
					authenCombo.select(2);
					passwordText.setEnabled(false);
					passphraseText.setEnabled(true);
					pkeyfileText.setEnabled(true);
	        	}
	        	else {
	        		// A stored method that matches neither known string falls back to the blank
	        		// item.
	        		authenCombo.select(0);
	        	}
	        	
	        }
	      
        }
        catch (CoreException ce) {
        	// A CoreException while reading is printed, and the fields loaded before the failure
        	// keep their new values.
        	ce.printStackTrace();
        }
        
    }
    
    /**
     * @see org.eclipse.jface.preference.IPreferencePage#performOk()
     */
    public boolean performOk() {
        // Saves only when the element is a project; for any other element nothing is written and
        // true is still returned.
        IResource resource = (IResource)getElement();
        if (resource instanceof IProject) {
	        IProject project = (IProject)resource;
	        try {
		        QualifiedName qName = new QualifiedName("HOST", "HOST");
		        project.setPersistentProperty(qName, hostText.getText().trim());
		        qName = new QualifiedName("SCMEPATH", "SCMEPATH");
		        project.setPersistentProperty(qName, scmePathText.getText().trim());
		        qName = new QualifiedName("WORKSPACE", "WORKSPACE");
		        project.setPersistentProperty(qName, workspaceText.getText().trim());
		        // The workspace type and sync flag are written with fixed values on every save,
		        // whatever the fields hold.
		        qName = new QualifiedName("WORKSPACETYPE", "WORKSPACETYPE");
		        project.setPersistentProperty(qName, "Remote");
		        qName = new QualifiedName("ISSYNCH", "ISSYNCH");
		        project.setPersistentProperty(qName, "0");
		        qName = new QualifiedName("PTSID", "PTSID");
		        project.setPersistentProperty(qName, ptsidText.getText().trim());
				// With no selection an empty method string is stored, which performDefaults later
				// treats the same as a missing one.
				String authenStr = "";
				if (authenCombo.getSelectionIndex() != -1) {
					authenStr = authenCombo.getItem(authenCombo.getSelectionIndex()).trim();
				}
		        qName = new QualifiedName("authen_type", "authen_type");
		        project.setPersistentProperty(qName, authenStr);
		        // Secrets go through ProjectData.setSecret untrimmed, matching how performDefaults
		        // reads them.
		        ProjectData.setSecret(project, "PASSWORD", passwordText.getText());
		        qName = new QualifiedName("PASSWORDPROMPT", "PASSWORDPROMPT");
		        project.setPersistentProperty(qName, "false");
		        ProjectData.setSecret(project, "pass_phrase", passphraseText.getText());
		        qName = new QualifiedName("private_key_file", "private_key_file");
		        project.setPersistentProperty(qName, pkeyfileText.getText().trim());
	        }
	        catch (CoreException ce) {
	        	// Returning false tells the dialog the save failed; properties written before the
	        	// exception stay written.
	        	ce.printStackTrace();
	        	return false;
	        }
        }
        return true;
    }
}
