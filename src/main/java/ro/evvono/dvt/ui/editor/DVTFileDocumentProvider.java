/*
 * Abstract text-file document provider that adds one mutable slot for a document setup
 * participant, stored and returned exactly as given and null until set.
 */
package ro.evvono.dvt.ui.editor;

import org.eclipse.core.filebuffers.IDocumentSetupParticipant;
import org.eclipse.ui.editors.text.TextFileDocumentProvider;

public abstract class DVTFileDocumentProvider extends TextFileDocumentProvider {

	private IDocumentSetupParticipant fDocumentSetupParticipant;

	public IDocumentSetupParticipant getDocumentSetupParticipant() {
		return fDocumentSetupParticipant;
	}

	public void setDocumentSetupParticipant(IDocumentSetupParticipant documentSetupParticipant) {
		this.fDocumentSetupParticipant = documentSetupParticipant;
	}

}
