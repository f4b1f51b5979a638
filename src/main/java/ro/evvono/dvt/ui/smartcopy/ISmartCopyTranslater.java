package ro.evvono.dvt.ui.smartcopy;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ui.smartcopy.model.ISCObject;

/**
 * One translater per language is expected; the agent only pairs a translater with a morpher of the
 * same language, otherwise it reports a cross-language error.
 */
public interface ISmartCopyTranslater {

	/**
	 * Makes the new template pattern based on the identity scope's ISCoentity
	 * assumed to be ROOT's of the scope in the given language (by the morpher)
	 * 
	 * @param identity
	 *            The identity for the given pattern
	 * @param language
	 *            The language for the given pattern and root
	 * @param root
	 *            The root of the scope that serves as base for the new template
	 *            pattern
	 * @param entityProperty
	 *            A flag that dictates the way to make the new pattern, based on
	 *            how the root was obtained - from editor or from view
	 * @return the new template pattern (coded as per generic template code
	 *         guidelines by freemarker specs)
	 */
	String translateToPattern(SmartCopyIdentity identity, LanguageKind language, ISCObject root, boolean entityProperty);

	/**
	 * Returns the language this translater is applicable to.
	 */
	public LanguageKind getLanguageKind();
}
