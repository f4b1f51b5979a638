package ro.evvono.dvt.ai.model.params;

import com.google.gson.annotations.SerializedName;

/**
 * Wraps the path of a saved file under the JSON key filePath; the no-arg constructor leaves it
 * null.
 */
public class OnDidSaveUserFileParams {
	
	@SerializedName("filePath")
	public String filePath;

	
	public OnDidSaveUserFileParams() {
	}
	
	
	public OnDidSaveUserFileParams(String filePath) {
		this.filePath = filePath;
	}
}
