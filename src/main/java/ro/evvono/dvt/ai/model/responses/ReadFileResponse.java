/*
 * Carries a file's content as one string under the key content.
 */
package ro.evvono.dvt.ai.model.responses;

import com.google.gson.annotations.SerializedName;

public class ReadFileResponse {

    @SerializedName("content")
    public String content;

}
