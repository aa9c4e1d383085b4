/*
 * Builds an SWT entry form inside a titled Group from the TAG entries of an SCMEGUIXML object,
 * then turns what the user entered into a command argument string. createDialog walks the tags
 * and, by FIELDTYPE, adds a labelled text field, text area, date field, drop-down combo or
 * multi-select list; every input widget carries its NAME, TYPE, REQUIRED and LABEL as widget data.
 * getQueryString later walks the group's children by that data, validates each value, and emits
 * name="\"value\"" pairs while filling queryMap. getSelections fills the casto and casfrom maps
 * that the combo selection listeners read, so one combo can repopulate another. createDialog must
 * run before getQueryString, which needs the group, and getQueryMap is only meaningful after
 * getQueryString.
 */
package gui;

import java.io.File;
import java.text.CharacterIterator;
import java.text.StringCharacterIterator;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import scme.Activator;
import scme.properties.ProjectData;
import scme.util.ScmeUtil;
import scme.xml.response.entity.gui.SCMEGUIXML;
import scme.xml.response.entity.gui.TAG;

public class ScmeGUIBuilder {
	
	/**
	 * Position within a row of the four-column grid, which holds two label/widget pairs per row;
	 * incrementColumn toggles it between 0 and 1, and full-width widgets reset it to 0.
	 */
	int column = 0;
	Shell shell;
	Composite composite;
	Group group;
	String cmd;
	SCMEGUIXML xmlObj;
	/**
	 * Field name to the name of the combo it cascades into (the first "#" part of its CAS), filled
	 * by getSelections.
	 */
	Map<String, String> casto;
	/**
	 * Reverse link for two-level cascades only: cascade target name to the field that cascades
	 * into it.
	 */
	Map<String, String> casfrom;
	/**
	 * Rebuilt on each getQueryString call, so it holds only the values of the most recent call.
	 */
	Map<String, String> queryMap;
	/**
	 * Supplies default values by field name, the "dir" value and the "SCMECONFIG" ProjectData read
	 * by getQueryString.
	 */
	Map<String, Object> resourceMap;
	/**
	 * Characters that checkInvalidChar rejects in text and date fields.
	 */
	private char[] invalidChar = {';', '`'};
	
	/**
	 * Only stores its arguments and creates the empty cascade maps; no widgets exist until
	 * createDialog runs.
	 */
	public ScmeGUIBuilder(Shell shell, Map<String, Object> resourceMap, String cmd, SCMEGUIXML xmlObj) throws Exception {
		this.cmd = cmd;
		this.shell = shell;
		this.xmlObj = xmlObj;
		this.resourceMap = resourceMap;
		casto = new HashMap<String, String>();
		casfrom = new HashMap<String, String>();
	}
	
