package ro.evvono.dvt.ai.model.params;

import com.google.gson.annotations.SerializedName;

/**
 * Adds the whole message text, as entireMessage, to the inherited session and message ids.
 */
public class AssistantMessageStopParams extends AssistantMessageParams {
	
	@SerializedName("entireMessage")
	public String entireMessage;
}
