/*
 * An action that can search for references from an offset in an editor's document and return the
 * query that was run.
 */
package ro.evvono.dvt.ui.editor.actions;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.text.IDocument;
import org.eclipse.search.ui.ISearchQuery;
import org.eclipse.ui.texteditor.ITextEditor;

public interface IReferencesAction extends IAction{


	ISearchQuery searchReferences(ITextEditor editor, IDocument document, int startOffset, boolean doBringUpView);
}
