/*
 * Pairs a workspace file with a character offset. getFullPath turns the file's location into an
 * OS-specific path string, and returns null when the file is null or has no local location.
 */
package ro.evvono.dvt.ai.model;

import com.google.gson.annotations.SerializedName;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;

public class EditorPosition {
    @SerializedName("file")
    private IFile file;

    @SerializedName("offset")
    private int offset;

    public EditorPosition(IFile file, int offset) {
        this.file = file;
        this.offset = offset;
    }

    public IFile getFile() {
        return file;
    }

    public int getOffset() {
        return offset;
    }

    public String getFullPath() {
        if(file == null)
            return null;

        IPath fullPath = file.getLocation();
        if(fullPath == null)
            return null;
        return fullPath.toOSString();
    }
}
