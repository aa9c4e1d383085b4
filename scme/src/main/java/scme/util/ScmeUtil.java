package scme.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;
import java.util.SortedSet;
import java.util.StringTokenizer;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.MessageConsole;
import org.eclipse.ui.console.MessageConsoleStream;

import scme.properties.ProjectData;

/**
 * Class ScmeUtil.
 * 
 * A collection of static methods that are useful throughout the plug-in.
 */
public class ScmeUtil {

  /* debug flag - quite detailed information includes start and end of methods */
  /* designed for monitoring a particular call flow */
  private static boolean dFlag = true;

  /* debug flag - displays information specific to a particular step in a method */
  /* verbose actually displays some data and not just that a step has been reached */
  /* displays more step information than normal flag */
  private static boolean dFlag1 = true;

  /* debug flag - displays extra information pertaining to some method steps */
  /* verbose actually displays some data and not just that a step has been reached */
  /* designed purely as an extreme debugging tool */
  private static boolean dFlag2 = true;

  /**
   * Both hold state for a single unzip run: unzip assigns them and getFile reads them.
   */
  protected static SortedSet<String> dirsMade;
  protected static ZipFile zipFile;
  private static MessageConsole console = null;

  /**
   * Method isCheckout.
   * 
   * @param project IProject - the project
   * @param resourcePathName String - the resource pathname
   * @return boolean
   * @throws Exception
   */

  private static boolean isCheckout(IProject project, String resourcePathName) throws Exception {
    IResource resource = project.findMember(resourcePathName);
    if (resource != null) {
      // Only the presence of the property marks a checkout; its value is not inspected. A resource
      // missing from the workspace counts as not checked out.
      String mr = resource.getPersistentProperty(new QualifiedName("scme", "mr"));
      if (mr != null) {
        resource = null;
        return true;
      }
    }
    resource = null;
    return false;
  }

  /**
   * Method getFile.
   * 
   * @param path String - the path name
   * @param zipEntry String - the zipfile entry
   * @param rmFlag String - the flag to inidicate if remove should occur
   * @param readOnly boolean - should the file be created with the read-only attribute set to true
   * @return Object
   * @throws Exception
   */
  protected static Object[] getFile(String path, ZipEntry zipEntry, String rmFlag, boolean readOnly) throws Exception {
    boolean write = false;
    boolean force = false;
    boolean create = false;
    String message = null;
    String zipName = null;
    String dirName = null;
    String fileName = null;

    // "y" allows replacing read-only files only, "f" forces replacement of writable ones too; any
    // other value, or null, replaces nothing that already exists.
    if (rmFlag != null && "y".equals(rmFlag)) {
      write = true;
    } else if (rmFlag != null && "f".equals(rmFlag)) {
      write = true;
      force = true;
    }

    zipName = zipEntry.getName();
    if (zipName.startsWith("/")) {
      debug2("ScmeUtil.getFile", "Ignoring full path entry in zipfile: " + zipName);
      return null;
    } else if (zipName.endsWith("/")) {
      debug2("ScmeUtil.getFile", "Ignoring directory entry in zipfile: " + zipName);
      return null;
    }

    File baseDir = new File(path).getCanonicalFile();
    // Canonical paths resolve ".." segments, so an entry such as "../other/x" that would land
    // outside the project folder is skipped here rather than written.
    if (!isInsideFolder(baseDir, new File(path + File.separator + zipName).getCanonicalFile())) {
      debug2("ScmeUtil.getFile", "Ignoring entry outside the project folder in zipfile: " + zipName);
      return null;
    }

    int ix = zipName.lastIndexOf('/');
    // ix is never 0 here because names starting with "/" were already skipped. For "src/a/B.java",
    // dirName is "src/a" and fileName is "B.java".
    if (ix > 0) {
      dirName = zipName.substring(0, ix);
      fileName = baseName(zipName);

      // dirsMade only spares repeated mkdirs calls within one unzip. A directory that already
      // existed is not recorded, so it is checked again for later entries; a failed mkdirs is
      // still recorded and only warned about.
      if (!dirsMade.contains(dirName)) {
        File d = new File(path + File.separator + dirName);
        if (!(d.exists() && d.isDirectory())) {
          if (!d.mkdirs()) System.err.println( "Warning: unable to mkdir " + dirName);
          dirsMade.add(dirName);
        }
      }
    } else {
      fileName = zipName;
    }

    String entryName = path + File.separator + zipName;
    File file = new File(entryName).getCanonicalFile();

    debug("ScmeUtil.getFile", "Processing file name: " + file.getAbsolutePath());
    // The canonical name reports the spelling found on disk, so a mismatch means an existing file
    // whose name differs from the entry, for example only in letter case; such files are never
    // overwritten.
    if (file.exists() && fileName.equals(file.getName())) {
      // Decision table: a writable file is replaced only with "f"; a read-only file is replaced
      // with "y" or "f"; any other flag, including null, leaves every existing file in place.
      if (file.canWrite()) {
        if (force) {
          debug1("ScmeUtil.getFile", "Force delete of file: " + file.getAbsolutePath());
          file.delete();
          create = true;
        } else {
          // Already exists and is writable without force, so it is left alone.
          debug1("ScmeUtil.getFile", "Already exists, not removed because it is writable: " + zipName);
          message = "Already exists, not removed because it is writable.";
         }
      } else {
        if (force || write) {
          debug1("ScmeUtil.getFile", "Deleting file: " + file.getAbsolutePath());
          file.delete();
          create = true;
        } else {
          // Already exists but read only so can't remove it.
          debug1("ScmeUtil.getFile", "Not removed as it already exists: " + zipName);
          message = "Not removed as it already exists.";
        }
      }
    } else if (file.exists() && !fileName.equals(file.getName())) {
      // Already exists but the case does not match so can't remove it.
      debug1("ScmeUtil.getFile", "Not removed as the case sensitive name does not match file-system entry: " + fileName + " != " + zipName);
      message = "Not removed as the case sensitive name does not match file-system entry.";
    } else {
      create = true;
    }

    if (create) {
      debug("ScmeUtil.getFile", "Creating file: " + file.getAbsolutePath());
      // Both streams are closed when the copy ends, also on an error.
      try (FileOutputStream os = new FileOutputStream(file);
          InputStream is = zipFile.getInputStream(zipEntry)) {

        int n = 0;
        byte[] b = new byte[8092];
        // read returns -1 at end of stream, which ends the copy; a partial last block is written
        // using its actual length n.
        while ((n = is.read(b)) > 0) {
          os.write(b, 0, n);
        }
      }

      if (readOnly) {
        setFileReadOnly(file.getAbsolutePath());
      }
    }

    if (create) {
      return new Object[]{new Boolean(true), zipName, null};
    }
    return new Object[]{new Boolean(false), zipName, message};
  }

