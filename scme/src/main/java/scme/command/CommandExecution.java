/*
 * Runs one named server command as a background Eclipse job. The job does pre-command file
 * transfers, makes the remote call, strips a control character and parses the XML reply, and on
 * exit code "0" runs post-command workspace updates. If the job's progress is shown in a dialog,
 * results open at once; otherwise they stay in the Progress view as a clickable action. pxmlResp
 * is only a holder with a getter and setter, and nothing here writes it.
 */
package scme.command;

import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.progress.IProgressConstants;

import scme.dialogs.CommandMessageDialog;
import scme.properties.ProjectData;
import scme.util.ScmeUtil;
import scme.util.ServerConnection;
import scme.xml.response.entity.exec.EXECXML;

/**
 * 
 *	This is the main class for command execution.
 *	Generic job is used for threaded operation.
 *
 */

public class CommandExecution {

    /**
     * The command name chooses the pre- and post-command behaviour and labels the job, the
     * progress text and the result dialogs.
     */
    private String cmd;
    private String pxmlResp;
    private Shell shell;

    public CommandExecution(Shell shell, String cmd) {

	this.cmd = cmd;
	this.shell = shell;
    }

    /**
     * Returns as soon as the job is scheduled. The work runs on the job thread, and failures there
     * come back as an ERROR job status rather than being thrown to the caller. resourceMap must
     * hold a ProjectData under "SCMECONFIG".
     */
    public void execJob(final String scmeReq, final Map<String, String> queryMap, final Map<String, Object> resourceMap) throws Exception {
	Job job = new Job(cmd) {

	    protected IStatus run(IProgressMonitor monitor) {

		try {
		    ProjectData projectData = (ProjectData) resourceMap.get("SCMECONFIG");

		    ScmeUtil.debug("CommandExecution.execJob.Job.run", "Unix command string: " + scmeReq);

		    monitor.beginTask("Executing '" + cmd + "' command, Please wait.", 100);

		    // pre-command processing

		    monitor.subTask("Preparing for command execution on server.");

		    PreCommandAction preAction = new PreCommandAction(cmd);
		    preAction.execute(queryMap, resourceMap);

		    // Progress units out of 100 are 20 for preparation, 25 for the server call and 50 for
		    // post-processing, a total of 95; monitor.done in finally completes the bar.
		    monitor.worked(20);

		    monitor.subTask("Executing '" + cmd + "' command on server.");

		    // execute the request
		    // pass in the string and get the xml output.

		    String scmeRes = ServerConnection.execute(projectData, scmeReq);

		    monitor.worked(25);

		    ScmeUtil.debug("CommandExecution.execJob.Job.run", "XML respone: " + scmeRes);

		    // the one character to remove is 7, the CTR G

		    char ctrl7 = 7;

		    scmeRes = ScmeUtil.removeCTRLCharacter(scmeRes, ctrl7);

		    EXECXML exec = EXECXML.create(scmeRes, false);
		    // The exit code is compared as trimmed text, so " 0 " counts as success but "00" or a
		    // missing code does not. A failure skips post-processing but still reports stderr to
		    // the user.
		    String ret = exec.getEXITCODE();

		    if ((ret != null) && (ret.trim().equals("0"))) {

			// post-command processing

			monitor.subTask("Updating project resources in local workspace.");

			PostCommandAction postAction = new PostCommandAction(cmd);
			postAction.execute(exec, shell, resourceMap, queryMap);

			monitor.worked(50);

		    }

		    // A modal job opens its results immediately. Otherwise KEEP_PROPERTY keeps the
		    // finished job listed in the Progress view, and ACTION_PROPERTY lets the user open the
		    // results from there.
		    if (isModal(this)) {
			showResults(exec);
		    } else {
			setProperty(IProgressConstants.KEEP_PROPERTY, Boolean.TRUE);
			setProperty(IProgressConstants.ACTION_PROPERTY, returnAction(exec));
		    }

		} catch (Exception e) {
		    e.printStackTrace();
		    // Any exception, including one from the pre- or post-command step, ends the job with
		    // this status; no result dialog is shown in that case.
		    return (new Status(IStatus.ERROR, "ScmeTest", "SCME Execution Error: " + cmd + " " + e.getMessage()));

		} finally {
		    monitor.done();
		}

		return Status.OK_STATUS;
	    }

	    public boolean isModal(Job job) {
		// A missing property is treated as not modal.
		Boolean isModal = (Boolean) job.getProperty(IProgressConstants.PROPERTY_IN_DIALOG);

		if (isModal == null) {
		    return false;
		}

		return isModal.booleanValue();
	    }

	    protected void showResults(final EXECXML exec) {
		// Display the command output
		Display.getDefault().asyncExec(new Runnable() {
		    public void run() {
			returnAction(exec).run();
		    }
		});
	    }

	    protected Action returnAction(final EXECXML exec) {
		return new Action("Click to view results of '" + cmd + "' command execution") {
		    @Override
		    public void run() {

			// Get the exit code from the XML response as a String
			String ret = exec.getEXITCODE();

			// Uses the same success test as run: exit code "0" shows stdout in the command dialog,
			// and anything else shows stderr in an error dialog.
			if ((ret != null) && (ret.trim().equals("0"))) {
			    CommandMessageDialog cmdDialog = new CommandMessageDialog(shell, "Command Output: " + cmd, "Command completed successfuly", exec.getSTDOUT());

			    if (cmdDialog.open() == Window.OK) {
				cmdDialog.close();
			    }
			} else {
			    // Use the error dialog to display results
			    MessageDialog.openError(shell, "Command: " + cmd, exec.getSTDERR());
			}
		    }
		};
	    }
	};
	// set priority
	job.setPriority(Job.SHORT);
	// Show progress to the user
	job.setUser(true);
	// Start the job
	job.schedule();
    }

    /**
     * @return the pxmlResp
     */
    public String getPxmlResp() {
	return pxmlResp;
    }

    /**
     * @param pxmlResp
     *            the pxmlResp to set
     */
    public void setPxmlResp(String pxmlResp) {
	this.pxmlResp = pxmlResp;
    }

}
