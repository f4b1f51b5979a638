/*
 * Gives implementers a default accessor for the shared file utilities instance.
 */
package ro.evvono.dvt.ui.editor.quickassist;

import ro.evvono.dvt.utils.DVTFileUtils;

public interface IQuickCompletion {
	default DVTFileUtils getFileUtils() {
		return DVTFileUtils.getInstance();
	}
}