  /**
   * Method isInsideFolder.
   * 
   * @param base File - the canonical base folder
   * @param file File - the canonical file
   * @return boolean - true if the file is the base folder or lies beneath it
   */
  private static boolean isInsideFolder(File base, File file) {
    String basePath = base.getPath();
    String filePath = file.getPath();
    // The trailing separator stops a sibling from matching by prefix: with base "/ws/proj",
    // "/ws/proj2/a" is rejected while "/ws/proj/a" is accepted. A base already ending in a
    // separator is a root such as "/".
    String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
    return filePath.equals(basePath) || filePath.startsWith(prefix);
  }

  /**
   * Method isFileReadOnly.
   * 
   * @param filePathName String - the file pathname
   * @return boolean
   * @throws Exception
   */
  public static boolean isFileReadOnly(String filePathName) throws Exception{

    boolean isReadOnly = false;
    String fileName = baseName(filePathName);
    File f = new File(filePathName).getCanonicalFile();

    // A missing file is reported as not read-only.
    if (f.exists() && fileName.equals(f.getName())) {
      isReadOnly = !f.canWrite();
    } else if (f.exists() && !fileName.equals(f.getName())) {
      debug1("ScmeUtil.isFileReadOnly", "The case sensitive file name does not match file-system entry: " + fileName + " != " + f.getName());
      throw new Exception("The case sensitive file name does not match file-system entry.");
    }

    return isReadOnly;
  }

  /**
   * Method deleteFile.
   * 
   * @param filePathName - the file pathname
   * @throws Exception
   */
  public static void deleteFile(String filePathName) throws Exception {

    String fileName = baseName(filePathName);
    File f = new File(filePathName).getCanonicalFile();

    // A missing file is ignored, and the result of delete is not checked.
    if (f.exists() && fileName.equals(f.getName())) {
      debug2("ScmeUtil.setFileReadOnly", "Deleting file: " + filePathName);
      f.delete();
    } else if (f.exists() && !fileName.equals(f.getName())) {
      debug1("ScmeUtil.deleteFile", "The case sensitive file name does not match file-system entry: " + fileName + " != " + f.getName());
      throw new Exception("The case sensitive file name does not match file-system entry.");
    }
  }
  
