/*
 * Builds the list shown when quick fix or quick assist is invoked in an editor.
 * computeCompletionProposals reads the annotation model and sorts problem markers at the cursor or
 * on its line into waiver entries and fix entries. It turns fix entries into proposals through the
 * abstract per-kind hook, then adds linting waive, autofix and AI proposals when the project is
 * linting, the subclass quick assists, and at most one create-waiver proposal. Each proposal is
 * wrapped with a type and an offset, and the whole list is sorted by
 * QuickProposalsPriorityComparator before being unwrapped. Subclasses supply the marker id sets,
 * the scope lookup, the per-kind fixes and the quick assists, while the linting hooks return null
 * or false unless overridden.
 */
package ro.evvono.dvt.ui.editor.quickfix;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.contentassist.IContextInformationValidator;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.texteditor.MarkerAnnotation;

import ro.evvono.dvt.ai.AIHostContributorManager;
import ro.evvono.dvt.ai.IAIHostContributor;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.model.reflection.RfMixedLangProject;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.quick.proposals.QuickProposalPriorityByType;
import ro.evvono.dvt.ui.editor.quick.proposals.QuickProposalsPriorityComparator;
import ro.evvono.dvt.ui.editor.quick.proposals.QuickProposalsWrapper;
import ro.evvono.dvt.ui.editor.quickassist.QuickAssistCreateWaiverProposal;
import ro.evvono.dvt.ui.editor.quickfix.util.DVTQuickFixUtilCommon;
import ro.evvono.dvt.utils.DVTFileUtils;

/**
 * Content-assist processor used for quick fixes; only computeCompletionProposals produces results,
 * and the other interface methods return null.
 */
public abstract class EditorQuickFixProcessor implements IContentAssistProcessor{
	
	/**
	 * Editor whose document, annotation model and project are read; computeCompletionProposals
	 * casts it to DVTEditor, so that method needs a DVTEditor here.
	 */
	protected ITextEditor fTextEditor;


	public EditorQuickFixProcessor(ITextEditor textEditor){
		this.fTextEditor = textEditor;
	}
    
