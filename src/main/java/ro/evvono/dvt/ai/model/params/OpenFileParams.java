package ro.evvono.dvt.ai.model.params;

import com.google.gson.annotations.SerializedName;

/**
 * Holds a file string, a content string and a title prefix, each null when absent from the JSON.
 */
public class OpenFileParams {
	
	@SerializedName("file")
	public String file;
	
	@SerializedName("content")
	public String content;
	
	@SerializedName("titlePrefix")
	public String titlePrefix;
}
