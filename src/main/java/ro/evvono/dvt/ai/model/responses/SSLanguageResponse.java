/*
 * Lists language strings under the JSON key languages.
 */
package ro.evvono.dvt.ai.model.responses;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SSLanguageResponse {

    @SerializedName("languages")
    public List<String> languages;

}