	/**
	 * Creates the SCME command dialog.
	 *
	 * @param composite the composite
	 * @throws Exception the exception
	 */
	public void createDialog(Composite composite) throws Exception {
		try {
			createGroup(composite);
			// Maps FIELDTYPE to the switch cases below; a FIELDTYPE not in this map makes get
			// return null, and the unboxing throws NullPointerException, which ends the whole
			// dialog build.
			Map<String, Integer> fieldTypeMap = new HashMap<String, Integer>();
			fieldTypeMap.put("textfield", new Integer(0));
			fieldTypeMap.put("textarea", new Integer(1));
			fieldTypeMap.put("datefield", new Integer(2));
			fieldTypeMap.put("choice", new Integer(3));
			Enumeration<TAG> e = xmlObj.getTAG().elements();
			while (e.hasMoreElements()) {
                int span = 0;
                TAG t = e.nextElement();
                // Runs before the display check, so tags hidden with display "n" still register
                // their cascade links in casto and casfrom.
                Object[] data = getSelections(t);
				String name = t.getNAME();
				String label = t.getLABEL();
				String required = t.getREQUIRED();
				String displayType = t.getDISPLAY();
				String fieldType = t.getFIELDTYPE();
				// LENGTH must be numeric; otherwise the Integer constructor throws
				// NumberFormatException and no further fields are built.
				int length = new Integer(t.getLENGTH());
				String defValue = null;
				boolean enable = true;
				if ("n".equals(displayType)) {
                    ScmeUtil.debug2("ScmeGUIBuilder.createDialog", "Field '" + name + "' display value set to 'n'");
					continue;
				}
                ScmeUtil.debug2("ScmeGUIBuilder.createDialog", "Field name: " + name);
                // These fields take a whole row. If one label/widget pair already sits on the
                // current row, a blank filler closes that row first so the wide field starts on a
                // new one.
                if (("abst".equals(name)) || ("com".equals(name)) || ("copyto".equals(name)) || ("desc".equals(name)) || ("dir".equals(name)) || ("initsrc".equals(name)) || ("olddir".equals(name)) || ("mrs".equals(name)) || ("res".equals(name)) || ("srf".equals(name)) || ("umrs".equals(name))) {
					span = 1;
					if (getColumn() > 0)
						createBlankColumn();
				}
				switch (fieldTypeMap.get(t.getFIELDTYPE()).intValue()) {
					case 0: // TEXT
                        ScmeUtil.debug2("ScmeGUIBuilder.createDialog", "Field type: text");
						// A text field's default comes from resourceMap by name; createText makes
						// the field read-only whenever this default is non-empty.
						defValue = (String) this.resourceMap.get(name);
						defValue = (defValue != null) ? defValue : "";
						// Each comma-separated srf entry is prefixed with dir; for example, dir
						// "src" and srf "a.c,b.c" give "src/a.c,src/b.c".
						if (name.equals("srf") && ScmeUtil.isNotBlank(defValue)) {
							String dir = (String) this.resourceMap.get("dir");
							if (ScmeUtil.isNotBlank(dir)) {
								StringBuffer tmpValue = new StringBuffer();
								String tmpList[] = defValue.split(",");
								for (int i = 0; i < tmpList.length; i++) {
									if (i == 0) {
										tmpValue.append(dir).append("/").append(tmpList[i]);
									} else {
										tmpValue.append(",").append(dir).append("/").append(tmpList[i]);
									}
								}
								defValue = tmpValue.toString();
							}
						}
						createText(name, label, defValue, fieldType, required, length, span);
						break;
					case 1: // TEXTAREA
                        ScmeUtil.debug2("ScmeGUIBuilder.createDialog", "Field type: textarea");
						// Text areas and date fields always start empty; resourceMap is not
						// consulted for them.
						createTextArea(name, label, "", fieldType, required);
						break;
					case 2: // DATE
                        ScmeUtil.debug2("ScmeGUIBuilder.createDialog", "Field type: date");
						createDate(name, label, "", fieldType, required, length);
						break;
					case 3: // CHOICE
                        ScmeUtil.debug2("ScmeGUIBuilder.createDialog", "Field type: choice");
						String choice = t.getCHOICE();
						boolean isMultipleSelection = false;
						// A CHOICE of "2" after trimming selects a multi-select list; any other
						// value, including null, gives a single drop-down combo.
						if (choice != null && choice.trim().equals("2")) {
                            ScmeUtil.debug2("ScmeGUIBuilder.createDialog", "Mutiple selections: true");
							isMultipleSelection = true;
						}
						
						defValue = "";
						// For kwx, keyword preference 1 gives "n", 2 gives "y" and anything else
						// leaves the default blank. For rm, except under the edput command, remove
						// preference 3 also maps to "f".
						if ("kwx".equals(name)) {
							int indx = Activator.getDefault().getKeyWordsPreference();
							if (indx == 1)
								defValue = "n";
							else if (indx == 2)
								defValue = "y";
						} else if ("rm".equals(name) && !cmd.equals("edput")) {
							int indx = Activator.getDefault().getRemovePreference();
							if (indx == 1)
								defValue = "n";
							else if (indx == 2)
								defValue = "y";
							else if (indx == 3)
								defValue = "f";
						}

						// A value in resourceMap overrides the preference default chosen above.
						String tmpVal = (String) this.resourceMap.get(name);
						defValue = (tmpVal != null) ? tmpVal : defValue;
                        ScmeUtil.debug2("ScmeGUIBuilder.createDialog", "Default value: " + defValue);
						if (name.equals("srf")) {
							String dir = (String) this.resourceMap.get("dir");
							if (ScmeUtil.isNotBlank(dir)) {
								if (ScmeUtil.isNotBlank(defValue)) {
									StringBuffer tmpValue = new StringBuffer();
									String tmpList[] = defValue.split(",");
									for (int i = 0; i < tmpList.length; i++) {
										if (i == 0) {
											tmpValue.append(dir).append("/").append(tmpList[i]);
										} else {
											tmpValue.append(",").append(dir).append("/").append(tmpList[i]);
										}
									}
									defValue = tmpValue.toString();
								}
								// The selectable srf entries get the same dir prefix; blank
								// entries are dropped, and data[0] is replaced while the cascade
								// map in data[1] is kept.
								if (data != null) {
									List<String> l1 = new ArrayList<>();
									List<String> l2 = (List) data[0];
									if (l2 != null) {
										Iterator<String> i = l2.iterator();
										while (i.hasNext()) {
											String s = i.next();
											if (ScmeUtil.isNotBlank(s)) {
												l1.add(new StringBuffer(dir).append("/").append(s).toString());
											}
										}
									}
									data[0] = l1;
								}
							}
						}
						
						// A field whose value came from resourceMap is shown disabled, so the user
						// cannot change it.
						if (ScmeUtil.isNotBlank(tmpVal)) {
							enable = false;
						}
						
						if (isMultipleSelection) {
							createList(name, label, data, "LIST", defValue, required, enable, span);
						} else {
							createCombo(name, label, data, fieldType, defValue, required, enable);
						}
						break;
				}
			}
		} catch (Exception e) {
			throw e;
		}
	}
	
