/*
 * Walks a file's definition tree and collects the line ranges of block elements for which the
 * design path manager returns no path, as positions for the inactive-generate-branch category.
 * process first resets that category on the document, then recurses from the file definition. Once
 * a block is marked, its children are not visited. The job passed in is polled at every step, and
 * a cancelled job aborts the walk through an exception that process logs. The collected list stays
 * here until the job reads it through getPositions.
 */
package ro.evvono.dvt.ui.editor.elaborationhighlight;

import java.util.ArrayList;
import java.util.Collection;
import java.util.ConcurrentModificationException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.BadPositionCategoryException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.Position;

import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfFileDef;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.util.DesignUtils;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.pathmanager.DesignPathManager;

public class ElaborationHighlighter {
	private DVTEditor fEditor;
	private IDocument fDocument;
	private List<Position> fPositions;

	public ElaborationHighlighter(DVTEditor editor) {
		fEditor = editor;
		fDocument = editor.getDocument();
		fPositions = new ArrayList<Position>();
	}

	public DVTEditor getEditor() {
		return fEditor;
	}

	public IDocument getDocument() {
		return fDocument;
	}

	public List<Position> getPositions() {
		return fPositions;
	}

	/**
	 * Called when the job is cancelled. Afterwards process returns at once and getPositions
	 * returns null.
	 */
	public void clean() {
		this.fDocument = null;
		this.fPositions = null;

	}

	public void process(IRfFileDef file, ElaborationHighlightJob elaborationHighlightJob) {
		if (fDocument == null) {
			return;
		}
		// Removing and re-adding the category discards the positions left by the previous pass, so
		// each pass starts from an empty category.
		if (!fDocument.containsPositionCategory("__dvt_inactive_generate_branch_position")) {
			fDocument.addPositionCategory("__dvt_inactive_generate_branch_position");
		} else {
			try {
				fDocument.removePositionCategory("__dvt_inactive_generate_branch_position");
				fDocument.addPositionCategory("__dvt_inactive_generate_branch_position");
			} catch (BadPositionCategoryException e1) {
				DVTLogger.INSTANCE.logError(e1);
				return;
			}
		}
		try {
			doHighlightRecursive((IRfDefElement) file, new HashSet<IRfDefElement>(), elaborationHighlightJob);
		} catch (ConcurrentModificationException e) {
			// the model changed while it was being traversed; nothing to report
		} catch (Exception e) {
			String fileName;
			if (file == null || file.getParserPath() == null) {
				fileName = "Could not determine the file path.";
			} else {
				fileName = file.getParserPath().path;
			}
			// The cancel exception thrown by doHighlightRecursive is recognised by its message and
			// logged without a stack trace.
			if ("Elaboration Highlight canceled".equals(e.getMessage())) {
				DVTLogger.INSTANCE.logError("Elaboration Highlight canceled for file:\n" + fileName);
			} else {
				DVTLogger.INSTANCE.logError("Exception during Elaboration Highlight in file:\n" + fileName, e);
			}
		}
	}

	/**
	 * Each child receives its own copy of the processed set, so the set only holds the ancestors
	 * on the current path. This stops cycles, but an element reached along two different paths is
	 * visited once per path.
	 */
	private IStatus doHighlightRecursive(IRfDefElement parentDef, Set<IRfDefElement> processedDefElements, ElaborationHighlightJob elaborationHighlightJob)
			throws BadLocationException, BadPositionCategoryException, Exception {
		// A null or cancelled job throws instead of returning, so the walk unwinds straight to
		// process from any depth.
		if (elaborationHighlightJob == null || elaborationHighlightJob.isCanceled()) {
			throw new Exception("Elaboration Highlight canceled");
		}
		if (parentDef == null) {
			return Status.OK_STATUS;
		}
		boolean inactiveBranchFound = doHighlight(parentDef);

		processedDefElements.add(parentDef);
		// A marked block covers all of its lines, so its children are not walked.
		if(inactiveBranchFound) {
			return Status.OK_STATUS;
		}
		
		Collection<?> children = parentDef.getChildren();
		if (children == null) {
			return Status.OK_STATUS;
		}
		for (Object child : children) {
			if (!(child instanceof IRfDefElement)) {
				continue;
			}
			if (processedDefElements.contains(child)) {
				continue;
			}
			doHighlightRecursive((IRfDefElement) child, new HashSet<IRfDefElement>(processedDefElements), elaborationHighlightJob);
		}
		return Status.OK_STATUS;
	}

	private boolean doHighlight(IRfDefElement parentDef) throws Exception {
		// File definitions are never marked themselves; the walk only starts from them.
		if (parentDef == null || parentDef instanceof IRfFileDef) {
			return false;
		}

		IRfNamedElement parentNamedElement = parentDef.getNamedElement();
		if(!DesignUtils.isBlock(parentNamedElement)) {
			return false;
		}
		// A null path for this block is what marks it, and its start and end lines then become one
		// position.
		ElementPath elementPath = DesignPathManager.getInstance().getPathFor(getEditor(), parentNamedElement, true);
		if (elementPath == null) {
			int parentStartLine = parentDef.getStartLine();
			int parentEndLine = parentDef.getEndLine();
			ElaborationHighlightUtils.addPosition(getDocument(), parentStartLine, parentEndLine, getPositions());
			return true;
		}
		return false;
	}
}
