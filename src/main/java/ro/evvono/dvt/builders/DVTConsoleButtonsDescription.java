/*
 * Holds three fixed flags, set at construction, saying whether a console offers a stop button, a
 * build report button and arrow buttons; they are only read through the getters.
 */
package ro.evvono.dvt.builders;

public class DVTConsoleButtonsDescription {
	private boolean stopButtonExistance;
	private boolean buildReportButtonExistance;
	private boolean arrowButtonsExistance;

	public DVTConsoleButtonsDescription(boolean stopButton, boolean buildReportButton, boolean arrowButtons) {
		stopButtonExistance = stopButton;
		buildReportButtonExistance = buildReportButton;
		arrowButtonsExistance = arrowButtons;
	}

	public boolean hasStopButton() {
		return stopButtonExistance;
	}

	public boolean hasBuildReportButton() {
		return buildReportButtonExistance;
	}

	public boolean hasArrowButtons() {
		return arrowButtonsExistance;
	}

}
