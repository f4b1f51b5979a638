package ro.evvono.dvt.ui.editor.actions;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.DVTPlugin;

/**
 * The toolbar delegate to toggle the 'MarkOccurrences' preference. 
 */
public class ToggleMarkOccurrencesActionDelegate extends DVTEditorActionDelegate {
	/**
	 * Run the ToggleMarkOccurrences Action.
	 * 
	 * @see IEditorActionDelegate#run(IAction)
	 */
	@Override
	public void run(IAction action) {
		ITextEditor activeTextEditor = getActiveTextEditor();
		if (activeTextEditor == null) {
			return;
		}

		// The toggle goes through the editor's own registered action. If the editor has none, the
		// preference is left unchanged.
		IAction delegateAction = activeTextEditor.getAction("ToggleMarkOccurrences");
		if (delegateAction != null) {
			delegateAction.run();
		}

		// set the checked status of the toolbar button
		action.setChecked(getCheckedStatus());
	}
	
	/**
	 * Get the checked status of the 'MarkOccurrences' preference.
	 * 
	 * @return  <code>true</code> if the 'MarkOccurrences' preference is set
	 *          <code>false</code> if not. 
	 */
	private boolean getCheckedStatus() {
		IPreferenceStore store = DVTPlugin.getDefault().getPreferenceStore();
		// Reads the store directly, so the button reflects the preference after the delegated
		// action has flipped it.
		return store.getBoolean("markOccurrences");
	}

	/**
	 * Set the checked state of the 'MarkOccurrences' toolbar button.
	 */
	@Override
	public void selectionChanged(IAction action, ISelection selection) {
		super.selectionChanged(action, selection);
		
		IPreferenceStore store = DVTPlugin.getDefault().getPreferenceStore();
		boolean checked = store.getBoolean("markOccurrences");
		
		// Keeps the toolbar button in sync with the preference whenever the active editor or
		// selection changes.
		action.setChecked(checked);
	}	
}
