/*
 * Runs the SCME menu actions fcreate, submit, mymrs and setnode on a project, plus File History
 * and svget from the popup menu, and checks the results both in the plug-in's views and on the
 * server. Views are read through their TableViewer: rows flattens each row into cells joined by
 * '|', row finds a row by its first cell, and menu picks an entry from the viewer's context menu.
 * Text the commands write into the remote workspace is read back over SSH by remote.
 */
package scme.tests;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.junit.Test;

import scme.properties.ProjectData;
import scme.util.ServerConnection;
import scme.views.FileHistoryView;
import scme.views.WorkSpaceView;

/** MRs from the SCME menu and the My MRs view, File History with svget, and setnode. */
public class MrTest {

	/**
	 * Extension point of the SCME menu actions; popup commands are looked up under
	 * org.eclipse.ui.popupMenus instead.
	 */
	static final String MENU = "org.eclipse.ui.actionSets";

	static String remote(String name) throws Exception {
		// Runs cat on the host through ServerConnection, so the project data from Stand.data must
		// hold working credentials.
		return ServerConnection.execute(Stand.data(), "cat " + Stand.get("workspace") + "/" + name);
	}

	static List<String> rows(TableViewer viewer) {
		List<String> rows = new ArrayList<>();
		for (TableItem item : viewer.getTable().getItems()) {
			List<String> cells = new ArrayList<>();
			for (int i = 0; i < viewer.getTable().getColumnCount(); i++)
				cells.add(item.getText(i));
			// One string per row, cells in column order joined by '|', which the tests match whole
			// or by prefix and suffix.
			rows.add(String.join("|", cells));
		}
		return rows;
	}

	/** Picks the row's entry from the view's context menu, as a right click does. */
	static void menu(TableViewer viewer, Object row, String label) {
		// Selects the row first, then sends Show so any items added when the menu opens are
		// present before the search.
		viewer.setSelection(new StructuredSelection(row), true);
		Menu menu = viewer.getControl().getMenu();
		menu.notifyListeners(SWT.Show, new Event());
		for (MenuItem item : menu.getItems())
			if (label.equals(item.getText())) {
				item.notifyListeners(SWT.Selection, new Event());
				return;
			}
		// A missing label fails the test instead of leaving the action unrun.
		fail("No menu entry " + label);
	}

	static Object row(TableViewer viewer, String first) {
		for (TableItem item : viewer.getTable().getItems())
			if (item.getText(0).equals(first))
				return item.getData();
		// The message lists every row, so a wrong first cell is easy to spot.
		throw new AssertionError("No row " + first + " in " + rows(viewer));
	}

	@Test
	public void fcreateAsksThePasswordAndCreatesTheMr() throws Throwable {
		IProject project = Stand.project(true);
		Stand.set(project, "PASSWORDPROMPT", "true");
		// A stale plain password is stored first; the prompted value must replace it in secure
		// storage and the plain property must be gone.
		Stand.set(project, "PASSWORD", "stale");
		// A unique abstract lets the new MR be found in the server's mymrs answer.
		String abst = Stand.unique("feature ");
		IAction fcreate = Stand.action(MENU, "scme.menu.fcreate", project);
		Stand.clearJobs();
		Stand.when("Scme Login Credentials", s -> {
			Stand.all(s, Text.class).get(0).setText(Stand.get("password"));
			Stand.press(s, "OK");
		});
		Stand.when("FCREATE COMMAND", s -> {
			((Text) Stand.field(s, "abst")).setText(abst);
			((StyledText) Stand.field(s, "desc")).setText("A longer description");
			Stand.press(s, "OK");
		});
		fcreate.run();
		Stand.check();
		String results = Stand.results(Stand.job("fcreate"));
		// Pulls the MR id out of the results: '... MR MR7 created in g1 ...' gives 'MR7'; with no
		// match replaceAll returns the whole text, which the next check rejects unless it starts
		// with 'MR'.
		String mr = results.replaceAll("(?s).*MR (MR\\d+) created in g1.*", "$1");
		assertTrue(results, mr.startsWith("MR"));
		assertTrue(Stand.server("mymrs").contains("<COLUMN>" + mr + "</COLUMN><COLUMN>g1</COLUMN><COLUMN>3</COLUMN><COLUMN>" + abst + "</COLUMN>"));
		// The description typed in the dialog reaches fcreate.txt in the remote workspace with a
		// trailing newline.
		assertEquals("A longer description\n", remote("fcreate.txt"));
		assertEquals(Stand.get("password"), ProjectData.getSecret(project, "PASSWORD"));
		assertNull("a plain password in the workspace", Stand.prop(project, "PASSWORD", "PASSWORD"));
	}

	@Test
	public void menuActionsNeedAConfiguredProject() throws Throwable {
		// fcreate with nothing selected and setnode on an unconfigured project are both refused
		// with message boxes, so no prompts or jobs follow.
		StringBuilder none = Stand.dismiss("Error", "OK");
		Stand.action(MENU, "scme.menu.fcreate").run();
		StringBuilder plain = Stand.dismiss("setnode", "OK");
		Stand.action(MENU, "scme.menu.setnode", Stand.project(false)).run();
		Stand.check();
		assertTrue(none.toString(), none.toString().contains("Please select a project resource before selecting an item from this menu!"));
		assertTrue(plain.toString(), plain.toString().contains("The options in this menu are available for projects configure for the SCME control!"));
	}

