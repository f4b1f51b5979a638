package ro.evvono.dvt.utils.parser;

import ro.evvono.dvt.model.reflection.ICommentBlockElement;

/**
 * This extension to CommentBlock service class is used to store above comment of a class for special cases.
 * For example, during parsing, there are cases where the above comment is known before creating the class instance.
 */
public class HeaderCommentBlock extends CommentBlock {
    private static final long serialVersionUID = 1L;

    /**
     * Transient, so the link to the element is dropped when this block is serialized and must be
     * set again before removeAboveCommentOnRefElement has any effect.
     */
    private transient ICommentBlockElement refElement;

    /**
     * Copies every field of the given block, including the inline and above comment styles, so the
     * header keeps the original formatting.
     */
    public HeaderCommentBlock(CommentBlock aCommentBlock) {
        super(aCommentBlock.getRawUntrimmedInlineComment(),
                aCommentBlock.getRawUntrimmedAboveComment(),
                aCommentBlock.getAboveCommentStartLine(),
                aCommentBlock.isProtected(),
                aCommentBlock.getInlineCommentStyle(),
                aCommentBlock.getAboveCommentStyle());
    }

    public void setTransientReference(ICommentBlockElement element) {
        this.refElement  = element;
    }

    /**
     * The element on which this reference was set, will have its above comment removed.
     * In order to have a minimum impact in runtime memory, there is no need to merge this class instance info back into the relevant object in this method.
     * Therefore, the getter methods of this class must be used for its info.
     */
    public void removeAboveCommentOnRefElement() {
        if (refElement != null) {
            // Replaces the element's comment with one that keeps only the inline part; the above
            // comment now lives solely in this header block.
            refElement.setDefComment(new CommentBlock(getRawUntrimmedInlineComment(), null, getAboveCommentStartLine(), isProtected()));
        }
    }

    /**
     * Has a side effect: the referenced element loses its above comment, so the returned block is
     * then the only holder of it.
     */
    public CommentBlock getOnlyHeaderComment() {
        removeAboveCommentOnRefElement();
        // Inline comment is null here, so the inline part stays with the element and is not
        // duplicated.
        return new CommentBlock(null, getRawUntrimmedAboveComment(), getAboveCommentStartLine(), isProtected());
    }
}