    @Override
    public ICompletionProposal[] computeCompletionProposals(ITextViewer viewer, int offset) {
        // The document comes from the editor rather than from the viewer, and it serves both the
        // cursor line lookup and the marker line matching.
        IDocument document = ((DVTEditor) fTextEditor).getDocument();
        //get the line for THE OFFESET
        int lineOfOffset = -1;
        try {
            // On a bad offset the error is logged and lineOfOffset stays -1, which no marker line
            // equals, so only markers spanning the offset are then collected.
            lineOfOffset = document.getLineOfOffset(offset);
        } catch (BadLocationException e) {
            DVTLogger.INSTANCE.logError(e);
        }
        //check if there is any selection
        boolean isSelection = false;
        // A non-empty text selection only changes the ordering, because isSelection is handed to
        // the priority comparator.
        ISelection selection = viewer.getSelectionProvider().getSelection();
        if (selection instanceof ITextSelection) {
            String selectionText = ((ITextSelection) selection).getText();
            if (!(selectionText == null || selectionText.isEmpty())) {
                isSelection = true;
            }
        }
        // Each wrapper carries a proposal type and an offset, which the comparator uses to order
        // the final list.
        List<QuickProposalsWrapper> quickProposalsByPriority = new ArrayList<QuickProposalsWrapper>();
        IAnnotationModel annotationModel = getAnnotationModel(fTextEditor);
        // Stays null when there is no annotation model, and that skips the create-waiver step
        // further down.
        List<QuickFixAnnotationWrapper> annotationsAndPriority = null;
        if (annotationModel != null) {
            // One marker can yield two entries here, a waiver entry and a fix entry, when its type
            // is in both id sets; the fix step ignores the waiver entries and the waiver step
            // ignores the others.
            annotationsAndPriority = collectQuickFixMarkers(offset, document, lineOfOffset, annotationModel);
            List<QuickProposalsWrapper> quickFixProposals = collectQuickFixProposalsFromMarkers(viewer, offset, document, annotationModel, annotationsAndPriority);
            if (!quickFixProposals.isEmpty()) {
                quickProposalsByPriority.addAll(quickFixProposals);
            }
            IProject project = ((DVTEditor) fTextEditor).getProject();
            RfMixedLangProject rfProject = RfMixedLangManager.getInstance()
                    .getRfMixedLangProject(project, false);
            // Without a mixed-language project the method returns null at once, so the caller gets
            // no proposals at all, neither the marker fixes gathered above nor the quick assists.
            if (rfProject == null) {
                return null;
            }
            // Linting proposals are gathered only when the project reports linting; otherwise only
            // marker fixes, quick assists and waivers remain.
            boolean isLinting = rfProject.isLinting();
            if (isLinting) {
                // With the default hooks lintingAnnotations is null and every linting list below
                // is null as well, which the null checks skip.
                List<QuickFixAnnotationWrapper> lintingAnnotations = collectLintingMarkers(offset, document, lineOfOffset, annotationModel);
                List<QuickProposalsWrapper> lintingWaiveProposals = getLintingWaiveHitsProposalsFromMarkers(lintingAnnotations);
                if(lintingWaiveProposals != null && !lintingWaiveProposals.isEmpty()) {
                    quickProposalsByPriority.addAll(lintingWaiveProposals);
                }

                List<QuickProposalsWrapper> lintingAutofixProposals = getLintingAutofixProposalsFromMarkers(lintingAnnotations);
                if(lintingAutofixProposals != null && !lintingAutofixProposals.isEmpty()) {
                    quickProposalsByPriority.addAll(lintingAutofixProposals);
                }

                // Get AI proposals when the file is not protected and AI models are available.
                String filePath = fTextEditor instanceof DVTEditor ? DVTFileUtils.getInstance().
                        getFilePath((DVTEditor)fTextEditor) : null;
                // AI proposals are added only when a host contributor exists, the current file is
                // not reported protected and AI models are available, checked in that order; the
                // first element of the list returned by areFilesProtected is read as the answer
                // for the single path passed.
                IAIHostContributor aiHostContributor = AIHostContributorManager.INSTANCE.getAiHostContributor();
                if (aiHostContributor != null &&
                        !(boolean)aiHostContributor.areFilesProtected(Collections.singletonList(filePath), project).get(0)
                        && aiHostContributor.isAIModelsAvailable()) {
                    // Get AI autofix proposals.
                    List<QuickProposalsWrapper> lintingAIAutofixProposals = getLintingAIAutofixProposalsFromMarkers(lintingAnnotations);
                    if (lintingAIAutofixProposals != null && !lintingAIAutofixProposals.isEmpty()) {
                        quickProposalsByPriority.addAll(lintingAIAutofixProposals);
                    }
                    // Get AI explain proposals.
                    List<QuickProposalsWrapper> explainAIProposals = getLintingAIExplainProposalsFromMarkers(lintingAnnotations);
                    if (explainAIProposals != null && !explainAIProposals.isEmpty()) {
                        quickProposalsByPriority.addAll(explainAIProposals);
                    }
                }
            }
        }
        // Quick assists are gathered whether or not an annotation model was found.
        List<QuickProposalsWrapper> quickAssistProposals = collectQuickAssistProposals(viewer, offset);
        if (quickAssistProposals != null && !quickAssistProposals.isEmpty()) {
            quickProposalsByPriority.addAll(quickAssistProposals);
        }
        // Every collected entry implies a problem marker at the cursor or on its line, so waiver
        // proposals are offered only when such a marker exists.
        if(annotationsAndPriority != null && !annotationsAndPriority.isEmpty()) {
            List<QuickProposalsWrapper> createWaiverQuickAssistProposals = collectCreateWaiverQuickAssistProposals(annotationsAndPriority, offset);
            if(createWaiverQuickAssistProposals != null && !createWaiverQuickAssistProposals.isEmpty()) {
                quickProposalsByPriority.addAll(createWaiverQuickAssistProposals);
            }
        }
        // Proposals were appended in a fixed order: marker fixes, linting waive, linting autofix,
        // AI autofix, AI explain, quick assists, then create waiver; sorting reorders them by the
        // comparator.
        List<ICompletionProposal> allProposalsSorted = getAllProposalsSorted(quickProposalsByPriority, isSelection);
        return allProposalsSorted.toArray(new ICompletionProposal[allProposalsSorted.size()]);
    }
	
