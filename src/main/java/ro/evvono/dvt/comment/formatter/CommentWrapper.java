/*
 * One segment of a split comment: its kind, its current content and the cleaned text of TEXT
 * segments before conversion. Setters are protected, so only this package or subclasses change a
 * segment. rawContent stays null for diagram segments.
 */
package ro.evvono.dvt.comment.formatter;

public class CommentWrapper {

    public enum CommentElement {
        TEXT, WAVEDROM, CUSTOM_DIAGRAM;

    }

    private CommentElement outputType;
    private String content;
    // cached comment content, unformatted
    private String rawContent;

    public CommentWrapper(CommentElement type, String content) {
        this.outputType = type;
        this.content = content;
    }

    public CommentElement getType() {
        return outputType;
    }

    public String getContent() {
        return content;
    }

    protected void setContent(String content) {
        this.content = content;
    }

    public String getRawContent() {
        return rawContent;
    }

    protected void setRawContent(String rawContent) {
        this.rawContent = rawContent;
    }
}