	/**
	 * Gets the query string.
	 *
	 * @return the query string
	 * @throws Exception the exception
	 */
	public String getQueryString() throws Exception {
		// Returns null, after showing an error dialog, at the first field that fails validation;
		// queryMap may then hold only the fields processed before that point.
		queryMap = new HashMap<String, String>();
		// The resourceMap must hold a ProjectData under "SCMECONFIG"; its workspace is used to
		// build the remote path of the temporary text files.
		ProjectData projectData = (ProjectData) this.resourceMap.get("SCMECONFIG");
    	String workspace = projectData.getWorkspace();
    	String tmpFilePath = System.getProperty("java.io.tmpdir");
        ScmeUtil.debug2("ScmeGUIBuilder.getQueryString", "Temporary Folder: " + tmpFilePath);
		StringBuffer buf = new StringBuffer();
		// Children are visited in creation order; labels and blank fillers carry no NAME and are
		// skipped.
		Control[] children = group.getChildren();
		for (int i = 0; i < children.length; i++) {
			String name = (String) children[i].getData("NAME");
			if (name != null) {
                ScmeUtil.debug2("ScmeGUIBuilder.getQueryString", "Processing field name: " + name);
				String type = (String) children[i].getData("TYPE");
				String required = (String) children[i].getData("REQUIRED");
				required = (required == null) ? "" : required.trim();
				boolean isRequired = required.equalsIgnoreCase("y");
				if (type != null) {
					if (type.equals("textfield")) {
						Text t = (Text) children[i];
						String text = t.getText();
						text = text.trim();
						if (text != null && !text.equals("")) {
                            // A backtick or semicolon anywhere in the trimmed text rejects the
                            // whole dialog submission.
                            if (checkInvalidChar(text)) {
                                String label = (String) children[i].getData("LABEL");
                                label = label.replaceAll(":", "");
                                MessageDialog.openError(this.shell, "Invalid Character Error",
                                        "You must not enter a '`' or ';' character, graphics characters, or other non-printing control characters in the '" + label + "' field.");
                                return null;
                            }
							// srf is reduced with ScmeUtil.baseName here; the directory, when
							// there is one, is sent separately as dir after this loop.
							if (name.equals("srf")) text = ScmeUtil.baseName(text);
							// Each pair is wrapped as ="\"...\"", so name "cmt" with text abc
							// appends: cmt="\"abc\"" preceded by a space.
							buf.append(" " + name + "=\"\\\"" + text + "\\\"\"");
							queryMap.put(name, text);
						} else if (isRequired) {
							// LABEL was stored with any "* " required prefix, and only colons are
							// removed here; a required "Comment:" field reports "* Comment is a
							// mandatory field."
							String label = (String) children[i].getData("LABEL");
							label = label.replaceAll(":", "");
							MessageDialog.openError(this.shell, "Mandatory Field Error",
									label + " is a mandatory field.");
							return null;
						}
					} else if (type.equals("textarea")) {
						StyledText t = (StyledText) children[i];
						String text = t.getText();
						text = text.trim();
						if (text != null && !text.equals("")) {
							// Windows line ends become "\n", and the text always ends with one
							// newline.
							text = text.replaceAll("\r\n", "\n");
							if (!text.endsWith("\n"))
								text = text + "\n";
							// Long texts are passed through a file instead of inline
							if ((name.equals("desc")) || (name.equals("rfile")) || (name.equals("com"))) {
								String localFile = tmpFilePath + File.separator + this.cmd + ".txt";
								String remoteFile = workspace + "/" + this.cmd + ".txt";
								ScmeUtil.writeToFile(localFile, text);
								buf.append(" " + name + "=\"\\\"" + remoteFile + "\\\"\"");
								queryMap.put(name, remoteFile);
								queryMap.put("localFile", localFile);
							} else {
								buf.append(" " + name + "=\"\\\"" + text + "\\\"\"");
								queryMap.put(name, text);
							}
						} else if (isRequired) {
							String label = (String) children[i].getData("LABEL");
							label = label.replaceAll(":", "");
							MessageDialog.openError(this.shell, "Mandatory Field Error",
									label + " is a mandatory field.");
							return null;
						}
					} else if (type.equals("choice")) {
						Combo t = (Combo) children[i];
						String text = null;
							if (t != null && t.getSelectionIndex() != -1) {
								int selIndex = t.getSelectionIndex();
								text = t.getItem(selIndex);
								text = text.trim();
								// An item such as "abc ~ note" sends only the trimmed part before
								// the first "~", here "abc".
								if (text.indexOf("~") >= 0) {
									text = text.split("~")[0];
									text = text.trim();
								}
							} else {
								// With no item selected, the combo's typed text is used instead.
								text = t.getText();
								text = text.trim();
							}
						if (name.equals("srf")) text = ScmeUtil.baseName(text);
						// An rm value of "n" is sent as "y" in the string, while queryMap keeps
						// "n"; doSynchValidation below receives the queryMap value.
						if ((name.equals("rm")) && (text != null) && (text.equals("n"))) {
							buf.append(" " + name + "=\"\\\"y\\\"\"");
							queryMap.put(name, text);
						} else if (text != null && !text.equals("")) {
							buf.append(" " + name + "=\"\\\"" + text + "\\\"\"");
							queryMap.put(name, text);
						} else if (name.equals("sub") && isRequired) {
							Combo com = findCombo(name);
							if (com != null) {
								int count = com.getItemCount();
								if (count > 1) {
									String label = (String) children[i].getData("LABEL");
									label = label.replaceAll(":", "");
									MessageDialog.openError(this.shell, "Mandatory Field Error",
											label + " is a mandatory field.");
									return null;
								}
							}
						} else if (isRequired) {
							String label = (String) children[i].getData("LABEL");
							label = label.replaceAll(":", "");
							MessageDialog.openError(this.shell, "Mandatory Field Error",
									label + " is a mandatory field.");
							return null;
						}
					} else if (type.equals("list")) {
						org.eclipse.swt.widgets.List t = (org.eclipse.swt.widgets.List) children[i];
						String arr[] = t.getSelection();
						String listData = "";
						// Selected items are joined with commas, so "a" and "b" give "a,b"; a
						// single selected blank item leaves "" and falls through to the required
						// check.
						if ((arr != null) && (arr.length > 0)) {
							for (int j = 0; j < arr.length; j++) {
								if (name.equals("srf"))arr[j] = ScmeUtil.baseName(arr[j]);
								listData = listData + arr[j] + ",";
							}
							listData = listData.substring(0, listData.length() - 1);
							if (!listData.equals("")) {
								buf.append(" " + name + "=\"\\\"" + listData + "\\\"\"");
								queryMap.put(name, listData);
							} else if (isRequired) {
								String label = (String) children[i].getData("LABEL");
								label = label.replaceAll(":", "");
								MessageDialog.openError(this.shell, "Mandatory Field Error",
										label + " is a mandatory field.");
								return null;
							}
						} else {
							if (isRequired) {
								String label = (String) children[i].getData("LABEL");
								label = label.replaceAll(":", "");
								MessageDialog.openError(this.shell, "Mandatory Field Error",
										label + " is a mandatory field.");
								return null;
							}
						}
					} else if (type.equals("datefield")) {
						Text t = (Text) children[i];
						String text = t.getText().trim();
						if ((text != null) && (!text.equals(""))) {
                            if (checkInvalidChar(text)) {
                                String label = (String) children[i].getData("LABEL");
                                label = label.replaceAll(":", "");
                                MessageDialog.openError(this.shell, "Invalid Character Error",
                                        "You must not enter a '`' or ';' character, graphics characters, or other non-printing control characters in the '" + label + "' field.");
                                return null;
                            } else if (!ScmeUtil.checkDateFormat(text)) {
								String label = (String) children[i].getData("LABEL");
								label = label.replaceAll(":", "");
								MessageDialog.openError(this.shell, "Invalid Date Format Error",
										"The date must be entered in any one of the following forms 'mm/dd/yy', 'm/dd/yy', 'm/d/yy', 'mm/d/yy', "
                                                + "and the date must represent a valid future date in the '" + label + "' field.");
								return null;
							} else {
								buf.append(" " + name + "=\"\\\"" + text + "\\\"\"");
								queryMap.put(name, text);
							}
						} else {
							if (isRequired) {
								String label = (String) children[i].getData("LABEL");
								label = label.replaceAll(":", "");
								MessageDialog.openError(this.shell, "Mandatory Field Error",
										label + " is a mandatory field.");
								return null;
							}
						}
					}
				}
			}
		}
		// For these commands, dir is taken from resourceMap rather than a widget; addgsrc also
		// sends the same value as olddir.
		if (this.cmd.equalsIgnoreCase("addgsrc") || this.cmd.equalsIgnoreCase("addisrc") || this.cmd.equalsIgnoreCase("common") || this.cmd.equalsIgnoreCase("edget") || this.cmd.equalsIgnoreCase("edput") || this.cmd.equalsIgnoreCase("sget") || this.cmd.equalsIgnoreCase("svget") || this.cmd.equalsIgnoreCase("uncommon") || this.cmd.equalsIgnoreCase("unedget")) {
            ScmeUtil.debug2("ScmeGUIBuilder.getQueryString", "Processing field name: dir");
			String dir = (String) this.resourceMap.get("dir");
			if (ScmeUtil.isNotBlank(dir)) {
                ScmeUtil.debug2("ScmeGUIBuilder.getQueryString", "Directory field value: " + dir);
				buf.append(" dir=\"\\\"" + dir + "\\\"\"");
				queryMap.put("dir", dir);
				if (this.cmd.equalsIgnoreCase("addgsrc")) {
					buf.append(" olddir=\"\\\"" + dir + "\\\"\"");
					queryMap.put("olddir", dir);
				}
			}
		}
		// For sget and edget with both rm and srf present, ScmeUtil.doSynchValidation can still
		// veto the command, and null is returned.
		if ((queryMap.containsKey("rm")) && (queryMap.containsKey("srf")) && ((this.cmd.equalsIgnoreCase("sget")) || (this.cmd.equalsIgnoreCase("edget")))) {
			boolean isValid = ScmeUtil.doSynchValidation(this.shell, this.cmd, queryMap.get("rm"), queryMap.get("srf"), this.resourceMap);
			if (!isValid) {
				return null;
			}
		}
		return buf.toString();
	}
	