	/**
	 * Sorts the wrappers in place and unwraps them; Collections.sort is stable, so wrappers the
	 * comparator ranks equal keep the order in which computeCompletionProposals appended them.
	 */
	private List<ICompletionProposal> getAllProposalsSorted(
			List<QuickProposalsWrapper> quickProposalsByPriority, boolean isSelection) {
		List<ICompletionProposal> proposalsResult = new ArrayList<ICompletionProposal>();
		QuickProposalsPriorityComparator quickProposalsPriorityComparator = new QuickProposalsPriorityComparator(isSelection);
		Collections.sort(quickProposalsByPriority, quickProposalsPriorityComparator);
		for(QuickProposalsWrapper quickProposalByPriority : quickProposalsByPriority){
			proposalsResult.add(quickProposalByPriority.getQuickProposal());
		}
		return proposalsResult;
		
	}

	/**
	 * Wraps each subclass quick assist with the QUICK_ASSIST type and the cursor offset; a null
	 * array from the subclass gives null rather than an empty list, and the caller checks for
	 * that.
	 */
	public List<QuickProposalsWrapper> collectQuickAssistProposals(ITextViewer viewer, int offset){
    	List<QuickProposalsWrapper> result = new ArrayList<QuickProposalsWrapper>();
    	ICompletionProposal[] quickAssistProposalsArray = getQuickAssistProposals(viewer);
    	if(quickAssistProposalsArray == null){
    		return null;
    	}
    	List<ICompletionProposal> quickAssistProposals = Arrays.asList(quickAssistProposalsArray);
    	for(ICompletionProposal quickAssistProposal : quickAssistProposals){
    		result.add(new QuickProposalsWrapper(quickAssistProposal, QuickProposalPriorityByType.QUICK_ASSIST, offset));
    	}
    	return result;
    }
    
    
    /**
     * Turns the CURSOR and LINE entries into proposals, in the order collectQuickFixMarkers found
     * them. AI fix and explain proposals get their own type, and every wrapper carries the marker
     * offset and the entry's priority.
     */
    private List<QuickProposalsWrapper> collectQuickFixProposalsFromMarkers(ITextViewer viewer, int offset, IDocument document, IAnnotationModel annotationModel,
			List<QuickFixAnnotationWrapper> annotationsAndPriority) {
    	List<QuickProposalsWrapper> quickFixProposals = new ArrayList<QuickProposalsWrapper>();
    	
    	//the proposals collected so far are passed along so that the same fix is not offered twice
        List<ICompletionProposal> existingProposals = new ArrayList<ICompletionProposal>();
		for(QuickFixAnnotationWrapper annotationAndPriority : annotationsAndPriority){
			try{
				// Waiver entries are skipped here; they only feed
				// collectCreateWaiverQuickAssistProposals.
				if (annotationAndPriority.getQuickFixProposalPriority() != QuickFixAnnotationPriority.WAIVER_AT_CURSOR
	                    && annotationAndPriority.getQuickFixProposalPriority() != QuickFixAnnotationPriority.WAIVER_AT_LINE) {
					MarkerAnnotation annotation = annotationAndPriority.getAnnotation();
					List<ICompletionProposal> proposalsByKind = getProposalsFromMarker(annotationModel, annotation, viewer, offset, existingProposals, true);
					
					// Added before the next marker is handled, so getProposalsFromMarker can drop
					// AI proposals whose display string an earlier marker already produced.
					existingProposals.addAll(proposalsByKind);
                    for(ICompletionProposal proposalByKind : proposalsByKind){
                    	QuickProposalsWrapper quickFixWrapper;
                    	// instanceof here also matches subclasses, whereas isAiAssistantProposal
                    	// compares exact classes.
                    	if(proposalByKind instanceof FixWithAIAssistantProposal || proposalByKind instanceof ExplainWithAIAssistantProposal ) {
                    		quickFixWrapper = new QuickProposalsWrapper(proposalByKind, QuickProposalPriorityByType.AI_FIX_AND_EXPLAIN, annotationAndPriority.getMarkerOffset());
						} else {
							quickFixWrapper = new QuickProposalsWrapper(proposalByKind, QuickProposalPriorityByType.QUICK_FIX, annotationAndPriority.getMarkerOffset());
						}
                    	
                    	quickFixWrapper.setQuickFixAnnotationPriority(annotationAndPriority.getQuickFixProposalPriority());
                    	quickFixProposals.add(quickFixWrapper);
                    }
				}
            //an error for one marker is logged and the remaining markers are still processed
            } catch (Exception e) {
                DVTLogger.INSTANCE.logError(e);
            }
		}
		 // Precompiled quick fixes with the same display string are reduced to the first one; for
		 // example, two markers on a line that each yield a precompiled fix with the same label
		 // leave only the first marker's wrapper. Other proposal kinds are kept even when their
		 // labels repeat.
		 Set<String> duplicatePrecompiledQuickFixes = new HashSet<String>();
		 Iterator<QuickProposalsWrapper> it = quickFixProposals.iterator();
		    while (it.hasNext()) {
		        final QuickProposalsWrapper wrapper = it.next();
		        final ICompletionProposal proposal = wrapper.getQuickProposal();
		        if (!(proposal instanceof DVTQuickFixUtilCommon.PrecompiledQuickFix)) {
		            continue;
		        }
		        String displayString = proposal.getDisplayString();
		        if (duplicatePrecompiledQuickFixes.contains(displayString)) {
		            it.remove();
		        } else {
		            duplicatePrecompiledQuickFixes.add(displayString);
		        }
		    }
		return quickFixProposals;
	}



