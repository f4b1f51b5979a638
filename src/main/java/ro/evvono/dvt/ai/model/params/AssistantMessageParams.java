/*
 * Identifies an assistant message within a session and serves as the base of the stop and stream
 * params; the no-arg constructor leaves both ids at 0.
 */
package ro.evvono.dvt.ai.model.params;

import com.google.gson.annotations.SerializedName;

public class AssistantMessageParams {
	
	@SerializedName("sessionId")
	public long sessionId;
	
	@SerializedName("messageId")
	public long messageId;
	
	
	public AssistantMessageParams() {
	}
	
	
	/**
	 * Arguments come as messageId then sessionId, the reverse of the field order.
	 */
	public AssistantMessageParams(final long messageId, final long sessionId) {
		this.messageId = messageId;
		this.sessionId = sessionId;
	}
}
