/*
 * Holds an AI error payload made of a numeric kind, a message and a severity, which Gson
 * serializes under those same names.
 */
package ro.evvono.dvt.ai.model.exceptions;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

public class AIExceptionData {
	
	
	@SerializedName("exceptionKind")
	private int exceptionKind;
	
	@SerializedName("message")
	private String message;
	
	@SerializedName("severity")
	private int severity;
	
	
	public AIExceptionData(int exceptionKind, String message, int severity) {
		this.exceptionKind = exceptionKind;
		this.message = message;
		this.severity = severity;
	}
	
	
	@Override
	public int hashCode() {
		return Objects.hash(exceptionKind, message, severity);
	}
	
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Requiring the exact class stops a subclass instance, such as AIProtectExceptionData,
		// from equaling a base instance that has the same three values.
		if (getClass() != obj.getClass())
			return false;
		AIExceptionData other = (AIExceptionData) obj;
		// Objects.equals treats two null messages as equal.
		if (exceptionKind != other.exceptionKind || !Objects.equals(message, other.message) || severity != other.severity) {
			return false;
		}
		return true;
	}
	
	
	public String getMessage() {
		return message;
	}
}
