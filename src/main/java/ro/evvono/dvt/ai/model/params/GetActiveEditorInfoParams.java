package ro.evvono.dvt.ai.model.params;

import com.google.gson.annotations.SerializedName;

/**
 * Wraps a session id; the no-arg constructor leaves it at 0 until it is set or filled from JSON.
 */
public class GetActiveEditorInfoParams {
	
	@SerializedName("sessionId")
	public long sessionId;
	

	public GetActiveEditorInfoParams() {
	}
	
	
	public GetActiveEditorInfoParams(final long sessionId) {
		this.sessionId = sessionId;
	}
}
