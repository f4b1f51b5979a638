/*
 * Bundles a log target, severity, message and popup string. Target and severity are enums that are
 * read and written through the adapters registered in GsonManager.
 */
package ro.evvono.dvt.ai.model.params;

import com.google.gson.annotations.SerializedName;

import ro.evvono.dvt.ai.model.LogSeverity;
import ro.evvono.dvt.ai.model.LogTarget;

public class LogParams {
	
	@SerializedName("target")
	public LogTarget target;
	
	@SerializedName("severity")
	public LogSeverity severity;
	
	@SerializedName("message")
	public String message;
	
	@SerializedName("popup")
	public String popup;
	
	
	public LogParams() {
	}
	
	
	/**
	 * Arguments come as target, message, severity, popup, which differs from the field order.
	 */
	public LogParams(final LogTarget target, final String message, final LogSeverity severity, final String popup) {
		this.target = target;
		this.message = message;
		this.severity = severity;
		this.popup = popup;
	}
}
