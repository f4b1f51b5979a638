package ro.evvono.dvt.ui.editor.actions;

import java.util.ResourceBundle;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.texteditor.TextEditorAction;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.ui.editor.DVTEditor;

/**
 * The Action to toggle the 'MarkOccurrences' preference of the
 * editor. 
 */
public class ToggleMarkOccurrencesAction extends TextEditorAction implements IPropertyChangeListener {

	/**
	 * Set only while an editor is attached. This action is registered as a listener on it for that
	 * time.
	 */
	private IPreferenceStore fStore;

	/**
	 * Create a new Action.
	 * 
	 * @param bundle the action bundle.
	 * @param prefix the prefix of the action.
	 * @param editor the editor.
	 */
	public ToggleMarkOccurrencesAction(ResourceBundle bundle, String prefix, ITextEditor editor) {
		// The editor is attached afterwards through setEditor, which hooks up the preference
		// store.
		super(bundle, prefix, null, IAction.AS_CHECK_BOX);
		
		setEditor(editor);
	}
	
	/**
	 * Update the setting of the MarkOccurrences preference.
	 * 
	 * @see IAction#run()
	 */
	@Override
	public void run() {
		boolean checked = getCheckedStatus();
		// Only writes the inverted value. The store's change event then reaches propertyChange,
		// which updates the editor.
		fStore.setValue("markOccurrences", !checked);
	}
	
	/**
	 * Initialise the editor.
	 * 
	 * @see TextEditorAction#setEditor(ITextEditor)
	 */
	@Override
	public void setEditor(ITextEditor editor) {
		super.setEditor(editor);
		if (editor != null) {
			// The store and listener are set up once. Switching to another non-null editor keeps
			// them and does not reapply the preference to the new editor.
			if (fStore == null) {
				fStore = DVTPlugin.getDefault().getPreferenceStore();
				fStore.addPropertyChangeListener(this);

				// initialise the checked status
				boolean checked = fStore.getBoolean("markOccurrences");
				// Applies the stored value right away, since no change event fires for a value
				// that is already set.
				valueChanged(checked);
			}
		} else if (fStore != null) {
			setChecked(false);
			fStore.removePropertyChangeListener(this);
			fStore = null;
		}
		update();
	}

	/**
	 * Update the enabled state. Enabled if an editor is present.
	 * 
	 * @see TextEditorAction#update()
	 */
	@Override
	public void update() {
		setEnabled(getTextEditor() != null);
	}
	
	private void valueChanged(boolean on) {
		// Assumes the attached editor is a DVTEditor; any other ITextEditor fails this cast.
		DVTEditor editor = (DVTEditor)getTextEditor();
		editor.enableOccurrenceAnnotations(on);
	}

	/**
	 * Listen to changes of the preference.
	 * 
	 * @see IPropertyChangeListener#propertyChange(PropertyChangeEvent)
	 */
	@Override
	public void propertyChange(PropertyChangeEvent event) {
		if (event.getProperty().equals("markOccurrences")) {
			// The new value may be a Boolean or a String; toString then parse handles both, and
			// any other text counts as false.
			valueChanged(Boolean.parseBoolean(event.getNewValue().toString()));
		}
	}
	
	/**
	 * Get status of the 'MarkOccurrences' preference.
	 * 
	 * @return  <code>true</code> if the 'MarkOccurrences' preference is set
	 *          <code>false</code> if not. 
	 */
	private boolean getCheckedStatus() {
		if (fStore != null) {
			return fStore.getBoolean("markOccurrences");
		}
		return false;
	}
}
