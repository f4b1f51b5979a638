/*
 * Pairs a target path with the content string to write, both mapped to JSON.
 */
package ro.evvono.dvt.ai.model.params;

import com.google.gson.annotations.SerializedName;

public class WriteFileParams {

    @SerializedName("path")
    public String path;

    @SerializedName("content")
    public String content;

}
