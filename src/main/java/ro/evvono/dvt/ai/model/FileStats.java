/*
 * Gson-mapped file statistics: a kind string plus mtime and size as longs that default to 0.
 */
package ro.evvono.dvt.ai.model;

import com.google.gson.annotations.SerializedName;

public class FileStats {
    @SerializedName("kind")
    public String kind;

    @SerializedName("mtime")
    public long mtime;

    @SerializedName("size")
    public long size;
}
