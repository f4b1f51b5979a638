/*
 * An abstract Eclipse preference page for trace-connection options that keeps its values in the
 * DVT plugin preference store. It combines a standard BooleanFieldEditor with check boxes whose
 * checked state is the negation of a stored boolean. Subclasses supply the header, the groups, the
 * buttons and the field editor. assigns, alwaysBlocks and linkWithTraceDiagram are used without
 * null checks, so they must exist before initialize, performOk or the first paint;
 * nonBlockingAssignments is optional. A click only records a pending value, which reaches the
 * store on performOk, while performDefaults resets the store at once.
 */
package ro.evvono.dvt.ui.trace.connections;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

import ro.evvono.dvt.DVTPlugin;

public abstract class TraceConnectionsPreferencesPage extends FieldEditorPreferencePage
		implements
			IWorkbenchPreferencePage {

		
	/**
	 * Containers made by subclasses; dispose disposes them explicitly, so both must be non-null by
	 * then.
	 */
	protected Group optionsGroup, diagramsGroup;
	
	protected NegatedPreferenceButton assigns;
	
	protected NegatedPreferenceButton alwaysBlocks;
	
	protected NegatedPreferenceButton nonBlockingAssignments;

	protected BooleanFieldEditor linkWithTraceDiagram;
	
	/**
	 * Wraps an SWT check box that is checked when the stored preference is false, and holds a
	 * pending value until performOk.
	 */
	public static class NegatedPreferenceButton {
		/** when using the button's checked state to set an actual preference, 
		 * use a flag to remember it was explicitly set instead of transfered from the stored preference */
		Button button;
		String preference;
		/**
		 * Null means no pending change; otherwise it is the value to store, already negated from
		 * the checked state.
		 */
		Boolean newValue;
		
		/**
		 * Only builds the left-aligned check box with the group's font; its checked state is set
		 * later by load.
		 */
		public NegatedPreferenceButton(String preference, String label, Group optionsGroup) {
			this.preference = preference;
			button = new Button(optionsGroup, SWT.CHECK);
			button.setFont(optionsGroup.getFont());
			button.setText(label);
			GridData buttonGridData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
			button.setLayoutData(buttonGridData);
		}
		
		/**
		 * Both selection callbacks go to one handler, so checking the box makes newValue false and
		 * unchecking makes it true.
		 */
		public void addDefaultSelectionListener() {
			button.addSelectionListener(new SelectionListener() {
				
				@Override
				public void widgetSelected(SelectionEvent e) {
					widgetDefaultSelected(e);
				}
				
				@Override
				public void widgetDefaultSelected(SelectionEvent e) {
					newValue = !button.getSelection();
				}
				
			});
		}
		
		public void addSelectionListener(SelectionListener selectionListener) {
			button.addSelectionListener(selectionListener);
		}
		
		public boolean getSelection() {
			return button.getSelection();
		}
		
		/**
		 * The null check must come first because comparing newValue with oldValue unboxes the
		 * Boolean; with no click since the last load, nothing is written.
		 */
		public void performOk() {
			boolean oldValue = DVTPlugin.getDefault().getPreferenceStore().getBoolean(preference);
			if (newValue == null) {
				return;
			}
			if (newValue != oldValue) {
				DVTPlugin.getDefault().getPreferenceStore().setValue(
						preference, newValue);
				newValue = null;
			}
		}
		
		/**
		 * Unlike a click, this writes the store immediately, drops any pending value and shows the
		 * negated default.
		 */
		public void performDefaults() {
			IPreferenceStore dvtPreferenceStore = DVTPlugin.getDefault().getPreferenceStore();
			dvtPreferenceStore.setToDefault(preference);
			newValue = null;
			button.setSelection(!DVTPlugin.getDefault().getPreferenceStore().getDefaultBoolean(preference));
		}
		
		/**
		 * Reads the store into the box without touching newValue, so a pending value from an
		 * earlier click is kept.
		 */
		public void load() {
			button.setSelection(!DVTPlugin.getDefault().getPreferenceStore().getBoolean(preference));
		}

		/**
		 * Sets a pending value directly, without going through the check box listener.
		 */
		public void setNewValue(boolean newValue) {
			this.newValue = newValue;
		}

		public void setEnabled(boolean isEnabled) {
			button.setEnabled(isEnabled);
		}
		
		public void dispose() {
			button.dispose();
		}
	}
	
	/**
	 * GRID layout; the page store is the plugin store, so field editors read and write the same
	 * values as the buttons.
	 */
	protected TraceConnectionsPreferencesPage() {
		super(GRID);
		setPreferenceStore(DVTPlugin.getDefault().getPreferenceStore());
		setDescription(null);
	}

	@Override
	protected Control createContents(Composite parent) {
		// add header
		createHeader(parent);
		// createHeader runs before this call, so the header is placed in parent ahead of the field
		// editor area.
		Control result = super.createContents(parent);
		// reload the buttons and the field editor from the preferences when the page is first painted
		result.addPaintListener(new PaintListener() {
			@Override
			public void paintControl(PaintEvent e) {
				// Removing the listener before reloading limits the reload to the first paint;
				// reloading on every repaint would keep resetting the boxes to the stored values.
				result.removePaintListener(this);
				assigns.load();
				alwaysBlocks.load();
				if (nonBlockingAssignments != null)
					nonBlockingAssignments.load();
				linkWithTraceDiagram.load();
			}
		});
		return result;
	}

	protected abstract void createHeader(Composite parent);

	@Override
	public void init(IWorkbench workbench) {
	}

	/**
	 * Left empty. super.performOk and super.performDefaults only handle field editors registered
	 * with addField.
	 */
	@Override
	protected void createFieldEditors() {
	}
	
	@Override
	protected void performDefaults() {
		// perform advanced options group defaults
		super.performDefaults();
		// super.performDefaults handles registered field editors; each button then resets its own
		// preference in the store.
		assigns.performDefaults();
		alwaysBlocks.performDefaults();
		if (nonBlockingAssignments != null)
			nonBlockingAssignments.performDefaults();
	}
	
	@Override
	protected void initialize() {
		super.initialize();

		assigns.load();
		alwaysBlocks.load();
		if (nonBlockingAssignments != null)
			nonBlockingAssignments.load();
		// The editor's store is set just before load, because load reads from the editor's
		// assigned store.
		linkWithTraceDiagram.setPreferenceStore(DVTPlugin.getDefault().getPreferenceStore());
		linkWithTraceDiagram.load();
	}
	
	@Override
	public boolean performOk() {
		// perform advanced options group ok
		assigns.performOk();
		alwaysBlocks.performOk();
		if (nonBlockingAssignments != null)
			nonBlockingAssignments.performOk();
		return super.performOk();
	}
	
	@Override
	public void dispose() {
		// Disposes the groups and check boxes after the page's own controls, then clears the
		// button references.
		super.dispose();
		optionsGroup.dispose();
		diagramsGroup.dispose();
		assigns.dispose();
		assigns = null;
		alwaysBlocks.dispose();
		alwaysBlocks = null;
		if (nonBlockingAssignments != null)
			nonBlockingAssignments.dispose();
		nonBlockingAssignments = null;
	}
	
}
