/*
 * Reports whether opening a file succeeded, and stays false unless set.
 */
package ro.evvono.dvt.ai.model.responses;

import com.google.gson.annotations.SerializedName;

public class OpenFileResponse {

    @SerializedName("success")
    public boolean success = false;

}