	/**
	 * Gets the query map.
	 *
	 * @return the query map
	 */
	public Map<String, String> getQueryMap() {
		// Null until getQueryString has run; afterwards it reflects the last call, including a
		// partial map when validation failed.
		return queryMap;
	}
	
	/**
	 * Creates the group.
	 *
	 * @param composite the composite
	 */
	private void createGroup(Composite composite) {
		// The composite stacks its children vertically, and the group's four grid columns hold two
		// label/widget pairs per row.
		RowLayout rowLayout = new RowLayout();
		rowLayout.type = SWT.VERTICAL;
		rowLayout.justify = true;
		composite.setLayout(rowLayout);
		group = new Group(composite, SWT.NONE);
		group.setText("SCME Command");
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 4;
		gridLayout.horizontalSpacing = 10;
		gridLayout.verticalSpacing = 10;
		group.setLayout(gridLayout);
	}
	
	/**
	 * Creates the blank column.
	 */
	private void createBlankColumn() {
		// Fills the two columns left on a half-used row and resets the column count, so the next
		// widget starts a new row.
		setColumn(0);
		Label label = new Label(group, SWT.TOP);
		label.setText(" ");
		GridData gridData = new GridData(GridData.FILL_BOTH);
		gridData.horizontalSpan = 2;
		label.setLayoutData(gridData);
	}
	
