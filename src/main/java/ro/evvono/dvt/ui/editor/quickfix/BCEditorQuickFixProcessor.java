/*
 * Editor quick-fix processor for build-configuration editors. It sends marker fixes to the
 * BCQuickFixUtil singleton and supplies no quick assists and no proposal sorter.
 */
package ro.evvono.dvt.ui.editor.quickfix;

import java.util.Comparator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IMarker;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.model.problems.DVTProblemCategories;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.semantic.extension2.DummyElement;

public class BCEditorQuickFixProcessor extends EditorQuickFixProcessor {

	public BCEditorQuickFixProcessor(ITextEditor textEditor) {
		super(textEditor);
	}

	/**
	 * The existing proposals list is passed on, but startMonitorJob is ignored because
	 * BCQuickFixUtil schedules its own job on every call.
	 */
	@Override
	public List<ICompletionProposal> getProposalsByKind(int quickFixKind, boolean isHierarchical, IMarker marker,
			ITextViewer viewer, IRfScopeElement scope, int offset, Position position, String elementName,
			List<ICompletionProposal> proposals, boolean startMonitorJob) {
		return BCQuickFixUtil.getInstance().getProposalsByKind(quickFixKind, isHierarchical, marker, viewer, scope,
				offset, position, elementName, proposals);
	}

	@Override
	public ICompletionProposal[] getQuickAssistProposals(ITextViewer viewer) {
		// No quick-assist proposals are computed here; null is returned.
		return null;
	}

	@Override
	public Set<String> getQuickFixMarkerIds() {
		// Only the QUICKFIXABLE_PROBLEMS categories get quick fixes, while getProblemMarkerIds
		// counts every DVT problem category.
		return DVTProblemCategories.QUICKFIXABLE_PROBLEMS;
	}

	@Override
	public Set<String> getProblemMarkerIds() {
		return DVTProblemCategories.ALL_PROBLEMS;
	}

	@Override
	public Comparator<? super ICompletionProposal> getProposalsSorter() {
		return null;
	}

	@Override
	public IRfScopeElement getRfScope(ITextEditor textEditor, IDocument document, int offset) {
		// A placeholder scope named BCEditor is returned for any offset. BCQuickFixUtil does not
		// pass the scope to its proposal computation.
		DummyElement dummyElement = new DummyElement("BCEditor");
		return dummyElement;
	}

}
