/*
 * Gson-mapped path and stats pair; the no-argument constructor leaves both null, and the other
 * sets only the path.
 */
package ro.evvono.dvt.ai.model;

import com.google.gson.annotations.SerializedName;

public class FileDetails {
    @SerializedName("path")
    public String path;

    @SerializedName("stats")
    public FileStats stats;

    public FileDetails() {}
    public FileDetails(String path) {
        this.path = path;
    }
}
