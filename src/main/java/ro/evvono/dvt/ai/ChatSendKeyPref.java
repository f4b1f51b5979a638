/*
 * Chat send-key preference constants, each paired with its display string. of maps a stored string
 * back to its constant, for example "Shift + Enter" to SHIFT_ENTER, and throws
 * IllegalArgumentException for any other string.
 */
package ro.evvono.dvt.ai;

public enum ChatSendKeyPref {
	ENTER("Enter"), SHIFT_ENTER("Shift + Enter");

	private final String value;

	ChatSendKeyPref(String string) {
		this.value = string;
	}

	public String getValue() {
		return value;
	}

	public static ChatSendKeyPref of(String value) {
		for (ChatSendKeyPref pref : values()) {
			if (pref.value.equals(value)) {
				return pref;
			}
		}

		throw new IllegalArgumentException("Unknown value: [" + value + "]");
	}
}
