package ro.evvono.dvt.ai.model.params;

import com.google.gson.annotations.SerializedName;

/**
 * The session id is a boxed Long, so it is null rather than 0 when absent.
 */
public class SaveSessionAsBlueprintParams {
	
	@SerializedName("sessionId")
	public Long sessionId;
}
