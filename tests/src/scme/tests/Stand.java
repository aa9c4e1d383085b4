/*
 * Shared helpers for the plug-in tests: they load the host settings from a properties file, create
 * workspace projects configured for that host, run idecmd commands over ServerConnection, and
 * answer SWT dialogs from the UI thread. Dialog answers run in display timers set up by when, so a
 * test registers them before the step that opens a modal dialog. Errors raised inside an answer or
 * by the watchdog are stored in failure and only surface when the test calls check. A job listener
 * collects finished jobs in done, and job consumes them by name.
 */
package scme.tests;

import static org.junit.Assert.*;

import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.function.Consumer;
import java.util.function.Predicate;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.IActionDelegate;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.IProgressConstants;

import scme.properties.ProjectData;
import scme.util.ServerConnection;

/**
 * Test helpers: the stand-in host's settings (written by stubs/scme-host.sh), projects configured
 * for it, direct requests to the stand-in, and a user's answers to modal dialogs.
 */
public class Stand {

	/**
	 * Keys such as host, ptsid, password, workspace and scmepath, loaded once when the class
	 * initialises.
	 */
	static final Properties settings = new Properties();
	/**
	 * Every job that has finished since the last clearJobs; jobs end on worker threads, so each
	 * access locks the list itself.
	 */
	static final List<Job> done = new ArrayList<>();
	/**
	 * The last error from a dialog answer or the watchdog; a later error overwrites an earlier one
	 * until check takes it.
	 */
	static Throwable failure;

	static {
		// Falls back to /tmp/scme-host when SCME_STATE is not set in the environment.
		String state = System.getenv().getOrDefault("SCME_STATE", "/tmp/scme-host");
		try (FileInputStream in = new FileInputStream(state + "/scme.properties")) {
			settings.load(in);
		} catch (Exception e) {
			// A missing or unreadable file aborts class initialisation, so every test touching
			// Stand fails with this hint.
			throw new IllegalStateException("Run stubs/scme-host.sh first", e);
		}
		// The listener is added once, at class load, so jobs that ended before Stand was first
		// used are never recorded.
		Job.getJobManager().addJobChangeListener(new JobChangeAdapter() {
			public void done(IJobChangeEvent event) {
				synchronized (done) {
					done.add(event.getJob());
				}
			}
		});
	}

	static String get(String key) {
		return settings.getProperty(key);
	}

	static String unique(String prefix) {
		// nanoTime written in base 36 keeps names short while differing between calls, giving
		// names such as "p" followed by digits and letters.
		return prefix + Long.toString(System.nanoTime(), 36);
	}

	/** A new open project, configured for the stand-in when asked, with password login. */
	static IProject project(boolean configured) throws Exception {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(unique("p"));
		project.create(null);
		project.open(null);
		if (configured) {
			set(project, "HOST", get("host"));
			set(project, "SCMEPATH", get("scmepath"));
			set(project, "PTSID", get("ptsid"));
			// The password is stored through ProjectData.setSecret rather than as a persistent
			// property like the other settings.
			ProjectData.setSecret(project, "PASSWORD", get("password"));
			set(project, "authen_type", "UNIX Login");
			set(project, "PASSWORDPROMPT", "false");
			set(project, "WORKSPACE", get("workspace"));
			set(project, "ISSYNCH", "0");
			set(project, "PRODUCT", "demo");
			set(project, "GENERIC", "g1");
			set(project, "GENERICS", "g1|g2|");
			set(project, "NODEOFFSET", "");
		}
		// With configured false the project is left open but carries none of these properties.
		return project;
	}

	static void set(IProject project, String name, String value) throws Exception {
		// The key serves as both qualifier and local name, so readers must use QualifiedName(name,
		// name) to get the value back.
		project.setPersistentProperty(new QualifiedName(name, name), value);
	}

	static String prop(org.eclipse.core.resources.IResource resource, String qualifier, String name) throws Exception {
		return resource.getPersistentProperty(new QualifiedName(qualifier, name));
	}

