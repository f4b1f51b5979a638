package ro.evvono.dvt.ai.model.params;

import com.google.gson.annotations.SerializedName;

import ro.evvono.dvt.ai.model.ModelInfo;

/**
 * Wraps a ModelInfo under the JSON key modelInfo; it is null when absent.
 */
public class ShowCurrentModelInfoParams {
	
	@SerializedName("modelInfo")
	public ModelInfo modelInfo;
}
