package ro.evvono.dvt.ui.buildconfig.editor;

import org.eclipse.jface.text.DefaultPositionUpdater;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension3;
import org.eclipse.jface.text.IDocumentExtension4;
import org.eclipse.jface.text.rules.FastPartitioner;

import ro.evvono.dvt.ui.editor.IDVTDocumentSetupParticipant;

/**
 * Participant attached to a document provider. Called upon initial connection
 * and set up of the document.
 * 
 * 
 */
public class DocumentSetupParticipant implements IDVTDocumentSetupParticipant {
	private FastPartitioner partitioner;
	
	@Override
	public void setup(IDocument document) {
		if (document == null) {
			return;
		}
		
		addPositionCategories(document);
	}

	@Override
	public void addPositionCategories(IDocument document) {
		// Maintain REFLECTION positions, skipped during rewrite sessions
		DefaultPositionUpdater reflectionUpdater = new DefaultPositionUpdater("REFLECTION"){
			@Override
			public void update(DocumentEvent event) {
				// During a rewrite session these positions are left untouched rather than updated
				// for each edit.
				if (event.getDocument() instanceof IDocumentExtension4
						&& ((IDocumentExtension4) event.getDocument())
								.getActiveRewriteSession() != null)
					 return;
				
				super.update(event);
			}
		};

		// Maintain folding positions
		DefaultPositionUpdater fdPUpdater = new DefaultPositionUpdater("__dvt_folding_position");

		// Maintain macro positions
		MacroPositionUpdater macroPUpdater = new MacroPositionUpdater("__dvt_macro_position");
		
		// Maintain inactive code positions
		DefaultPositionUpdater inactiveCodePUpdater = new DefaultPositionUpdater("__dvt_inactive_code_position");
		
		// Connects the same partitioning as BCSourceViewerConfiguration, so the document is
		// partitioned even before a viewer sets it up.
		if (document instanceof IDocumentExtension3) {
			partitioner = new FastPartitioner(new BCPartitionScanner(), new String[] {
				"__BC_sl_comment",
				"__BC_ml_comment",
				"__BC_literal",
				IDocument.DEFAULT_CONTENT_TYPE });
			((IDocumentExtension3)document).setDocumentPartitioner(
					"__BC_partitioning", partitioner);
			partitioner.connect(document);
		}
		// Add a position category for folding
		document.addPositionCategory("__dvt_folding_position");
		document.addPositionUpdater(fdPUpdater);
		// Add a position category for reflection
		document.addPositionCategory("REFLECTION");
		document.addPositionUpdater(reflectionUpdater);

		// Add a position category for macro positions
		document.addPositionCategory("__dvt_macro_position");
		document.addPositionUpdater(macroPUpdater);
		
		// Add a position category for inactive code
		document.addPositionCategory("__dvt_inactive_code_position");
		document.addPositionUpdater(inactiveCodePUpdater);
	}
	
	public void disconnect() {
		if (partitioner != null)
			partitioner.disconnect();
		// Safe to call twice; the second call finds no partitioner.
		partitioner = null;
	}
}
