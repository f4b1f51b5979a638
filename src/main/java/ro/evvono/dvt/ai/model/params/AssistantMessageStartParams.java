/*
 * Carries a session id and a MessageWithVariants, serialized as sessionId and message.
 */
package ro.evvono.dvt.ai.model.params;

import com.google.gson.annotations.SerializedName;

import ro.evvono.dvt.ai.model.MessageWithVariants;

public class AssistantMessageStartParams {
	
	@SerializedName("sessionId")
	public long sessionId;
	
	@SerializedName("message")
	public MessageWithVariants message;
}
