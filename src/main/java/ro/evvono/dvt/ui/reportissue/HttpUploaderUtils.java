/*
 * Turns an upload server's JSON reply into an HttpUploaderResult and supplies the fixed failure
 * result used when no usable reply arrives.
 */
package ro.evvono.dvt.ui.reportissue;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

public enum HttpUploaderUtils {
	
	INSTANCE;
	
	private static final String SUCCESS_FIELD = "success";
	private static final String MESSAGE_FIELD = "message";
	
	public HttpUploaderResult buildErroneousResult() {
		return new HttpUploaderResult(false, "Error while sending the issue report. Please check your Internet connection!");
	}
	
	/**
	 * A missing "success" key, or a value that is not a primitive (an object, array or JSON null),
	 * counts as failure.
	 */
	private boolean getSuccessField(JsonObject uploadResponse) {
		if (uploadResponse.has(SUCCESS_FIELD) == false) {
			return false;
		}
		
		Object successObj = uploadResponse.get(SUCCESS_FIELD);
		if (successObj instanceof JsonPrimitive == false) {
			return false;
		}
		
		return ((JsonPrimitive) successObj).getAsBoolean();
	}
	
	/**
	 * A missing or non-primitive "message" gives null.
	 */
	private String getMessageField(JsonObject uploadResponse) {
		if (uploadResponse.has(MESSAGE_FIELD) == false) {
			return null;
		}
		
		Object messageObj = uploadResponse.get(MESSAGE_FIELD);
		if (messageObj instanceof JsonPrimitive == false) {
			return null;
		}
		
		return ((JsonPrimitive) messageObj).getAsString();
	}
	
	public HttpUploaderResult parseUploadResponse(JsonObject uploadResponse) {
		
		boolean success = getSuccessField(uploadResponse);
		String message = getMessageField(uploadResponse);
		
		return new HttpUploaderResult(success, message);
	}
	
}
