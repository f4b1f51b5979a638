package ro.evvono.dvt.model.reflection;

import java.util.List;

/**
 * Object intended to manage a collection of {@link StringReplace}
 * embellishing the content of macro definitions.
 *
 */
public interface IMacroText {
	/**
	 * Getter.
	 *
	 * @return			The body of the macro responsible with the storing macro semantically.
	 */
	public List<StringReplace> getReplacement();
}