	/**
     * For a rf QUICKFIX_KIND attribute, obtain one or more quickfixes that must be shown to the user.
     * For each marker (error or warning) we get the attribute that arises the error and based on this it gives the possible ways to fix it.
     *
     * @param annotation       the marker to obtain the fixes for
     * @param viewer           the text viewer
     * @param offset           the offset
     * @param existingProposals the quickfixes that were already added to the user for the same marker
     * @return the proposals found, possibly empty
     * @throws BadLocationException
     */
	 public List<ICompletionProposal> getProposalsFromMarker(IAnnotationModel annotationModel, MarkerAnnotation annotation, ITextViewer viewer, int offset, List<ICompletionProposal> existingProposals, boolean startMonitorJob) throws BadLocationException {
	        // Without a viewer or an annotation there is nothing to resolve, so an immutable empty
	        // list is returned.
	        if (viewer == null || annotation == null) {
	            return Collections.emptyList();
	        }
	        IMarker marker = annotation.getMarker();
	        List<ICompletionProposal> result = new ArrayList<ICompletionProposal>();
	        // AI proposals come first in the result, and linting markers get none here.
	        List<ICompletionProposal> aiProposals = getAIProposalsForMarker(marker, annotation);
	        if (aiProposals != null && !aiProposals.isEmpty()) {
	            // Remove duplicates before add ai proposals.
	            Set<String> existingAiProposals = new HashSet<String>();
	            // Only AI proposals already offered are compared, by display string, so a label
	            // repeated from an earlier marker is dropped while new ones are kept.
	            existingProposals.stream()
	                    .filter(proposal -> isAiAssistantProposal(proposal))
	                    .forEach(aiProposal -> existingAiProposals.add(aiProposal.getDisplayString()));
	            result.addAll(aiProposals.stream()
	                    .filter(aiProposal -> !existingAiProposals.contains(aiProposal.getDisplayString()))
	                    .collect(Collectors.toList()));
	        }
	        IDocument document = viewer.getDocument();
	        // Without a document only the AI proposals can be returned, since the scope offset
	        // below needs line offsets.
	        if(document == null){
	        	return result;
	        }
	        Position position = annotationModel.getPosition(annotation);
	        String elementName = marker.getAttribute("QUICKFIX_ELEMENT_NAME", "");
	        int scopeOffset = marker.getAttribute(IMarker.CHAR_START, -1);
	        if (scopeOffset == -1) {
	            int line = marker.getAttribute(IMarker.LINE_NUMBER, 1);
	            scopeOffset = document.getLineOffset(line - 1);
	        }
	        int quickFixKind = marker.getAttribute("QUICKFIX_KIND", -1);
	        boolean isHierarchical = marker.getAttribute("QUICKFIX_HIERARCHICAL_ID", false);
	        // first check quickfix marker type, if none, return
	        if (quickFixKind == -1 || elementName == null) {
	            return result;
	        }
	        if (!QuickFixConstants.IMPLEMENTED_QUICK_FIXES.contains(quickFixKind)) {
	            return result;
	        }
	        // A null scope from the subclass likewise leaves only AI proposals.
	        IRfScopeElement scope= getRfScope(fTextEditor, document, scopeOffset);
	        if (scope == null) {
	            return result;
	        }

	        // The hook receives the cursor offset, the annotation's position in the model and the
	        // same existingProposals list the caller keeps growing; a null return is treated as no
	        // proposals.
	        List<ICompletionProposal> proposalsByKind = getProposalsByKind(quickFixKind, isHierarchical, marker, viewer, scope, offset, position, elementName, existingProposals, startMonitorJob);
	        if(proposalsByKind != null){
			result.addAll(proposalsByKind);
	        }
	        return result;
	}

