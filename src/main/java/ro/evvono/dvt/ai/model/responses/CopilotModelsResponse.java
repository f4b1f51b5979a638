/*
 * Lists model name strings under the JSON key models.
 */
package ro.evvono.dvt.ai.model.responses;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CopilotModelsResponse {

    @SerializedName("models")
    public List<String> models;
}
