/*
 * Holds string constants shared across the plug-in: manifest file names, marker names, command
 * argument names, resource-map keys, authentication labels, and the names of persistent properties
 * on files and projects. Every member is a public static final String set from a literal, so each
 * one is a compile-time constant that is copied into the classes that read it. After a value
 * changes, every class that uses it must be recompiled, or it keeps the old text.
 */
package scme.util;

/**
 * This class contains all the string resources and constants used
 * in all of the classes in this application
 */
public class IConstants {
	/**
	 * Always a bare line feed, whatever the platform's own line separator is.
	 */
	public static final String NEW_LINE_SEPARATOR = "\n";
	public static final String ZIP_MANIFEST_FILE="Scme_list.txt";
	public static final String CHK_MANIFEST_FILE="Scme_chkout_list.txt";
	public static final String CHECKED_OUT_MARKER = "scme.marker.checkedout";
	public static final String UNCHECKED_OUT_MARKER = "scme.marker.uncheckedout";

	public static final String SCME_MESSAGE_CONSOLE = "SCME_CONSOLE";
	
	/**
	 * Argument names for the command line. FileHistoryView writes SRF_STRING_NAME and
	 * DIR_STRING_NAME as srf="..." and dir="..." words, so changing a value changes the argument
	 * name the command receives.
	 */
	public static final String MR_STRING_NAME = "mr";
	public static final String RM_STRING_NAME = "rm";
	public static final String DIR_STRING_NAME = "dir";
	public static final String OLDDIR_STRING_NAME = "olddir";
	public static final String INITSRC_STRING_NAME = "initsrc";
	public static final String SRF_STRING_NAME = "srf";
	public static final String GENERIC_STRING_NAME = "g";
	public static final String PRODUCT_STRING_NAME = "prd";
	public static final String RDATE_STRING_NAME = "rdate";
	public static final String STATE_STRING_NAME = "state";
	public static final String COM_STRING_NAME = "com";
	public static final String DESC_STRING_NAME = "desc";
	public static final String RFILE_STRING_NAME = "rfile";
	
	/**
	 * Keys of the resource map handed to CommandExecution.execJob. FileHistoryView stores its
	 * ProjectData under KEY_SCMECONFIG and its IProject under KEY_PROJECT, so a reader must use
	 * the same keys to find them.
	 */
	public static final String KEY_FILE = "FILE";
	public static final String KEY_FOLDER = "FOLDER";
	public static final String KEY_PROJECT = "PROJECT";
	public static final String KEY_SELECTION = "SELECTION";
	public static final String KEY_SCMECONFIG = "SCMECONFIG";
	
	public static final String UNIX_LOGIN_AUTHEN_TYPE = "UNIX Login";
	public static final String PUBLIC_KEY_AUTHEN_TYPE = "Public Key";

		
	public static final String SCME_DECORATOR = "scme.decorator";
	
	/* Following properties are set on the file resources */
	public static final String VERSION_CONTROLLED = "scme";
	/**
	 * VERSION_CONTROLLED above and FILE_PROPERTY below share the string "scme". Changing only one
	 * would split what is now a single property key.
	 */
	public static final String LOCAL_EDIT = "localedit";
	public static final String CHECKED_OUT = "edget";
	/**
	 * Starts with the CHECKED_OUT text, so a startsWith test for "edget" is also true for this
	 * value.
	 */
	public static final String GUI_CHECKED_OUT = "edgetfromgui";
	
	/* Following properties are set on the file resources */
	public static final String FILE_PROPERTY = "scme";
	public static final String FILE_PROPERTY_SYNCHED = "synched";
	
	/* Following properties are set on the project resource */
	public static final String PROJECT_PROPERTY_HOST = "HOST";
	/**
	 * FileHistoryView reads HOST above, using it as both qualifier and local name, and treats a
	 * project without it as not controlled by SCME.
	 */
	public static final String PROJECT_PROPERTY_PTSID="PTSID";
	public static final String PROJECT_PROPERTY_SCMEPATH="SCMEPATH";
	public static final String PROJECT_PROPERTY_WORKSPACE="WORKSPACE";
	public static final String PROJECT_PROPERTY_ISSYNCH="ISSYNCH";
	public static final String PROJECT_PROPERTY_WORKSPACETYPE="WORKSPACETYPE";
	public static final String PROJECT_PROPERTY_PASSWORDPROMPT="PASSWORDPROMPT";
	public static final String PROJECT_PROPERTY_PRODUCT="PRODUCT";
	public static final String PROJECT_PROPERTY_GENERIC="GENERIC";
	public static final String PROJECT_PROPERTY_GENERICS="GENERICS";
	public static final String PROJECT_PROPERTY_NODEOFFSET="NODEOFFSET";
	public static final String PROJECT_PROPERTY_PASSWORD="PASSWORD";
	/**
	 * These four keys are lower case while the ones above are upper case; lookups by name compare
	 * exactly, so the spelling must match.
	 */
	public static final String PROJECT_PROPERTY_AUTHEN_TYPE="authen_type";
	public static final String PROJECT_PROPERTY_PUBLIC_KEY_TYPE="public_key_type";
	public static final String PROJECT_PROPERTY_PRIVATE_KEY_FILE="private_key_file";
	public static final String PROJECT_PROPERTY_PASS_PHRASE="pass_phrase";
	
}
