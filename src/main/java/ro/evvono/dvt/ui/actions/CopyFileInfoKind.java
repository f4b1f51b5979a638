/*
 * Selects which file detail CopyFileInfoAction copies to the clipboard.
 */
package ro.evvono.dvt.ui.actions;

public enum CopyFileInfoKind {
	COPY_FILE_NAME, COPY_FNAME_NO_EXT, COPY_FOLDER_PATH, COPY_FULL_PATH
}
