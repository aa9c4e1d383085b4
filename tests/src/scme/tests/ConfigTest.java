/*
 * Configures projects through the SCME Config wizard and the project, product and file property
 * pages, then checks what each stores in the project's persistent properties and in secure
 * storage. The wizard test walks every refusal in order, a blank password prompt, a failed and a
 * passed connection check, a badly formed node offset and an empty product, before finishing with
 * valid values. The property-page tests open each page without blocking, read its fields by
 * position and press buttons on the dialog's shell.
 */
package scme.tests;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.junit.Test;

import scme.properties.ProjectData;

/** Configuring a project: the SCME Config wizard and the property pages, against the stand-in. */
public class ConfigTest {

	/**
	 * The wizard's shell carries its WizardDialog as data; the current page changes after Next, so
	 * callers call this again for each page.
	 */
	static Control page(Shell wizard) {
		return ((WizardDialog) wizard.getData()).getCurrentPage().getControl();
	}

	/**
	 * Labels may hold an '&' mnemonic, so 'Next >' also matches '&Next >'; an unknown label fails
	 * the test with the label as message.
	 */
	static Button button(Shell shell, String label) {
		for (Button b : Stand.all(shell, Button.class))
			if (b.getText().replace("&", "").equals(label))
				return b;
		throw new AssertionError(label);
	}

	@Test
	public void wizardFromTheActionStoresTheProperties() throws Throwable {
		IProject project = Stand.project(false);
		// With PASSWORDPROMPT true the action first asks for the password in the 'Scme Login
		// Credentials' dialog.
		Stand.set(project, "PASSWORDPROMPT", "true");
		IAction config = Stand.action("org.eclipse.ui.popupMenus", "scme.popup.config", project);
		StringBuilder refused = new StringBuilder(), failed = new StringBuilder(), passed = new StringBuilder();
		StringBuilder format = new StringBuilder(), offset = new StringBuilder(), product = new StringBuilder();
		// Holds the Next button's state before and after the password is typed; it is read inside
		// the handler and asserted after the wizard closes.
		boolean[] next = new boolean[2];
		Stand.when("Scme Login Credentials", s -> {
			StringBuilder refused1 = Stand.dismiss("Scme Error", "OK");
			// OK with the password box empty raises 'Scme Error'; the stored password is then
			// typed and accepted.
			Stand.press(s, "OK");
			refused.append(refused1);
			Stand.all(s, Text.class).get(0).setText(Stand.get("password"));
			Stand.press(s, "OK");
		});
		// The wizard is matched by its shell's data rather than by a title.
		Stand.when(s -> s.getData() instanceof WizardDialog, s -> {
			// Text fields by position: 0 host, 1 SCME path, 2 PTS id, 3 password and 6 workspace;
			// 4 and 5 stay empty under UNIX Login, as the host page test shows.
			List<Text> t = Stand.all(page(s), Text.class);
			t.get(0).setText(Stand.get("host"));
			t.get(1).setText(Stand.get("scmepath"));
			t.get(2).setText(Stand.get("ptsid"));
			t.get(6).setText(Stand.get("workspace"));
			Stand.choose(Stand.all(page(s), Combo.class).get(0), "UNIX Login");
			next[0] = button(s, "Next >").isEnabled();
			// A wrong password must make Verify Connection report that the host failed; the right
			// one then reports that it passed.
			t.get(3).setText("wrong");
			StringBuilder failed1 = Stand.dismiss("Verify Connection", "OK");
			Stand.press(s, "Verify Connection");
			failed.append(failed1);
			t.get(3).setText(Stand.get("password"));
			next[1] = button(s, "Next >").isEnabled();
			StringBuilder passed1 = Stand.dismiss("Verify Connection", "OK");
			Stand.press(s, "Verify Connection");
			passed.append(passed1);
			Stand.press(s, "Next >");
			// The second page holds the product and generic combos and the node offset field.
			List<Combo> c = Stand.all(page(s), Combo.class);
			Stand.choose(c.get(0), "demo");
			Stand.choose(c.get(1), "g1");
			Text noffset = Stand.all(page(s), Text.class).get(0);
			// '/top' is tried twice: Check Directory Format answers about a leading '/', and
			// Finish refuses it since the offset must not start with '/'.
			noffset.setText("/top");
			StringBuilder format1 = Stand.dismiss("Node Offset Directory", "OK");
			Stand.press(s, "Check Directory Format");
			format.append(format1);
			StringBuilder offset1 = Stand.dismiss("Node Offset Directory", "OK");
			Stand.press(s, "Finish");
			offset.append(offset1);
			// Clearing the product makes Finish stop with 'Product Required'.
			c.get(0).setText("");
			StringBuilder product1 = Stand.dismiss("Product Required", "OK");
			Stand.press(s, "Finish");
			product.append(product1);
			// Final values are product demo, generic g2 and offset 'top' without the slash, which
			// Finish accepts.
			Stand.choose(c.get(0), "demo");
			Stand.choose(c.get(1), "g2");
			noffset.setText("top");
			Stand.press(s, "Finish");
		});
		config.run();
		Stand.check();
		assertTrue(refused.toString(), refused.toString().contains("Password Entry is not Valid."));
		assertTrue(failed.toString(), failed.toString().contains("host failed!"));
		assertTrue(passed.toString(), passed.toString().contains("host passed!"));
		assertFalse("Next enabled without a password", next[0]);
		assertTrue("Next disabled with complete fields", next[1]);
		assertTrue(format.toString(), format.toString().contains("start with the character '/'"));
		assertTrue(offset.toString(), offset.toString().contains("must not start with the character '/'"));
		assertTrue(product.toString(), product.toString().contains("The product field is a required field"));
		assertEquals(Stand.get("host"), project.getPersistentProperty(new org.eclipse.core.runtime.QualifiedName("HOST", "HOST")));
		// Each property uses its name as both qualifier and key; PASSWORD has no plain value,
		// PASSWORDPROMPT ends false though set true before, and GENERICS lists demo's generics
		// each followed by '|'.
		String[][] stored = { { "SCMEPATH", Stand.get("scmepath") }, { "PTSID", Stand.get("ptsid") }, { "PASSWORD", null },
				{ "authen_type", "UNIX Login" }, { "WORKSPACE", Stand.get("workspace") }, { "ISSYNCH", "0" }, { "PASSWORDPROMPT", "false" },
				{ "PRODUCT", "demo" }, { "GENERIC", "g2" }, { "GENERICS", "g1|g2|" }, { "NODEOFFSET", "top" } };
		for (String[] p : stored)
			assertEquals(p[0], p[1], Stand.prop(project, p[0], p[0]));
		assertEquals("true", Stand.prop(project, "scme", "configdone"));
		// The password is kept in secure storage and read back through ProjectData.getSecret.
		assertEquals(Stand.get("password"), ProjectData.getSecret(project, "PASSWORD"));
	}

