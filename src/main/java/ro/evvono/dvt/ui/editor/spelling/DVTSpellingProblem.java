/*
 * Describes one spelling problem in a text range and builds the quick fixes for it. A problem
 * flagged both as sentence start and as dictionary match is a known word lacking its initial
 * capital; it gets a case message and a single change case proposal. Any other problem is a
 * misspelling. For it the engine's shared checker for the current locale supplies corrections,
 * which are ordered, cut to the preference threshold, and followed by add to dictionary when the
 * checker takes words and then an ignore proposal. The static removeAllInActiveEditor clears a
 * word's annotations from the active text editor.
 */
package ro.evvono.dvt.ui.editor.spelling;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.quickassist.IQuickAssistInvocationContext;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.texteditor.spelling.SpellingProblem;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.ui.editor.spelling.engine.ISpellCheckEngine;
import ro.evvono.dvt.ui.editor.spelling.engine.ISpellChecker;
import ro.evvono.dvt.ui.editor.spelling.engine.RankedWordProposal;
import ro.evvono.dvt.ui.preferences.PrefConst;

/**
 * A misspelled word, or a correct word that should start with a capital because it starts a
 * sentence (a dictionary match).
 */
public class DVTSpellingProblem extends SpellingProblem {

	private final int fOffset;

	private final int fLength;

	private final String fWord;

	private final boolean fSentenceStart;

	private final boolean fDictionaryMatch;

	public DVTSpellingProblem(int offset, int length, String word, boolean sentenceStart, boolean dictionaryMatch) {
		fOffset = offset;
		fLength = length;
		fWord = word;
		fSentenceStart = sentenceStart;
		fDictionaryMatch = dictionaryMatch;
	}

	/**
	 * Removes the spelling problems of the word from the annotation model of the active editor.
	 */
	public static void removeAllInActiveEditor(String word) {
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		IWorkbenchPage page = window != null ? window.getActivePage() : null;
		IEditorPart part = page != null ? page.getActiveEditor() : null;
		// A missing window, page or editor, or a part that is not a text editor, ends here with
		// nothing removed.
		if (!(part instanceof ITextEditor)) {
			return;
		}
		ITextEditor editor = (ITextEditor) part;
		// the problems reported through the platform's spelling service
		SpellingProblem.removeAllInActiveEditor(editor, word);
		IDocumentProvider provider = editor.getDocumentProvider();
		IAnnotationModel model = provider != null ? provider.getAnnotationModel(editor.getEditorInput()) : null;
		if (model == null) {
			return;
		}
		// Matches are collected first and removed after the loop, so the model is not changed
		// while its iterator runs.
		List<Annotation> toRemove = new ArrayList<>();
		for (Iterator<Annotation> it = model.getAnnotationIterator(); it.hasNext();) {
			Annotation annotation = it.next();
			// The word must not be null once a spelling annotation is present; the match is exact
			// and case-sensitive.
			if (annotation instanceof SpellingProblemAnnotation
					&& word.equals(((SpellingProblemAnnotation) annotation).getSpellingProblem().getWord())) {
				toRemove.add(annotation);
			}
		}
		for (Annotation annotation : toRemove) {
			model.removeAnnotation(annotation);
		}
	}

	@Override
	public int getOffset() {
		return fOffset;
	}

	@Override
	public int getLength() {
		return fLength;
	}

	public String getWord() {
		return fWord;
	}

	public boolean isSentenceStart() {
		return fSentenceStart;
	}

	public boolean isDictionaryMatch() {
		return fDictionaryMatch;
	}

	@Override
	public String getMessage() {
		// Both flags are needed for the capital letter message; a sentence start alone is still
		// reported as a misspelling.
		if (fSentenceStart && fDictionaryMatch) {
			return "The word '" + fWord + "' should have an initial upper case letter"; //$NON-NLS-1$ //$NON-NLS-2$
		}
		return "The word '" + fWord + "' is not correctly spelled"; //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public ICompletionProposal[] getProposals() {
		// Without an invocation context the proposals are built with a null viewer.
		return getProposals((ITextViewer) null);
	}

	@Override
	public ICompletionProposal[] getProposals(IQuickAssistInvocationContext context) {
		return getProposals(context != null ? context.getSourceViewer() : null);
	}

	/**
	 * @return the change case fix for a dictionary word at a sentence start; otherwise the best
	 *         corrections (at most the proposal threshold of the preferences), the add to
	 *         dictionary fix when a dictionary takes words, and the ignore fix
	 */
	private ICompletionProposal[] getProposals(ITextViewer viewer) {
		if (fSentenceStart && fDictionaryMatch) {
			return new ICompletionProposal[] { new ChangeCaseProposal(viewer, fWord, fOffset, fLength) };
		}
		ISpellCheckEngine engine = SpellCheckEngine.getInstance();
		ISpellChecker checker = engine.createSpellChecker(engine.getLocale(), DVTPlugin.getDefault().getPreferenceStore());
		// The engine returns null when no word list serves the locale; then there are no proposals
		// at all, not even ignore.
		if (checker == null) {
			return new ICompletionProposal[0];
		}
		List<RankedWordProposal> ranked = new ArrayList<>(checker.getProposals(fWord, fSentenceStart));
		// Reverse of RankedWordProposal's natural order, so the list runs from its greatest
		// element down.
		Collections.sort(ranked, Collections.reverseOrder());
		int threshold = DVTPlugin.getDefault().getPreferenceStore().getInt(PrefConst.SPELLING_PROPOSAL_THRESHOLD);
		// A threshold of zero or less keeps every proposal. For example, a threshold of 5 with 12
		// proposals keeps the first five, and with 3 proposals keeps all three.
		if (threshold > 0 && ranked.size() > threshold) {
			ranked = ranked.subList(0, threshold);
		}
		List<ICompletionProposal> result = new ArrayList<>();
		for (RankedWordProposal proposal : ranked) {
			result.add(new WordCorrectionProposal(viewer, proposal.getText(), fOffset, fLength, proposal.getRank()));
		}
		if (checker.acceptsWords()) {
			result.add(new AddWordProposal(fWord, fOffset, fLength));
		}
		result.add(new WordIgnoreProposal(fWord));
		return result.toArray(new ICompletionProposal[result.size()]);
	}
}
