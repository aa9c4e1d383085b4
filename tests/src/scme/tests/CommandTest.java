/*
 * Drives the SCME popup-menu commands on project resources end to end: each test runs a command's
 * action, answers its dialog, waits for the command's job and then checks the local file, its
 * persistent properties, markers and decorator flags, and the server's own answers. The setup
 * seeds two files, a.c and b.c, under a fresh directory in generic g1 against a new MR, and
 * creates the matching empty local folder, so most tests begin with sgetBoth to bring both files
 * down. run is the shared path: it arms the dialog handler, runs the action, then requires the
 * command's job to end OK.
 */
package scme.tests;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourceAttributes;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.texteditor.ITextEditor;
import org.junit.Before;
import org.junit.Test;

/** The resource commands from the popup menu, end to end through the stand-in. */
public class CommandTest {

	IProject project;
	String mr;
	/**
	 * Set fresh before each test; dir is both the server directory holding the seeded files and
	 * the name of the local folder created for them.
	 */
	String dir;
	IFolder folder;

	@Before
	public void configuredProjectWithTwoFilesInTheStore() throws Exception {
		project = Stand.project(true);
		mr = Stand.newMr("g1");
		dir = Stand.unique("src");
		// Both files go to the same unique directory, so tests do not see each other's files on
		// the server; the local folder of that name starts out empty.
		Stand.seed("g1", mr, dir, "a.c", "alpha\n");
		Stand.seed("g1", mr, dir, "b.c", "beta\n");
		folder = project.getFolder(dir);
		folder.create(true, true, null);
	}

	/** Runs the popup command on the selection, filling its dialog as a user would, and waits for its job. */
	static Job run(String cmd, Consumer<Shell> fill, Object... selection) throws Throwable {
		// The action is found by its popup id, 'scme.popup.' plus cmd, and handed the given
		// selection.
		IAction action = Stand.action("org.eclipse.ui.popupMenus", "scme.popup." + cmd, selection);
		// Jobs are cleared before the action runs, and the job named cmd is looked up only after
		// Stand.check.
		Stand.clearJobs();
		// The command dialog's title is the command in capitals, so 'sget' answers the dialog
		// titled 'SGET COMMAND'; fill sets its fields and OK is pressed after it.
		Stand.when(cmd.toUpperCase() + " COMMAND", s -> {
			fill.accept(s);
			Stand.press(s, "OK");
		});
		action.run();
		Stand.check();
		Job job = Stand.job(cmd);
		// The job's status text is the assertion message, so a failing command shows its own
		// reason.
		assertTrue(job.getResult().toString(), job.getResult().isOK());
		return job;
	}

	static String text(IFile file) throws Exception {
		// Reads the file from disk through its location rather than through the workspace, so the
		// check sees exactly the bytes the command wrote.
		return Files.readString(file.getLocation().toFile().toPath());
	}

	static boolean readOnly(IFile file) {
		return file.getResourceAttributes().isReadOnly();
	}

	/** A local change made outside the SCME commands: the file made writable and rewritten. */
	static void edit(IFile file, String content) throws Exception {
		// The read-only flag must be cleared first, since the tests show sget leaves files
		// read-only; setContents then runs with force true and no local history.
		ResourceAttributes attributes = file.getResourceAttributes();
		attributes.setReadOnly(false);
		file.setResourceAttributes(attributes);
		file.setContents(new ByteArrayInputStream(content.getBytes()), true, false, null);
	}

	void sgetBoth() throws Throwable {
		// The srf choice is a comma-separated list of paths under dir, here '<dir>/a.c,<dir>/b.c',
		// with the folder as the selection.
		run("sget", s -> Stand.choose(s, "srf", dir + "/a.c," + dir + "/b.c"), folder);
	}

	Job edget(IFile file, String rm) throws Throwable {
		// Checks the file out against the setup's MR; rm is the Remove files option, 'y' or 'f' in
		// these tests.
		return run("edget", s -> {
			Stand.choose(s, "mr", mr);
			Stand.choose(s, "rm", rm);
		}, file);
	}

