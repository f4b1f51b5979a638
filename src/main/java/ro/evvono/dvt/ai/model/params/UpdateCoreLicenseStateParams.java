/*
 * Wraps one license state string for JSON; the empty constructor serves Gson, and the other serves
 * callers.
 */
package ro.evvono.dvt.ai.model.params;

import com.google.gson.annotations.SerializedName;

public class UpdateCoreLicenseStateParams {

    @SerializedName("state")
    public String state;

    public UpdateCoreLicenseStateParams() {
    }

    public UpdateCoreLicenseStateParams(String state) {
        this.state = state;
    }

}
