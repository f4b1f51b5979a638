package ro.evvono.dvt.diagrams.wave.draw;

/**
 * Enum for the waveViewerCanvas actions
 * 
 */

public enum WCanvasAction
{
	/**
	 * Timeline moves the slider buttons send to the viewport.
	 */
	GO_TO_START_OF_TIMELINE,
	GO_TO_END_OF_TIMELINE,
	PREV_PAGE,
	NEXT_PAGE,
	PREV_STEP,
	NEXT_STEP;
}
