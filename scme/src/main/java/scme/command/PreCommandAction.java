/*
 * Prepares a server command before it runs and builds the "pxml" query line for it. execute reads
 * connection and workspace settings from the ProjectData under "SCMECONFIG". For four command
 * names it copies local files to the server with scp; other commands get no transfer. pxml builds
 * an idecmd command line from the same settings plus the selected folder or project, may first ask
 * the user for generics, runs the line on the server and returns the raw reply. The fields are
 * filled by these two methods and read by the helpers they call, so each helper relies on execute
 * or pxml having run first.
 */
package scme.command;

import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;

import scme.dialogs.GenericDialog;
import scme.properties.ProjectData;
import scme.util.ScmeUtil;
import scme.util.ServerConnection;

/**
 * 
 *	Most command do not require pre-command actions.
 *
 */

public class PreCommandAction {

    private String cmd;
    private String host;
    private String scmepath;
    /**
     * generic starts from the project settings and is replaced by the dialog choice in
     * getGenerics; ogeneric is set only there and is passed with -y for addgsrc.
     */
    private String generic;
    private String ogeneric;
    private String workspace;
    private String noffset;
    private String ptsid;
    private String passwd;
    private String synch;

    public PreCommandAction(String cmd) {
        this.cmd = cmd;
    }

    /**
     * Loads the settings first, then dispatches on an exact, case-sensitive command name. scmepath
     * and synch are not loaded here, since only pxml uses them.
     */
    public void execute(Map<String, String> queryMap, Map<String, Object> resourceMap) throws Exception {

        ProjectData projectData = (ProjectData) resourceMap.get("SCMECONFIG");

        host = projectData.getHost();
        ptsid = projectData.getPtsid();
        passwd = projectData.getPassword();
        generic = projectData.getGeneric();
        workspace = projectData.getWorkspace();
        noffset = projectData.getNoffset();

        if (cmd.equals("addisrc")) {
            this.doAddisrc(queryMap, resourceMap);
        } else if (cmd.equals("edput")) {
            this.doEdput(queryMap, resourceMap);
        } else if (cmd.equals("fcreate")) {
            this.doFcreate(queryMap, resourceMap);
        } else if (cmd.equals("submit")) {
            this.doSubmit(queryMap, resourceMap);
        }
    }