	@Test
	public void submitFromTheMenuSendsTheResponse() throws Throwable {
		IProject project = Stand.project(true);
		String mr = Stand.newMr("g1");
		IAction submit = Stand.action(MENU, "scme.menu.submit", project);
		Stand.clearJobs();
		Stand.when("SUBMIT COMMAND", s -> {
			Stand.choose(s, "mr", mr);
			((StyledText) Stand.field(s, "rfile")).setText("All done");
			Stand.press(s, "OK");
		});
		submit.run();
		Stand.check();
		String results = Stand.results(Stand.job("submit"));
		assertTrue(results, results.contains("MR " + mr + " submitted"));
		// A submitted MR drops out of the server's mymrs list.
		assertFalse(Stand.server("mymrs").contains(mr));
		assertEquals("All done\n", remote("submit.txt"));
	}

	@Test
	public void myMrsListsOpenMrsAndSubmitsFromTheView() throws Throwable {
		IProject project = Stand.project(true);
		String mr = Stand.newMr("g1");
		Stand.action(MENU, "scme.menu.mymrs", project).run();
		WorkSpaceView view = (WorkSpaceView) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().findView("scme.views.WorkSpaceView");
		// The My MRs view lists the new MR with generic g1 and abstract 'test work'.
		assertTrue(rows(view.getViewer()).toString(), rows(view.getViewer()).contains(mr + "|g1|3|test work"));
		Stand.clearJobs();
		Stand.when("SUBMIT COMMAND", s -> {
			((StyledText) Stand.field(s, "rfile")).setText("From the view");
			Stand.press(s, "OK");
		});
		menu(view.getViewer(), row(view.getViewer(), mr), "submit");
		Stand.check();
		assertTrue(Stand.job("submit").getResult().isOK());
		assertFalse(Stand.server("mymrs").contains(mr));

		// An unknown GENERIC makes mymrs report the server's error in a 'My MR(s) Error' box.
		Stand.set(project, "GENERIC", "nosuch");
		StringBuilder error = Stand.dismiss("My MR(s) Error", "OK");
		Stand.action(MENU, "scme.menu.mymrs", project).run();
		Stand.check();
		assertTrue(error.toString(), error.toString().contains("Unknown generic: nosuch"));
	}

	@Test
	public void fileHistoryListsDeltasAndSvgetFetchesOne() throws Throwable {
		IProject project = Stand.project(true);
		String mr = Stand.newMr("g1");
		String dir = Stand.unique("h");
		// Builds two deltas on the server directly: the seed is 1.1, and edget, upload and edput
		// make 1.2 holding 'two'.
		Stand.seed("g1", mr, dir, "a.c", "one\n");
		Stand.server("edget mr=" + mr + " srf=a.c dir=" + dir);
		Stand.upload("g1", dir, "a.c", "two\n");
		String put = Stand.server("edput mr=" + mr + " srf=a.c dir=" + dir);
		assertTrue(put, put.contains("1.2"));
		project.getFolder(dir).create(true, true, null);
		IFile file = project.getFile(dir + "/a.c");
		// The local file holds different text, so svget's replacement can be seen.
		file.create(new ByteArrayInputStream("local\n".getBytes()), true, null);
		Stand.action("org.eclipse.ui.popupMenus", "scme.popup.filehistory", file).run();
		FileHistoryView view = (FileHistoryView) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().findView("scme.views.FileHistoryView");
		assertEquals("File History: a.c", view.getPartName());
		List<String> rows = rows(view.getViewer());
		// Rows are newest first: 1.2, ending with the PTS id, MR and abstract, then 1.1.
		assertEquals(2, rows.size());
		assertTrue(rows.get(0), rows.get(0).startsWith("1.2|") && rows.get(0).endsWith("|" + Stand.get("ptsid") + "|" + mr + "|test work"));
		assertTrue(rows.get(1), rows.get(1).startsWith("1.1|"));
		Stand.clearJobs();
		// svget on the 1.1 row must bring back 'one' and leave the file read-only.
		menu(view.getViewer(), row(view.getViewer(), "1.1"), "svget");
		Job job = Stand.job("svget");
		assertTrue(job.getResult().isOK());
		File local = file.getLocation().toFile();
		assertEquals("one\n", Files.readString(local.toPath()));
		assertTrue(file.getResourceAttributes().isReadOnly());
	}

	@Test
	public void setnodeCreatesTheNodesFolders() throws Throwable {
		IProject project = Stand.project(true);
		String offset = Stand.unique("n");
		Stand.set(project, "NODEOFFSET", offset);
		Stand.set(project, "PASSWORDPROMPT", "true");
		String mr = Stand.newMr("g1");
		// Files are seeded under '<offset>/x' and '<offset>/y/z', so setnode must create x and y/z
		// in the project.
		Stand.seed("g1", mr, offset + "/x", "a.c", "a\n");
		Stand.seed("g1", mr, offset + "/y/z", "b.c", "b\n");
		Stand.clearJobs();
		Stand.when("Scme Login Credentials", s -> {
			Stand.all(s, Text.class).get(0).setText(Stand.get("password"));
			Stand.press(s, "OK");
		});
		Stand.action(MENU, "scme.menu.setnode", project).run();
		Stand.check();
		assertTrue(Stand.job("setnode").getResult().isOK());
		assertNull("a plain password in the workspace", Stand.prop(project, "PASSWORD", "PASSWORD"));
		assertTrue(project.getFolder("x").exists());
		assertTrue(project.getFolder("y/z").exists());
		// setnode makes folders only; the files themselves are not fetched.
		assertFalse(project.getFile("x/a.c").exists());
	}
}
