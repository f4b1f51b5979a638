package ro.evvono.dvt.ui.preferences.language;

import java.util.Arrays;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * Top level abstract class for creating lists preference pages.
 */
public abstract class ListPreferencePage extends PreferencePage
		implements
			IWorkbenchPreferencePage {

	/**
	 * The list of the items
	 */
	protected List keywordList;

	/**
	 * The text box for entering new items in the list
	 */
	protected Text newEntryText;

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected Control createContents(Composite parent) {
		// Grows in both directions so the list below can take the spare height of the page.
		Composite entryTable = new Composite(parent, SWT.NULL);
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		entryTable.setLayoutData(data);
		GridLayout layout = new GridLayout();
		entryTable.setLayout(layout);

		// Some explanatory text
		Label label = new Label(entryTable, SWT.NONE);
		label.setFont(parent.getFont());

		// The list.
		keywordList = new org.eclipse.swt.widgets.List(entryTable, SWT.BORDER
				| SWT.SINGLE | SWT.V_SCROLL);
		keywordList.setFont(parent.getFont());
		data = new GridData(SWT.FILL, SWT.FILL, true, true);
		// Height is 20 text rows of the current font, so the list scales with the font.
		data.heightHint = convertHeightInCharsToPixels(20);
		keywordList.setLayoutData(data);

		// Button layout.
		Composite buttonComposite = new Composite(entryTable, SWT.NONE);
		GridLayout buttonLayout = new GridLayout();
		buttonLayout.numColumns = 2;
		buttonComposite.setLayout(buttonLayout);
		data = new GridData(GridData.VERTICAL_ALIGN_BEGINNING
				| GridData.FILL_BOTH);
		buttonComposite.setLayoutData(data);

		// Add button.
		Button addButton = new Button(buttonComposite, SWT.PUSH | SWT.CENTER);
		addButton.setText("Add to List");
		addButton.setFont(parent.getFont());
		addButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// Trimmed, so surrounding spaces never make a second entry; blank input adds
				// nothing.
				String text = newEntryText.getText().trim();
				if (text.length() > 0) {
					// indexOf is an exact, case-sensitive match, so "Foo" and "foo" can both be
					// listed.
					if (keywordList.indexOf(text) == -1) {
						keywordList.add(text, keywordList.getItemCount());
					}
				}

				// Order the list
				String[] keyList = keywordList.getItems();
				// Re-sorted on every press, even when nothing was added. The order ignores case,
				// e.g. "b", "A", "c" becomes "A", "b", "c"; case variants keep their relative
				// order because the sort is stable.
				Arrays.sort(keyList, String.CASE_INSENSITIVE_ORDER);
				keywordList.setItems(keyList);
			}
		});

		// Text box.
		newEntryText = new Text(buttonComposite, SWT.BORDER);
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.grabExcessHorizontalSpace = true;
		newEntryText.setLayoutData(data);
		newEntryText.setFont(parent.getFont());

		// Remove button.
		Button removeButton = new Button(buttonComposite, SWT.PUSH | SWT.CENTER);
		removeButton.setText("Remove Selection");
		removeButton.setFont(parent.getFont());
		removeButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// SWT.SINGLE allows at most one selected item; -1 means none.
				int index = keywordList.getSelectionIndex();
				// Nothing to remove when no item is selected
				if (index != -1) {
					keywordList.remove(index);
				}
			}
		});
		data = new GridData();
		// Spans both columns, so the remove button gets its own row under the add button and the
		// text box.
		data.horizontalSpan = 2;
		removeButton.setLayoutData(data);
		// Runs after all controls exist, so subclasses can fill keywordList here.
		initGUI();
		return parent;
	}

	/**
	 * {@inheritDoc}
	 */
	public void init(IWorkbench workbench) {
	}

	/**
	 * Load the current word list into the list control.
	 */
	protected abstract void initGUI();

	/**
	 * Performs special processing when this page's Defaults button has been
	 * pressed.
	 * <p>
	 * This is a framework hook method for sublcasses to do special things when
	 * the Defaults button has been pressed. Implementations are expected to set
	 * the values of the page's controls to their default values.
	 * </p>
	 */
	@Override
	protected abstract void performDefaults();

	/**
	 * The user has pressed Ok. Store word list and close.
	 */
	@Override
	public abstract boolean performOk();
}
