/*
 * Carries one environment variable's value string, with an empty constructor for Gson and a
 * one-argument constructor for callers.
 */
package ro.evvono.dvt.ai.model.responses;

import com.google.gson.annotations.SerializedName;

public class GetEnvVarResponse {

    @SerializedName("value")
    public String value;

    public GetEnvVarResponse() {
    }

    public GetEnvVarResponse(String value) {
        this.value = value;
    }
}