	    /**
	     * Returns possible correction proposal for the marker.
	     * The position is useful if the proposal needs the position of a certain expression in an assignment.
	     * Ex: a variable.
	     */
	public abstract List<ICompletionProposal> getProposalsByKind(int quickFixKind,
	                                                                          boolean isHierarchical,
	                                                                          IMarker marker,
	                                                                          ITextViewer viewer,
	                                                                          IRfScopeElement scope,
	                                                                          int offset,
	                                                                          Position position,
	                                                                          String elementName,
	                                                                          List<ICompletionProposal> existingProposals, 
                                                                               boolean startMonitorJob);

	/**
	 * Resolves the scope element for scopeOffset that the per-kind fixes work on; returning null
	 * suppresses those fixes for that marker.
	 */
	public abstract IRfScopeElement getRfScope(ITextEditor textEditor, IDocument document, int scopeOffset);
	
    /**
     * 
     * @return the marker ids for the markers whose quickfixes are shown when the marker is at the cursor or on its line
     */
	public abstract Set<String> getQuickFixMarkerIds();
	
	/**
	 * 
	 * @return the marker ids for the problem markers for which waivers can be created
	 */
	public abstract Set<String> getProblemMarkerIds();

	@Override
    public IContextInformation[] computeContextInformation(ITextViewer viewer, int offset) {
        return null;
    }

    /**
     * Null auto-activation characters mean typing never triggers this processor, so it acts only
     * on an explicit request.
     */
    @Override
    public char[] getCompletionProposalAutoActivationCharacters() {
        return null;
    }

    @Override
    public char[] getContextInformationAutoActivationCharacters() {
        return null;
    }

    @Override
    public IContextInformationValidator getContextInformationValidator() {
        return null;
    }

    @Override
    public String getErrorMessage() {
        return null;
    }
    
    /**
     * Returns null when the editor has no document provider; computeCompletionProposals then skips
     * every marker-based proposal and offers only quick assists.
     */
    public static IAnnotationModel getAnnotationModel(ITextEditor textEditor) {
        IDocumentProvider documentProvider = textEditor.getDocumentProvider();
        if(documentProvider != null){
        	return documentProvider.getAnnotationModel(textEditor.getEditorInput());
        }
        return null;
    }
    
