/*
 * Collects and stores the remote connection settings for a project in a wizard page: host, home
 * directory, user id, authentication method with either a password or a key file and passphrase,
 * and a workspace directory. The constructor loads saved values from the project's persistent
 * properties and secret store, createControl uses them to prefill the widgets, and
 * savePersistentProperty writes the widget contents back. Modify listeners on the text fields
 * recompute page completeness through doValidation. getNextPage builds a ProjectData from the
 * current widget text and hands it to the following ScmeConfigProductPage. The Verify Connection
 * button runs a remote command and reports the outcome in a dialog.
 */
package scme.wizards;

import com.jcraft.jsch.JSchException;

import java.util.Iterator;
import java.util.Vector;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import scme.properties.ProjectData;
import scme.util.ScmeUtil;
import scme.util.ServerConnection;
import scme.xml.response.entity.config.DATA;
import scme.xml.response.entity.config.SCMEUSER;

public class ScmeConfigHostPage extends WizardPage {

	private static final String HOST_LABEL = "&SCME Host or IP:";
	private static final String SCME_PATH_LABEL = "ESCME &Home Directory:";
	private static final String PTS_ID_LABEL = "PTS &ID:";
	private static final String PASSWORD_LABEL = "UNIX &Password:";
	private static final String AUTHEN_TYPE_LABEL = "&Authentication Method:"; 
	private static final String PRIVATE_KEY_FILE_LABEL = "Private &Key File";
	private static final String PASSPHRASE_LABEL = "&Passphrase:";
	private static final String WORKSPACE_PATH_LABEL = "UNIX &Workspace Directory:";
	
	boolean isControlCreated;
	/**
	 * Holds the last result of doValidation; it starts false, so the page cannot advance before
	 * its controls exist and are checked.
	 */
	boolean isPageComplete=false;
	
	private Text hostText;
	private Text scmePathText;
	private Text ptsidText;
	private Text passwordText;
	private Text passphraseText;
	private Text pkeyfileText;
	private Text workspacePath;
	private Combo workspaceType;
	private Combo authenCombo;
	
	/**
	 * Saved values read once by the constructor and used only to prefill widgets in createControl;
	 * after that the widgets, not these fields, hold the current values.
	 */
	private String host;
	private String ptsid;
    private String pwd;
    private String workspace;
    private String scmepath;
    private String authen;
    private String pkeyfile;
    private String passphrase;
	private IProject project;
	
	/**
	 * getPersistentProperty runs here, before createControl, so the saved values are ready when
	 * the widgets are built and prefilled.
	 */
	public ScmeConfigHostPage(IProject project) {
		super("ScmeHostPage");
		this.project = project;
		setTitle("Scme Host Page");
		setDescription("Sets the initial configuration for SCME Host.");
		setPageComplete(isPageComplete);
		getPersistentProperty();
	}
	
	/**
	 * Returns true only when the string has at least one non-whitespace character, so null, "" and
	 * "   " all give false.
	 */
	private boolean isNotNull(String string) {
		if (string == null || string.trim().equals(""))
			return false;
		return true;
	}
	
	/**
	 * Each key is a QualifiedName whose qualifier and local name are the same string. An unset
	 * property yields null, which createControl treats as leaving the widget empty. Password and
	 * passphrase come from ProjectData.getSecret rather than plain properties. A CoreException
	 * stops reading at the failing key, so every later field stays null.
	 */
	private void getPersistentProperty(){
		ScmeUtil.debug1("ScmeConfigHostPage.getPersistentProperty", "");
		try {
			host = project.getPersistentProperty(new QualifiedName("HOST", "HOST"));
			scmepath = project.getPersistentProperty(new QualifiedName("SCMEPATH", "SCMEPATH"));
			ptsid = project.getPersistentProperty(new QualifiedName("PTSID", "PTSID"));
			authen = project.getPersistentProperty(new QualifiedName("authen_type", "authen_type"));
			pwd = ProjectData.getSecret(project, "PASSWORD");
			passphrase = ProjectData.getSecret(project, "pass_phrase");
			pkeyfile = project.getPersistentProperty(new QualifiedName("private_key_file", "private_key_file"));
			workspace = project.getPersistentProperty(new QualifiedName("WORKSPACE", "WORKSPACE"));			
		}catch(CoreException ce){
			ce.printStackTrace();
		}
	}
	
