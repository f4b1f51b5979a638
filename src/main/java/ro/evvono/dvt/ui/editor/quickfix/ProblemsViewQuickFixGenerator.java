package ro.evvono.dvt.ui.editor.quickfix;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.ui.IMarkerResolution;
import org.eclipse.ui.IMarkerResolutionGenerator2;

import ro.evvono.dvt.model.problems.EProblemCategories;
import ro.evvono.dvt.model.problems.VhdlProblemCategories;
import ro.evvono.dvt.model.problems.VlogProblemCategories;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.DVTPosition;

/**
 * Merges AI autocorrect proposals with language-specific quick fixes for a marker; subclasses
 * supply scope lookup and the proposals for each kind.
 */
public abstract class ProblemsViewQuickFixGenerator implements IMarkerResolutionGenerator2 {

	@Override
	public IMarkerResolution[] getResolutions(IMarker marker) {
		// A marker that is gone, detached from a resource or outside a project yields an empty
		// array, never null.
		try {
			if(marker.exists() == false) {
				return new IMarkerResolution[0];
			}
			IResource markerResource = marker.getResource();
			if(markerResource == null) {
				return new IMarkerResolution[0];
			}
			IProject project = markerResource.getProject();
			if(project == null) {
				return new IMarkerResolution[0];
			}
			String elementName = (String) marker.getAttribute(QuickFixConstants.QUICKFIX_ELEMENT_NAME);
			Integer offset = (Integer) marker.getAttribute(IMarker.CHAR_START);
			Integer quickFixKind = (Integer) marker.getAttribute(QuickFixConstants.QUICKFIX_KIND);
			boolean hierarchicalId = marker.getAttribute(QuickFixConstants.QUICKFIX_HIERARCHICAL_ID, false);
			List<ICompletionProposal> proposals = new ArrayList<ICompletionProposal>();
			
			// AI proposals are added first, so they are still returned when the marker lacks the
			// attributes a regular quick fix needs.
			List<ICompletionProposal> aiProposals = AIProblemAutocorrectUtils.INSTANCE.getAIProposalsForMarker(marker);
			if(aiProposals != null) {
				proposals.addAll(aiProposals);
			}
			
			if(elementName == null || offset == null || quickFixKind == null) {
				return proposals.toArray(new IMarkerResolution[proposals.size()]);
			}
			
			IRfScopeElement markerScope = getRfScope(markerResource, offset);
			if(markerScope == null) {
				return proposals.toArray(new IMarkerResolution[proposals.size()]);
			}
			
			Integer endOffset = (Integer) marker.getAttribute(IMarker.CHAR_END);
			// The position length is CHAR_END minus CHAR_START; for a marker spanning 10 to 14 it
			// covers 4 characters.
			Position p = new DVTPosition(offset, endOffset - offset);
			List<ICompletionProposal> quickFixProposals = getProposalsByKind(quickFixKind, hierarchicalId, marker, 
					null, markerScope, offset+1, p, elementName);
			if(quickFixProposals != null) {
				proposals.addAll(quickFixProposals);
			}
			return proposals.toArray(new IMarkerResolution[proposals.size()]);
		} catch (CoreException e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return new IMarkerResolution[0];
	}
	
	public abstract List<ICompletionProposal> getProposalsByKind(int quickFixKind, boolean hierarchicalId, IMarker marker, 
			ITextViewer viewer, IRfScopeElement markerScope, int offset, Position p, String elementName);
	
	public abstract IRfScopeElement getRfScope(IResource markerResource, int offset);
	
	@Override
	public boolean hasResolutions(IMarker marker) {
		return isQuickfixable(marker);
	}

	/**
	 * Analyze the given marker and decide whether it corresponds to an error that can be fixed with a quickfix or AI autocorrect
	 * @param marker
	 * @return TRUE if the marker can be fixed, FALSE otherwise
	 */
	public static boolean isQuickfixable(IMarker marker) {
		// The marker type check comes first, so even lint or AI-fixable markers are rejected
		// outside the listed project natures.
		if(!isValidMarkerType(marker)) {
			return false;
		}
		
		if(isQuickfixableLintingMarker(marker)) {
			return true;
		}
		
		if (AIProblemAutocorrectUtils.INSTANCE.isProblemAutocorrectAvailable(marker)) {
			return true;
		}
		
		return hasImplementedQuickfix(marker);
	}

	/**
	 * Check whether the given marker corresponds to a valid DT marker type
	 * @param marker
	 * @return TRUE if the marker type is a DT problem type, FALSE otherwise
	 */
	public static boolean isValidMarkerType(IMarker marker) {
		try {
			if(marker.exists() == false) {
				return false;
			}
			if (marker.getResource().getProject().hasNature("ro.evvono.vlogdt.VlogNature") && //$NON-NLS-1$
					VlogProblemCategories.QUICKFIXABLE_PROBLEMS.contains(marker.getType())) {
				return true;
			} else if (marker.getResource().getProject().hasNature("ro.evvono.edt.enature") && //$NON-NLS-1$
					EProblemCategories.QUICKFIXABLE_PROBLEMS.contains(marker.getType())) {
				return true;
			} else if (marker.getResource().getProject().hasNature("ro.evvono.slndt.slnnature") && //$NON-NLS-1$
					EProblemCategories.QUICKFIXABLE_PROBLEMS.contains(marker.getType())) {
				return true;
			} else if (marker.getResource().getProject().hasNature("ro.evvono.msdldt.msdlnature") && //$NON-NLS-1$
					EProblemCategories.QUICKFIXABLE_PROBLEMS.contains(marker.getType())) {
				return true;
			} else if (marker.getResource().getProject().hasNature("ro.evvono.pssdt.pssnature") && //$NON-NLS-1$
					EProblemCategories.QUICKFIXABLE_PROBLEMS.contains(marker.getType())) {
				return true;
			} else if (marker.getResource().getProject().hasNature("ro.evvono.vhdldt.VhdlNature") && //$NON-NLS-1$
					VhdlProblemCategories.QUICKFIXABLE_PROBLEMS.contains(marker.getType())) {
				return true;
			}
		} catch (CoreException e) {
			return false;
		}
		return false;
	}

	/**
	 * Quickfixable linting errors are linting errors that have implemented the Autofix or for which AI models are available
	 * 
	 * @param marker - The lint error marker
	 * @return TRUE is the given marker is a linting marker for which an automatic fix exists
	 */
	public static boolean isQuickfixableLintingMarker(IMarker marker) {
		try {
			// Only Verilog linting markers qualify; they need either a built-in autofix flag or
			// available AI models.
			if(!marker.getType().equals("ro.evvono.vlogdt.LintingErrorMarker")) { //$NON-NLS-1$
				return false;
			}
			boolean hasAutofixImplemented = marker.getAttribute("ro.evvono.vlogdt.linter.ui.LintingProblemsManager.ImplementedAutofixAttribute", false); //$NON-NLS-1$
			boolean AIAvailable = AIProblemAutocorrectUtils.INSTANCE.areModelsAvailableForQuickfix();
			if (!hasAutofixImplemented && !AIAvailable) {
				return false;
			}
			return true;
		} catch (CoreException e) {
			// return false on Exception
			return false;
		}
	}
	
	/**
	 * @param marker The Marker from which we need the data
	 * @return TRUE if the given marker has an implemented quickfix, FALSE otherwise
	 */
	public static boolean hasImplementedQuickfix(IMarker marker) {
		try {
			Object elementName = marker.getAttribute(QuickFixConstants.QUICKFIX_ELEMENT_NAME);
		
			// -1 is the default for a missing kind, and no quick fix kind constant uses it.
			int quickFixKind = marker.getAttribute(QuickFixConstants.QUICKFIX_KIND, -1);
			if(elementName == null || quickFixKind == -1) {
				return false;
			}
			
			// A kind with a marker attribute but absent from the implemented set is treated as
			// having no quick fix.
			if (!QuickFixConstants.IMPLEMENTED_QUICK_FIXES.contains(quickFixKind)) {
				return false;
			}
		} catch (CoreException e) {
			return false;
		}
		return true;
	}

	
}
