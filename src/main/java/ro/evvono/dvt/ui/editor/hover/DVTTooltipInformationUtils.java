package ro.evvono.dvt.ui.editor.hover;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.hover.DVTTooltipContent.TooltipContent;
import ro.evvono.dvt.utils.CommentUtils;

public class DVTTooltipInformationUtils implements DVTTooltipInformationUtilsCommon {

	private static DVTTooltipInformationUtils INSTANCE;
	private static final Object SYNC_OBJECT = new Object();
	private static final String TOOLTIP_DEFAULT_LABEL = "default: ";


	public static DVTTooltipInformationUtils getInstance() {
		// The null check is not synchronized and the lock does not check again. Two threads racing
		// here can each construct an instance, and the last one assigned wins.
		if(INSTANCE == null) {
			synchronized (SYNC_OBJECT) {
				INSTANCE = new DVTTooltipInformationUtils();
			}
		}
		return INSTANCE;
	}

	@Override
	public void appendParamDefaultValue(StringBuilder result, String initialValue) {
		// The preference key is the literal label text. If the key string changes, the stored user
		// setting is no longer found.
		if (!DVTPlugin.getDefault().getPreferenceStore().getBoolean("Display parameter default value alongside actual value")) {
			return;
		}
		if (initialValue != null && !initialValue.isEmpty()) {
			// Example: initialValue "8" appends " (default: 8)". Nothing is appended for null or
			// empty.
			result.append(" (").append(TOOLTIP_DEFAULT_LABEL).append(initialValue).append(")");
		}
	}


	/**
	 * Extract content - Extracts strings (shallow, comment, UPF, debug info,
	 * wave info, diagrams and linter pragma) from the tooltip info class
	 *
	 * @param input
	 *            - object encompassing all tooltip info
	 * @return result - information about element which hover event was triggered
	 *         concatenated from input object
	 */
	@Override
	public String extractContent(DVTTooltipContent input) {

		String result = "";
		try {
			if (input == null) {
				return "";
			} else {
				if (input.has(TooltipContent.WAVEDROM_DIAGRAM)) {
					return input.getWaveDromDiagram();
				} else if (input.has(TooltipContent.LINTER_PRAGMA)) {
					return input.getLinterPragma();
				}
				// there is no wavedrom diagram so check the other params
				if (input.has(TooltipContent.BITFIELD_DIAGRAM)) {
					// Order of the output: bitfield div, shallow, comment, Mermaid diagram, UPF
					// signature, debug info, then wave value. The signature is left out because it
					// serves as the title.
					result += CommentUtils.getInstance().getBitfieldDiagramDiv(input.getBitFieldDiagram());
				}
				result += input.getShallow();
				result += input.getComment();
				if (input.has(TooltipContent.MERMAID_DIAGRAM)) {
					result += input.getMermaidDiagram();
				}
				result += input.getUPFSignature();
				result += input.getDebugInfo();
				result += input.getWaveValue();
			}
		} catch (Exception e) {
			// On failure the text built so far is returned, not an empty string.
			DVTLogger.INSTANCE.logError(e);
		}

		return result;
	}

}
