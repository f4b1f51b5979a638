/*
 * Marks a span between two character offsets in a workspace file, and resolves the file to an OS
 * path string through getFullPath. That method returns null when the file is null or has no local
 * location.
 */
package ro.evvono.dvt.ai.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;

public class EditorRange {
    @SerializedName("file")
    private IFile file;

    @SerializedName("startOffset")
    private int startOffset;

    @SerializedName("endOffset")
    private int endOffset;

    public EditorRange(IFile file, int startOffset, int endOffset) {
        this.file = file;
        this.startOffset = startOffset;
        this.endOffset = endOffset;
    }

    public IFile getFile() {
        return file;
    }

    public String getFullPath() {
        if(file == null)
            return null;

        IPath fullPath = file.getLocation();
        if(fullPath == null)
            return null;
        return fullPath.toOSString();
    }

    public int getStartOffset() {
        return startOffset;
    }

    public int getEndOffset() {
        return endOffset;
    }

    /**
     * Hashing and equality use the resolved path string, not the IFile handle, so ranges on two
     * handles that share a location with the same offsets are equal. Two ranges whose files both
     * resolve to null are also equal when their offsets match. getLocation is queried on every
     * call.
     */
    @Override
    public int hashCode() {
        return Objects.hash(endOffset, getFullPath(), startOffset);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        EditorRange other = (EditorRange) obj;
        if (endOffset == other.endOffset && Objects.equals(getFullPath(), other.getFullPath())
                && startOffset == other.startOffset)
            return true;
        return false;
    }
}
