package ro.evvono.dvt.ai.model.params;

import com.google.gson.annotations.SerializedName;

/**
 * Carries one path string under the JSON key path for a read request.
 */
public class ReadFileParams {
	
	@SerializedName("path")
	public String path;
}
