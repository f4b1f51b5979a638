/*
 * Quick-fix proposal that, when applied, has the spell checker ignore a word and then clears that
 * word's spelling problems from the active editor; it never edits the document it is given. The
 * display and info strings both name the word. Its relevance is fixed at the bottom of the int
 * range.
 */
package ro.evvono.dvt.ui.editor.spelling;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.editor.spelling.engine.ISpellCheckEngine;
import ro.evvono.dvt.ui.editor.spelling.engine.ISpellChecker;

/**
 * Word ignore proposal. Instances of this type propose to ignore the word if
 * requested.
 */
public class WordIgnoreProposal implements ICompletionProposal
{
    /** The word. */
    private String fWord;

    /**
     * Creates a new ignore proposal.
     * 
     * @param word
     *            the word to ignore as proposed completion
     */
    public WordIgnoreProposal(String word)
    {
        // Kept exactly as given: the checker call and the problem removal in apply both use this
        // string unchanged.
        fWord = word;
    }

    /*
     * @see org.eclipse.jface.text.contentassist.ICompletionProposal#apply(org.eclipse.jface.text.IDocument)
     */
    public final void apply(IDocument document)
    {
        ISpellCheckEngine engine = SpellCheckEngine.getInstance();

        // A checker is built from the engine's current locale and the plugin preference store.
        // When none is available, apply does nothing at all.
        ISpellChecker checker = engine.createSpellChecker(engine.getLocale(),
                DVTPlugin.getDefault().getPreferenceStore());
        if (checker != null)
        {
            checker.ignoreWord(fWord);
            // Runs only after the checker has been told to ignore the word, so the problems
            // removed from the active editor match the word the checker now ignores.
            DVTSpellingProblem.removeAllInActiveEditor(fWord);
        }
    }

    /*
     * @see ICompletionProposal#getAdditionalProposalInfo()
     */
    public String getAdditionalProposalInfo()
    {
        return new StringBuilder("Always ignore: '").append(fWord).append("' during the current session").toString();
    }

    /*
     * @see org.eclipse.jface.text.contentassist.ICompletionProposal#getContextInformation()
     */
    public final IContextInformation getContextInformation()
    {
        return null;
    }

    /*
     * @see ICompletionProposal#getDisplayString()
     */
    public String getDisplayString()
    {
        return new StringBuilder("Always ignore: '").append(fWord).append("'").toString();

    }

    /*
     * @see ICompletionProposal#getImage()
     */
    public Image getImage()
    {
        return DVTImages.imageCache.getImage(DVTImages.DESC_NEVER_TRANSLATE);
    }

    public final int getRelevance()
    {
        // Equals Integer.MIN_VALUE + 1, the lowest relevance any proposal in this package is given
        // a value for.
        return -Integer.MAX_VALUE;
    }

    /*
     * @see org.eclipse.jface.text.contentassist.ICompletionProposal#getSelection(org.eclipse.jface.text.IDocument)
     */
    public final Point getSelection(IDocument document)
    {
        return null;
    }

}
