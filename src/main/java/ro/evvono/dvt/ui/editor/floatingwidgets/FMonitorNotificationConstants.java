/*
 * Holds the strings and the first bullet line that FMonitorNotification uses to build its header,
 * links and hover tooltips.
 */
package ro.evvono.dvt.ui.editor.floatingwidgets;

import ro.evvono.dvt.utils.DVTStringUtil;

public class FMonitorNotificationConstants {

	public static final String HEADER_PREFIX = " The following directories might cause slow downs. Hover for more details.";
	public static final String UPDATE_FILTERS = "Update the DVT Resource Filters now";
	public static final String UPDATE_TO_FIX = " Update the DVT Resource Filters now to fix.";
	
	protected static final String UPDATE_TOOLTIP = "Automatically create filters that exclude all problematic directories from the project directory tree";
	
	/**
	 * The header, a blank line, then the update sentence; FMonitorNotification bolds this many
	 * characters plus one.
	 */
	public static final String BIG_DIRECTORIES = new StringBuilder(HEADER_PREFIX)
														.append(DVTStringUtil.LINE_SEPARATOR)
														.append(DVTStringUtil.LINE_SEPARATOR)
														.append(UPDATE_TO_FIX)
														.toString();
	/**
	 * Together with its suffix, this wraps the timeout preference value in the tooltip, giving
	 * "... timed out while scanning for more than 10 seconds. (" before the measured value.
	 */
	public static final String TIMEOUT_MESSAGE = " timed out while scanning for more than ";
	
	
	public static final String TIMEOUT_MESSAGE_SUFFIX = " seconds. (";
	public static final String EXCEEDED_COUNT_MESSAGE = " exceeds the file count threshold of ";
	public static final String EXCEEDED_COUNT_MESSAGE_SUFFIX = " files (";
	public static final String DIALOG_MESSAGE = "The project contains directories that may "
			+ "slow down the Eclipse platform.";
	/**
	 * The first text line that receives bullets and indent.
	 */
	public static final int BULLET_START_LINE = 4;

	protected static final String PROJECT_LINK_DESCRIPTION = "Click to manually configure DVT Resource Filters for project ";
	/**
	 * The leading space is not part of the clickable range.
	 */
	public static final String CONFIGURE = " Configure...";
	protected static final String CONFIGURE_TOOLTIP = "Open the DVT Resource Monitor Preference Page";
	public static final String IN_PROJECT = " In project ";
	
}
