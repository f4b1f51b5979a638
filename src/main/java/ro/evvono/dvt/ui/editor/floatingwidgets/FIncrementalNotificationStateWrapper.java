package ro.evvono.dvt.ui.editor.floatingwidgets;

/**
 * Wrapper class to store the status of the Incremental notification.
 *
 */
public class FIncrementalNotificationStateWrapper {

	/**
	 * Number of dirty files.
	 */
	private int noOfDirtyFiles;
	/**
	 * Flag which indicates if the Automatic build is disabled
	 */
	private boolean autoBuildDisabled;
	/**
	 * Flag which indicates if a dirty file was renamed
	 */
	private boolean hasRenamedDirtyFile;
	/**
	 * Flag that indicate if the active build configuration has changed
	 */
	private boolean isActiveBuildConfigChanged;
	/**
	 * Flag that indicates if a full build is needed
	 */
	private boolean isFullBuildNeeded;

	/**
	 * Constructor
	 * 
	 * @param noOfDirtyFiles
	 *            - number of dirty files
	 * @param autoBuildDisabled
	 *            - flag that indicates if the automatic build is disabled
	 * @param hasRenamedDirtyFile
	 *            - flag that indicates if a dirty file was renamed
	 * @param isActiveBuildConfigChanged
	 *            - flag that indicates if the active build configuration was changed
	 * @param isFullBuildNeeded
	 *            - flag that indicates if a full build is needed
	 */
	public FIncrementalNotificationStateWrapper(int noOfDirtyFiles, boolean autoBuildDisabled, boolean hasRenamedDirtyFile,
			boolean isActiveBuildConfigChanged, boolean isFullBuildNeeded) {
		// All five values are captured once here and never change, so a wrapper is a snapshot; a
		// new one is needed after the tracker state changes.
		this.noOfDirtyFiles = noOfDirtyFiles;
		this.autoBuildDisabled = autoBuildDisabled;
		this.hasRenamedDirtyFile = hasRenamedDirtyFile;
		this.isActiveBuildConfigChanged = isActiveBuildConfigChanged;
		this.isFullBuildNeeded = isFullBuildNeeded;
	}

	/**
	 * Zero dirty files, with no full build needed, means the database line is absent from the text
	 * and every offset below skips its length.
	 */
	public int getNoOfDirtyFiles() {
		return noOfDirtyFiles;
	}

	public boolean isFullBuildNeeded() {
		return isFullBuildNeeded;
	}

	public boolean isAutoBuildDisabled() {
		return autoBuildDisabled;
	}

	public boolean hasRenamedDirtyFile() {
		return hasRenamedDirtyFile;
	}

	public boolean isActiveBuildConfigChanged() {
		return isActiveBuildConfigChanged;
	}
}
