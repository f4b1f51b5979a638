/*
 * Offers the word with its first letter capitalised, at the highest relevance.
 */
package ro.evvono.dvt.ui.editor.spelling;

import org.eclipse.jface.text.ITextViewer;

public class ChangeCaseProposal extends WordCorrectionProposal {

    public ChangeCaseProposal(ITextViewer viewer, String word, int offset, int length) {
        // Only a lowercase first letter changes: "foo" becomes "Foo", while "Foo" passes
        // unchanged; an empty word throws from charAt.
        super(viewer, Character.isLowerCase(word.charAt(0)) ? Character.toUpperCase(word.charAt(0)) + word.substring(1) : word, offset, length, Integer.MAX_VALUE);
    }

    @Override
    public String getDisplayString() {
        return "Change to upper case";
    }

}
