package ro.evvono.dvt.model.reflection;

/**
 * One piece of the body of a macro definition ({@link IMacroText#getReplacement()}): text that
 * takes the place of the macro where it is expanded.
 */
public class StringReplace {

	private final String text;

	public StringReplace(String text) {
		this.text = text;
	}

	@Override
	public String toString() {
		// Returns the text unchanged; a null text gives null.
		return text;
	}
}
