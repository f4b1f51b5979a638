/*
 * Wraps tooltip text in title tags and stores it as KGraph data; instances can only come from
 * of(), since the constructor is private.
 */
package ro.evvono.dvt.wizards.htmldoc;

import de.cau.cs.kieler.core.kgraph.impl.KGraphDataImpl;

public class FSMTooltipDataWrapper extends KGraphDataImpl {

	private final String tooltip;

	private static final String TOOLTIP_START_TAG = "<title>";
	private static final String TOOLTIP_END_TAG = "</title>";

	public static final String TOOLTIP_NEW_LINE = "&#10;&#9;";

	private FSMTooltipDataWrapper(String tooltip) {
		this.tooltip = tooltip;
	}

	public String getTooltip() {
		return tooltip;
	}

	/**
	 * Example: of("idle") stores "<title>idle</title>", and getTooltip then returns that string.
	 */
	public static FSMTooltipDataWrapper of(String tooltip) {
		return new FSMTooltipDataWrapper(new StringBuilder(TOOLTIP_START_TAG).append(tooltip)
				.append(TOOLTIP_END_TAG).toString());
	}

}
