package ro.evvono.dvt.ui.editor;

import org.eclipse.core.filebuffers.IDocumentSetupParticipant;
import org.eclipse.jface.text.IDocument;

/**
 * If you want to set up a file partitioner for a given file type you should 
 * create an extension for this extension point and provide a class that implements this interface
 * in case you need partitions (used for syntax highlighting) or an {@link IDocumentPartitioner} (used
 * for highlighting partitions, outlining etc)
 */
public interface IDVTDocumentSetupParticipant extends IDocumentSetupParticipant {

	/**
	 * If you use position categories in your partitions, make sure you add them in this method.
	 */
	void addPositionCategories(IDocument d);
}
