/*
 * Shows two SWT tables, each loaded from and saved back to one string in the plugin preference
 * store, with New and Delete buttons and in-place editing of the single column. init fills the
 * header, label and default-text fields that createContents later reads, so init has to run first.
 * With isUML set, a preference string is parsed into UMLFilterClass entries whose descendant flag
 * maps to the row check box; otherwise it is a plain ';'-separated list. Edits stay in the tables
 * until performOk writes both strings, and performDefaults only reloads the tables from the
 * default strings.
 */
package ro.evvono.dvt.diagrams.preferences;

import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.diagrams.uml.preferences.UMLFilterClass;
import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * Preference page made of two editable tables, each backed by a preference string.
 */
public abstract class TablesPreferencePage extends PreferencePage implements IWorkbenchPreferencePage {
	/**
	 * Null until createContents builds the sections, yet performOk and performDefaults dereference
	 * them directly.
	 */
	private Table firstTbl;
	private Table secondTbl;

	/**
	 * Preference keys for the two tables, used both when loading rows and when storing them.
	 */
	private final String firstPref;
	private final String secondPref;

	protected String firstHeader;
	protected String firstLabel;

	protected String secondHeader;
	protected String secondLabel;

	protected String defaultText;

	/**
	 * Whether each table gets SWT.CHECK; the second table's check boxes are what USE_TABLE_ITEM
	 * reads on save.
	 */
	protected boolean firstTableCheckBox;
	protected boolean secondTableCheckBox;

	private boolean isUML = true;

	public TablesPreferencePage(String includesPref, String excludesPref) {
		this.firstPref = includesPref;
		this.secondPref = excludesPref;
	}

	@Override
	public void init(IWorkbench workbench) {
		// In UML mode the first table lists base classes without check boxes, and the second lists
		// exclusions with a check box per row.
		if (isUML) {
			/*
			 * Initialize PreferencePage fields for UML.
			 */
			defaultText = "pkg::class"; //$NON-NLS-1$
			firstHeader = "Base classes"; //$NON-NLS-1$
			firstLabel = "package_name::class_name"; //$NON-NLS-1$
			firstTableCheckBox = false;
			secondHeader = "Exclude the following (check the box to exclude children also)"; //$NON-NLS-1$
			secondLabel = "package_name::class_name"; //$NON-NLS-1$
			secondTableCheckBox = true;
		}
	}

	/**
	 * Clears the table first so a reload from performDefaults replaces rows instead of appending;
	 * isDefault picks the store's default string over its current value.
	 */
	private void loadFields(final Table table, String prefStr, boolean isDefault) {
		table.removeAll();
		IPreferenceStore prefStore = DVTPlugin.getDefault().getPreferenceStore();
		String prefVal;
		if (isDefault) {
			prefVal = prefStore.getDefaultString(prefStr);
		} else {
			prefVal = prefStore.getString(prefStr);
		}

		// Plain mode splits on ';', trims each entry and skips blank ones, so " a; ;b;" gives the
		// rows a and b.
		if (!isUML) {
			for (String value : prefVal.split(";")) {
				if (!value.trim().isEmpty()) {
					TableItem item = new TableItem(table, SWT.NONE);
					item.setText(0, value.trim());
				}
			}
			return;
		}

		// readClassesFromString runs before any row is added, so a malformed string leaves the
		// just-cleared table empty and only a debug message is logged.
		try {
			for (UMLFilterClass umlClass : UMLFilterClass.readClassesFromString(prefVal)) {
				TableItem item = new TableItem(table, SWT.NONE);
				item.setText(0, umlClass.name);
				item.setChecked(umlClass.withDescendants);
			}
		} catch (UMLFilterClass.InvalidStringRepresentationException e) {
			DVTLogger.INSTANCE.logDebug("Invalid UVM Diagram classes found"); //$NON-NLS-1$
		}

	}

	/**
	 * Inverse of loadFields: builds the string to store from the current rows, with option
	 * deciding where each entry's descendant flag comes from.
	 */
	private String getString(final Table table, GetDescendantsFromTableOption option) {
		TableItem[] items = table.getItems();

		if (isUML) {
			Collection<UMLFilterClass> umlClasses = new ArrayList<>(items.length);
			for (int i = 0; i < items.length; i++) {
				TableItem item = items[i];
				boolean withDescendants;
				switch (option) {
					case FORCE_WITH:
						withDescendants = true;
						break;
					case FORCE_WITHOUT:
						withDescendants = false;
						break;
					case USE_TABLE_ITEM:
						withDescendants = item.getChecked();
						break;
					default:
						// Falls back to the row check box, so a constant added later still yields
						// a value.
						DVTLogger.INSTANCE.logError("Unknown option: " + option); //$NON-NLS-1$
						withDescendants = item.getChecked();
						break;
				}

				umlClasses.add(new UMLFilterClass(item.getText(), withDescendants));
			}

			return UMLFilterClass.toString(umlClasses);
		} else {
			/* Join the table entries, each followed by ; */
			StringBuilder strToReturn = new StringBuilder();

			for (int i = 0; i < items.length; i++) {
				TableItem item = items[i];
				// Every row, even an empty one, gets a trailing ';'; loadFields drops blank
				// entries when reading it back.
				strToReturn.append(item.getText()).append(";"); //$NON-NLS-1$
			}

			return strToReturn.toString();
		}
	}

