package ro.evvono.dvt.utils;

import org.eclipse.jface.preference.IPreferenceStore;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.comment.formatter.DVTComment;
import ro.evvono.dvt.startup.core.EclipseUtils;
import ro.evvono.dvt.ui.preferences.PrefConst;

/**
 * Context dependent comment utility methods (for the plugin or for
 * batch)
 */
public class CommentUtils extends CommentUtilsCommon {

	/**
	 * Created lazily by getInstance(); stays null until the first call.
	 */
	private static CommentUtils INSTANCE;

	private static final Object SYNC_OBJECT = new Object();

	public static CommentUtils getInstance() {
		if (INSTANCE == null) {
			synchronized (SYNC_OBJECT) {
				// The null check is not repeated inside the lock, so two threads that both saw
				// null can each create an instance and the last one wins.
				INSTANCE = new CommentUtils();
			}
		}
		return INSTANCE;
	}


	@Override
	public String getNewLine() {
		// Tooltip text is HTML, so line breaks are written as the br tag instead of a newline
		// character.
		return "<br>";
	}

	@Override
	protected String getImagePath(final String baseName) {
		return baseName;
	}

	/**
	 * Set the preference in the global store
	 * 
	 * @param p
	 */
	public void setTooltipFormatterPreference(final DVTComment.CommentFormat p) {
		PrefConst.setTooltipMarkupLanguage(p.getPreferenceName());
	}

	/**
	 * Defines the preferred comment format used to generate tooltips.
	 * 
	 * @return The comment format specified in the global preferences store.
	 */
	@Override
	public DVTComment.CommentFormat getTooltipFormatterPreference() {
		return DVTComment.CommentFormat.parseDVTPreference(PrefConst.getTooltipMarkupLanguage());
	}

	/**
	 * @return true if the old verbatim tooltip format is selected or no
	 *         working browser is available
	 */
	@Override
	public boolean shouldUseOldTooltip() {
		// Falls back to the verbatim tooltip either when the user picks it or when no working
		// browser exists, because the HTML tooltip needs a browser to render.
		if (DVTComment.CommentFormat.OLD_VERBATIM.equals(getTooltipFormatterPreference()) || !EclipseUtils.hasWorkingBrowser())
			return true;
		else
			return false;
	}

	/**
	 * Getter for the maximum size set in the tooltip settings.
	 * 
	 * @return
	 */
	public static int getTooltipMaxSizePreference() {
		IPreferenceStore store = DVTPlugin.getDefault().getPreferenceStore();
		// Reads the plugin preference store; an unset key gives the store default, which is 0 for
		// ints.
		return store.getInt("tooltip.size");
	}

	/**
	 * Setter for the maximum size set in the tooltip settings.
	 * 
	 * @param value
	 */
	public void setTooltipMaxSizePreference(int value) {
		IPreferenceStore store = DVTPlugin.getDefault().getPreferenceStore();
		store.setValue("tooltip.size", value);
	}

	/**
	 * When displaying a comment on a UI view, should it use a formated html
	 * string that should be included inside a html 'body' tag?
	 * 
	 * @return always true
	 */
	public static boolean useHtml() {
		return true;
	}

	@Override
	protected String getLineBreak() {
		return "<br>";
	}
	
	
	@Override
	protected int getLineBreakLength() {
		// Length of the "<br>" string that getLineBreak() returns (4 characters); keep the two in
		// step.
		return 4;
	}

}
