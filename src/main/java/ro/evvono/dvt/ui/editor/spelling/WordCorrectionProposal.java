package ro.evvono.dvt.ui.editor.spelling;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;

import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.editor.textchanges.DVTFileModificationValidator;

/**
 * Word correction proposal. Instances of this type propose a correctly spelled
 * word at the location of a word marked as spelling problem.
 */
public class WordCorrectionProposal implements ICompletionProposal, IHtmlTagConstants
{
    /**
     * Escapes HTML entity characters by replacing each with its code from the matching index in
     * the constant tables.
     */
    public static String getHtmlRepresentation(String string)
    {
        StringBuilder buffer = new StringBuilder(string);
        int size= string.length();
        // Walks from the end so each replacement, which may be longer than one char, leaves the
        // indices still to visit unchanged.
        for (int i= size - 1; i >= 0; i--) {
            for (int k= 0; k < HTML_ENTITY_CHARACTERS.length; k++) {
                if (string.charAt(i) == HTML_ENTITY_CHARACTERS[k]) {
                    buffer.replace(i,i + 1,String.valueOf(HTML_ENTITY_CODES[k]));
                    break;
                }
            }
        }
        return buffer.toString();
    }

    /** The replacement word. */
    private final String fWord;

    /** The replacement word length. */
    private final int fLength;

    /** The replacement word offset. */
    private final int fOffset;

    /** The relevance. */
    private final int fRelevance;

    private ITextViewer fViewer;

    /**
     * Creates a new correction proposal.
     * 
     * @param viewer
     *            the text viewer the proposal applies to
     * @param word
     *            the replacement word
     * @param offset
     *            the replacement word offset
     * @param length
     *            the replacement word length
     * @param relevance
     *            the relevance of this proposal
     */
    public WordCorrectionProposal(ITextViewer viewer, String word, int offset,
            int length, int relevance)
    {
        fViewer = viewer;
        // Keeps the first letter upper case when the given word starts upper case, so "Foo" stays
        // "Foo". The first char is read without a length check, so an empty word throws.
        fWord = Character.isUpperCase(word.charAt(0)) ? Character.toUpperCase(word.charAt(0))
                + word.substring(1) : word;
        fOffset = offset;
        fLength = length;
        fRelevance = relevance;
    }

    /*
     * @see org.eclipse.jface.text.contentassist.ICompletionProposal#apply(org.eclipse.jface.text.IDocument)
     */
    public final void apply(IDocument document)
    {
        try
        {
            // Checks the file is editable before replacing text; a read-only file raises
            // CoreException and leaves the document unchanged.
            DVTFileModificationValidator.validateEdit(fViewer);        
            
            // Replaces exactly the marked range with the proposal; an out-of-range offset or
            // length is silently skipped.
            document.replace(fOffset, fLength, fWord);
        } catch (BadLocationException x)
        {
            // ignore
        } catch (CoreException e)
        {
            //File is read only
        }
    }

    /*
     * @see ICompletionProposal#getAdditionalProposalInfo()
     */
    public String getAdditionalProposalInfo()
    {
        return new StringBuilder("// ").append(fWord).toString();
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
        return new StringBuilder("Change to '").append(fWord).append("'").toString();
    }

    /*
     * @see ICompletionProposal#getImage()
     */
    public Image getImage()
    {
        return DVTImages.imageCache.getImage(DVTImages.DESC_CORRECTION_RENAME);
    }

    public final int getRelevance()
    {
        return fRelevance;
    }

    /*
     * @see org.eclipse.jface.text.contentassist.ICompletionProposal#getSelection(org.eclipse.jface.text.IDocument)
     */
    public final Point getSelection(IDocument document)
    {
        return null;
    }    
}