	/**
	 * Reads widget text directly, so it needs createControl to have run first. Workspace type,
	 * sync flag and password prompt are always written as the fixed values "Remote", "0" and
	 * "false". Text fields are trimmed, but password and passphrase are stored exactly as typed.
	 */
	public void savePersistentProperty() throws CoreException {
		ScmeUtil.debug1("ScmeConfigHostPage.savePersistentProperty", "");
		project.setPersistentProperty(new QualifiedName("HOST", "HOST"), hostText.getText().trim());
		project.setPersistentProperty(new QualifiedName("SCMEPATH", "SCMEPATH"), scmePathText.getText().trim());
		project.setPersistentProperty(new QualifiedName("WORKSPACE", "WORKSPACE"), workspacePath.getText().trim());
		project.setPersistentProperty(new QualifiedName("WORKSPACETYPE", "WORKSPACETYPE"), "Remote");
		project.setPersistentProperty(new QualifiedName("ISSYNCH","ISSYNCH"), "0");
		project.setPersistentProperty(new QualifiedName("PTSID", "PTSID"), ptsidText.getText().trim());
		// With no combo selection (index -1) an empty method is stored; on reload that falls into
		// createControl's branch that clears and disables all credential fields.
		String authenStr = "";
		if (authenCombo.getSelectionIndex() != -1)
			authenStr = authenCombo.getItem(authenCombo.getSelectionIndex()).trim();
		project.setPersistentProperty(new QualifiedName("authen_type", "authen_type"), authenStr);
		ProjectData.setSecret(project, "PASSWORD", passwordText.getText());
		project.setPersistentProperty(new QualifiedName("PASSWORDPROMPT","PASSWORDPROMPT"), "false");
		ProjectData.setSecret(project, "pass_phrase", passphraseText.getText());
		project.setPersistentProperty(new QualifiedName("private_key_file","private_key_file"), pkeyfileText.getText().trim());
	}
	
