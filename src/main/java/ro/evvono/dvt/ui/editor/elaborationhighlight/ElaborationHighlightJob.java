/*
 * Runs one elaboration-highlight pass in the background. run asks the ElaborationHighlighter to
 * walk the file's definitions. It then copies the collected ranges into the document under the
 * inactive-generate-branch position category, notifies listeners of that category and clears the
 * elaboration-highlight objection. Cancelling sets a flag that the traversal polls through
 * isCanceled, and drops the highlighter and document so that a later run returns at once.
 */
package ro.evvono.dvt.ui.editor.elaborationhighlight;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.Position;

import ro.evvono.dvt.model.reflection.IRfFileDef;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.test.Objection;
import ro.evvono.dvt.test.ObjectionManager;
import ro.evvono.dvt.utils.Utils;

public class ElaborationHighlightJob extends Job {

	private IRfFileDef file;
	private ElaborationHighlighter elaborationHighlighter;
	private IDocument document;
	private boolean cancel;

	public ElaborationHighlightJob(ElaborationHighlighter semanticHighlighter, IRfFileDef file, IDocument document) {
		super("Elaboration Highlight for '" + file.getParserPath() + "'");
		elaborationHighlighter = semanticHighlighter;
		this.document = document;
		this.file = file;
	}

	@Override
	protected void canceling() {
		// The flag stops a traversal that is already running. clean is called before the field is
		// nulled, so the highlighter also loses its document and positions list.
		this.cancel = true;
		elaborationHighlighter.clean();
		elaborationHighlighter = null;
		document = null;
	}

	public boolean isCanceled() {
		return cancel;
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		try {
			if (elaborationHighlighter == null) {
				return Status.OK_STATUS;
			}
			elaborationHighlighter.process(file, this);
			List<Position> elaborationHighlightPositions = elaborationHighlighter.getPositions();
			// A null list means canceling cleaned the highlighter after it processed the file, so
			// nothing is added.
			if (elaborationHighlightPositions == null) {
				return Status.OK_STATUS;
			}
			try {
				ElaborationHighlightUtils.addPositionsToDocument(document, elaborationHighlightPositions);
			} catch (Exception e) {
				DVTLogger.INSTANCE.logError(e);
			}
			Utils.notifyHighlightPositionsChange(document, "__dvt_inactive_generate_branch_position");
			ObjectionManager.getInstance().clear(Objection.ELABORATION_HIGHLIGHT);

		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			return Status.OK_STATUS;
		}
		return Status.OK_STATUS;
	}

}