    public String pxml(Shell shell, Map<String, Object> resourceMap) throws Exception {

        String cmdLine = null;
        ProjectData projectData = (ProjectData) resourceMap.get("SCMECONFIG");

        host = projectData.getHost();
        ptsid = projectData.getPtsid();
        passwd = projectData.getPassword();
        scmepath = projectData.getScmepath();
        generic = projectData.getGeneric();
        synch = projectData.getIsSynch();
        workspace = projectData.getWorkspace();
        noffset = projectData.getNoffset();

        // "SELECTION" names the kind of target. "FOLDER" passes the folder's project-relative
        // path, "PROJECT" passes ".", and any other value adds no path option.
        String targetSelected = (String) resourceMap.get("SELECTION");
        IProject iproject = (IProject) resourceMap.get("PROJECT");
        if (targetSelected != null) {
            if (targetSelected.equals("FOLDER")) {
                IFolder ifolder = (IFolder) resourceMap.get("FOLDER");
                if ("addgsrc".equals(cmd)) {
                    // The dialog must run before the line is built because it replaces generic; a
                    // cancel returns null without contacting the server.
                    if (getGenerics(shell, iproject, generic)) return null;
                    // Example: with ptsid p1, chosen generic g, synch s, workspace /ws, offset n,
                    // folder src/a and old generic o, the line is scmepath/bin/idecmd 'p1' 'g' 's'
                    // '/ws' 'n' pxml addgsrc -z 'src/a' -y 'o'.
                    cmdLine = scmepath + "/bin/idecmd " + shellArg(ptsid) + " " + shellArg(generic) + " " + shellArg(synch) + " " + shellArg(workspace) + " " + shellArg(noffset) + " " + "pxml " + cmd + " -z "
                            + shellQuote(ifolder.getProjectRelativePath().toString()) + " -y " + shellQuote(ogeneric);
                } else {
                    cmdLine = scmepath + "/bin/idecmd " + shellArg(ptsid) + " " + shellArg(generic) + " " + shellArg(synch) + " " + shellArg(workspace) + " " + shellArg(noffset) + " " + "pxml " + cmd + " -d "
                            + shellQuote(ifolder.getProjectRelativePath().toString());
                }
            } else if (targetSelected.equals("PROJECT")) {
                if ("addgsrc".equals(cmd)) {
                    if (getGenerics(shell, iproject, generic)) return null;
                    // The project root goes in as a double-quoted "." rather than through
                    // shellQuote.
                    cmdLine = scmepath + "/bin/idecmd " + shellArg(ptsid) + " " + shellArg(generic) + " " + shellArg(synch) + " " + shellArg(workspace) + " " + shellArg(noffset) + " " + "pxml " + cmd + " -z \".\" -y "
                            + shellQuote(ogeneric);
                } else {
                    cmdLine = scmepath + "/bin/idecmd " + shellArg(ptsid) + " " + shellArg(generic) + " " + shellArg(synch) + " " + shellArg(workspace) + " " + shellArg(noffset) + " " + "pxml " + cmd + " -d \".\"";
                }
            } else {
                cmdLine = scmepath + "/bin/idecmd " + shellArg(ptsid) + " " + shellArg(generic) + " " + shellArg(synch) + " " + shellArg(workspace) + " " + shellArg(noffset) + " " + "pxml " + cmd;
            }
        }

        ScmeUtil.debug1("PreCommandAction.pxml", "Command pxml line: " + cmdLine);

        String pxmlResp = ServerConnection.execute(projectData, cmdLine);

        ScmeUtil.debug1("PreCommandAction.pxml", "Command pxml results: " + pxmlResp);

        return pxmlResp;
    }

    /**
     * Wraps the value in single quotes and turns each embedded quote into '\'' so the shell reads
     * the text literally; for example, it's becomes 'it'\''s'. String.valueOf turns null into the
     * text null.
     */
    private static String shellQuote(String value) {
        return "'" + String.valueOf(value).replace("'", "'\\''") + "'";
    }

    /**
     * Empty strings are returned as-is without quotes; null and non-empty values go through
     * shellQuote.
     */
    private static String shellArg(String value) {
        if (value != null && value.isEmpty()) {
            return value;
        }
        return shellQuote(value);
    }

    /**
     * Prefills the dialog with the project's persistent GENERICS property and the current generic.
     * Returns true after showing an error when the user cancels, and callers then abort. On OK it
     * overwrites generic and sets ogeneric.
     */
    private boolean getGenerics(Shell shell, IProject iproject, String gen) throws Exception {
        GenericDialog genDialog = new GenericDialog(shell);
        genDialog.setScreenValues(iproject.getPersistentProperty(new QualifiedName("GENERICS", "GENERICS")), gen);
        int status = genDialog.open();
        if (status == Window.OK) {
            generic = genDialog.getGenericValue();
            ogeneric = genDialog.getOldGenericValue();
        } else {
            MessageDialog.openError(shell, "Generic Seletion Error", "Enter a valid generic to run Scme Command");
            return true;
        }
        return false;
    }