	/**
	 * Builds a ProjectData from the current widgets, runs the command on the host and parses the
	 * XML reply with SCMEUSER.create. The result counts as passed only if some DATA entry has a
	 * non-null PRODUCT. A null reply, a null parse result or no such entry all report failure. Any
	 * exception shows a failure dialog that includes its message, and the early return keeps the
	 * second dialog from also appearing.
	 */
	private void verifyConnection() throws Exception {
		boolean connected=false;
		try {
			String host = hostText.getText().trim();
			String ptsid = ptsidText.getText().trim();
			String scmePath = scmePathText.getText().trim(); 
			String authenStr = ""; 
			if (authenCombo.getSelectionIndex() != -1)
				authenStr = authenCombo.getItem(authenCombo.getSelectionIndex()).trim();
			ScmeUtil.debug1("ScmeProjectPropertyPage.verifyConnection", host+" "+ptsid+" "+scmePath);
			if (host != null && ptsid != null && scmePath != null) {
		     	ProjectData projectData = new ProjectData(host,scmePath,ptsid,"","",authenStr,passwordText.getText(),false,passphraseText.getText(),pkeyfileText.getText().trim(),workspacePath.getText().trim(),"0");
				// For example, a home directory "/opt/x" and id "u1" give the command
				// "/opt/x/bin/scme_user u1".
				String cmd = scmePath+"/bin/scme_user "+ptsid;
				String pxmlResp = ServerConnection.execute(projectData,cmd);
				if (pxmlResp != null) {
				   	ScmeUtil.debug1("ScmeProjectPropertyPage.verifyConnection", pxmlResp);
		   			SCMEUSER obj = SCMEUSER.create(pxmlResp, false);
					if (obj != null) {
			   			Vector<DATA> v = obj.getDATA();
			   			if (v != null) {
			   			   	ScmeUtil.debug1("ScmeProjectPropertyPage.verifyConnection",  "Vector size: " + v.size());
			   			   	Iterator<DATA> it = v.iterator();
		   			   		// Entries whose PRODUCT is null are skipped; the loop stops at the
		   			   		// first entry that has one.
		   			   		while (it.hasNext()) {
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
		}catch(Exception e){
			MessageDialog.openWarning(getShell(),"Verify Connection","User authentication between client and SCME host failed! "+e.getMessage());
			return;
		}
		
		if (connected)
			MessageDialog.openWarning(getShell(),"Verify Connection","User authentication between client and SCME host passed!");
		else
			MessageDialog.openWarning(getShell(),"Verify Connection","User authentication between client and SCME host failed!");
	}
	
	/**
	 * The inherited WizardPage version also calls getNextPage, which here would build a
	 * ProjectData and run loadData on every button refresh; this override depends only on
	 * completeness.
	 */
	public boolean canFlipToNextPage() {
		return isPageComplete();
	}

	/**
	 * The next page must be a ScmeConfigProductPage; any other type throws ClassCastException,
	 * which the catch below reports as a configuration error. Unlike verifyConnection, the values
	 * are passed untrimmed. On success it returns super.getNextPage() again.
	 */
	@Override
	public IWizardPage getNextPage() {
		ScmeUtil.debug1("ScmeConfigHostPage.getNextPage", "");
		try {
			ScmeConfigProductPage prodPage = (ScmeConfigProductPage) super.getNextPage();
			if (prodPage != null) {
				String authenStr = ""; 
				if (authenCombo.getSelectionIndex() != -1)
					authenStr = authenCombo.getItem(authenCombo.getSelectionIndex()).trim();
			     	ProjectData projectData = new ProjectData(hostText.getText(),
			     											scmePathText.getText(),
			     											ptsidText.getText(),
			     											"", "",
			     											authenStr, passwordText.getText(),
			     											false,passphraseText.getText(),
			     											pkeyfileText.getText(),workspacePath.getText(),"0");
		 			prodPage.loadData(projectData);
			}
		}catch(Exception e){
			// Returning null keeps the wizard on this page, and marking the page incomplete means
			// the user must edit a field before Next is enabled again.
			setPageComplete(false);
			if(e instanceof JSchException){
				// JSch failures whose message contains "Auth cancel" get a credentials message;
				// other JSch failures show their own message.
				if(e.getMessage().indexOf("Auth cancel")>=0)			    	
			    	MessageDialog.openError(getShell(),"SSH Error","Invalid SSH Login Credentials");
			    else
			    	MessageDialog.openError(getShell(),"SSH Error",e.getMessage());    			    	
			}				
			else
				MessageDialog.openError(getShell(),"Server Configuration Error", e.getMessage());
			return null;
		}

		return super.getNextPage();
	}	
	
	/**
	 * Lays labels and fields out in alternating pairs in a two-column grid. Each text field is
	 * filled from its saved value before its modify listener is added, so prefilling triggers no
	 * validation. Validation would otherwise call doValidation and dereference widgets not yet
	 * created, such as workspacePath. The final doValidation call needs every widget to exist, so
	 * it must stay last. If an exception occurs it is only printed, and setControl is then not
	 * reached.
	 */
	public void createControl(Composite parent) {
	  	ScmeUtil.debug1("ScmeConfigHostPage.createControl", "");
		try {
			Composite container = new Composite(parent, SWT.NULL);
	        GridLayout layout = new GridLayout();
	        container.setLayout(layout);
			layout.numColumns = 2;
			layout.verticalSpacing = 4; 
			Label label = new Label(container, SWT.NULL);
			label.setText(HOST_LABEL);
			hostText = new Text(container, SWT.BORDER | SWT.SINGLE);
			GridData gd = new GridData(GridData.FILL_HORIZONTAL);
			hostText.setLayoutData(gd);	
			
			// A null saved value leaves the field empty.
			if (host != null)
				hostText.setText(host);
			
			hostText.addModifyListener(new ModifyListener() {
					public void modifyText(ModifyEvent e) {
							validateTextField(hostText);
					}
				});
	 		
			label = new Label(container, SWT.NULL);
			label.setText(SCME_PATH_LABEL);
			
			scmePathText = new Text(container, SWT.BORDER | SWT.SINGLE);
			gd = new GridData(GridData.FILL_HORIZONTAL);
			scmePathText.setLayoutData(gd);
			
			if (scmepath != null)
				scmePathText.setText(scmepath);
			
			scmePathText.addModifyListener(new ModifyListener() {
					public void modifyText(ModifyEvent e) {
						validateTextField(scmePathText);
					}
				});
	  		 
			label = new Label(container, SWT.NULL);
			label.setText(PTS_ID_LABEL);
			
			ptsidText = new Text(container, SWT.BORDER | SWT.SINGLE);
			gd = new GridData(GridData.FILL_HORIZONTAL);
			ptsidText.setLayoutData(gd);
			
			if (ptsid != null)
				ptsidText.setText(ptsid);
			
			ptsidText.addModifyListener(new ModifyListener() {
					public void modifyText(ModifyEvent e) {
						validateTextField(ptsidText);
					}
				});
	  	   	

			label = new Label(container, SWT.NULL);
			label.setText(AUTHEN_TYPE_LABEL);
			authenCombo = new Combo(container, SWT.DROP_DOWN);
			gd = new GridData(GridData.FILL_HORIZONTAL);
			authenCombo.setLayoutData(gd);
			
	  		// Index 0 is the empty "no method" entry; the select(1) and select(2) calls further
	  		// down depend on this item order.
	  		authenCombo.add("");
	  		authenCombo.add("UNIX Login");
	  		authenCombo.add("Public Key");
	  		authenCombo.select(0); // select the first item in the combo box
	  		// Enables the fields for the chosen method, and clears and disables those of the other
	  		// method; the empty choice clears and disables all three. Completeness is not
	  		// recomputed here, only through the text fields' modify listeners. doValidation reads
	  		// the item at the selection index, not the combo's text, so typing into this editable
	  		// combo does not change the method.
	  		authenCombo.addSelectionListener(new SelectionAdapter() {
			    public void widgetSelected(SelectionEvent e) {
			    	int index = authenCombo.getSelectionIndex(); 
			    	if (index != -1) {
			    		String sel = authenCombo.getItem(index);
			    		if (sel != null && !"".equals(sel.trim())) {
			    			if ("UNIX Login".equals(sel)) {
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
			    		else {
			    			passphraseText.setText("");
				            passphraseText.setEnabled(false);
				            pkeyfileText.setText("");
				            pkeyfileText.setEnabled(false);		
				            passwordText.setText("");
			    			passwordText.setEnabled(false);
			    		}
			    	}
			    }
	  		});

	  		
			label = new Label(container, SWT.NULL);
			label.setText(PASSWORD_LABEL);
			passwordText = new Text(container, SWT.PASSWORD | SWT.BORDER);
			gd = new GridData(GridData.FILL_HORIZONTAL);
			passwordText.setLayoutData(gd);
			if (pwd != null)
				passwordText.setText(pwd);
			
			passwordText.addModifyListener(new ModifyListener() {
					public void modifyText(ModifyEvent e) {
						validateTextField(passwordText);
					}
				});

			// Spans both columns and two rows to separate the password from the key-based fields.
			Label separator2 = new Label(container, SWT.SEPARATOR | SWT.HORIZONTAL);
			gd = new GridData(GridData.FILL_HORIZONTAL);
			gd.horizontalSpan = 2;
			gd.verticalSpan = 2;
			separator2.setLayoutData(gd);
	  		        

			label = new Label(container, SWT.NULL);
			label.setText(PASSPHRASE_LABEL);
			passphraseText = new Text(container, SWT.PASSWORD | SWT.BORDER);
			passphraseText.setText("");
			gd = new GridData(GridData.FILL_HORIZONTAL);
			passphraseText.setLayoutData(gd);
			if (passphrase != null) {
				passphraseText.setText(passphrase);
			}
			
			passphraseText.addModifyListener(new ModifyListener() {
					public void modifyText(ModifyEvent e) {
						validateTextField(passphraseText);
					}
				});
	
			label = new Label(container, SWT.NULL);
			label.setText(PRIVATE_KEY_FILE_LABEL);
			pkeyfileText = new Text(container, SWT.BORDER);
			pkeyfileText.setText("");
			gd = new GridData(GridData.FILL_HORIZONTAL);
			pkeyfileText.setLayoutData(gd);
			if (pkeyfile != null) {
				pkeyfileText.setText(pkeyfile);
			}
			
			pkeyfileText.addModifyListener(new ModifyListener() {
					public void modifyText(ModifyEvent e) {
						validateTextField(pkeyfileText);
					}
				});
			
			// The saved method must equal an item's text exactly. Any other non-empty value leaves
			// item 0 selected with all three credential fields enabled and prefilled. Clearing a
			// field here fires its modify listener, which only marks the page incomplete because
			// the field is then empty.
			if (authen != null && !"".equals(authen.trim())) {
				if ("UNIX Login".equals(authen)) {
	   				authenCombo.select(1);
	   				passwordText.setEnabled(true);
		            passphraseText.setText("");
		            passphraseText.setEnabled(false);
		            pkeyfileText.setText("");
		            pkeyfileText.setEnabled(false);
				}
				else if ("Public Key".equals(authen)) {
	   				authenCombo.select(2);
		            passphraseText.setEnabled(true);
		            pkeyfileText.setEnabled(true);
		            passwordText.setText("");
	    			passwordText.setEnabled(false);
				}
			}
  			else {
  				passphraseText.setText("");
				passphraseText.setEnabled(false);
				pkeyfileText.setText("");
				pkeyfileText.setEnabled(false);	  				
				passwordText.setText("");
				passwordText.setEnabled(false);
  			}

  			// Add a Verify Connect button
  			Button button = new Button(container, SWT.PUSH);
	        button.setText("Verify Connection");
			gd = new GridData(GridData.FILL_HORIZONTAL);
			gd.horizontalSpan = 2;
			gd.horizontalAlignment = SWT.END;		
	        button.setLayoutData(gd);
	  		// Exceptions that escape verifyConnection are only printed; no dialog is shown for
	  		// them.
	  		button.addSelectionListener(new SelectionAdapter() {
			    public void widgetSelected(SelectionEvent e) {
			    	try{
			    		verifyConnection();
			    	}catch(Exception e1){
			    		e1.printStackTrace();
			    	}
			    }
	  		});	      	  		
	  		
	  		

			label = new Label(container, SWT.NULL);
			label.setText(WORKSPACE_PATH_LABEL);
			workspacePath = new Text(container, SWT.BORDER | SWT.SINGLE);
			gd = new GridData(GridData.FILL_HORIZONTAL);
			workspacePath.setLayoutData(gd);
			if (workspace != null)
				workspacePath.setText(workspace);
			
			workspacePath.addModifyListener(new ModifyListener() {
					public void modifyText(ModifyEvent e) {
						validateTextField(workspacePath);
					}
				});

			// Automatic setting of page completion, from the stored values on a configured project
			setPageComplete(doValidation());
			setControl(container);
		}
		catch(Exception e){
		    e.printStackTrace();
		}			
	}
	
	/**
	 * An empty field marks the page incomplete without consulting the other fields, even when that
	 * field is unused by the chosen method. For example, clearing the passphrase while UNIX Login
	 * is selected gives false, although doValidation would return true.
	 */
	public void validateTextField(Text text) {	
		if (isNotNull(text.getText())) {
			setPageComplete(doValidation());
		}else{
			setPageComplete(false);
		}
	}
	
	/**
	 * Same logic as validateTextField: an empty field marks the page incomplete, otherwise
	 * doValidation decides.
	 */
	public void validateAuthenFields(Text text) {	
		if (isNotNull(text.getText())) {
			setPageComplete(doValidation());
		}else{
			setPageComplete(false);
		}	
	}
		
	/**
	 * Requires host, id, home directory and workspace to be non-blank. UNIX Login then also needs
	 * a password, Public Key needs both a passphrase and a key file, and an empty method is never
	 * complete. For example, with all four filled, "Public Key" selected, a key file set and a
	 * blank passphrase, the result is false. The result is also stored in isPageComplete.
	 */
	public boolean doValidation() {
		ScmeUtil.debug1("ScmeConfigHostPage.doValidation", "");
		String authenString="";
		if (authenCombo.getSelectionIndex()!=-1)
	    	authenString = (authenCombo.getItem(authenCombo.getSelectionIndex()));		
		
		isPageComplete=false;
		if ((isNotNull(hostText.getText())) && 
			(isNotNull(ptsidText.getText())) && 
			(isNotNull(scmePathText.getText())) && 
			(isNotNull(workspacePath.getText()))) {
			if ("UNIX Login".equals(authenString)) {
				if (isNotNull(passwordText.getText())) {
					isPageComplete=true;
				}
			}
			else if ("Public Key".equals(authenString)) {
				if (isNotNull(passphraseText.getText()) && isNotNull(pkeyfileText.getText()))
					isPageComplete=true;
			}
		}			
		return isPageComplete;
	}
}
