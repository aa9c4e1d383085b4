/*
 * Checks the plug-in as a running workbench loads it: what it registers in the extension registry,
 * the task view's columns, a preference round trip, decorator overlays, and how content edits set
 * the localedit flags. Projects come from Stand, and results are read back from the registry,
 * widgets, the console and persistent properties.
 */
package scme.tests;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.DecorationContext;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.jface.viewers.IDecorationContext;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.MessageConsole;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.junit.Test;

import scme.Activator;
import scme.decorators.ScmeDecorator;
import scme.util.ScmeUtil;
import scme.views.ScmeTaskView;

/** The plug-in as the workbench loads it: what it registers, its views, preferences and decorations. */
public class WorkbenchTest {

	/**
	 * Maps each id to its label (or name when there is no label), a space and its class; a
	 * duplicate id keeps the entry found last.
	 */
	static Map<String, String> registered(String point, String element) {
		Map<String, String> found = new HashMap<>();
		for (IConfigurationElement e : Platform.getExtensionRegistry().getConfigurationElementsFor(point)) {
			// Covers the extension element and its direct children: each one is used itself when
			// named element, otherwise its children of that name, which finds a page at the top or
			// an action inside an objectContribution.
			List<IConfigurationElement> all = new ArrayList<>(List.of(e));
			for (IConfigurationElement c : e.getChildren())
				all.add(c);
			for (IConfigurationElement c : all)
				for (IConfigurationElement a : c.getName().equals(element) ? new IConfigurationElement[] { c } : c.getChildren(element))
					found.put(a.getAttribute("id"), (a.getAttribute("label") != null ? a.getAttribute("label") : a.getAttribute("name")) + " " + a.getAttribute("class"));
		}
		return found;
	}

	@Test
	public void partsAreRegisteredUnderTheirIds() throws Exception {
		assertNotNull(Activator.getDefault());
		Map<String, String> popups = registered("org.eclipse.ui.popupMenus", "action");
		// All seven commands share CommandAction, and each is labelled with its own command name.
		for (String cmd : new String[] { "sget", "edget", "edput", "unedget", "addisrc", "addgsrc", "getversion" })
			assertEquals(cmd + " scme.popup.actions.CommandAction", popups.get("scme.popup." + cmd));
		assertEquals("File History scme.popup.actions.FileHistoryAction", popups.get("scme.popup.filehistory"));
		assertEquals("SCME Config scme.popup.actions.ScmeConfigAction", popups.get("scme.popup.config"));
		Map<String, String> menu = registered("org.eclipse.ui.actionSets", "action");
		assertEquals("fcreate scme.popup.actions.MRCommandAction", menu.get("scme.menu.fcreate"));
		assertEquals("submit scme.popup.actions.MRCommandAction", menu.get("scme.menu.submit"));
		assertEquals("setnode scme.popup.actions.SetnodeCommandAction", menu.get("scme.menu.setnode"));
		assertEquals("My MRs scme.popup.actions.WorkSpaceAction", menu.get("scme.menu.mymrs"));
		Map<String, String> pages = registered("org.eclipse.ui.propertyPages", "page");
		assertEquals("SCME Host scme.properties.ScmeProjectPropertyPage", pages.get("scme.properties.ScmeProjectPropertyPage"));
		assertEquals("SCME Product scme.properties.ProductPropertyPage", pages.get("scme.properties.ProductPropertyPage"));
		assertEquals("SCME File scme.properties.FilePropertyPage", pages.get("scme.properties.FilePropertyPage"));
		assertNotNull(PlatformUI.getWorkbench().getPreferenceManager().find("preferences.CommandPreferencePage"));
		// The decorator must be enabled by default, not only registered.
		assertTrue(PlatformUI.getWorkbench().getDecoratorManager().getEnabled("scme.decorator"));
		assertNotNull(ScmeDecorator.getScmeDecorator());
		String[][] views = { { "scme.views.FileHistoryView", "File History" }, { "scme.views.WorkSpaceView", "My MRs" }, { "scme.views.ScmeTaskView", "SCME Tasks" } };
		for (String[] view : views) {
			assertEquals(view[1], PlatformUI.getWorkbench().getViewRegistry().find(view[0]).getLabel());
			assertEquals("SCME", PlatformUI.getWorkbench().getViewRegistry().find(view[0]).getCategoryPath()[0]);
		}
		// An unconfigured project is enough because markers can be created on any file.
		IFile file = Stand.project(false).getFile("a.txt");
		file.create(new ByteArrayInputStream(new byte[0]), true, null);
		String[][] markers = { { "scme.marker.checkedout", "SCME Checked-out" }, { "scme.marker.uncheckedout", "SCME Unchecked-out" } };
		for (String[] type : markers) {
			// Both marker types must inherit from task markers so that they show up as tasks.
			assertTrue(type[0], file.createMarker(type[0]).isSubtypeOf(IMarker.TASK));
			assertEquals(type[1], Platform.getExtensionRegistry().getExtension("org.eclipse.core.resources.markers", type[0]).getLabel());
		}
	}

