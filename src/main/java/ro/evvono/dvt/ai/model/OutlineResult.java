/*
 * Describes an outlined element by name, kind, file path, start and end lines, plus its
 * MultiRootTree outline. Only the outline has a getter, so the other fields are read through
 * equality and Gson serialization.
 */
package ro.evvono.dvt.ai.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

public class OutlineResult {
    @SerializedName("elementName")
    private String elementName;

    @SerializedName("elementKind")
    private String elementKind;

    @SerializedName("filePath")
    private String filePath;

    @SerializedName("startLine")
    private int startLine;

    @SerializedName("endLine")
    private int endLine;

    @SerializedName("outline")
    private MultiRootTree outline;

    public OutlineResult(String elementName, String elementKind, String filePath, int startLine, int endLine,
            MultiRootTree outline) {
        this.elementName = elementName;
        this.elementKind = elementKind;
        this.filePath = filePath;
        this.startLine = startLine;
        this.endLine = endLine;
        this.outline = outline;
    }

    public MultiRootTree getOutline() {
        return outline;
    }

    /**
     * All six fields take part, so two outlines of the same element are equal only when the lines,
     * path, kind, name and tree all match; a start line shifted by one makes them differ. The
     * outline comparison goes down into MultiRootTree.equals and then into list equality over its
     * roots.
     */
    @Override
    public int hashCode() {
        return Objects.hash(elementKind, elementName, endLine, filePath, outline, startLine);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        OutlineResult other = (OutlineResult) obj;
        if (Objects.equals(elementKind, other.elementKind) && Objects.equals(elementName, other.elementName)
                && endLine == other.endLine && Objects.equals(filePath, other.filePath)
                && Objects.equals(outline, other.outline) && startLine == other.startLine)
            return true;
        return false;
    }
}
