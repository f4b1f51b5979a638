/*
 * Holds the outcome of an upload: a success flag and an optional message, which stays null when
 * built with the one-argument constructor.
 */
package ro.evvono.dvt.ui.reportissue;

public class HttpUploaderResult {
	
	private boolean success;
	private String message;
	
	public HttpUploaderResult(boolean success) {
		this.success = success;
	}
	
	public HttpUploaderResult(boolean succcess, String message) {
		this.success = succcess;
		this.message = message;
	}
	
	public boolean getSuccess() {
		return this.success;
	}
	
	public String getMessage() {
		return this.message;
	}
	
}