	/**
	 * Creates the label.
	 *
	 * @param text the text
	 * @param vspan the vspan
	 * @return the label
	 */
	private Label createLabel(String text, int vspan) {
		// Labels align to the top, so they stay beside the first line of taller widgets such as
		// text areas and lists.
		Label label = new Label(group, SWT.TOP);
		label.setText(text);
		GridData gridData = new GridData();
		gridData.verticalSpan = vspan;
		gridData.verticalAlignment = SWT.TOP;
		label.setLayoutData(gridData);
		return label;
	}
	
	/**
	 * Creates the text area.
	 *
	 * @param name the name
	 * @param label the label
	 * @param txt the txt
	 * @param type the type
	 * @param required the required
	 * @return the styled text
	 */
	private StyledText createTextArea(String name, String label, String txt, String type, String required) {
		boolean isReqd = "y".equalsIgnoreCase(required);
		// Required fields get a "* " prefix, which is also kept in the LABEL data used by error
		// messages.
		label = isReqd ? "* " + label : label;
		createLabel(label, 1);
		// A text area always takes the three columns after its label and five grid rows, so the
		// row position restarts at 0 without calling incrementColumn.
		setColumn(0);
		StyledText textArea = new StyledText(group, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL | SWT.LEFT | SWT.TOP);
		GridData gridData = new GridData(GridData.FILL_BOTH);
		gridData.horizontalSpan = 3;
		gridData.verticalSpan = 5;
		textArea.setLayoutData(gridData);
		textArea.setWordWrap(true);
		textArea.setText(txt);
		textArea.setData("REQUIRED", required);
		textArea.setData("NAME", name);
		textArea.setData("TYPE", type);
		textArea.setData("LABEL", label);
		return textArea;
	}
	
	/**
	 * Creates the text.
	 *
	 * @param name the name
	 * @param label the label
	 * @param txt the txt
	 * @param type the type
	 * @param required the required
	 * @param length the length
	 * @param span the span
	 * @return the text
	 */
	private Text createText(String name, String label, String txt, String type, String required, int length, int span)
	{
		// Counts this label/widget pair toward the current row before deciding whether the field
		// widens.
		incrementColumn();
		GridData gridData = null;
		boolean isReqd = "y".equalsIgnoreCase(required);
		label = isReqd ? "* " + label : label;
		createLabel(label, 1);
		Text text = new Text(group, SWT.BORDER | SWT.LEFT | SWT.TOP);

		// A spanning field takes all three columns after its label, filling the row, so the column
		// count restarts at 0.
		if (span > 0)
		{
			setColumn(0);
			gridData = new GridData(GridData.FILL_BOTH);
			gridData.horizontalSpan = 3;
		}
		else
		{
			gridData = new GridData();
		}
		gridData.verticalAlignment = SWT.TOP;
		gridData.widthHint = 150;

		// A pre-filled text field cannot be edited, so a value supplied through resourceMap is
		// sent unchanged.
		if (!txt.equals(""))
		{
			text.setText(txt);
			text.setEditable(false);
		}
		// Caps input at the tag's LENGTH.
		text.setTextLimit(length);
		text.setData("NAME", name);
		text.setData("TYPE", type);
		text.setData("REQUIRED", required);
		text.setData("LABEL", label);

		text.setLayoutData(gridData);
		return text;
	}
	