    /**
     * Returns null rather than an empty list for a missing marker or annotation and for linting
     * markers, whose AI proposals come through the linting hooks instead; the caller treats null
     * as none.
     */
    private List<ICompletionProposal> getAIProposalsForMarker(IMarker marker, MarkerAnnotation annotation) {
        if (marker == null || annotation == null) {
            return null;
        }
        // If the marker is created by linting don't return ai proposals.
        if (isLintingMarker(annotation)) {
            return null;
        }
        return AIProblemAutocorrectUtils.INSTANCE.getAIProposalsForMarker(marker);
    }

    
    /**
     * Returns the linting annotations near the offset; none by default.
     */
    public List<QuickFixAnnotationWrapper> collectLintingMarkers(int offset, IDocument document, int lineOfOffset,
    		                                             IAnnotationModel annotationModel) {
        return null;
    }
    
    /**
     * Each linting hook returns null by default, which computeCompletionProposals skips, so
     * overriding collectLintingMarkers alone adds no proposals.
     */
    public List<QuickProposalsWrapper> getLintingAutofixProposalsFromMarkers(List<QuickFixAnnotationWrapper> lintingAnnotations) {
        return null;
    }

    public List<QuickProposalsWrapper> getLintingAIAutofixProposalsFromMarkers(List<QuickFixAnnotationWrapper> lintingAnnotations) {
        return null;
    }

    public List<QuickProposalsWrapper> getLintingAIExplainProposalsFromMarkers(List<QuickFixAnnotationWrapper> lintingAnnotations) {
        return null;
    }

    public List<QuickProposalsWrapper> getLintingWaiveHitsProposalsFromMarkers(List<QuickFixAnnotationWrapper> lintingAnnotations) {
        return null;
    }

    /**
     * With the default false, no marker counts as linting, so every marker can get AI proposals
     * and waiver proposals.
     */
    public boolean isLintingMarker(MarkerAnnotation annotation){
        return false;
    }

    public abstract Comparator<? super ICompletionProposal> getProposalsSorter();

    /**
     * Creates the waiver proposal for the marker at the cursor, or else for the first marker on the line.
     */
	private List<QuickProposalsWrapper> collectCreateWaiverQuickAssistProposals(List<QuickFixAnnotationWrapper> annotationsAndPriority,
			int offset) {
		// Holds at most one proposal.
		List<QuickProposalsWrapper> result = new ArrayList<QuickProposalsWrapper>();
		
		QuickProposalsWrapper firstProposalAtLine = null;
		
		// The first cursor entry in iteration order wins and stops the loop. Line entries keep the
		// one with the smallest marker offset; for example, line markers at offsets 40 and then 25
		// leave the proposal for 25. Linting markers are skipped.
		for (QuickFixAnnotationWrapper annotationAndPriority : annotationsAndPriority) {
			if(isLintingMarker(annotationAndPriority.getAnnotation())){
				continue;
			}
			if (annotationAndPriority.getQuickFixProposalPriority() == QuickFixAnnotationPriority.WAIVER_AT_CURSOR) {
				QuickAssistCreateWaiverProposal createWaiverQuickAssist = new QuickAssistCreateWaiverProposal(
						annotationAndPriority.getAnnotation().getMarker());
				result.add(new QuickProposalsWrapper(createWaiverQuickAssist , QuickProposalPriorityByType.CREATE_WAIVER, annotationAndPriority.getMarkerOffset()));
				break;
			} else if (annotationAndPriority.getQuickFixProposalPriority() == QuickFixAnnotationPriority.WAIVER_AT_LINE) {
				QuickAssistCreateWaiverProposal createWaiverQuickAssist = new QuickAssistCreateWaiverProposal(
						annotationAndPriority.getAnnotation().getMarker());
				// The comparison uses the kept wrapper's proposal offset, which is the marker
				// offset it was built with.
				if(firstProposalAtLine == null || (firstProposalAtLine.getProposalOffset() > annotationAndPriority.getMarkerOffset())){
					firstProposalAtLine = new QuickProposalsWrapper(createWaiverQuickAssist, QuickProposalPriorityByType.CREATE_WAIVER, annotationAndPriority.getMarkerOffset());
				}
			}
		}
		
		// The line proposal is used only when no marker sits at the cursor.
		if(result.isEmpty() && firstProposalAtLine != null){
			result.add(firstProposalAtLine);
		}

		return result;
	}
	
