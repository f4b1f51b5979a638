package ro.evvono.dvt.ui.views.typehierarchy;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.ui.actions.history.HistoryItem;
import ro.evvono.dvt.ui.editor.IDVTEditor;
import ro.evvono.dvt.ui.editor.hyperlink.IActionHyperlink;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.IDVTViewContributor;

/** Interface for supporting Type Hierarchy in a language */
public interface ITHViewContributor extends IDVTViewContributor {
	/** Get the data that will be used to populate the Type Hierarchy View of this language */
	THViewInput getInput(THViewInputConfigurator inputConf);
	
	/**
	 * Returns the history item for the element at the caret; the handlers treat null as nothing to
	 * show.
	 */
	HistoryItem createHistoryItemForElementAtCursor(IDVTEditor editor, int caretOffset, boolean includeCanceled);  
	HistoryItem createHistoryItemForWrapper(IDVTElementWrapper wrapper, IProject fProject, int caretOffset);
	
	/**
	 * The clipboard wrapper is the method taken as the source of the override.
	 */
	void overrideMethod(IDVTElementWrapper wrapper, IDVTElementWrapper clipboard);
	boolean canShowOverrideMethodMenuEntry(IDVTElementWrapper selectedWrapper, IDVTElementWrapper clipboardItem);

	/** Should predefined elements also be displayed? */
	boolean shouldOverrideShowPredefined(IDVTElementWrapper wrapper);
	
	/**
	 * Creates an action hyperlink for the given object.
	 * 
	 * @param traceProject
	 * @param object object to be traced
	 * @return action hyperlink for the object
	 */
	IActionHyperlink getActionHiperlink(IProject traceProject, Object object);
	
}