	/**
	 * Creates the date.
	 *
	 * @param name the name
	 * @param label the label
	 * @param txt the txt
	 * @param type the type
	 * @param required the required
	 * @param length the length
	 * @return the text
	 */
	private Text createDate(String name, String label, String txt, String type, String required, int length)
	{
		// Date fields always take half a row and start empty; getQueryString checks their format.
		incrementColumn();
		boolean isReqd = "y".equalsIgnoreCase(required);
		label = isReqd ? "* " + label : label;
		createLabel(label, 1);
		Text date = new Text(group, SWT.BORDER | SWT.LEFT | SWT.TOP);
		GridData gridData = new GridData();
		date.setLayoutData(gridData);
		date.setTextLimit(length);
		date.setData("NAME", name);
		date.setData("TYPE", type);
		date.setData("REQUIRED", required);
		date.setData("LABEL", label);
		date.setText("");
		return date;
	}
	
	/**
	 * Creates the combo.
	 *
	 * @param name the name
	 * @param label the label
	 * @param data the data
	 * @param type the type
	 * @param defValue the def value
	 * @param required the required
	 * @param enable the enable
	 * @return the combo
	 */
	private Combo createCombo(String name, String label, Object[] data, String type, String defValue, String required, boolean enable)
	{
		incrementColumn();
		boolean isReqd = "y".equalsIgnoreCase(required);
		label = isReqd ? "* " + label : label;
		createLabel(label, 1);
		// values[0] is always a blank entry, and the data items follow. An item starting with '^'
		// becomes the default with the marker removed; ["a","^b"] gives items "", "a", "b" with
		// default index 2.
		int cnt = 0;
		int defaultIndex = 0;
		String[] values = null;
		if (data != null)
		{
			List<String> l = (List) data[0];
			values = new String[l.size() + 1];
			values[cnt] = "";
			Iterator<String> i = l.iterator();
			while (i.hasNext())
			{
				cnt++;
				String s = i.next();
				if (s.charAt(0) == '^')
				{
					s = s.substring(1);
					defaultIndex = cnt;
				}
				values[cnt] = s;
			}
		}
		else
		{
			values = new String[1];
			values[cnt] = "";
		}

		Combo combo = new Combo(group, SWT.DROP_DOWN | SWT.LEFT | SWT.TOP);
		GridData gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		gridData.grabExcessHorizontalSpace = true;
		gridData.verticalAlignment = GridData.FILL;
		gridData.grabExcessVerticalSpace = true;
		gridData.widthHint = 150;
		combo.setLayoutData(gridData);
		combo.setItems(values);
		// A non-empty default is placed as the combo's text and tooltip; otherwise the '^' item,
		// or the blank entry at index 0, is selected.
		if (!defValue.equals("")) {
			combo.setText(defValue);
			combo.setToolTipText(defValue);
		} else {
			combo.select(defaultIndex);
		}
		combo.setEnabled(enable);
		combo.setData("NAME", name);
		combo.setData("TYPE", type);
		combo.setData("REQUIRED", required);
		combo.setData("LABEL", label);
		// CASMAP and NAME must be set before addListener, which reads both when wiring the
		// cascade.
		if (data != null) combo.setData("CASMAP", data[1]);
		addListener(combo);
		return combo;
	}
	
	/**
	 * Creates the list.
	 *
	 * @param name the name
	 * @param label the label
	 * @param data the data
	 * @param type the type
	 * @param defValue the def value
	 * @param required the required
	 * @param enable the enable
	 * @param span the span
	 * @return the list
	 */
	private org.eclipse.swt.widgets.List createList(String name, String label, Object[] data, String type, String defValue, String required, boolean enable, int span)
	{
		int cnt = 0;
		int defaultIndex = 0;
		GridData gridData = null;
		String[] values = null;
		String[] defValues = null;
		incrementColumn();
		boolean isReqd = "y".equalsIgnoreCase(required);
		label = isReqd ? "* " + label : label;
		createLabel(label, 1);
		// Defaults are comma-separated; defaultIndex points at the last one, because defaults are
		// placed first and later selected as the range 0..defaultIndex.
		if ((defValue != null) && (!"".equals(defValue))) {
			defValues = defValue.split(",");
			defaultIndex = defValues.length - 1;
		}
		// A disabled list shows only its default values, and shows nothing when there are none.
		if (!enable) {
			if (defValues != null) {
				values = new String[defValues.length];
				for (int i = 0; i < defValues.length; i++) {
					values[i] = defValues[i];
				}
			}
		} else if (data != null) {
			List<String> list = (List) data[0];
			int size = list.size();
			size = size == 0 ? 1 : size;
			values = new String[size];
			// Without defaults, a '^' item is selected, and the last such item wins. A blank entry
			// is put first only when the first item has no marker: ["a","^b"] gives "", "a", "b"
			// with index 2 selected, while ["^x","a"] gives "x", "a" with index 0 selected.
			if (defValues == null) {
				values = new String[size];
				Iterator<String> i = list.iterator();
				while (i.hasNext()) {
					String str = i.next();
					if (str.charAt(0) == '^') {
						str = str.substring(1);
						if (ScmeUtil.isBlank(str)) {
							values[cnt] = "";
						} else {
							values[cnt] = str;
						}
						defaultIndex = cnt++;
					} else {
						if (cnt == 0) {
							values = new String[size + 1];
							values[cnt++] = "";
						}
						values[cnt++] = str;
					}
				}
			} else {
				// With defaults, the defaults come first and are removed from data[0]'s list
				// itself; the remaining items follow with any '^' marker stripped.
				values = new String[size + defValues.length];
				for (int i = 0; i < defValues.length; i++) {
					if (list.contains(defValues[i])) {
						list.remove(defValues[i]);
					}
					values[i] = defValues[i];
					cnt = i + 1;
				}
				Iterator<String> i = list.iterator();
				while (i.hasNext()) {
					String str = i.next();
					if (str.charAt(0) == '^') {
						str = str.substring(1);
					}
					values[cnt++] = str;
				}
			}
		} else if (defValues != null) {
			values = new String[defValues.length];
			for (int i = 0; i < defValues.length; i++) {
				values[i] = defValues[i];
			}
		}
		org.eclipse.swt.widgets.List combo = new org.eclipse.swt.widgets.List(group, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL | SWT.LEFT | SWT.TOP);
		if (span > 0) {
			setColumn(0);
			gridData = new GridData(GridData.FILL_BOTH);
			gridData.horizontalSpan = 3;
		} else {
			gridData = new GridData();
		}

		gridData.horizontalAlignment = GridData.FILL;
		gridData.grabExcessHorizontalSpace = true;
		gridData.verticalAlignment = GridData.FILL;
		gridData.grabExcessVerticalSpace = true;
		gridData.widthHint = 150;
		gridData.heightHint = 100;
		
		combo.setLayoutData(gridData);

		if (values != null)
		{
			combo.setItems(values);
			if (data != null) combo.setData("CASMAP", data[1]);
			if (defValues == null) {
				combo.select(defaultIndex);
			} else {
				// Selects every default at once, since they occupy indices 0 to defaultIndex.
				combo.select(0, defaultIndex);
			}
		}
		combo.setEnabled(enable);
		combo.setData("NAME", name);
		// TYPE is fixed to "list" whatever type is passed, so getQueryString always handles this
		// widget in its list branch.
		combo.setData("TYPE", "list");
		combo.setData("LABEL", label);
		combo.setData("REQUIRED", required);
		addListener(combo);
		return combo;
	}
	