	@Test
	public void sgetOnAFolderBringsTheFilesReadOnlyAndSynched() throws Throwable {
		Job job = run("sget", s -> Stand.choose(s, "srf", dir + "/a.c," + dir + "/b.c"), folder);
		IFile a = folder.getFile("a.c");
		assertEquals("alpha\n", text(a));
		assertEquals("beta\n", text(folder.getFile("b.c")));
		assertTrue(readOnly(a));
		// After sget the file carries the scme decorator flag and the product, generic and state
		// properties; 'demo' is the product the project pages show for these projects.
		assertEquals("true", Stand.prop(a, "scme.decorator", "scme"));
		assertEquals("demo", Stand.prop(a, "scme", "prd"));
		assertEquals("g1", Stand.prop(a, "scme", "g"));
		assertEquals("synched", Stand.prop(a, "scme", "state"));
		String results = Stand.results(job);
		// The results name the retrieved files; b.c appearing shows the whole folder went through
		// one run.
		assertTrue(results, results.contains("The following source file(s) are being retrieved") && results.contains(dir + "/b.c"));
		PreferenceDialog dialog = PreferencesUtil.createPropertyDialogOn(null, a, "scme.properties.FilePropertyPage", null, null);
		dialog.setBlockOnOpen(false);
		dialog.open();
		// Index 4 is the state field: the file property test reads fields 2 to 5 as product,
		// generic, state text and the rdate value.
		String state = Stand.all(((PreferencePage) dialog.getSelectedPage()).getControl(), Text.class).get(4).getText();
		dialog.close();
		// A file retrieved by sget shows 'Synched since', whereas the file property test, with
		// state synched set by hand, shows 'Modification time stamp changed'.
		assertTrue(state, state.startsWith("Synched since "));
	}

	/** sget on the file with a Remove files option that the dialog refuses, then with one it takes. */
	static String sgetRefusedThenTaken(IFile file, String refused, String taken) throws Throwable {
		StringBuilder warned = new StringBuilder();
		// The first OK raises the error box, which is dismissed, and the command dialog stays
		// open; the accepted option is then chosen and run presses OK again.
		run("sget", s -> {
			Stand.choose(s, "rm", refused);
			// The dismissal is arranged before the press that raises the box, and its text is
			// copied out afterwards for the caller.
			StringBuilder warning = Stand.dismiss("sget Error", "OK");
			Stand.press(s, "OK");
			warned.append(warning);
			Stand.choose(s, "rm", taken);
		}, file);
		return warned.toString();
	}

	@Test
	public void removeFilesOptionDecidesWhatIsReplaced() throws Throwable {
		sgetBoth();
		IFile a = folder.getFile("a.c");
		File local = a.getLocation().toFile();
		local.setWritable(true);
		// The stale text is written straight to disk with the file kept read-only, so it looks
		// unedited; refreshLocal then brings the workspace in step with the disk.
		Files.writeString(local.toPath(), "stale\n");
		local.setReadOnly();
		a.refreshLocal(IResource.DEPTH_ZERO, null);
		// With such a file 'n' is refused with a hint to use 'y' or 'f', and 'y' replaces it with
		// the store's text.
		String warned = sgetRefusedThenTaken(a, "n", "y");
		assertTrue(warned, warned.contains("Change Remove files option to 'y' or 'f'"));
		assertEquals("alpha\n", text(a));

		edit(a, "local\n");
		// After edit the file is writable and locally changed, so now 'y' is refused too and only
		// 'f' replaces it and makes it read-only again.
		warned = sgetRefusedThenTaken(a, "y", "f");
		assertTrue(warned, warned.contains("Change Remove files option to 'f'"));
		assertEquals("alpha\n", text(a));
		assertTrue(readOnly(a));
	}

	@Test
	public void edgetChecksOutAndASecondEdgetIsRefused() throws Throwable {
		sgetBoth();
		IFile a = folder.getFile("a.c");
		// Checking out with rm 'y' keeps the retrieved content and makes the file writable.
		edget(a, "y");
		assertFalse(readOnly(a));
		assertEquals("alpha\n", text(a));
		IMarker[] markers = a.findMarkers("scme.marker.checkedout", false, IResource.DEPTH_ZERO);
		assertEquals(1, markers.length);
		// The marker message names the MR and the generic the file was checked out against.
		assertEquals("Checked against MR: " + mr + " Generic: g1", markers[0].getAttribute(IMarker.MESSAGE));
		assertEquals("true", Stand.prop(a, "scme.decorator", "edget"));
		assertEquals("g1", Stand.prop(a, "scme", "g"));
		assertEquals(mr, Stand.prop(a, "scme", "mr"));
		assertEquals("Checked-out(" + mr + ")", Stand.prop(a, "scme", "state"));

		// A second edget of the same file still ends with an OK job; the refusal shows only in the
		// results text, naming the user's PTS id and the MR.
		String results = Stand.results(edget(a, "f"));
		assertTrue(results, results.contains(dir + "/a.c is already checked out by " + Stand.get("ptsid") + " under MR " + mr));
	}

