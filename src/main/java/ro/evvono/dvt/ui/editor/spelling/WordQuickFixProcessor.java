/*
 * Builds spelling quick fixes for the caret offset. It walks the editor's annotation model, keeps
 * annotations that carry a DVTSpellingProblem and cover the offset, and turns each into proposals.
 * A dictionary match at a sentence start gets only a case change. Any other problem gets the
 * checker's corrections, cut to the best N when the spelling_proposal_threshold preference is
 * positive, then an add-word proposal if the checker accepts words, then an ignore proposal. The
 * annotation model comes from the constructor's editor through its document provider.
 */
package ro.evvono.dvt.ui.editor.spelling;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.contentassist.IContextInformationValidator;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.texteditor.spelling.SpellingAnnotation;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.ui.editor.spelling.engine.ISpellCheckEngine;
import ro.evvono.dvt.ui.editor.spelling.engine.ISpellChecker;
import ro.evvono.dvt.ui.editor.spelling.engine.RankedWordProposal;

/**
 * Content assist processor providing corrections for words marked as spelling problems.
 */
public class WordQuickFixProcessor implements IContentAssistProcessor
{
	private ITextEditor fTextEditor;

    public WordQuickFixProcessor(ITextEditor textEditor)
    {
        fTextEditor = textEditor;
    }
	/**
	 * {@inheritDoc}
	 */
	public ICompletionProposal[] computeCompletionProposals(ITextViewer viewer, int offset) {
		// Stays null when there is no model or no matching annotation. Each match replaces the
		// whole array, so with overlapping problems the last one iterated wins.
		ICompletionProposal[] result= null;
        
        // A value of zero or less means no limit, since trimming only runs for a positive
        // threshold.
        int threshold =DVTPlugin.getDefault().getPreferenceStore().getInt("spelling_proposal_threshold");
		
        IAnnotationModel annotationModel= getAnnotationModel(fTextEditor);
        if(annotationModel == null) return result;
        Iterator iter= annotationModel.getAnnotationIterator();
		while (iter.hasNext()) {
			Annotation annotation = (Annotation) iter.next();
			// The platform's spelling service marks the problems of the DVT engine with its own
			// spelling annotation, which carries the DVT problem.
			if (annotation instanceof SpellingProblemAnnotation || (annotation instanceof SpellingAnnotation
					&& ((SpellingAnnotation) annotation).getSpellingProblem() instanceof DVTSpellingProblem)) {
				DVTSpellingProblem problem= annotation instanceof SpellingProblemAnnotation ? ((SpellingProblemAnnotation) annotation).getSpellingProblem()
						: (DVTSpellingProblem) ((SpellingAnnotation) annotation).getSpellingProblem();

				Position pos= annotationModel.getPosition(annotation);
				// Both ends are inclusive: for a problem at offset 10 with length 4, carets 10
				// through 14 match, including the spot just after the word.
				if ((offset < pos.getOffset()) || (offset > pos.getOffset() + pos.getLength()))
					continue;
				
				boolean dictionaryMatch= problem.isDictionaryMatch();
				boolean isSentenceStart= problem.isSentenceStart();
	
				List proposals= null;
				RankedWordProposal proposal= null;
				
				ISpellCheckEngine engine= SpellCheckEngine.getInstance();
                     ISpellChecker checker= engine.createSpellChecker(engine.getLocale(),DVTPlugin.getDefault().getPreferenceStore());
                     
				// A correctly spelled word that only lacks sentence-start capitalisation is
				// offered just a case change, with no corrections or ignore option.
				if (isSentenceStart && dictionaryMatch) {
					result = new ICompletionProposal[1];
					result[0]= new ChangeCaseProposal(viewer, problem.getWord(), problem.getOffset(), problem.getLength());
					continue;
				  }
	
				// Copied into a new list so it can be sorted and cut without touching the
				// checker's own collection.
				proposals= new ArrayList(checker.getProposals(problem.getWord(), isSentenceStart));
				boolean acceptsWords= checker.acceptsWords();
				
				int proposalsSize= proposals.size();
				
				// One slot per correction plus one for ignore, and one more for add-word. For
				// example, 5 corrections with acceptsWords gives 7.
				int resultLength= acceptsWords ? proposalsSize + 2 : (proposalsSize + 1);
				if(threshold>0 && proposalsSize>threshold){
					Collections.sort(proposals);
					// Proposals sort by increasing rank, so the best threshold entries are the last
					// ones. For size 10 and threshold 3 that is indices 7 to 9.
					proposals=proposals.subList(proposalsSize-threshold, proposalsSize);
					
					proposalsSize=proposals.size();
					// Recomputed for the trimmed list: a threshold of 3 with acceptsWords gives 5
					// slots.
					resultLength= acceptsWords ? proposalsSize + 2 : (proposalsSize + 1);
				}
				
				result = new ICompletionProposal[resultLength];
	
				int i= 0;
				// The index outlives the loop so the add-word and ignore proposals land right
				// after the corrections.
				for (; i < proposalsSize; i++) {
					proposal= (RankedWordProposal) proposals.get(i);
					result[i]= new WordCorrectionProposal(viewer, proposal.getText(), problem.getOffset(), problem.getLength(), proposal.getRank());
		      }				
		      if (acceptsWords )
					result[i++]= new AddWordProposal(problem.getWord(), problem.getOffset(), problem.getLength());
				// The ignore proposal always takes the final slot.
				result[i]= new WordIgnoreProposal(problem.getWord());
			}
				
		}
		
		return result;
	}

	/**
	 * {@inheritDoc}
	 */
	public IContextInformation[] computeContextInformation(ITextViewer viewer, int offset) {
		// This processor offers only proposals: no context information, no auto-activation
		// characters, no validator and no error message.
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	public char[] getCompletionProposalAutoActivationCharacters() {
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	public char[] getContextInformationAutoActivationCharacters() {
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	public IContextInformationValidator getContextInformationValidator() {
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	public String getErrorMessage() {
		return null;
	}
	
    /**
     * Returns null when the editor has no document provider. Otherwise it returns whatever model
     * the provider holds for the editor's current input.
     */
    protected IAnnotationModel getAnnotationModel(ITextEditor eAdapter) {
        IDocumentProvider docProvider= eAdapter.getDocumentProvider();
        if (docProvider != null)
            return docProvider.getAnnotationModel(eAdapter.getEditorInput());
        return null;
    }	
}
