package ro.evvono.dvt.utils;

import org.eclipse.jface.text.IDocument;

/**
 * Interface used for calling functions on document. It permits to allow function implementation to
 * not know where the document comes from.
 * 
 */
public interface IWithDocument<T> {
	/**
	 * Do a function onto a document.
	 * 
	 * @return an object coming from the doer
	 */
	public T doStuffWithDocument(IDocument document);
}