	static ProjectData data() {
		// Matches what project(true) writes: product demo, generic g1, UNIX Login without a
		// password prompt, and ISSYNCH "0".
		return new ProjectData(get("host"), get("scmepath"), get("ptsid"), "demo", "g1", "UNIX Login",
				get("password"), false, null, null, get("workspace"), "0");
	}

	/** Runs an idecmd command on the stand-in for generic g1, as the account, and returns its answer. */
	static String server(String command) throws Exception {
		// Builds one shell line, for example server("fcreate g=g1") runs "<scmepath>/bin/idecmd
		// <ptsid> g1 0 <workspace> - fcreate g=g1".
		return ServerConnection.execute(data(), get("scmepath") + "/bin/idecmd " + get("ptsid") + " g1 0 "
				+ get("workspace") + " - " + command);
	}

	/** Creates an open MR in the generic and returns its id. */
	static String newMr(String generic) throws Exception {
		String out = server("fcreate g=" + generic + " abst='test work'");
		// The (?s) flag lets .* cross newlines, so output containing "MR MR12 created" reduces to
		// "MR12"; without such a line replaceAll changes nothing and the whole output is returned.
		return out.replaceAll("(?s).*MR (MR\\d+) created.*", "$1");
	}

	/** Adds a file with the content to the generic's store under the MR, the way addisrc does. */
	static void seed(String generic, String mr, String folder, String name, String content) throws Exception {
		upload(generic, folder, name, content);
		String out = server("addisrc g=" + generic + " mr=" + mr + " dir=" + folder + " srf=" + name);
		// Success is read from an exit code of 0 inside the EXITCODE tag; the full output becomes
		// the assertion message.
		assertTrue(out, out.contains("<EXITCODE>0</EXITCODE>"));
	}

	/** Copies a file with the content into the generic's node on the server. */
	static void upload(String generic, String folder, String name, String content) throws Exception {
		String node = get("workspace") + "/" + generic + "/" + folder;
		// The local copy takes the remote name in the temp directory, so putFile uploads it under
		// that name; a later call with the same name overwrites it.
		File local = new File(System.getProperty("java.io.tmpdir"), name);
		try (FileWriter w = new FileWriter(local)) {
			w.write(content);
		}
		ServerConnection.putFile(data(), local.getPath(), node);
	}

	/** The registered action delegate, given the selection and part or window as the workbench would. */
	static IAction action(String point, String id, Object... selection) throws Exception {
		// Searches every extension of the point for a child action whose id matches, creating a
		// new delegate instance on each call.
		for (var element : Platform.getExtensionRegistry().getConfigurationElementsFor(point)) {
			{
				for (var action : element.getChildren("action")) {
					if (id.equals(action.getAttribute("id"))) {
						IActionDelegate delegate = (IActionDelegate) action.createExecutableExtension("class");
						// The proxy hands itself to run, so the delegate sees the same IAction it
						// was given in setActivePart and selectionChanged.
						IAction proxy = new Action(action.getAttribute("label")) {
							public void run() {
								delegate.run(this);
							}
						};
						IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
						if (delegate instanceof IWorkbenchWindowActionDelegate)
							((IWorkbenchWindowActionDelegate) delegate).init(window);
						// Object delegates receive the task view as their active part, and
						// showView opens it first if it is closed.
						if (delegate instanceof IObjectActionDelegate)
							((IObjectActionDelegate) delegate).setActivePart(proxy,
									window.getActivePage().showView("scme.views.ScmeTaskView"));
						// Without selection arguments the delegate never receives
						// selectionChanged.
						if (selection.length > 0)
							delegate.selectionChanged(proxy, new org.eclipse.jface.viewers.StructuredSelection(selection));
						return proxy;
					}
				}
			}
		}
		throw new AssertionError("No action " + id);
	}

	/** Answers the next dialog whose title is the one given, as a user would, once it opens. */
	static void when(String title, Consumer<Shell> answer) {
		when(s -> title.equals(s.getText()), answer);
	}