	@Test
	public void viewsOpen() throws Exception {
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		assertNotNull(page.showView("scme.views.FileHistoryView"));
		assertNotNull(page.showView("scme.views.WorkSpaceView"));
		// The cast holds only if the registered view class is ScmeTaskView.
		ScmeTaskView tasks = (ScmeTaskView) page.showView("scme.views.ScmeTaskView");
		List<String> columns = new ArrayList<>();
		for (TableColumn c : tasks.getViewer().getTable().getColumns())
			columns.add(c.getText());
		assertEquals(List.of("MR #", "File Name", "Status"), columns);
	}

	@Test
	public void preferencePageRestoresDefaultsAndStores() throws Exception {
		PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(null, "preferences.CommandPreferencePage", null, null);
		// Opening without blocking returns control to the test, which then drives the widgets
		// directly.
		dialog.setBlockOnOpen(false);
		dialog.open();
		List<Combo> combos = Stand.all(dialog.getShell(), Combo.class);
		// The combos are told apart only by their order in the widget tree: kwx, remove, debug.
		Combo kwx = combos.get(0), remove = combos.get(1), debug = combos.get(2);
		kwx.select(2);
		remove.select(3);
		Stand.press(dialog.getShell(), "Restore Defaults");
		// Restore Defaults resets all three combos: kwx and remove show "n", debug shows "off".
		assertEquals("n", kwx.getText());
		assertEquals("n", remove.getText());
		assertEquals("off", debug.getText());
		remove.select(3);
		debug.select(3);
		Stand.press(dialog.getShell(), "Apply and Close");
		// After Apply and Close, remove and debug read 3 from index 3, while kwx's restored "n" is
		// stored as 1.
		assertEquals(3, Activator.getDefault().getRemovePreference());
		assertEquals(1, Activator.getDefault().getKeyWordsPreference());
		assertEquals(3, Activator.getDefault().getDebugPreference());
		// At debug level 3, debug2 writes to the SCME_CONSOLE console; the write may land later,
		// so the loop dispatches events in 50 ms steps, 100 times at most.
		ScmeUtil.debug2("WorkbenchTest", "level three");
		MessageConsole console = null;
		for (IConsole c : ConsolePlugin.getDefault().getConsoleManager().getConsoles())
			if ("SCME_CONSOLE".equals(c.getName()))
				console = (MessageConsole) c;
		for (int i = 0; i < 100 && !console.getDocument().get().contains("level three"); i++)
			Stand.dispatch(50);
		// The line carries the "+ DEBUG L2" prefix and the caller name given, in parentheses.
		assertTrue(console.getDocument().get().contains("+ DEBUG L2 Scme(WorkbenchTest):> level three"));
		// Resetting the levels keeps later tests free of debug output and the changed remove
		// setting.
		Activator.getDefault().setDebugPreference(0);
		Activator.getDefault().setRemovePreference(1);
		ScmeUtil.setDebugFlag(0);
	}

	static class Overlays implements IDecoration {
		List<String> seen = new ArrayList<>();