	/**
	 * Adds the listener.
	 *
	 * @param combo the combo
	 */
	private void addListener(org.eclipse.swt.widgets.List combo)
	{
		combo.addSelectionListener(new SelectionAdapter()
		{

			// Shows the first selected item as the tooltip.
			public void widgetSelected(SelectionEvent e)
			{
				int index = combo.getSelectionIndex();
				if (index != -1)
				{
					String selection = combo.getItem(index);
					combo.setToolTipText(selection);
				}
			}
		});
	}
	
	private void addListener(Combo combo)
	{
		// casField is the combo this one repopulates. depField is set only when an earlier tag
		// named this combo as the target of a two-level cascade.
		final String casField = casto.get(combo.getData("NAME"));
		final String depField = casfrom.get(combo.getData("NAME"));
		// Non-null whenever casField is set, because casto entries are only added in the branch of
		// getSelections that also returns data.
		final Map<String, ArrayList<String>> casvals = (Map) combo.getData("CASMAP");
		if (casField != null)
		{
			combo.addSelectionListener(new SelectionAdapter()
			{
				public void widgetSelected(SelectionEvent e)
				{
					String selection = "";
					int index = combo.getSelectionIndex();
					if (index != -1) selection = combo.getItem(index);
                    ScmeUtil.debug2("ScmeGUIBuilder.widgetSelected", "Widget: " + combo.getData("NAME") + " Selection: " + selection);
					// Remembers the target's current item, clears it, and rebuilds it from this
					// combo's CASMAP. The lookup key is this combo's selection, prefixed with
					// "dependentSelection;" when the dependent combo has a selection.
					Combo casgui = findCombo(casField);
					if (casgui != null) {
						String currentSelection = null;
						index = casgui.getSelectionIndex();
						if (index != -1) {
							currentSelection = casgui.getItem(casgui.getSelectionIndex());
						}
						casgui.removeAll();
						if (depField != null) {
							Combo depgui = findCombo(depField);
							if ((depgui != null) && (depgui.getSelectionIndex() != -1)) {
								String depselection = depgui.getItem(depgui.getSelectionIndex());
                                ScmeUtil.debug2("ScmeGUIBuilder.widgetSelected", "Dependent Widget: " + depField + " Selection: " + depselection);
								selection = depselection + ";" + selection;
							}
						}
						// If the key is absent, the target stays empty. For example, CASMAP
						// {"x":["p","^q"]} with "x" selected and nothing previously chosen gives
						// items "", "p", "q" with "q" selected.
						if (casvals.containsKey(selection)) {
							ArrayList<String> list = casvals.get(selection);
							String[] values = new String[list.size() + 1];
							int cnt = 0;
							values[cnt] = "";
							int defaultIndex = 0;
							Iterator<String> i = list.iterator();
							while (i.hasNext()) {
								cnt++;
								String s = i.next();
								// A still-present previous choice or a '^' item becomes the
								// default; whichever matches last in the list wins.
								if ((currentSelection != null) && (currentSelection.equals(s))) {
									defaultIndex = cnt;
								} else if (s.charAt(0) == '^') {
									s = s.substring(1);
									defaultIndex = cnt;
								}
                                ScmeUtil.debug2("ScmeGUIBuilder.widgetSelected", "Cascade Widget: " + casField + " New Selection: " + s);
								values[cnt] = s;
							}
							casgui.setItems(values);
							casgui.select(defaultIndex);
							// Firing the target's own selection listener lets a chain of cascades
							// update level by level.
							casgui.notifyListeners(SWT.Selection, new Event());
						}
					}
				}
			});
		}
	}
	
