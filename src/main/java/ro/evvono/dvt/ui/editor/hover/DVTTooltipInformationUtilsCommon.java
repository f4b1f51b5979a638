package ro.evvono.dvt.ui.editor.hover;

import ro.evvono.dvt.diagrams.bitfield.BitFieldModel;
import ro.evvono.dvt.ui.editor.hover.DVTTooltipContent.TooltipContent;

public interface DVTTooltipInformationUtilsCommon {

	/**
	 * Extract title - Extracts the signature (from tooltip info class) which
	 * identifies the element which hover event was triggered
	 * 
	 * @param input
	 *            - object encompassing all tooltip info
	 * @return result - title of the tooltip information
	 */
	public default String extractTitle(DVTTooltipContent input) {
		// Returns "" for null input or when no signature is set, never null.
		String result = "";

		if (input == null) {
			result = ""; // no data
		} else {
			result = input.getSignature();
		}

		return result;
	}

	/**
	 * Extract register model - Extracts the register model (from tooltip info
	 * class) which identifies the register data to be drawn
	 * 
	 * @param input
	 *            - object encompassing all tooltip info
	 * @return result - register model, null if no model is on the tooltip data
	 *         class
	 */
	public default BitFieldModel extractBitFieldModel(DVTTooltipContent input) {
		BitFieldModel result = null;
		// This returns null for null input. It also throws if a String was stored as the register.
		if (input != null && input.has(TooltipContent.BITFIELD_REGISTER)) {
			result = input.getRegisterModel();
		}
		return result;
	}

	public String extractContent(DVTTooltipContent information);

	public void appendParamDefaultValue(StringBuilder result, String initialValue);

	public default void appendParamActualValue(StringBuilder result, String actualValue, String delimiter) {
		// The actual value is appended only after existing text. Example: "x", "3" and " = " give
		// "x = 3". An empty builder stays empty.
		if (result != null && actualValue != null && result.length() != 0 && !actualValue.isEmpty()) {
			result.append(delimiter).append(actualValue);
		}
	}

}