    private void copySourceFile(Map<String, Object> resourceMap) throws Exception {

        String relativeDir = null;
        ProjectData projectData = (ProjectData) resourceMap.get("SCMECONFIG");
        Object obj = resourceMap.get("FOLDER");

        // The "FOLDER" entry may hold the project itself or a folder, and the remote directory is
        // worked out differently for each.
        if (obj instanceof IProject) {
            // The node offset is used only when it is set and is not the unset marker. Offset n
            // with folder src/a gives n/src/a; with no offset it gives src/a, or "." for the
            // project itself.
            if (!ScmeUtil.isBlank(projectData.getNoffset()) && !ProjectData.NODEOFFSET_UNSET_STRING.equals(projectData.getNoffset())) {
                relativeDir = projectData.getNoffset();
            } else {
                relativeDir = ".";
            }
        } else if (obj instanceof IFolder) {
            if (!ScmeUtil.isBlank(projectData.getNoffset()) && !ProjectData.NODEOFFSET_UNSET_STRING.equals(projectData.getNoffset())) {
                relativeDir = projectData.getNoffset() + "/" + ((IFolder) obj).getProjectRelativePath().toString();
            } else {
                relativeDir = ((IFolder) obj).getProjectRelativePath().toString();
            }
        }

        // Example: workspace /ws, generic g and relativeDir n/src/a give /ws/g/n/src/a, and every
        // selected file is copied into that one directory.
        String remotedir = workspace + "/" + generic + "/" + relativeDir;
        // "FILE" must hold an IFile array; each file's raw filesystem location is what gets
        // copied.
        IFile[] theFiles = (IFile[]) resourceMap.get("FILE");
        for (int i = 0; i < theFiles.length; i++) {

            String localFileName = theFiles[i].getRawLocation().toString();

            ScmeUtil.debug("PreCommandAction.copySourceFile", "local file: " + localFileName + " remote file: " + remotedir);

            ScmeUtil.doScpToScme(projectData, localFileName, remotedir);
        }
    }

    private void doAddisrc(Map<String, String> queryMap, Map<String, Object> resourceMap) throws Exception {

	ScmeUtil.debug("PreCommandAction.doAddisrc", "Started");

	// Adding sources needs only the selected files on the server, so no extra file is sent.
	this.copySourceFile(resourceMap);

	ScmeUtil.debug("PreCommandAction.doAddisrc", "Completed");
    }

    private void doEdput(Map<String, String> queryMap, Map<String, Object> resourceMap) throws Exception {

	ScmeUtil.debug("PreCommandAction.doEdput", "Started");

	ProjectData projectData = (ProjectData) resourceMap.get("SCMECONFIG");

	// copy folder and/or source files

	this.copySourceFile(resourceMap);

	// copy .com file, if required

	String comFile = queryMap.get("com");

	// An extra file goes up only when "com" is non-empty; the local file named by "localFile" is
	// copied to that remote path after the source files.
	if ((comFile != null) && !"".equals(comFile)) {

	    String localFile = queryMap.get("localFile");

	    ScmeUtil.doScpToScme(projectData, localFile, comFile);
	}

	ScmeUtil.debug("PreCommandAction.doEdput", "Completed");
    }

    private void doFcreate(Map<String, String> queryMap, Map<String, Object> resourceMap) throws Exception {

        ScmeUtil.debug("PreCommandAction.doFcreate", "Started");

        ProjectData projectData = (ProjectData) resourceMap.get("SCMECONFIG");

        // copy description file, if required

        String descFile = queryMap.get("desc");
        // A description file is copied only when "desc" is non-empty, and no source files are sent
        // for this command.
        if ((descFile != null) && !"".equals(descFile)) {
            String localFile = queryMap.get("localFile");
            ScmeUtil.doScpToScme(projectData, localFile, descFile);
        }

        ScmeUtil.debug("PreCommandAction.doFcreate", "Completed");
    }

    private void doSubmit(Map<String, String> queryMap, Map<String, Object> resourceMap) throws Exception {

        ScmeUtil.debug("PreCommandAction.doSubmit", "Started");

        ProjectData projectData = (ProjectData) resourceMap.get("SCMECONFIG");

        // copy response file, if required

        String rfileFile = queryMap.get("rfile");

        // A response file is copied only when "rfile" is non-empty, again taking the local path
        // from "localFile".
        if ((rfileFile != null) && !"".equals(rfileFile)) {

            String localFile = queryMap.get("localFile");

            ScmeUtil.doScpToScme(projectData, localFile, rfileFile);
        }

        ScmeUtil.debug("PreCommandAction.doSubmit", "Completed");
    }

}
