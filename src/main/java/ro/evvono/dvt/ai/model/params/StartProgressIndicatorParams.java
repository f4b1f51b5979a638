/*
 * Carries the message string for a progress indicator request as JSON.
 */
package ro.evvono.dvt.ai.model.params;

import com.google.gson.annotations.SerializedName;

public class StartProgressIndicatorParams {

    @SerializedName("message")
    public String message;

}
