package ro.evvono.dvt.ui.editor.contentasisst;

import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.ui.preferences.PrefConst;

/**
 * Texts of elaborated values shown next to parameters (tooltips, ports view).
 */
public final class DVTPositionalTooltipsUtils {

	private DVTPositionalTooltipsUtils() {
	}

	/**
	 * @param param the parameter
	 * @param manager the elaboration of the project
	 * @param elementPath the instance the value is asked for
	 * @param paramValues the elaborated parameter values of that instance
	 * @param hideEnumName whether an enumeration value is shown without its type name
	 * @return the value of the parameter at the instance in the radix of the preferences, or null
	 *         when it has none
	 */
	public static String getParamValueString(IRfNamedElement param, ELManager manager, ElementPath elementPath, ELParamValues paramValues,
			boolean hideEnumName) {
		// Values are looked up by the parameter's name, so a parameter without a name has no
		// value.
		if (param == null || paramValues == null || param.getName() == null) {
			return null;
		}
		IELParamValue value = paramValues.getValueDirectly(param.getName());
		if (value == null) {
			return null;
		}
		// The radix is read from the preferences on every call, so a changed preference shows in
		// the next text.
		return value.toNiceString(null, PrefConst.getParamRadix(), hideEnumName, false);
	}
}