  /**
   * Method setFileReadOnly.
   * 
   * @param filePathName String - the file pathname
   * @throws Exception
   */
  public static void setFileReadOnly(String filePathName) throws Exception {

    String fileName = baseName(filePathName);
    File f = new File(filePathName).getCanonicalFile();

    if (f.exists() && fileName.equals(f.getName())) {
      debug2("ScmeUtil.setFileReadOnly", "Making file: " + filePathName + " read-only");
      f.setReadOnly();
    } else if (f.exists() && !fileName.equals(f.getName())) {
      debug1("ScmeUtil.setFileReadOnly", "The case sensitive file name does not match file-system entry: " + fileName + " != " + f.getName());
      throw new Exception("The case sensitive file name does not match file-system entry.");
    }
  }

  /**
   * Method unzip.
   * 
   * @param project IProject - the project
   * @param zipFileName String - the zipfile name
   * @param rmFlag String - the flag to indicate if remove is necessary (y/f/n)
   * @param readOnly boolean - should the file be created with the read-only attribute set to true
   * @return Object[] - updated files, not updated files and the checkout entries
   * @exception Exception
   */
  public static Object[] unzip(IProject project, String zipFileName, String rmFlag, boolean readOnly) throws Exception {

    Map<String, String> chkoutHash = new Hashtable<String, String>();
    ArrayList<String> updatedfiles = new ArrayList<String>();
    ArrayList<String> notupdatedfiles = new ArrayList<String>();

    BufferedReader reader = null;

    try {
      String path = project.getLocation().toOSString();
      dirsMade = new TreeSet<String>();
      // OPEN_DELETE marks the downloaded archive for deletion once opened, so it needs no explicit
      // removal afterwards. The static zipFile and dirsMade must be set here before any getFile
      // call, because getFile reads both.
      zipFile = new ZipFile(new File(path + File.separator + zipFileName), ZipFile.OPEN_READ | ZipFile.OPEN_DELETE);

      ZipEntry chkManifestFile = zipFile.getEntry("Scme_chkout_list.txt");
      // The checkout manifest is extracted first, forced and read-only, so its lines are known
      // before any other entry is considered. Each line is one entry name exactly as stored in the
      // archive.
      if (chkManifestFile != null) {

        /* Create the Checkout hashmap of the entries */
        /* ========================================== */
        Object[] data = getFile(path, chkManifestFile, "f", true);
        if (data != null && ((Boolean)data[0]).booleanValue()) {
          reader = new BufferedReader(new FileReader(new File(path + File.separator + (String)data[1])));
          String line = null;
          try {
            while ((line = reader.readLine()) != null) {
              // Only the keys matter; the empty value is there because Hashtable rejects null
              // values.
              chkoutHash.put(line, "");
            }
          } catch (Exception e) {
            throw e;
          }
          reader.close();
          reader = null;

        }
      }

      Enumeration<ZipEntry> all = (Enumeration<ZipEntry>) zipFile.entries();
      while (all.hasMoreElements()) {
        ZipEntry zipEntry = all.nextElement();
        String zipEntryName = zipEntry.getName();

        /*
         * Skip the internal list files and any entries that are Checked-out.
         */
        /* ========================================================================= */
        if ("Scme_chkout_list.txt".equals(zipEntryName)) {
          /* do not process the file as this is created for internal use only */
        } else if ("Scme_list.txt".equals(zipEntryName)) {
          /* do not process the file as this is created for internal use only */
        } else if (!chkoutHash.containsKey(zipEntryName)) {

          /* Not an element that was checked-out by a configuration management process */
          /* ========================================================================= */
          Object[] data = getFile(path, zipEntry, rmFlag, readOnly);
          if (data != null && ((Boolean)data[0]).booleanValue() == true) {
            updatedfiles.add((String)data[1]);
          } else if (data != null && ((Boolean)data[0]).booleanValue() != true) {
            debug1("SCMEUtil.unzip", "File not replaced: " + path + File.separator + zipEntryName);   
            /* store the file names that are not replaced */
            notupdatedfiles.add(zipEntryName + " - " + (String)data[2]);
          } else {
            debug1("SCMEUtil.unzip", "Zip entry not processed: " + zipEntryName);
          }
        } else {

          /* check if it is checked out in the server repository */
          /* ========================================================================= */
          if (isCheckout(project, zipEntryName)) {
            /* skip the entry as it is checked out in the server repository */
            debug1("SCMEUtil.unzip", "Skipping Checked-out file: " + path + File.separator + zipEntryName);
            notupdatedfiles.add(zipEntryName + " - " + "Not removed as it's check-out.");

          } else {

            /* write the entry to the client project directory */
            /* ========================================================================= */
            Object[] data = getFile(path, zipEntry, rmFlag, readOnly);
            if (data != null && ((Boolean)data[0]).booleanValue() == true) {
              updatedfiles.add((String)data[1]);
            } else if (data != null && ((Boolean)data[0]).booleanValue() != true) {
              debug1("SCMEUtil.unzip", "File not replaced: " + path + File.separator + zipEntryName);
              /* store the file names that are not replaced */
              notupdatedfiles.add(zipEntryName + " - " + (String)data[2]);
            } else {
              debug1("SCMEUtil.unzip", "Zip entry not processed: " + zipEntryName);
            }

          }
        }
      }

      zipFile.close();
      zipFile = null;

    } catch (Exception e) {
      e.printStackTrace();
      throw e;
    } finally {

      if (zipFile != null) {
        try {
          zipFile.close();
          zipFile = null;
        } catch (Exception ee) { }
      }
      if (reader != null) {
        try {
          reader.close();
          reader = null;
        } catch (Exception ee) { }
      }
    }
    // Order is fixed for callers: updated names, "name - reason" strings for skipped files, then
    // the checkout map.
    return new Object[]{updatedfiles, notupdatedfiles, chkoutHash};
  }

