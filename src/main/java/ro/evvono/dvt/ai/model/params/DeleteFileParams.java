package ro.evvono.dvt.ai.model.params;

import com.google.gson.annotations.SerializedName;

/**
 * Carries one path string, under the JSON key path, for a delete request.
 */
public class DeleteFileParams {
	
	@SerializedName("path")
	public String path;
}