		public void addOverlay(ImageDescriptor overlay) {
			addOverlay(overlay, -1);
		}

		public void addOverlay(ImageDescriptor overlay, int quadrant) {
			// Loading image data at zoom 100 proves the descriptor points at an image that can be
			// read.
			assertNotNull(overlay.getImageData(100));
			for (String name : new String[] { "scme.png", "edget.png", "lcmodify.png" })
				if (overlay.equals(ImageDescriptor.createFromFile(ScmeDecorator.class, name)))
					seen.add(name + (quadrant == IDecoration.BOTTOM_RIGHT ? "@br" : ""));
		}

		public void addPrefix(String prefix) { }
		public void addSuffix(String suffix) { }
		public void setForegroundColor(org.eclipse.swt.graphics.Color color) { }
		public void setBackgroundColor(org.eclipse.swt.graphics.Color color) { }
		public void setFont(org.eclipse.swt.graphics.Font font) { }
		public IDecorationContext getDecorationContext() { return DecorationContext.DEFAULT_CONTEXT; }
	}

	static List<String> overlays(IFile file, String... flags) throws Exception {
		// Each of the three flags is set to "true" when passed and cleared with null otherwise, so
		// the decoration reflects only the flags given.
		for (String flag : new String[] { "scme", "edget", "localedit" })
			file.setPersistentProperty(new QualifiedName("scme.decorator", flag), List.of(flags).contains(flag) ? "true" : null);
		Overlays o = new Overlays();
		new ScmeDecorator().decorate(file, o);
		return o.seen;
	}

	@Test
	public void decoratorOverlays() throws Exception {
		IFile file = Stand.project(true).getFile("a.c");
		file.create(new ByteArrayInputStream(new byte[0]), true, null);
		// The scme flag alone yields scme.png twice, once at the bottom right; edget replaces both
		// with edget.png, and localedit yields only lcmodify.png at the bottom right.
		assertEquals(List.of("scme.png", "scme.png@br"), overlays(file, "scme"));
		assertEquals(List.of("edget.png"), overlays(file, "scme", "edget"));
		assertEquals(List.of("lcmodify.png@br"), overlays(file, "scme", "localedit"));
		IFile plain = Stand.project(false).getFile("a.c");
		plain.create(new ByteArrayInputStream(new byte[0]), true, null);
		// A file in an unconfigured project gets no overlays even with its flags set.
		assertEquals(List.of(), overlays(plain, "scme", "localedit"));
	}

	@Test
	public void contentChangeMarksLocalEdits() throws Exception {
		IProject project = Stand.project(true);
		IFolder src = project.getFolder("src");
		src.create(true, true, null);
		IFolder sub = src.getFolder("sub");
		sub.create(true, true, null);
		IFile file = sub.getFile("a.c");
		file.create(new ByteArrayInputStream("one".getBytes()), true, null);
		// The file is flagged as scme before its content changes, so the edit marks it and both of
		// its parent folders with localedit.
		file.setPersistentProperty(new QualifiedName("scme.decorator", "scme"), "true");
		file.setContents(new ByteArrayInputStream("two".getBytes()), true, false, null);
		assertEquals("true", Stand.prop(file, "scme.decorator", "localedit"));
		assertEquals("true", Stand.prop(sub, "scme.decorator", "localedit"));
		assertEquals("true", Stand.prop(src, "scme.decorator", "localedit"));

		IFile gui = src.getFile("b.c");
		gui.create(new ByteArrayInputStream("one".getBytes()), true, null);
		gui.setPersistentProperty(new QualifiedName("scme.decorator", "scme"), "true");
		// edgetfromgui suppresses localedit for this one change, after which the flag is set to
		// "false" rather than removed.
		gui.setPersistentProperty(new QualifiedName("scme.decorator", "edgetfromgui"), "true");
		gui.setContents(new ByteArrayInputStream("two".getBytes()), true, false, null);
		assertNull(Stand.prop(gui, "scme.decorator", "localedit"));
		assertEquals("false", Stand.prop(gui, "scme.decorator", "edgetfromgui"));
	}
}
