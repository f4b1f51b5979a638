/*
 * When applied, the proposal adds its word to a spell checker built for the engine's locale and
 * the plugin preference store, then writes the word over the stored offset and length in the
 * document. The other methods give the label, detail text and icon. It has no context information,
 * and getSelection returns null.
 */
package ro.evvono.dvt.ui.editor.spelling;

import org.eclipse.jface.text.BadLocationException;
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
 * A completion proposal which, when applied, adds the word to the dictionary, and also sets it on the editor.
 *
 */
public class AddWordProposal implements ICompletionProposal {

    // Word to correct
    private final String fWord;
    /**
     * Range in the document that apply overwrites with fWord.
     */
    private final int fOffset;
    private final int fLength;

    public AddWordProposal(String word, int offset, int length) {
        fWord = word;
        fOffset = offset;
        fLength = length;
    }

    @Override
    public final void apply(IDocument doc) {
        // If no checker is created, neither the dictionary nor the document changes. A bad
        // location after the word was added leaves it in the dictionary but the document
        // untouched.
        ISpellCheckEngine engine = SpellCheckEngine.getInstance();
        ISpellChecker checker = engine.createSpellChecker(engine.getLocale(), DVTPlugin.getDefault().getPreferenceStore());

        // Don't crash if the spellchecker fails somehow
        if (checker != null) {
            checker.addWord(fWord);
            // Change the document
            try {
                doc.replace(fOffset, fLength, fWord);
            } catch (BadLocationException e) {
                // ignore, no crash
            }
        }
    }

    @Override
    public String getAdditionalProposalInfo() {
        return "Add the word '" + fWord + "' to dictionary";
    }

    @Override
    public final IContextInformation getContextInformation() {
        return null;
    }

    @Override
    public String getDisplayString() {
        return "Add '" + fWord + "' to dictionary";
    }

    @Override
    public Image getImage() {
        return DVTImages.imageCache.getImage(DVTImages.DESC_ADD_CORRECTION);
    }

    /**
     * Lowest int value, the opposite of ChangeCaseProposal, which passes Integer.MAX_VALUE.
     */
    public int getRelevance() {
        return Integer.MIN_VALUE;
    }

    @Override
    public final Point getSelection(IDocument document) {
        return null;
    }

}