	@Test
	public void wizardOnAConfiguredProjectKeepsItsNodeOffset() throws Throwable {
		IProject project = Stand.project(true);
		Stand.set(project, "NODEOFFSET", "top");
		StringBuilder shown = new StringBuilder();
		// Only Next and Finish are pressed, so the offset shown on the second page and stored
		// afterwards must be the one set before, 'top'.
		Stand.when(s -> s.getData() instanceof WizardDialog, s -> {
			Stand.press(s, "Next >");
			shown.append(Stand.all(page(s), Text.class).get(0).getText());
			Stand.press(s, "Finish");
		});
		Stand.action("org.eclipse.ui.popupMenus", "scme.popup.config", project).run();
		Stand.check();
		assertEquals("top", shown.toString());
		assertEquals("top", Stand.prop(project, "NODEOFFSET", "NODEOFFSET"));
	}

	/**
	 * Opens without blocking so the test can drive the page; the caller closes it or presses Apply
	 * and Close.
	 */
	static PreferenceDialog properties(org.eclipse.core.runtime.IAdaptable element, String page) {
		PreferenceDialog dialog = PreferencesUtil.createPropertyDialogOn(null, element, page, null, null);
		dialog.setBlockOnOpen(false);
		dialog.open();
		return dialog;
	}

	static Control control(PreferenceDialog dialog) {
		return ((PreferencePage) dialog.getSelectedPage()).getControl();
	}