	static void when(Predicate<Shell> which, Consumer<Shell> answer) {
		Display display = Display.getCurrent();
		// The watchdog is started once per display, remembered through a flag stored in the
		// display's data.
		if (display.getData("watchdog") == null) {
			display.setData("watchdog", Boolean.TRUE);
			watchdog(display);
		}
		// Polls every 50 ms for up to 60 seconds; the timer only fires while the test is
		// dispatching events, for example inside job, dispatch or a modal dialog's loop.
		long end = System.currentTimeMillis() + 60000;
		display.timerExec(50, new Runnable() {
			public void run() {
				for (Shell shell : display.getShells()) {
					// The answered mark keeps other when calls and the watchdog off a shell while
					// its answer runs; each when answers at most one shell and then stops polling.
					if (shell.isVisible() && shell.getData("answered") == null && which.test(shell)) {
						shell.setData("answered", Boolean.TRUE);
						try {
							answer.accept(shell);
						} catch (Throwable t) {
							// Closing the shell lets the modal loop return, so the test goes on
							// and check can rethrow the error.
							failure = t;
							if (!shell.isDisposed())
								shell.close();
						}
						// The mark is cleared when the shell survives, so a later when can answer
						// the same shell again, as with a wizard page.
						if (!shell.isDisposed())
							shell.setData("answered", null);
						return;
					}
				}
				if (System.currentTimeMillis() < end) {
					display.timerExec(50, this);
					return;
				}
				// After 60 seconds without a match polling stops and only this failure remains for
				// check to rethrow.
				failure = new AssertionError("No dialog answered");
			}
		});
	}

	/** Closes a dialog that nobody answered for a minute, so that a failing test ends. */
	static void watchdog(Display display) {
		// Reschedules itself every second for as long as the display lives, skipping hidden shells
		// and workbench windows.
		display.timerExec(1000, () -> {
			for (Shell shell : display.getShells()) {
				if (!shell.isVisible() || shell.getData() instanceof IWorkbenchWindow)
					continue;
				Long seen = (Long) shell.getData("seen");
				// The first sighting records the time; a shell still visible 30 seconds later and
				// not being answered is closed with a failure.
				if (seen == null)
					shell.setData("seen", System.currentTimeMillis());
				else if (System.currentTimeMillis() - seen > 30000 && shell.getData("answered") == null) {
					failure = new AssertionError("Unanswered dialog: " + texts(shell));
					shell.close();
				}
			}
			watchdog(display);
		});
	}

	/** Rethrows what went wrong inside a dialog's answer. */
	static void check() throws Throwable {
		// Clearing before throwing keeps one test's error from failing the next one.
		Throwable t = failure;
		failure = null;
		if (t != null)
			throw t;
	}

	static void press(Shell shell, String label) {
		for (Button b : all(shell, Button.class)) {
			// Mnemonic ampersands are removed, so a button labelled "&OK" matches "OK"; the first
			// match in widget order wins.
			if (b.getText().replace("&", "").equals(label)) {
				// Sends Selection straight to the button's listeners, as a click would, without
				// needing focus or a visible button.
				b.notifyListeners(SWT.Selection, new Event());
				return;
			}
		}
		throw new AssertionError("No button " + label + " in " + shell.getText());
	}

	static <T extends Widget> List<T> all(Control control, Class<T> type) {
		// Depth-first, with the control itself ahead of its descendants.
		List<T> found = new ArrayList<>();
		if (type.isInstance(control))
			found.add(type.cast(control));
		if (control instanceof Composite)
			for (Control child : ((Composite) control).getChildren())
				found.addAll(all(child, type));
		return found;
	}

	/** The command dialog's field that ScmeGUIBuilder built for the name. */
	static Control field(Shell shell, String name) {
		// Matches the NAME entry in each control's data; the first control carrying the name wins.
		for (Control c : all(shell, Control.class))
			if (name.equals(c.getData("NAME")))
				return c;
		throw new AssertionError("No field " + name);
	}

