/*
 * Extends the error payload with a line number, serialized as protectFileLine, and recovers a file
 * name from the message text.
 */
package ro.evvono.dvt.ai.model.exceptions;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

public class AIProtectExceptionData extends AIExceptionData {
	
	
	@SerializedName("protectFileLine")
	private int protectFileLine;
	
	
	public AIProtectExceptionData(int exceptionKind, String message, int severity, int protectFileLine) {
		super(exceptionKind, message, severity);
		
		this.protectFileLine = protectFileLine;
	}
	
	
	/**
	 * Returns the text between the first two single quotes, or null when the message is null or
	 * split yields fewer than three tokens. For example, "File 'a.sv' is protected..." splits into
	 * "File ", "a.sv" and " is protected...", which yields "a.sv". split drops trailing empty
	 * strings, so "x 'a'" gives only two tokens and returns null. A name that itself contains a
	 * quote is cut short.
	 */
	public String getProtectedFileName() {
		final String message = getMessage();
		
		if (message == null) {
			return null;
		}
		
		final String[] tokens = message.split("\'");
		
		if (tokens.length < 3) {
			return null;
		} else {
			return tokens[1];
		}
	}
	
	
	public int getProtectFileLine() {
		return protectFileLine;
	}
	
	
	@Override
	public int hashCode() {
		final int prime = 31;
		// Folds the line number into the base hash of kind, message and severity.
		int result = super.hashCode();
		result = prime * result + Objects.hash(protectFileLine);
		return result;
	}
	
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		// super.equals already rejects null and other classes and compares kind, message and
		// severity.
		if (!super.equals(obj))
			return false;
		if (getClass() != obj.getClass())
			return false;
		AIProtectExceptionData other = (AIProtectExceptionData) obj;
		if (protectFileLine != other.protectFileLine)
			return false;
		return true;
	}
}