  /**
   * Method getProjectLocation.
   * 
   * @param project IProject - the project to get the path for
   * @return String - file path
   */
  public static String getProjectLocation(IProject project) {
    if (project != null) {
      return project.getLocation().toOSString();
    }
    return null;
  }

  /**
   * Method doScpFromScme.
   * 
   * @param project IProject - the project to get the path for
   * @param zipFileName String - the name of the zipfile to use in the copy from SCME operation to the client
   * @param rmFlag String - the flag to indicate if remove is necessary (y/f/n)
   * @param readOnly boolean - should the file be created with the read-only attribute set to true
   * @return Object
   * @exception Exception
   */
  public static Object[] doScpFromScme(IProject project, String zipFileName, String rmFlag, boolean readOnly) throws Exception {
    File inventoryFile = null;
    Object[] data = null;

    try {

      ProjectData projectData = new ProjectData(project);

      String path = project.getLocation().toOSString();
      debug("SCMEUtil.doScpFromScme", "Copying Zip file: " + zipFileName + " to client: " + path);

      ServerConnection.getFile(projectData, zipFileName, path);
      // The remote name may carry a directory; only its last segment names the local copy.
      // "a/b/x.zip" gives "x.zip", and a name without "/" is used whole since lastIndexOf returns
      // -1.
      data = unzip(project, zipFileName.substring(zipFileName.lastIndexOf("/") + 1) , rmFlag, readOnly);

      // Both list files are extracted into the project folder by unzip, so they are removed here
      // once the result has been built.
      inventoryFile = new File(path + File.separator + "Scme_list.txt");
      if (inventoryFile.exists()) {
        inventoryFile.delete();
      }
      inventoryFile = new File(path + File.separator + "Scme_chkout_list.txt");
      if (inventoryFile.exists()) {
        inventoryFile.delete();
      }
      inventoryFile = null;

      /* now refresh the project in order for the changes to be shown in the client */
      ResourcesPlugin.getWorkspace().getRoot().refreshLocal(IResource.DEPTH_INFINITE, null);

      return data;

    } catch (Exception e) {
      e.printStackTrace();
      throw e;
    }
  }

  /**
   * Method doScpToScme.
   * 
   * @param projectData ProjectData - the project data
   * @param localFileName String - the name of the local zipfile to use in the copy to SCME operation
   * @param remoteFileName String - the name of the remote zipfile on the SCME server
   * @exception Exception
   */
  public static void doScpToScme(ProjectData projectData, String localFileName, String remoteFileName) throws Exception{
    try {

      debug("SCMEUtil.doScpToScme", "Copying file: " + localFileName + " to server: " + remoteFileName);

      String fileName = baseName(localFileName);
      File file = new File(localFileName).getCanonicalFile();

      // Only a name mismatch with an existing file is rejected here; a missing local file is
      // passed on to putFile unchanged.
      if (file.exists() && !fileName.equals(file.getName())) {
        // Already exists but the case does not match so can't remove it.
        debug1("ScmeUtil.doScpToScme", "Not removed as the case sensitive name does not match file-system entry: " + fileName + " != " + localFileName);
        throw new Exception("File not removed as the case sensitive name does not match file-system entry.");
      }
      
      ServerConnection.putFile(projectData, localFileName, remoteFileName);

    } catch (Exception e) {
      e.printStackTrace();
      throw e;
    }

    return;
  }

