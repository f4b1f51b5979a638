/*
 * Supplies Problems-view resolutions for build-configuration markers. getResolutions checks that
 * the marker lies on an existing file inside a project and reads the quick-fix attributes stored
 * on it. It then turns BCQuickFixUtil's proposals into resolutions, and any failure ends in an
 * empty array.
 */
package ro.evvono.dvt.ui.editor.quickfix;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.ui.IMarkerResolution;

import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.semantic.extension2.DummyElement;
import ro.evvono.dvt.startup.core.DVTLogger;

public class BCProblemsViewQuickFixGenerator extends ProblemsViewQuickFixGenerator {

	@Override
	public IMarkerResolution[] getResolutions(IMarker marker) {
		try {
			if (!marker.exists()) {
				return new IMarkerResolution[0];
			}

			IResource resource = marker.getResource();
			if (resource == null) {
				return new IMarkerResolution[0];
			}

			if (!(resource instanceof IFile)) {
				return new IMarkerResolution[0];
			}

			IProject project = resource.getProject();
			if (project == null) {
				return new IMarkerResolution[0];
			}

			// Without either the element name or the kind attribute, no resolution is offered; the
			// hierarchical flag defaults to false.
			String elementName = (String) marker.getAttribute("QUICKFIX_ELEMENT_NAME");
			Integer quickFixKind = (Integer) marker.getAttribute("QUICKFIX_KIND");
			boolean isHierarchical = marker.getAttribute("QUICKFIX_HIERARCHICAL_ID", false);
			if (elementName == null || quickFixKind == null) {
				return new IMarkerResolution[0];
			}

			// The Problems view has no viewer, scope or text position, so nulls and offset -1 are
			// passed.
			List<ICompletionProposal> proposalsByKind = getProposalsByKind(quickFixKind, isHierarchical, marker, null,
					null, -1, null, elementName);
			// Each proposal must also implement IMarkerResolution, or toArray throws
			// ArrayStoreException.
			return proposalsByKind.toArray(new IMarkerResolution[proposalsByKind.size()]);
		} catch (CoreException e) {
			// A failed attribute read is logged and falls through to an empty array.
			DVTLogger.INSTANCE.logError(e);
		}

		return new IMarkerResolution[0];
	}

	@Override
	public List<ICompletionProposal> getProposalsByKind(int quickFixKind, boolean isHierarchical, IMarker marker,
			ITextViewer viewer, IRfScopeElement scope, int offset, Position position, String elementName) {
		return BCQuickFixUtil.getInstance().getProposalsByKind(quickFixKind, isHierarchical, marker, viewer, scope,
				offset, position, elementName, new ArrayList<ICompletionProposal>());
	}

	@Override
	public IRfScopeElement getRfScope(IResource file, int offset) {
		return new DummyElement("BCEditor");
	}

}
