package ro.evvono.dvt.ai.model.params;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import ro.evvono.dvt.ai.model.OutlineResult;

/**
 * Wraps a list of OutlineResult under the JSON key results; the list is null when absent.
 */
public class SSSymbolOutlineResponse {
	
	@SerializedName("results")
	public List<OutlineResult> results;
}
