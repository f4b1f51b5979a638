/*
 * Carries a status string under the JSON key status.
 */
package ro.evvono.dvt.ai.model.responses;

import com.google.gson.annotations.SerializedName;

public class ShowHostSessionResponse {

    @SerializedName("status")
    public String status;

}
