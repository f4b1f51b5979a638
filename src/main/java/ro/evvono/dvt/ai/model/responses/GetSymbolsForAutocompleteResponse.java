/*
 * Lists symbol names for autocompletion under the JSON key symbolNames.
 */
package ro.evvono.dvt.ai.model.responses;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GetSymbolsForAutocompleteResponse {

    @SerializedName("symbolNames")
    public List<String> symbolNames;
}
