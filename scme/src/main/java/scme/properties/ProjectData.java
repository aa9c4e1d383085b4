/*
 * Holds one project's SCME connection settings, credentials and product selection. An instance is
 * built either from explicit values or by reading the project's persistent properties and secure
 * storage. Static helpers read and write the password and pass phrase in Eclipse secure storage,
 * in one node per project location. The node offset is normalised so that an unset value is stored
 * and returned as "-", and isNoffSet reports whether a real directory was given.
 */
package scme.properties;

import java.io.IOException;
import java.io.Serializable;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.core.runtime.Status;
import org.eclipse.equinox.security.storage.EncodingUtils;
import org.eclipse.equinox.security.storage.ISecurePreferences;
import org.eclipse.equinox.security.storage.SecurePreferencesFactory;
import org.eclipse.equinox.security.storage.StorageException;

import scme.Activator;
import scme.util.ScmeUtil;

public class ProjectData implements Serializable
{
	
	private static final long serialVersionUID = 8719692680727994L;

	/**
	 * Marker for no node offset: setNoffset stores it for blank input and getNoffset returns it.
	 */
	public static String NODEOFFSET_UNSET_STRING = "-";
	
	private String isSynch;
	private String workspace;
	private String host;
	private String scmepath;
	private String product;
	private String generic;
	private String noffset;
	private String ptsid;
	private String authentype;
	private String password;
	private boolean savePassword;
	private String passphrase;
	private String privatekeyfile;
	
	
	/**
	 * Stores the values as given. noffset is not set here, so it stays null and getNoffset still
	 * returns the marker.
	 */
	public ProjectData(String host, String scmepath, String ptsid, String product, String generic, String authentype, 
			String password, boolean savePassword, String passphrase, String privatekeyfile, 
			String workspace, String synch)
	{
		setHost(host);
		setScmepath(scmepath);
		setProduct(product);
		setGeneric(generic);
		setIsSynch(synch);
		setWorkspace(workspace);
		setPtsid(ptsid);
		setAuthentype(authentype);
		setPassphrase(passphrase);
		setPrivatekeyfile(privatekeyfile);
		setPassword(password);
		setSavePassword(savePassword);
		
	}//end ProjectData constructor
	
	
	/**
	 * Reads every field from the project; the two secrets come from secure storage and may be
	 * null.
	 */
	public ProjectData(IProject project) throws Exception
	{
		setHost( project.getPersistentProperty(new QualifiedName ("HOST", "HOST")) );	
		setPtsid( project.getPersistentProperty(new QualifiedName ("PTSID", "PTSID")) ); 		
		setPassword( getSecret(project, "PASSWORD") ); 	
		setScmepath( project.getPersistentProperty(new QualifiedName ("SCMEPATH", "SCMEPATH")) );		
		setProduct( project.getPersistentProperty(new QualifiedName ("PRODUCT", "PRODUCT")) ); 		
		setGeneric( project.getPersistentProperty(new QualifiedName ("GENERIC", "GENERIC")) );
		setIsSynch( project.getPersistentProperty(new QualifiedName ("ISSYNCH", "ISSYNCH")) );
		setWorkspace( project.getPersistentProperty(new QualifiedName ("WORKSPACE", "WORKSPACE")) );			
		setNoffset( project.getPersistentProperty(new QualifiedName ("NODEOFFSET", "NODEOFFSET") ) );
		setAuthentype( project.getPersistentProperty(new QualifiedName ("authen_type", "authen_type") ));
		setPassphrase( getSecret(project, "pass_phrase") );
		setPrivatekeyfile( project.getPersistentProperty(new QualifiedName ("private_key_file", "private_key_file") ));
		String savePasswd = project.getPersistentProperty(new QualifiedName("PASSWORDPROMPT", "PASSWORDPROMPT") ); 
		// Boolean of a string is true only for "true" in any letter case, so a missing
		// PASSWORDPROMPT property (null) gives false.
		setSavePassword(new Boolean(savePasswd));
		
	}//end ProjectData constructor
	
	
	/**
	 * The project's PASSWORD or pass_phrase, kept encrypted in Eclipse's secure storage under the
	 * project's location rather than as a persistent property; null when never stored.
	 */
	public static String getSecret(IProject project, String key) throws CoreException
	{
		try
		{
			// Passing null as the default makes the result null when the key was never stored.
			return secrets(project).get(key, null);
		}
		catch (StorageException e)
		{
			throw new CoreException(new Status(IStatus.ERROR, Activator.PLUGIN_ID, e.getMessage(), e));
		}
	}
	
