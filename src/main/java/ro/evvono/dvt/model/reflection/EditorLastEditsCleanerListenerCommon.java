/*
 * Clears the edit events recorded by DVT editors when the incremental model reports changes,
 * leaving to subclasses how each clean mode reaches the editors.
 */
package ro.evvono.dvt.model.reflection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.jface.text.DocumentEvent;

import ro.evvono.dvt.ui.editor.DVTEditor;

/**
 * Listens for model changes and clears the edit events recorded in the open DVT editors.
 */
public abstract class EditorLastEditsCleanerListenerCommon implements IIncrementalDeltaListener {
	
	enum EditorLastEditsCleanMode {INIT, RESET, REMOVE}; 
	
	protected EditorLastEditsCleanerListenerCommon() {
		setEditorEditEvents(EditorLastEditsCleanMode.INIT);
	}

	/**
	 * Any notification resets the recorded edits, whatever the four collections hold.
	 */
	@Override
	public void changedElements(Collection<? extends IRfNamedElement> added, Collection<? extends IRfNamedElement> removed, Collection<? extends IRfNamedElement> modified,
			Collection<ParserPath> changedFiles) {
		
		setEditorEditEvents(EditorLastEditsCleanMode.RESET);
	}

	/**
	 * A terminating clear uses REMOVE, dropping the lists; otherwise RESET only empties them.
	 */
	public void clearAll(boolean isTerminate) {
		setEditorEditEvents(isTerminate ? EditorLastEditsCleanMode.REMOVE : EditorLastEditsCleanMode.RESET);
	}
	
	/**
	 * The current list is emptied in place for every mode; INIT then installs a new empty list,
	 * REMOVE sets it to null, and RESET keeps the emptied list.
	 */
	protected void setEditEventsForDVTEditor(EditorLastEditsCleanMode cleanMode, DVTEditor dvtEditor){
		List<DocumentEvent> edits = dvtEditor.getCurrentEditEvents();
		if (edits!=null){
			edits.clear();	
		}
		
		if (cleanMode==EditorLastEditsCleanMode.INIT){
			dvtEditor.setCurrentEditEvents(new ArrayList<>());
		}
		if (cleanMode==EditorLastEditsCleanMode.REMOVE){
			dvtEditor.setCurrentEditEvents(null);
		}
	}

	protected abstract void setEditorEditEvents(EditorLastEditsCleanMode cleanMode);
	
}
