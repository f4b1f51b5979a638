/*
 * Returns a list of ModelInfo entries under the JSON key modelInfos.
 */
package ro.evvono.dvt.ai.model.responses;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import ro.evvono.dvt.ai.model.ModelInfo;

public class GetAvailableLanguageModelsResponse {

    @SerializedName("modelInfos")
    public List<ModelInfo> modelInfos;

}
