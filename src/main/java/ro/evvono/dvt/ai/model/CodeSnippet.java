/*
 * Holds a code fragment together with its source path and line bounds, read and written as JSON
 * under the names in its SerializedName annotations. Plain getters and setters give access to the
 * four fields. Equality and hashing both use all four, so the same code taken from the same place
 * counts as one snippet, for instance in a set.
 */
package ro.evvono.dvt.ai.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

/**
 * A piece of code with the file it comes from and its 1-based line range; the path is null and the
 * lines are -1 (or 0) when the code has no location.
 */
public class CodeSnippet {
    @SerializedName("code")
    private String code;

    @SerializedName("filePath")
    private String filePath;

    @SerializedName("startLine")
    private int startLine;

    @SerializedName("endLine")
    private int endLine;

    /**
     * Gson can build instances through this no-argument constructor and then fill the fields from
     * JSON.
     */
    public CodeSnippet() {

    }

    public CodeSnippet(String code, String filePath, int startLine, int endLine) {
        this.code = code;
        this.filePath = filePath;
        this.startLine = startLine;
        this.endLine = endLine;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public int getStartLine() {
        return startLine;
    }

    public void setStartLine(int startLine) {
        this.startLine = startLine;
    }

    public int getEndLine() {
        return endLine;
    }

    public void setEndLine(int endLine) {
        this.endLine = endLine;
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields that equals compares, so equal snippets always give equal hash
        // codes.
        return Objects.hash(code, endLine, filePath, startLine);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        CodeSnippet other = (CodeSnippet) obj;
        // Snippets are equal only when code, path and both line bounds match; a null code or path
        // equals only another null.
        return Objects.equals(code, other.code) && endLine == other.endLine
                && Objects.equals(filePath, other.filePath) && startLine == other.startLine;
    }
}
