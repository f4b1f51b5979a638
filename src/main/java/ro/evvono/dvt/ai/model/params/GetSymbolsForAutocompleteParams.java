package ro.evvono.dvt.ai.model.params;

import com.google.gson.annotations.SerializedName;

/**
 * Carries one query string under the JSON key symbolQuery.
 */
public class GetSymbolsForAutocompleteParams {
	
	@SerializedName("symbolQuery")
	public String symbolQuery;
}