	@Test
	public void hostPropertyPageShowsVerifiesAndStores() throws Throwable {
		IProject project = Stand.project(true);
		PreferenceDialog dialog = properties(project, "scme.properties.ScmeProjectPropertyPage");
		List<Text> t = Stand.all(control(dialog), Text.class);
		// The fields show the stored configuration in order host, path, PTS id, password, two
		// empty fields and workspace.
		assertEquals(Arrays.asList(Stand.get("host"), Stand.get("scmepath"), Stand.get("ptsid"), Stand.get("password"), "", "", Stand.get("workspace")),
				t.stream().map(Text::getText).toList());
		assertEquals("UNIX Login", Stand.all(control(dialog), Combo.class).get(0).getText());
		StringBuilder verified = Stand.dismiss("Verify Connection", "OK");
		Stand.press(dialog.getShell(), "Verify Connection");
		Stand.check();
		assertTrue(verified.toString(), verified.toString().contains("host passed!"));
		// Only the workspace changes; Apply and Close stores it, and the password goes to secure
		// storage, never to a plain property.
		t.get(6).setText("/elsewhere");
		Stand.press(dialog.getShell(), "Apply and Close");
		assertEquals("/elsewhere", Stand.prop(project, "WORKSPACE", "WORKSPACE"));
		assertEquals("UNIX Login", Stand.prop(project, "authen_type", "authen_type"));
		assertEquals(Stand.get("password"), ProjectData.getSecret(project, "PASSWORD"));
		assertNull("a plain password in the workspace", Stand.prop(project, "PASSWORD", "PASSWORD"));
	}

	@Test
	public void productPropertyPageListsTheStandInsProducts() throws Throwable {
		IProject project = Stand.project(true);
		// Setting GENERIC to g2 makes the page select g2 rather than the first generic.
		Stand.set(project, "GENERIC", "g2");
		PreferenceDialog dialog = properties(project, "scme.properties.ProductPropertyPage");
		List<Combo> c = Stand.all(control(dialog), Combo.class);
		// Products are sorted here since their order is not checked; g1 and g2 are demo's generics
		// in that order.
		assertEquals(List.of("demo", "tools"), Arrays.stream(c.get(0).getItems()).sorted().toList());
		assertEquals("demo", c.get(0).getText());
		assertEquals(List.of("g1", "g2"), List.of(c.get(1).getItems()));
		assertEquals("g2", c.get(1).getText());
		Text noffset = Stand.all(control(dialog), Text.class).get(0);
		// A space in the offset is refused on Apply and Close, and then an empty generic is
		// refused.
		noffset.setText("a b");
		StringBuilder space = Stand.dismiss("Node Offset Directory", "OK");
		Stand.press(dialog.getShell(), "Apply and Close");
		Stand.check();
		assertTrue(space.toString(), space.toString().contains("must not contains a space character"));
		c.get(1).setText("");
		StringBuilder generic = Stand.dismiss("Generic Required", "OK");
		Stand.press(dialog.getShell(), "Apply and Close");
		Stand.check();
		assertTrue(generic.toString(), generic.toString().contains("The generic field is a required field"));
		// Switching the product to tools narrows GENERICS to that product's list, 't1|'.
		Stand.choose(c.get(0), "tools");
		Stand.choose(c.get(1), "t1");
		noffset.setText("sub");
		Stand.press(dialog.getShell(), "Apply and Close");
		assertEquals("tools", Stand.prop(project, "PRODUCT", "PRODUCT"));
		assertEquals("t1", Stand.prop(project, "GENERIC", "GENERIC"));
		assertEquals("t1|", Stand.prop(project, "GENERICS", "GENERICS"));
		assertEquals("sub", Stand.prop(project, "NODEOFFSET", "NODEOFFSET"));
	}

	@Test
	public void filePropertyPageShowsTheFilesState() throws Exception {
		IProject project = Stand.project(true);
		IFile file = project.getFile("a.c");
		file.create(new ByteArrayInputStream("x".getBytes()), true, null);
		// The page reads only these hand-set scme properties, so no command has to run first.
		file.setPersistentProperty(new org.eclipse.core.runtime.QualifiedName("scme", "prd"), "demo");
		file.setPersistentProperty(new org.eclipse.core.runtime.QualifiedName("scme", "g"), "g1");
		file.setPersistentProperty(new org.eclipse.core.runtime.QualifiedName("scme", "state"), "synched");
		file.setPersistentProperty(new org.eclipse.core.runtime.QualifiedName("scme", "rdate"), "January 01, 2000 12:00:00 PM");
		PreferenceDialog dialog = properties(file, "scme.properties.FilePropertyPage");
		List<String> shown = Stand.all(control(dialog), Text.class).stream().map(Text::getText).toList();
		dialog.close();
		assertEquals(file.getFullPath().toString(), shown.get(0));
		// Field 0 is the file's full workspace path; fields 2 to 5 are product, generic, the state
		// text and the rdate value, and state synched is shown here as 'Modification time stamp
		// changed'.
		assertEquals(List.of("demo", "g1", "Modification time stamp changed", "January 01, 2000 12:00:00 PM"), shown.subList(2, 6));
	}
}