	/**
	 * This method must only have implemented in the corresponding editors
	 */
	public abstract ICompletionProposal[] getQuickAssistProposals(ITextViewer viewer);

    /**
     * Collects the problem markers at the cursor or on its line, together with their priority.
     */
    private List<QuickFixAnnotationWrapper> collectQuickFixMarkers(int offset, IDocument document, int lineOfOffset, IAnnotationModel annotationModel) {
        List<QuickFixAnnotationWrapper> annotationsAndPriority = new ArrayList<QuickFixAnnotationWrapper>();
        // Raw iterator over every annotation in the model; only MarkerAnnotations are considered.
        Iterator iter = annotationModel.getAnnotationIterator();
        while (iter.hasNext()) {
            Annotation annotation = (Annotation) iter.next();
            if (annotation instanceof MarkerAnnotation) {
                IMarker marker = ((MarkerAnnotation) annotation).getMarker();
                Position position = annotationModel.getPosition(annotation);
					try{
	                // Types outside the problem id set are skipped entirely, so a quick-fix marker
	                // type yields fix entries only if it is also a problem marker type.
	                if (!getProblemMarkerIds().contains(marker.getType())) {
	                	continue;
	                }
					int markerPositionOffset = position.getOffset();
					// Both ends are inclusive: a marker at offset 10 with length 5 matches cursors
					// 10 through 15, so a cursor just after its last character still counts as on
					// the marker.
					if (offset >= markerPositionOffset && offset <= markerPositionOffset + position.getLength()) {
						//the marker is just over the cursor so it will belong to the most important
						//proposals to be shown to the user
						annotationsAndPriority.add(new QuickFixAnnotationWrapper((MarkerAnnotation) annotation, QuickFixAnnotationPriority.WAIVER_AT_CURSOR, markerPositionOffset));
					} else {
						//the marker is located on another character but on the line
						int markerLine = document.getLineOfOffset(markerPositionOffset);
						if (lineOfOffset == markerLine) {
							annotationsAndPriority.add(new QuickFixAnnotationWrapper((MarkerAnnotation) annotation, 
									QuickFixAnnotationPriority.WAIVER_AT_LINE, markerPositionOffset));
						}
					}
	                // A marker that matches both sets gets a second entry, with CURSOR or LINE
	                // priority, beside its waiver entry.
	                if (getQuickFixMarkerIds().contains(marker.getType())) {
	                	
						if (offset >= markerPositionOffset && offset <= markerPositionOffset + position.getLength()) {
							//the quick fix marker is just over the cursor so it will be shown to the user
							annotationsAndPriority.add(new QuickFixAnnotationWrapper((MarkerAnnotation) annotation, 
									QuickFixAnnotationPriority.CURSOR, markerPositionOffset));
							continue;
						} 
						
						//the quick fix is located on another character but on the line
						int markerLine = document.getLineOfOffset(markerPositionOffset);
						if (lineOfOffset == markerLine) {
							//the marker is on the line so it will be shown to the user always
							annotationsAndPriority.add(new QuickFixAnnotationWrapper((MarkerAnnotation) annotation, 
									QuickFixAnnotationPriority.LINE, markerPositionOffset));
						}
	                }
                } catch (Exception e) {
                    // A failure on one marker, such as a marker that no longer exists or a bad
                    // offset, is logged and that marker is skipped; entries already added for it
                    // stay in the list.
                    DVTLogger.INSTANCE.logError(e);
                }
            }
        }
    
        return annotationsAndPriority;
    }
    
    /**
     * Returns if one of the proposals is from an ai assistant.
     *
     * @param proposal completion proposal to be analyzed
     * @return true if the proposal is from an ai assistant, false in the opposite case.
     */
    public boolean isAiAssistantProposal(ICompletionProposal proposal) {
        // Compares exact classes, so subclasses of the two AI proposal types are not counted here.
        Class<? extends ICompletionProposal> proposalClass = proposal.getClass();
        if (proposalClass.equals(FixWithAIAssistantProposal.class) ||
                proposalClass.equals(ExplainWithAIAssistantProposal.class)) {
            return true;
        }
        return false;
    }


}
