/*
 * Holds a tooltip as KGraph data. The factory wraps the text in title tags, so "Idle" is stored as
 * "<title>Idle</title>". TOOLTIP_NEW_LINE is an escaped line feed followed by a tab.
 */
package ro.evvono.dvt.wizards.specador;

import de.cau.cs.kieler.core.kgraph.impl.KGraphDataImpl;

public class FSMTooltipDataWrapper extends KGraphDataImpl {

	private final String tooltip;
	private static final String TOOLTIP_START_TAG = "<title>";
	private static final String TOOLTIP_END_TAG = "</title>";
	public static final String TOOLTIP_NEW_LINE = "&#10;&#9;";
	
	private FSMTooltipDataWrapper(String tooltip) {
		super();
		
		this.tooltip = tooltip;
	}

	public String getTooltip() {
		return tooltip;
	}
	
	public static FSMTooltipDataWrapper of(String tooltip) {
		return new FSMTooltipDataWrapper(
				TOOLTIP_START_TAG + tooltip + TOOLTIP_END_TAG);
	}
}
