/*
 * Contract for building an emitters search query from an editor, document and cursor offset.
 */
package ro.evvono.dvt.ui.search.ui;

import org.eclipse.jface.text.IDocument;
import org.eclipse.search.ui.ISearchQuery;
import org.eclipse.ui.texteditor.ITextEditor;

public interface IBaseShowEmittersAction {

	ISearchQuery showEmittersTest(ITextEditor textEditor, IDocument doc, int cursor);
}