	@Override
	protected Control createContents(Composite parent) {
		Composite main = new Composite(parent, SWT.NONE);
		GridLayout grid = new GridLayout();
		grid.marginHeight = 0;
		grid.marginWidth = 0;
		main.setLayout(grid);

		// Both sections pass false for checkNewTableItems, so rows added with New start unchecked.
		firstTbl = makeTableSection(main, firstHeader, firstLabel, firstPref, firstTableCheckBox, false);
		secondTbl = makeTableSection(main, secondHeader, secondLabel, secondPref, secondTableCheckBox, false);

		return main;
	}

	/**
	 * Convenience function that makes a table with buttons at its side, all grouped into a section with a given name.
	 */
	private Table makeTableSection(Composite parent, String name, String columnName, final String prefStr,
			boolean createCheckboxes, final boolean checkNewTableItems) {

		Group main = new Group(parent, SWT.NONE);
		main.setText(name);
		GridLayout grid = new GridLayout();
		grid.numColumns = 2;
		main.setLayout(grid);
		main.setLayoutData(new GridData(GridData.FILL_BOTH));
		main.setFont(parent.getFont());

		final Table table = new Table(main, SWT.BORDER | SWT.FULL_SELECTION | (createCheckboxes ? SWT.CHECK : 0));
		GridData data = new GridData(GridData.FILL_BOTH);
		table.setLayoutData(data);
		table.setHeaderVisible(isUML);
		table.setLinesVisible(isUML);

		TableColumn column = new TableColumn(table, SWT.NONE);
		column.setText(columnName);
		column.pack();

		/* Load initial data from preference store. */
		loadFields(table, prefStr, false);

		/* Create editor for table elements. */
		final TableEditor editor = new TableEditor(table);
		editor.horizontalAlignment = SWT.LEFT;
		editor.grabHorizontal = true;
		editor.minimumWidth = 50;

		/* Make listener for editor (so a user can edit the table entries) */
		table.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				// Disposing any open editor first keeps at most one Text control over the table.
				Control oldEditor = editor.getEditor();
				if (oldEditor != null) {
					oldEditor.dispose();
				}

				TableItem item = (TableItem) event.item;
				if (item == null) {
					return;
				}

				// Preselecting the text means typing replaces the old entry.
				final Text newEditor = new Text(table, SWT.NONE);
				newEditor.setText(item.getText(0));
				newEditor.addModifyListener(new ModifyListener() {
					@Override
					public void modifyText(ModifyEvent me) {
						// Every keystroke is copied straight into the item, so there is no commit
						// step: getString sees the edit even while the editor is open. The
						// disposed checks cover an editor or row already removed.
						Text text = (Text) editor.getEditor();
						TableItem tableItem = editor.getItem();
						if (text.isDisposed() || tableItem.isDisposed()) {
							return;
						}
						tableItem.setText(0, text.getText());
					}
				});
				newEditor.selectAll();
				newEditor.setFocus();
				editor.setEditor(newEditor, item, 0);
			}
		});

		// Finally create and add the buttons next to the table
		Composite buttons = new Composite(main, SWT.NONE);
		buttons.setLayout(new GridLayout());

		GridData d = new GridData(GridData.FILL_VERTICAL);
		d.verticalAlignment = SWT.TOP;
		buttons.setLayoutData(d);

		Button newBtn = new Button(buttons, SWT.PUSH);
		newBtn.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		newBtn.setText("New");
		newBtn.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent ev) {
				// dispose old editor if there is one...
				Control oldEditor = editor.getEditor();
				// An editor left open would stay over a cell after the rows change.
				if (oldEditor != null) {
					oldEditor.dispose();
				}

				// The row is appended with defaultText, pkg::class in UML mode, for the user to
				// edit.
				TableItem item = new TableItem(table, SWT.NONE);
				item.setText(defaultText);
				item.setChecked(checkNewTableItems);
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent ev) {
				widgetSelected(ev);
			}
		});

		Button deleteBtn = new Button(buttons, SWT.PUSH);
		deleteBtn.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		deleteBtn.setText("Delete");
		deleteBtn.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent ev) {
				// -1 means nothing is selected, and Delete then does nothing.
				int idx = table.getSelectionIndex();
				if (idx == -1) {
					return;
				}

				// dispose old editor if there is one...
				Control oldEditor = editor.getEditor();
				if (oldEditor != null) {
					oldEditor.dispose();
				}

				table.remove(idx);
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent ev) {
				widgetSelected(ev);
			}
		});

		return table;
	}

	/**
	 * Used to determine how to read entries from a table.
	 */
	protected static enum GetDescendantsFromTableOption {
		/**
		 * Force adding the descendants to all entries.
		 */
		FORCE_WITH,
		/**
		 * Force not adding the descendants to all entries.
		 */
		FORCE_WITHOUT,
		/**
		 * Check TableItems to see if they are checked to include the descendants.
		 */
		USE_TABLE_ITEM;
	};

	@Override
	public boolean performOk() {
		IPreferenceStore prefStore = DVTPlugin.getDefault().getPreferenceStore();
		// The first table has no check boxes, so every base class is stored with descendants
		// forced on; exclusions take the flag from each row's check box.
		prefStore.setValue(firstPref, getString(firstTbl, GetDescendantsFromTableOption.FORCE_WITH));
		prefStore.setValue(secondPref, getString(secondTbl, GetDescendantsFromTableOption.USE_TABLE_ITEM));
		DVTPlugin.getDefault().savePreferences();
		return true;
	}

	@Override
	protected void performDefaults() {
		/* Load default data. */
		loadFields(firstTbl, firstPref, true);
		loadFields(secondTbl, secondPref, true);
		super.performDefaults();
	}
}