	/**
	 * Gets the selections.
	 *
	 * @param tag the tag
	 * @return the selections
	 */
	private Object[] getSelections(TAG tag)
	{
		// Returns null when VALUES is null or empty; otherwise it returns the item list and the
		// cascade map.
		Map<String, ArrayList<String>> casvals = new HashMap<>();
		ArrayList<String> vals = new ArrayList<>();

		String vaList = tag.getVALUES();
		if ((vaList != null) && (!"".equals(vaList)))
		{
			// Every ": " sequence is removed before splitting on "|" and ":".
			vaList = vaList.replaceAll(": ", "");
            ScmeUtil.debug2("ScmeGUIBuilder.getSelections", "Selections (" + tag.getNAME() + "): " + vaList);
			// Only an exactly empty CAS gives a plain list with no cascade map entries.
			if ("".equals(tag.getCAS())) {
				String tList1[] = vaList.split("\\|");
				for (int indx = 0; indx < tList1.length; indx++) {
					vals.add(tList1[indx]);
				}
			} else {
				// Two or more "#" parts record both directions of the link; a single part records
				// only casto.
				String[] cas = tag.getCAS().split("#");
				if (cas.length > 1)
				{
                    ScmeUtil.debug2("ScmeGUIBuilder.getSelections", "Cascade 2 level: " + tag.getCAS());
					this.casto.put(tag.getNAME(), cas[0]);
					this.casfrom.put(cas[0], tag.getNAME());
				}
				else
				{
                    ScmeUtil.debug2("ScmeGUIBuilder.getSelections", "Cascade 1 level: " + tag.getCAS());
					this.casto.put(tag.getNAME(), cas[0]);
				}
				String tList1[] = vaList.split("\\|");
				for (int indx0 = 0; indx0 < tList1.length; indx0++) {
					ArrayList<String> array = new ArrayList<>();
					// Each "key:v1:v2" entry maps key to [v1, v2]. For example, VALUES "a:1:2|b:3"
					// gives casvals {a:[1,2], b:[3]} and items [a, b].
					String tList2[] = tList1[indx0].split(":");
                    ScmeUtil.debug2("ScmeGUIBuilder.getSelections", "Selection: " + tList2[0]);
					// A tag that some tag processed earlier cascades into lists no items of its
					// own, so its combo offers only the blank entry until its source fires.
					if (!this.casto.containsValue(tag.getNAME())) {
						vals.add(tList2[0]);
					}
					for (int indx1 = 1; indx1 < tList2.length; indx1++) {
                        ScmeUtil.debug2("ScmeGUIBuilder.getSelections", "Cascasde Selection: " + tList2[indx1]);
						array.add(tList2[indx1]);
					}
					casvals.put(tList2[0], array);
				}
			}
			return new Object[]{vals, casvals};
		}
		return null;
	}
	
	/**
	 * Find combo.
	 *
	 * @param comboName the combo name
	 * @return the combo
	 */
	private Combo findCombo(String comboName)
	{
		// Returns the first child whose NAME matches, or null; the cast assumes that child is a
		// Combo.
		Control[] children = this.group.getChildren();
		for (int i = 0; i < children.length; i++)
		{
			if (comboName.equals(children[i].getData("NAME")))
			{
				return (Combo) children[i];
			}
		}
		return null;
	}
	
	/**
	 * Check for invalid characters.
	 *
	 * @param value the value
	 * @return true, if successful
	 */
	private boolean checkInvalidChar(String value) {
		// An empty string yields DONE at once and returns false.
		StringCharacterIterator iterator = new StringCharacterIterator(value);
		char character = iterator.current();
		while (character != CharacterIterator.DONE) {
			for (int i = 0; i < invalidChar.length ; i++) {
				if (character == invalidChar[i]) {
					return true;
				}
			}
			character = iterator.next();
		}
		return false;
	}
	
	/**
	 * Sets the column.
	 *
	 * @param column the new column
	 */
	private void setColumn(int column)
	{
		this.column = column;
	}
	
	/**
	 * Increment column.
	 */
	private void incrementColumn()
	{
		// Toggles between 0 and 1: the first pair on a row moves it to 1, and the second returns
		// it to 0.
		if (this.column < 1) {
			this.column += 1;
		} else {
			setColumn(0);
		}
	}
	
	/**
	 * Gets the column.
	 *
	 * @return the column
	 */
	private int getColumn()
	{
		return this.column;
	}
}