	@Test
	public void localEditThenEdgetAndEdputChecksIn() throws Throwable {
		sgetBoth();
		IFile a = folder.getFile("a.c");
		edit(a, "local\n");
		// A local edit flags both the file and its parent folder with the localedit decorator.
		assertEquals("true", Stand.prop(a, "scme.decorator", "localedit"));
		assertEquals("true", Stand.prop(folder, "scme.decorator", "localedit"));
		// rm 'f' lets the checkout go ahead over the local change.
		edget(a, "f");
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		ITextEditor editor = (ITextEditor) IDE.openEditor(page, a, "org.eclipse.ui.DefaultTextEditor");
		// The editor's document is changed but left unsaved, so edput must refuse the file.
		editor.getDocumentProvider().getDocument(editor.getEditorInput()).set("alpha two\n");
		StringBuilder unsaved = Stand.dismiss("Scme Action Error", "OK");
		// Run directly rather than through run, because the refusal is an error box and no job is
		// expected.
		Stand.action("org.eclipse.ui.popupMenus", "scme.popup.edput", a).run();
		Stand.check();
		assertTrue(unsaved.toString(), unsaved.toString().contains("File 'a.c' should be saved before executing edput"));
		editor.doSave(null);
		page.closeEditor(editor, false);
		// Once saved and closed, edput runs with the delta comment typed into the 'com' field.
		run("edput", s -> ((StyledText) Stand.field(s, "com")).setText("second delta"), a);
		String history = Stand.server("filehist srf=a.c dir=" + dir);
		assertTrue(history, history.contains("<ROW><COLUMN>1.2</COLUMN>"));
		// The new delta 1.2 can be fetched with svget, and the comment reached edput.txt in the
		// remote workspace, read back over SSH with cat.
		String delta = Stand.server("svget srf=a.c dir=" + dir + " sid=1.2");
		assertTrue(delta, delta.contains("<EXITCODE>0</EXITCODE>"));
		assertEquals("second delta\n", scme.util.ServerConnection.execute(Stand.data(), "cat " + Stand.get("workspace") + "/edput.txt"));
		// Check-in reverses the checkout: read-only again, no checked-out marker, no mr property,
		// edget flag false, and the localedit flag removed from the file and false on the folder.
		assertTrue(readOnly(a));
		assertEquals(0, a.findMarkers("scme.marker.checkedout", false, IResource.DEPTH_ZERO).length);
		assertNull(Stand.prop(a, "scme", "mr"));
		assertEquals("false", Stand.prop(a, "scme.decorator", "edget"));
		assertEquals("Checked-in(" + mr + ")", Stand.prop(a, "scme", "state"));
		assertNull(Stand.prop(a, "scme.decorator", "localedit"));
		assertEquals("false", Stand.prop(folder, "scme.decorator", "localedit"));
	}

	@Test
	public void unedgetEndsTheCheckOut() throws Throwable {
		sgetBoth();
		IFile b = folder.getFile("b.c");
		edget(b, "y");
		// unedget needs no dialog input, so the fill does nothing.
		run("unedget", s -> { }, b);
		assertEquals(0, b.findMarkers("scme.marker.checkedout", false, IResource.DEPTH_ZERO).length);
		assertEquals(1, b.findMarkers("scme.marker.uncheckedout", false, IResource.DEPTH_ZERO).length);
		assertNull(Stand.prop(b, "scme", "mr"));
		assertEquals("Unchecked-out(" + mr + ")", Stand.prop(b, "scme", "state"));
		// A direct edget on the server succeeding shows the checkout was released there, not only
		// locally.
		String again = Stand.server("edget mr=" + mr + " srf=b.c dir=" + dir);
		assertTrue(again, again.contains("<EXITCODE>0</EXITCODE>"));
	}

	@Test
	public void addisrcAddsNewFilesToTheStore() throws Throwable {
		// The file is new to the store: it lives under a fresh folder with a lib subfolder, so its
		// server directory becomes '<fresh>/lib'.
		IFolder fresh = project.getFolder(Stand.unique("new"));
		fresh.create(true, true, null);
		fresh.getFolder("lib").create(true, true, null);
		IFile c = fresh.getFolder("lib").getFile("c.c");
		c.create(new ByteArrayInputStream("gamma\n".getBytes()), true, null);
		run("addisrc", s -> {
			Stand.choose(s, "mr", mr);
			// Every multi-line area and every still-empty text box gets the same text, filling the
			// dialog's fields without naming them; boxes the dialog has prefilled are kept.
			for (StyledText area : Stand.all(s, StyledText.class))
				area.setText("first drop of gamma");
			for (Text box : Stand.all(s, Text.class))
				if (box.getText().isEmpty())
					box.setText("first drop of gamma");
		}, c);
		assertTrue(readOnly(c));
		assertEquals("true", Stand.prop(c, "scme.decorator", "scme"));
		// The state after addisrc is spelled 'Checked-In', unlike 'Checked-in' after edput, and
		// each assertion matches its string exactly.
		assertEquals("Checked-In(" + mr + ")", Stand.prop(c, "scme", "state"));
		String history = Stand.server("filehist srf=c.c dir=" + fresh.getName() + "/lib");
		assertTrue(history, history.contains("<ROW><COLUMN>1.1</COLUMN>"));
	}

