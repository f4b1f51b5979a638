/*
 * Starts an elaboration-highlight job for an editor whenever the design path changes. On each
 * notification it resolves the editor's file to a model file definition, trying the VlogNature
 * project first and the VhdlNature one second. It then schedules a fresh ElaborationHighlightJob
 * after cancelling the previous one, so this listener only keeps the latest job. When the editor
 * is missing or hidden, or no file definition is found, it clears the elaboration-highlight
 * objection instead, the same objection the job clears when it finishes.
 */
package ro.evvono.dvt.ui.editor.elaborationhighlight;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.part.FileEditorInput;

import ro.evvono.dvt.model.reflection.IRfFileDef;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.model.reflection.RfMixedLangProject;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.test.Objection;
import ro.evvono.dvt.test.ObjectionManager;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.pathmanager.DPMNotification;
import ro.evvono.dvt.ui.editor.pathmanager.IDesignPathListener;

public class ElaborationHighlightListener implements IDesignPathListener {

	protected DVTEditor editor;
	private ElaborationHighlightJob elaborationHighlightJob;

	public ElaborationHighlightListener(DVTEditor editor) {
		this.editor = editor;
	}

	@Override
	public void designPathNotification(DPMNotification notification) {
		if (editor == null) {
			ObjectionManager.getInstance().clear(Objection.ELABORATION_HIGHLIGHT);
			return;
		}
		IRfFileDef fileDef = computeFileDef();
		startElaborationHighlight(fileDef);
	}

	/**
	 * Returns null at the first missing piece: no project, an input that is not a FileEditorInput,
	 * no mixed-language project (looked up with false as its second argument), or no workspace
	 * file.
	 */
	private IRfFileDef computeFileDef() {
		IProject project = editor.getProject();
		if (project == null) {
			return null;
		}
		IEditorInput editorInput = editor.getEditorInput();
		if (!(editorInput instanceof FileEditorInput)) {
			return null;
		}
		RfMixedLangProject rfMixedLangProject = RfMixedLangManager.getInstance().getRfMixedLangProject(project, false);
		if (rfMixedLangProject == null) {
			return null;
		}
		IFile file = ((FileEditorInput) editorInput).getFile();
		if (file == null) {
			return null;
		}
		// A file found in the VlogNature project takes precedence; the VhdlNature project is only
		// consulted when that lookup yields null.
		IRfFileDef result = computeFileDef(rfMixedLangProject, file, "ro.evvono.vlogdt.VlogNature");
		if (result != null) {
			return result;
		}
		return computeFileDef(rfMixedLangProject, file, "ro.evvono.vhdldt.VhdlNature");
	}

	/**
	 * Null when the mixed-language project has no single-language project for the given nature id.
	 */
	private IRfFileDef computeFileDef(RfMixedLangProject rfMixedLangProject, IFile file, String nature) {
		IRfSingleLangProject singleLangProject = rfMixedLangProject.getSingleLangProject(nature);
		if (singleLangProject == null) {
			return null;
		}
		return singleLangProject.getFile(file);
	}

	private void startElaborationHighlight(IRfFileDef fileDef) {
		try {
			if (fileDef == null || editor == null) {
				ObjectionManager.getInstance().clear(Objection.ELABORATION_HIGHLIGHT);
				return;
			}
			// Hidden editors get no job, but the objection is still cleared, just as it is when a
			// job completes.
			if (!editor.isVisible()) {
				ObjectionManager.getInstance().clear(Objection.ELABORATION_HIGHLIGHT);
				return;
			}

			// Cancelling the previous job sets the flag its traversal checks and cleans its
			// highlighter, so a stale pass stops at its next check.
			if (elaborationHighlightJob != null) {
				elaborationHighlightJob.cancel();
				elaborationHighlightJob = null;
			}
			// Each run gets a new highlighter, because canceling cleans the old one and leaves it
			// without a document.
			ElaborationHighlighter elaborationSemanticHighlighter = new ElaborationHighlighter(editor);
			elaborationHighlightJob = new ElaborationHighlightJob(elaborationSemanticHighlighter, fileDef, editor.getDocument());
			elaborationHighlightJob.setPriority(Job.DECORATE);
			elaborationHighlightJob.setRule(ElaborationHighlightUtils.JOB_SCHED_RULE);
			elaborationHighlightJob.setSystem(true);
			// The shared rule makes jobs from every editor run one at a time. The 300 ms delay
			// lets rapid notifications replace a pending job before it starts.
			elaborationHighlightJob.schedule(300);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}

	}

	@Override
	public DVTEditor getDVTEditor() {
		return editor;
	}

}
