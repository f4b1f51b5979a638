package ro.evvono.dvt.ai.model.params;

import com.google.gson.annotations.SerializedName;

/**
 * Pairs an action type string with a content string, both read as plain JSON strings.
 */
public class ExecuteCodeActionHostParams {
	
	@SerializedName("actionType")
	public String actionType;
	
	@SerializedName("content")
	public String content;
}
