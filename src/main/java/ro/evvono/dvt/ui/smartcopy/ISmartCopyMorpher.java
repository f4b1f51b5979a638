package ro.evvono.dvt.ui.smartcopy;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.ui.smartcopy.model.ISCObject;

/**
 * One morpher per language is expected; the agent looks morphers up by their getLanguageKind
 * value.
 */
public interface ISmartCopyMorpher {

	/**
	 * Makes the general form that will be used by the Translaters
	 * 
	 * @param scope
	 *            The current scope to morph
	 * @param language
	 * @return The ROOT of General Form of this scope (either ISCSingle or ISCList)
	 */
	ISCObject getGeneralForm(IRfScopeElement scope, LanguageKind language);

	/**
	 * Returns the language this morpher is applicable to.
	 */
	public LanguageKind getLanguageKind();

}