	static void choose(Combo combo, String item) {
		int index = combo.indexOf(item);
		// indexOf gives -1 for an absent item, and the message then lists the items the combo
		// offers.
		assertTrue(item + " in " + String.join(",", combo.getItems()), index >= 0);
		combo.select(index);
		// select alone fires no listeners, so the Selection event is sent explicitly to let the
		// dialog react.
		combo.notifyListeners(SWT.Selection, new Event());
	}

	static void choose(Shell shell, String name, String item) {
		Control c = field(shell, name);
		if (c instanceof Combo) {
			Combo combo = (Combo) c;
			for (String i : combo.getItems())
				if (i.startsWith(item)) {
					choose(combo, i);
					return;
				}
			throw new AssertionError(item + " not in " + String.join(",", combo.getItems()));
		}
		// Any field other than a combo is taken to be a List; item holds exact entries separated
		// by commas, so "a.c,b.c" selects both.
		org.eclipse.swt.widgets.List list = (org.eclipse.swt.widgets.List) c;
		list.deselectAll();
		for (String i : item.split(","))
			list.select(list.indexOf(i));
		list.notifyListeners(SWT.Selection, new Event());
	}

	/** The texts a dialog shows, its message and details. */
	static String texts(Shell shell) {
		// Title first, then the text of each label, text and styled text on its own line, in
		// widget order.
		StringBuilder b = new StringBuilder(shell.getText());
		for (Control c : all(shell, Control.class)) {
			if (c instanceof Label)
				b.append('\n').append(((Label) c).getText());
			else if (c instanceof Text)
				b.append('\n').append(((Text) c).getText());
			else if (c instanceof StyledText)
				b.append('\n').append(((StyledText) c).getText());
		}
		return b.toString();
	}

	/** Answers the next dialog with the title by pressing the button, and keeps its texts. */
	static StringBuilder dismiss(String title, String button) {
		return dismiss(s -> title.equals(s.getText()), button);
	}

	static StringBuilder dismiss(Predicate<Shell> which, String button) {
		// The builder is only filled once the dialog is answered, so callers read it after events
		// have been dispatched.
		StringBuilder seen = new StringBuilder();
		when(which, s -> {
			seen.append(texts(s));
			press(s, button);
		});
		return seen;
	}

	static void dispatch(long millis) {
		Display display = Display.getCurrent();
		long end = System.currentTimeMillis() + millis;
		// Runs the event loop until the deadline, sleeping whenever no event is pending.
		while (System.currentTimeMillis() < end)
			if (!display.readAndDispatch())
				display.sleep();
	}

	static void clearJobs() {
		synchronized (done) {
			done.clear();
		}
	}

	/** Waits for the command's job, dispatching the display's events meanwhile. */
	static Job job(String name) {
		Display display = Display.getCurrent();
		// Polls the finished jobs for up to two minutes while keeping the UI responsive.
		long end = System.currentTimeMillis() + 120000;
		while (System.currentTimeMillis() < end) {
			synchronized (done) {
				for (Job job : done)
					if (name.equals(job.getName())) {
						// Removing the job stops a later call from finding the same run; the loop
						// that follows flushes UI updates the job posted.
						done.remove(job);
						while (display.readAndDispatch());
						return job;
					}
			}
			// A job ending posts no UI event, so when the queue is empty a 20 ms no-op timer wakes
			// sleep to check done again.
			if (!display.readAndDispatch())
				display.timerExec(20, () -> { });
			else
				continue;
			display.sleep();
		}
		throw new AssertionError("Job " + name + " did not end");
	}

	/** Opens the job's results as the progress view's action does and returns what they show. */
	static String results(Job job) {
		String cmd = job.getName();
		// The results dialog is titled either "Command Output: " or "Command: " followed by the
		// job's name, and is answered with OK.
		StringBuilder seen = dismiss(s -> s.getText().equals("Command Output: " + cmd) || s.getText().equals("Command: " + cmd), "OK");
		((IAction) job.getProperty(IProgressConstants.ACTION_PROPERTY)).run();
		return seen.toString();
	}
}