	@Test
	public void addgsrcCopiesTheFolderIntoAnotherGeneric() throws Throwable {
		String mr2 = Stand.newMr("g2");
		// addgsrc opens two dialogs in turn, a generic picker and then the command dialog, so both
		// handlers are armed before the action runs; run arms only one.
		IAction action = Stand.action("org.eclipse.ui.popupMenus", "scme.popup.addgsrc", folder);
		Stand.clearJobs();
		Stand.when("Generic Selection", s -> {
			Stand.choose(Stand.all(s, Combo.class).get(0), "g2");
			Stand.press(s, "OK");
		});
		Stand.when("ADDGSRC COMMAND", s -> {
			Stand.choose(s, "mr", mr2);
			// Only a.c is chosen, so b.c must be absent from g2 afterwards.
			Stand.choose(s, "srf", dir + "/a.c");
			Stand.press(s, "OK");
		});
		action.run();
		Stand.check();
		assertTrue(Stand.job("addgsrc").getResult().isOK());
		String history = Stand.server("filehist g=g2 srf=a.c dir=" + dir);
		// History under g2 shows a first delta 1.1 tied to mr2.
		assertTrue(history, history.contains("<COLUMN>1.1</COLUMN><COLUMN>") && history.contains(mr2));
		assertTrue(Stand.server("filehist g=g2 srf=b.c dir=" + dir).contains("<ERROR>"));
	}

	@Test
	public void cancelInAddgsrcsGenericDialogEndsQuietly() throws Throwable {
		IAction action = Stand.action("org.eclipse.ui.popupMenus", "scme.popup.addgsrc", folder);
		Stand.clearJobs();
		// Cancel on the generic picker leads to an error box instead of the command dialog, and no
		// job is checked.
		Stand.when("Generic Selection", s -> Stand.press(s, "Cancel"));
		StringBuilder told = Stand.dismiss("Generic Seletion Error", "OK");
		action.run();
		// An error dialog after this one stays open until the watchdog closes it and fails the test.
		Stand.check();
		assertTrue(told.toString(), told.toString().contains("Enter a valid generic"));
	}

	@Test
	public void getversionPopulatesTheProjectFromItsNode() throws Throwable {
		// A second project serves as the node; its NODEOFFSET names the server directory that maps
		// to the project root, so '<offset>/x/y/b.c' lands at 'x/y/b.c'.
		IProject node = Stand.project(true);
		String offset = Stand.unique("n");
		Stand.set(node, "NODEOFFSET", offset);
		Stand.seed("g1", mr, offset + "/x", "a.c", "alpha\n");
		Stand.seed("g1", mr, offset + "/x/y", "b.c", "beta\n");
		String results = Stand.results(run("getversion", s -> { }, node));
		assertTrue(results, results.contains("populated the node with 2 source file(s)"));
		IFile b = node.getFile("x/y/b.c");
		assertEquals("beta\n", text(b));
		assertTrue(readOnly(b));
		assertEquals("synched", Stand.prop(b, "scme", "state"));
		// A second getversion finds both files in place: it brings 0 files and reports each
		// existing one as not removed.
		results = Stand.results(run("getversion", s -> { }, node));
		assertTrue(results, results.contains("populated the node with 0 source file(s)") && results.contains("x/a.c - Not removed as it already exists."));
	}

	@Test
	public void selectionsAndFilesTheCommandsRefuse() throws Throwable {
		IFolder other = project.getFolder("other");
		other.create(true, true, null);
		IFile a = folder.getFile("a.c"), o = other.getFile("o.c");
		a.create(new ByteArrayInputStream("x".getBytes()), true, null);
		o.create(new ByteArrayInputStream("x".getBytes()), true, null);
		// Each case pairs a selection with a command and the reason it is refused: files in two
		// folders, a file together with its project, and edput on a file that never got SCME
		// properties.
		Object[][] selections = { { a, o }, { a, project }, { a } };
		String[] commands = { "sget", "sget", "edput" };
		String[] reasons = { "Multiple resources are not supported when they cross folder resources.",
				"Multiple resources are not supported when a project resource is selected.",
				"The file a.c does not have an assiocated 'Generic' property." };
		for (int i = 0; i < reasons.length; i++) {
			IAction action = Stand.action("org.eclipse.ui.popupMenus", "scme.popup." + commands[i], selections[i]);
			// The refusal is an error box raised when the action runs, before any dialog or job.
			StringBuilder error = Stand.dismiss("Scme Action Error", "OK");
			action.run();
			Stand.check();
			assertTrue(error.toString(), error.toString().contains(reasons[i]));
		}
	}
}
