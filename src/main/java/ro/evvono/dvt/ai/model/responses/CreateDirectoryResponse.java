/*
 * Reports success as a boolean, which stays false when absent.
 */
package ro.evvono.dvt.ai.model.responses;

import com.google.gson.annotations.SerializedName;

public class CreateDirectoryResponse {

    @SerializedName("success")
    public boolean success;

}
