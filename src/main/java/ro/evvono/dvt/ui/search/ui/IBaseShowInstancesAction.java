/*
 * Instances query contract whose default returns null, so implementers override it only when they
 * build a query.
 */
package ro.evvono.dvt.ui.search.ui;

import org.eclipse.jface.text.IDocument;
import org.eclipse.search.ui.ISearchQuery;
import org.eclipse.ui.texteditor.ITextEditor;

public interface IBaseShowInstancesAction {

	default ISearchQuery showInstancesTest(ITextEditor textEditor, IDocument doc, int cursor) {
		return null;
	}
}