	/**
	 * Stores the secret encrypted in secure storage and drops a plain copy that an earlier version
	 * kept as a persistent property of the same name.
	 */
	public static void setSecret(IProject project, String key, String value) throws CoreException
	{
		try
		{
			ISecurePreferences node = secrets(project);
			// The true flag asks secure storage to encrypt the value. flush writes it out before
			// the plain property is cleared, so a failed write leaves the property in place.
			node.put(key, value, true);
			node.flush();
			project.setPersistentProperty(new QualifiedName(key, key), null);
		}
		catch (StorageException | IOException e)
		{
			throw new CoreException(new Status(IStatus.ERROR, Activator.PLUGIN_ID, e.getMessage(), e));
		}
	}
	
	private static ISecurePreferences secrets(IProject project)
	{
		// Joins a fixed prefix with the project's location, with its slashes encoded so the
		// location forms one node name instead of nested nodes.
		return SecurePreferencesFactory.getDefault().node("ScmeTest/" + EncodingUtils.encodeSlashes(project.getLocation().toString()));
	}
	
	
	public String getPtsid()
	{
		return ptsid;
	}
	public void setPtsid(String ptsid)
	{
		this.ptsid = ptsid;
	}
	public String getPassword()
	{
		return password;
	}
	public void setPassword(String password)
	{
		this.password = password;
	}
	public String getHost()
	{
		return host;
	}
	public void setHost(String host)
	{
		this.host = host;
	}
	public String getWorkspace()
	{
		return workspace;
	}
	public void setWorkspace(String workspace)
	{
		this.workspace = workspace;
	}
	public String getNoffset()
	{
		// Blank includes null, so a field never set through setNoffset still reads as "-".
		if(ScmeUtil.isBlank(noffset))
			return NODEOFFSET_UNSET_STRING;
		else		
			return noffset;
	}
	public void setNoffset(String noffset)
	{
		if(ScmeUtil.isBlank(noffset))
			this.noffset = NODEOFFSET_UNSET_STRING;
		else 
			this.noffset = noffset;
	}	
	/**
	 * False for a blank value or the "-" marker and true for anything else, so it tells whether a
	 * real node offset was stored.
	 */
	public boolean isNoffSet()
	{
		boolean result = false;
		if(ScmeUtil.isBlank(noffset) || noffset.equals(NODEOFFSET_UNSET_STRING))
		{
			result = false;
		}
		else
		{
			result = true;
		}
		return result;
	}
	public String getGeneric()
	{
		return generic;
	}
	public void setGeneric(String generic)
	{
		this.generic = generic;
	}
	public String getScmepath()
	{
		return scmepath;
	}
	public void setScmepath(String scmepath)
	{
		this.scmepath = scmepath;
	}
	public String getIsSynch()
	{
		return isSynch;
	}
	public void setIsSynch(String isSynch)
	{
		this.isSynch = isSynch;
	}
	public String getProduct()
	{
		return product;
	}
	public void setProduct(String product)
	{
		this.product = product;
	}
	public boolean savePassword()
	{
		return savePassword;
	}
	public void setSavePassword(boolean savePassword)
	{
		this.savePassword = savePassword;
	}
	public String getAuthentype()
	{
		return authentype;
	}
	public void setAuthentype(String authentype)
	{
		this.authentype = authentype;
	}
	public String getPassphrase()
	{
		return passphrase;
	}
	public void setPassphrase(String passphrase)
	{
		this.passphrase = passphrase;
	}
	public String getPrivatekeyfile()
	{
		return privatekeyfile;
	}
	public void setPrivatekeyfile(String privatekeyfile)
	{
		this.privatekeyfile = privatekeyfile;
	}		
}