  /**
   * Method mkdirs.
   * 
   * @param project IProject - the project to get the path for
   * @param sabDirfPath String - the relative path
   * @exception Exception
   */
  public static void mkdirs(IProject project, String sabDirfPath) throws Exception {

    File dirFile = null;
    BufferedReader input = null;

    try {
      String path = project.getLocation().toOSString();

      ProjectData projectData = new ProjectData(project);

      ServerConnection.getFile(projectData, sabDirfPath, path);

      // The list file is downloaded into the project folder under the last segment of its remote
      // path.
      String file = sabDirfPath.substring(sabDirfPath.lastIndexOf("/") + 1);
      dirFile = new File(path + File.separator + file);

      debug1("SCMEUtil.mkdirs", "Processing sabDIRF file: " + dirFile.getAbsolutePath());
      try {
        if (dirFile.exists()) {
          String dirName = null;
          input = new BufferedReader(new FileReader(dirFile));
  
          while((dirName = input.readLine()) != null) {
  
            /* Don't really need to wory about base folder, folder should be created already. */
            if (".".equals(dirName)) {
              continue;
            }
  
            /* It is possible for the project to contain one or more folders that are empty. */
            /* As a result, the directory information file will be sent from the SCME server */
            /* and it may contain details such as: */
            /* */
            /* DROP\scme-03\file22.x */
            /* DROP\scme-03\file22.y */
            /* DROP\scme-03 */
            /* DROP\scme-04\file33.z */
            /* DROP\scme-05 */
            /* */
            /* There will be a separate iteration of the BufferedReader 'while' loop for */
            /* 'each' entry in the file and as a result, whilst 'DROP' will have been created, */
            /* an entry of 'DROP\scme-03' could follow and this also needs to be created. */
            /* */
            /* Thus, before attempting to load the directory details, ensure that it does not */
            /* already exist on the client and if it does exist, it will be skipped until the */
            /* next entry is reached. */
            /* ============================================================================= */
  
            debug1("SCMEUtil.mkdirs", "Processing entry: " + dirName);
            File d = new File(path + File.separator + dirName);
            // Entries that resolve outside the project folder are ignored, keeping directory
            // creation inside the project.
            if (!isInsideFolder(new File(path).getCanonicalFile(), d.getCanonicalFile())) {
              debug1("SCMEUtil.mkdirs", "Skipping entry outside the project folder: " + dirName);
              continue;
            }
            if (d.exists() && d.isDirectory()) {
              debug1("SCMEUtil.mkdirs", "Directory exits: " + dirName);
              continue;
            }
  
            if (d.mkdirs()) {
               debug1("SCMEUtil.mkdirs", "Directory creation completed: " + dirName);
            } else {
               debug1("SCMEUtil.mkdirs", "Directory creation failed: " + dirName);
            }
          }
        }
      } finally {
        if (input != null) {
          input.close();
        }
        // The downloaded list file is removed even when reading fails. A failed delete throws
        // IllegalArgumentException, which is not caught by the IOException handler below and
        // replaces any exception raised while reading.
        if(dirFile != null && dirFile.exists() && !dirFile.delete()) {
          throw new IllegalArgumentException("Delete: deletion failed for sabDIRF file: " + dirFile);
        }
      }
    } catch (IOException ex) {
      ex.printStackTrace();
      throw ex;
    }

    /* now refresh the project in order for the changes to be shown in the client */
    ResourcesPlugin.getWorkspace().getRoot().refreshLocal(IResource.DEPTH_INFINITE, null);

  }

  /**
   * Method writeToFile.
   * 
   * @param file String - the file name including path
   * @param text String - the text to write to the file
   * @throws Exception
   */
  public static void writeToFile(String file, String text) throws Exception {
    try (BufferedWriter writer = new BufferedWriter(new FileWriter(new File(file)))) {

      writer.write(text);
      writer.flush();

    } catch (IOException e) {
      e.printStackTrace();
      throw e;
    }
  }

