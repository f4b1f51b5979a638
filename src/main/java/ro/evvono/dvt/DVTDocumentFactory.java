/*
 * Supplies the file-buffer framework with documents, returning a new DVTSynchronizableDocument on
 * every call.
 */
package ro.evvono.dvt;

import org.eclipse.core.filebuffers.IDocumentFactory;
import org.eclipse.jface.text.IDocument;

public class DVTDocumentFactory implements IDocumentFactory {

	public IDocument createDocument() {
		return new DVTSynchronizableDocument();
	}

}
