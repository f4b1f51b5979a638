/*
 * Turns the current SmartCopy orders into one template pattern. For each order it picks a morpher
 * for the order's language and a translater for the template's language, morphs the order's scope
 * into a general form, and translates that form into pattern text. Morphers and translaters are
 * loaded once per agent into per-language maps. The last ones chosen are kept in fields and reused
 * while their language still matches. Problems are collected as errors on the returned
 * SmartCopyTranslation rather than thrown.
 */
package ro.evvono.dvt.ui.smartcopy;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ui.smartcopy.model.ISCObject;

public class SmartCopyAgent {

	private ISmartCopyTranslater translater;

	private ISmartCopyMorpher morpher;

	/**
	 * Lazily loaded caches of translaters/morphers by language
	 */
	private Map<LanguageKind, ISmartCopyTranslater> cachedTranslaters;
	private Map<LanguageKind, ISmartCopyMorpher> cachedMorphers;

	/**
	 * Keeps the current morpher when its language matches the identity, and otherwise looks one up
	 * in the cache. Returns false when no morpher exists for that language, which leaves the field
	 * null.
	 */
	private boolean resetMorpherFor(SmartCopyIdentity identity) {
		if (isGoodMorpher(morpher, identity)) {
			return true;
		} else {
			morpher = getGoodMorpher(identity);
			if (morpher == null) {
				return false;
			}
		}
		return true;
	}

	private boolean resetTranslaterFor(SmartCopyIdentity identity) {
		if (isGoodTranslater(translater, identity)) {
			return true;
		} else {
			translater = getGoodTranslater(identity);
			if (translater == null) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Loads all translaters on first use; a language with no registered translater yields null.
	 */
	private ISmartCopyTranslater getGoodTranslater(SmartCopyIdentity identity) {
		if (cachedTranslaters == null) {
			cachedTranslaters = SmartCopyUtils.getAllTranslaters();
		}
		return cachedTranslaters.get(identity.lang);
	}

	private ISmartCopyMorpher getGoodMorpher(SmartCopyIdentity identity) {
		if (cachedMorphers == null) {
			cachedMorphers = SmartCopyUtils.getAllMorphers();
		}
		return cachedMorphers.get(identity.lang);
	}

	/**
	 * Builds the template pattern for all the current orders.
	 * 
	 * @param templateIdentity
	 *            the template identity (operation and template language)
	 * @param doFormat
	 *            passed on to the translater when making the pattern
	 * @return the concatenated pattern of all orders, together with any
	 *         translation errors
	 */
	public SmartCopyTranslation getTemplatePatternFor(SmartCopyIdentity templateIdentity, boolean doFormat) {

		List<SmartCopyOrder> orders = SmartCopyPrincipal.INSTANCE.reportOrders();

		Iterator<SmartCopyOrder> it = orders.iterator();
		SmartCopyOrder order = null;

		SmartCopyTranslation result = new SmartCopyTranslation();
		StringBuilder resultPattern = new StringBuilder();

		while (it.hasNext()) {

			order = it.next();

			SmartCopyIdentity morpherIdentity = new SmartCopyIdentity(templateIdentity.operation, order.lang);

			// An order whose language has no morpher, or a template language with no translater,
			// is skipped without adding an error.
			if (!resetMorpherFor(morpherIdentity) || !resetTranslaterFor(templateIdentity)) {
				continue;
			}

			// A morpher and a translater for different languages cannot be combined, for example a
			// VHDL order with a VLOG template, so the order is reported as cross-language.
			if (morpher.getLanguageKind() != translater.getLanguageKind()) {
				result.addError(ISmartCopyConstants.TranslationError.CROSS_LANGUAGE);
				continue;
			}
			// VLOG orders cannot be pasted as components, and VHDL orders cannot be pasted as
			// logic signals; both cases count as cross-language errors.
			if ((order.lang == LanguageKind.VLOG 
					&& templateIdentity.operation == ISmartCopyConstants.SmartCopyOperation.PASTE_AS_COMPONENT)
                    || (order.lang == LanguageKind.VHDL &&
                    templateIdentity.operation == ISmartCopyConstants.SmartCopyOperation.PASTE_AS_LOGIC_SIGNALS)) {
        result.addError(ISmartCopyConstants.TranslationError.CROSS_LANGUAGE);
				continue;
			}
			ISCObject root = morpher.getGeneralForm(order.scope, order.lang);
			String templatePattern = translater.translateToPattern(templateIdentity, order.lang, root, doFormat);
			// A null pattern is flagged as a general error, and the loop still goes on to the
			// remaining orders.
			if (templatePattern == null) {
				result.addError(ISmartCopyConstants.TranslationError.GENERAL);
			}
			resultPattern.append(templatePattern);
		}
		// With no orders, or with every order skipped, the pattern is the empty string.
		result.setPattern(resultPattern.toString());
		return result;
	}

	/**
	 * True only for a non-null translater whose language equals the identity's language;
	 * isGoodMorpher below applies the same rule to morphers.
	 */
	public boolean isGoodTranslater(ISmartCopyTranslater translater, SmartCopyIdentity identity) {
		if (translater == null) {
			return false;
		}
		if (translater.getLanguageKind().equals(identity.lang)) {
			return true;
		}
		return false;
	}

	public boolean isGoodMorpher(ISmartCopyMorpher morpher, SmartCopyIdentity identity) {
		if (morpher == null) {
			return false;
		}
		if (morpher.getLanguageKind().equals(identity.lang)) {
			return true;
		}
		return false;
	}
}