  /**
   * Method removeCTRLCharacters.
   * 
   * @param str String - the data to operate on
   * @return String
   */
  public static String removeCTRLCharacters(String str) {

    final String s = str;
    final StringBuffer filtered = new StringBuffer();

    final char CR = (char) 13;
    final char LF = (char) 10;

    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      // Removes every ISO control character, that is U+0000 to U+001F and U+007F to U+009F, so
      // "a\tb\r\n" becomes "ab".
      if(!Character.isISOControl(c)) {
        if (c != CR && c != LF) {
          filtered.append(c);
        }
      }
    }
    return filtered.toString();
  }

  
  /**
   * Method removeCTRLCharacter.
   * 
   * @param str - the data to operate on
   * @param ch - the character to remove
   * @return String
   */
  public static String removeCTRLCharacter(String str, char ch) {

    final String s = str;
    final StringBuffer filtered = new StringBuffer();

    // Removes every occurrence of ch, whether or not it is a control character.
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      if (c != ch) {
        filtered.append(c);
      }
    }
    return filtered.toString();
  }

  /**
   * Method loopDirectory.
   * 
   * @param path String - the path to the directory
   */
  private static void loopDirectory(String path) {

    File dir = new File(path);

    /* Get listing of the directory. */
    String[] children = dir.list();

    /* For each entry in the directory. */
    for (int i = 0; i < children.length; i++) {

      /* Get filename of file or directory. */
      String filename = children[i];
      String childPath = path + File.separator + filename;

      File f = new File(childPath);
      // Recurses into subdirectories and only logs plain files; nothing is changed on disk.
      if(f.isDirectory()){
        loopDirectory(childPath);
      } else{
        if (f.isFile()){
          debug2("ScmeUtil.loopDirectory", "File is: " + childPath);
        }
      }
    }
  }

  /**
   * Method doSynchValidation.
   * 
   * @param cmd String - the SCM command to execute
   * @param rm String - the remove flag from the preferences page (y/f/n)
   * @return boolean - true if ready for synchronisation to take place, otherwise false
   * @throws Exception
   */
  public static boolean doSynchValidation(Shell shell,
                                          String cmd,
                                          String rm,
                                          String srf,
                                          Map<String, Object> resourceMap) throws Exception {

    String file = null;
    boolean isValid = true;
    ArrayList<String> theFileNames = new ArrayList<String>();

    Object obj = resourceMap.get("FOLDER");

    IFile[] theFiles = (IFile[])resourceMap.get("FILE");
    if (theFiles != null) {
      for (int i = 0; i < theFiles.length; i++) {
        theFileNames.add(theFiles[i].getLocation().toString());
      }
    } else if (obj instanceof IProject) {
      // srf is a comma-separated list of member names looked up under the selected project or
      // folder; FILE entries, when present, take precedence.
      String[] srfs = srf.split(",");
      for (int i = 0; i < srfs.length; i++) {
        IResource iresource = ((IProject)obj).findMember(srfs[i]);
        if (iresource == null) {
          debug2("ScmeUtil.doSynchValidation", "No file found");
          // A missing member ends validation at once and returns the result so far, so later names
          // are not checked.
          return isValid;
        }
        theFileNames.add(iresource.getLocation().toString());
      }
    } else if (obj instanceof IFolder) {
      String[] srfs = srf.split(",");
      for (int i = 0; i < srfs.length; i++) {
        IResource iresource = ((IFolder)obj).findMember(srfs[i]);
        if (iresource == null) {
          debug2("ScmeUtil.doSynchValidation", "No file found");
          return isValid;
        }
        theFileNames.add(iresource.getLocation().toString());
      }
    }

    int len = theFileNames.size();
    for (int i=0;i<len;i++) {
      file = theFileNames.get(i);
      if (file == null || "".equals(file.trim())) {
        debug2("ScmeUtil.doSynchValidation", "No file found");
        return isValid;
      }

      debug2("ScmeUtil.doSynchValidation", "File is: " + file);

      // Only edget and sget are restricted. With "n" every existing file fails validation; with
      // "y" only writable files fail; "f" always passes. A warning dialog is shown for each
      // failing file.
      if (cmd.equalsIgnoreCase("edget") || cmd.equalsIgnoreCase("sget")) {

        if (rm.equalsIgnoreCase("n")) {
          // Throws when an existing file's name differs from the given one; a file that does not
          // exist counts as writable.
          boolean isReadOnly = isFileReadOnly(file);
          if (isReadOnly) {
            MessageDialog.openWarning(shell,  cmd + " Error", "Change Remove files option to 'y' or 'f'");
            isValid = false;
          } else {
            MessageDialog.openWarning(shell,  cmd + " Error", "Change Remove files option to 'f'");
            isValid = false;
          }
        } else if (rm.equalsIgnoreCase("y")) {
          boolean isReadOnly = isFileReadOnly(file);
          if (!isReadOnly) {
            MessageDialog.openWarning(shell,  cmd + " Error", "Change Remove files option to 'f'");
            isValid = false;
          }
        }
      }
    }

    return isValid;
  }
  
  /**
   * Method isDirty.
   * 
   * @param file IFile - the file required for checking.
   * @return boolean
   */
  public static boolean isDirty(IFile file) {

    IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
    IEditorPart[] editorParts = page.getDirtyEditors();

    if (editorParts != null & editorParts.length > 0) {
      for (int i=0; i< editorParts.length; i++) {
        String title = editorParts[i].getTitle();
        // Editors are matched by title against the simple file name, so the first dirty editor
        // whose title equals that name decides the result.
        if (title.equals(file.getName())) {
          return editorParts[i].isDirty();
        }
      }
    } else {
      return false;
    }
    return false;
  }

  /**
   * Method baseName.
   * 
   * @param fileName String - the filename with path details
   */
  public static String baseName(String fileName) {

    String basename = null;
    // The forward slash wins whenever it appears after the first character: "a\\b/c" gives "c",
    // while "a/b\\c" gives "b\\c". A separator at index 0 is not treated as one, so "/x" is
    // returned unchanged; a trailing separator gives "".
    int index = fileName.lastIndexOf('/');

    if (index > 0) {
      basename = fileName.substring(index + 1, fileName.length());
    } else {
      index = fileName.lastIndexOf('\\');
      if (index > 0) {
        basename = fileName.substring(index + 1, fileName.length());
      } else {
        basename = fileName;
      }
    }
    return basename;
  }

  /**
   * Method debug.
   * 
   * @param method String the methods name - use format class.method to prevent variable sized string
   * @param mess String the message text
   */
  public static void debug(String method, String mess) {

    if (dFlag) {
      // Each message opens a fresh stream on the shared console.
      final MessageConsoleStream stream = findConsole().newMessageStream();
      stream.println("+ DEBUG Scme(" + method +  "):> " + mess);
    }
  }

  /**
   * Method debug1.
   * 
   * @param method String the methods name - use format class.method to prevent variable sized string
   * @param mess String the message text
   */
  public static void debug1(String method, String mess) {

    if (dFlag1) {
      final MessageConsoleStream stream = findConsole().newMessageStream();
      stream.println("+ DEBUG L1 Scme(" + method +  "):> " + mess);
    }
  }

  /**
   * Method debug2.
   * 
   * @param method String the methods name - use format class.method to prevent variable sized string
   * @param mess String the message text
   */
  public static void debug2(String method, String mess) {

    if (dFlag2) {
      final MessageConsoleStream stream = findConsole().newMessageStream();
      stream.println("+ DEBUG L2 Scme(" + method +  "):> " + mess);
    }
  }

  /**
   * Method setDebugFlag.
   * 
   * @param debugInt int - set the debug flags
   */
  public static void setDebugFlag(int debugInt) {
    dFlag2 = false;
    dFlag1 = false;
    dFlag = false;
    // 0 or less disables all output, 1 enables debug, 2 adds debug1, 3 or more adds debug2.
    if (debugInt > 2) {
      dFlag2 = true;
      dFlag1 = true;
      dFlag = true;
    } else if (debugInt > 1) {
      dFlag1 = true;
      dFlag = true;
    } else if (debugInt > 0) {
      dFlag = true;
    }
  }

  /**
   * Method findConsole.
   */
  private static MessageConsole findConsole() {
    // The console is created and registered once, on first use, and reused by every debug level
    // afterwards.
    if (console == null) {
      console = new MessageConsole("SCME_CONSOLE", null);
      console.activate();
      ConsolePlugin.getDefault().getConsoleManager().addConsoles(new IConsole[] { console });
    }
    return console;
  }

  /**
   * Method checkDateFormat.
   * 
   * Validate the format of the string - MM/DD/YYYY.
   * 
   * @param value String - the date string to validate
   * @return boolean
   */
  public static boolean checkDateFormat(String value) {

    int Jan = 31, Mar = 31, Apr = 30, May = 31, Jun = 30, Jul = 31, Aug = 31,
    Sep = 30, Oct = 31, Nov = 30, Dec = 31, yearInt;
    boolean flag = true;

    // Expects month/day/year. Tokens beyond the third are ignored and empty tokens are dropped, so
    // "12//31/2030" is read as month 12, day 31, year 2030. A non-numeric token throws
    // NumberFormatException.
    StringTokenizer st = new StringTokenizer(value, "/");
    if (st.countTokens() < 3) {
      return false;
    }

    // A single "y" formats the full year rather than two digits, so it compares directly with the
    // parsed year.
    SimpleDateFormat df = new SimpleDateFormat("y");
    String yearString = df.format(new Date());
    yearInt = new Integer(yearString).intValue();

    int month = Integer.parseInt(st.nextToken());
    int day = Integer.parseInt(st.nextToken());
    int year = Integer.parseInt(st.nextToken());

    // Years before the current one are rejected; the current year itself is accepted.
    if (year < yearInt) {
      return false;
    }

    if ((month > 12) || (month < 1)) {
      return false;
    }

    if (day < 1) {
      return false;
    }

    switch (month) {
    case 2: {
      // Any year divisible by 4 allows 29 February.
      if ((year % 4) == 0) {
        if (day > 29) {
          flag = false;
        }
      } else {
        if (day > 28) {
          flag = false;
        }
      }
        break;
    }
    case 1:  {if (day > Jan) flag = false; break;}
    case 3:  {if (day > Mar) flag = false; break;}
    case 4:  {if (day > Apr) flag = false; break;}
    case 5:  {if (day > May) flag = false; break;}
    case 6:  {if (day > Jun) flag = false; break;}
    case 7:  {if (day > Jul) flag = false; break;}
    case 8:  {if (day > Aug) flag = false; break;}
    case 9:  {if (day > Sep) flag = false; break;}
    case 10: {if (day > Oct) flag = false; break;}
    case 11: {if (day > Nov) flag = false; break;}
    case 12: {if (day > Dec) flag = false; break;}
    default:
      break;
    }
    return flag;
  }

  /**
   * Method isBlank.
   * 
   * Checks if a String is whitespace, empty ("") or null.
   * 
   * ScmeUtil.isBlank(null)      = true
   * ScmeUtil.isBlank("")        = true
   * ScmeUtil.isBlank(" ")       = true
   * ScmeUtil.isBlank("bob")     = false
   * ScmeUtil.isBlank("  bob  ") = false
   *  
   * @param str String - the String to check
   * @return boolean - true if the String is null, empty or whitespace
   */ 
  public static boolean isBlank(String str) {

    int strLen;
    if (str == null || (strLen = str.length()) == 0) {
        return true;
    }
    for (int i = 0; i < strLen; i++) {
        if ((Character.isWhitespace(str.charAt(i)) == false)) {
            return false;
        }
    }
    return true;
  }

  /**
   * Method isNotBlank.
   * 
   * Checks if a String is not empty (""), not null and not whitespace only.
   * 
   * ScmeUtil.isNotBlank(null)      = false
   * ScmeUtil.isNotBlank("")        = false
   * ScmeUtil.isNotBlank(" ")       = false
   * ScmeUtil.isNotBlank("bob")     = true
   * ScmeUtil.isNotBlank("  bob  ") = true
   *  
   * @param str String - the String to check
   * @return boolean - true if the String is not empty and not null and not whitespace
   */ 
  public static boolean isNotBlank(String str) {

    int strLen;
    if (str == null || (strLen = str.length()) == 0) {
        return false;
    }
    for (int i = 0; i < strLen; i++) {
        if ((Character.isWhitespace(str.charAt(i)) == false)) {
            return true;
        }
    }
    return false;
  }

  /**
   * Method containsBlank.
   * 
   * Checks if a String contains whitespace
   *
   * ScmeUtil.containsBlank(null)      = true
   * ScmeUtil.containsBlank("")        = true
   * ScmeUtil.containsBlank(" ")       = true
   * ScmeUtil.containsBlank("bob")     = false
   * ScmeUtil.containsBlank("  bob  ") = true
   *  
   * @param str String - the String to check
   * @return boolean - true if null, empty or containing whitespace, otherwise false
   */ 
  public static boolean containsBlank(String str) {

    int length;
    if (str == null || (length = str.length()) == 0) {
        return true;
    }
    // Scans from the end, but any whitespace anywhere gives true; null and empty also count as
    // blank.
    for (int i = length - 1; i >= 0; i--) {
      if (Character.isWhitespace(str.charAt(i))) {
            return true;
        }
    }
    return false;
  }
}
