package ro.evvono.dvt.ai.model.params;

import com.google.gson.annotations.SerializedName;

/**
 * Adds a content string, serialized as content, to the inherited session and message ids.
 */
public class AssistantMessageStreamParams extends AssistantMessageParams {
	
	@SerializedName("content")
	public String content;
}
