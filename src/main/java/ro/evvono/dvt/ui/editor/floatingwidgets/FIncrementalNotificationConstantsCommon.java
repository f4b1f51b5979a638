/*
 * Message texts for incremental-build notifications. The two root messages are joined from a base
 * part and a link part; the parts stay protected while the joined texts are public. The remaining
 * texts are either headings that precede a list, or prefixes and suffixes that wrap a project
 * name.
 */
package ro.evvono.dvt.ui.editor.floatingwidgets;

public class FIncrementalNotificationConstantsCommon {

	/**
	 * Like several of the sentence fragments here, this one starts with a space so it can be
	 * appended directly after other text.
	 */
	protected static final String BASE_ROOT_MESSAGE = " Database is not up to date, ";
	protected static final String LINK_ROOT_MESSAGE = "update now";
	/**
	 * Joins to " Database is not up to date, update now".
	 */
	public static final String ROOT_MESSAGE = BASE_ROOT_MESSAGE + LINK_ROOT_MESSAGE;
	public static final String ANALYZE_CHANGED_FILES_MESSAGE = " (analyse changed files).";
	public static final String FULL_BUILD_MESSAGE = " (full build).";

	// automatic build related
	protected static final String BUILD_AUTO_ROOT_MESSAGE = " Automatic build is turned off.";
	protected static final String BUILD_AUTO_LINK_MESSAGE = " Turn it on?";
	/**
	 * Joins to " Automatic build is turned off. Turn it on?".
	 */
	public static final String BUILD_AUTO_MESSAGE = BUILD_AUTO_ROOT_MESSAGE + BUILD_AUTO_LINK_MESSAGE;

	/**
	 * Most headings end with ": " so names can follow. MACROS_CHANGES and OUT_OF_SYNC_PRECOMPILED
	 * end with a bare colon, and BUILD_CONFIG_CHANGED and MANY_FILES_CHANGES are complete
	 * sentences.
	 */
	public static final String MAX_LINES_EXCEEDED = "Incremental max lines exceeded for the following files: ";
	public static final String PARSE_TIMEOUT = "Incremental parsing timeout for the following files: ";
	public static final String SEMANTIC_TIMEOUT = "Incremental semantic checking canceled for the following files: ";
	public static final String ELABORATION = "Full elaboration recommended after changing the following files: ";
	public static final String BUILD_AUTO = "Changed files: ";
	public static final String RENAME_FILE = "Renamed files: ";
	public static final String BUILD_CONFIG_CHANGED = "Active build configuration file changed.";
	public static final String UNEXPECTED_FAILURE = "Incremental build failed for the following files: ";
	public static final String MACROS_CHANGES = "Changes of the following macro definitions could not be handled incrementally:";
	public static final String OUT_OF_SYNC_PRECOMPILED = "The following precompiled libraries are out of sync (source files changed):";
	public static final String OUT_OF_SYNC_SPLIT = "Split invocation configuration is out of sync because of the following modules: ";
	public static final String MANY_FILES_CHANGES = "More than 50 files have been changed since last build.";

	/**
	 * A prefix, a project name and BUILD_CANCEL_SUFFIX together give, for a project p, " The full
	 * build of project 'p' was cancelled by user."
	 */
	public static final String FULL_BUILD_CANCEL_PREFIX_MESSAGE = " The full build of project '";
	public static final String RESTORE_CANCEL_PREFIX_MESSAGE = " The restore of project '";
	/**
	 * Has no quote around the project name, unlike the cancel prefixes. With the reason message
	 * after it, it reads " Fail to load precompiled database of project p because DVT version
	 * changed. ".
	 */
	public static final String PRECOMPILED_LOAD_FAIL_MESSAGE = " Fail to load precompiled database of project ";
	public static final String BUILD_CANCEL_SUFFIX = "' was cancelled by user.";
	public static final String PRECOMPILED_LOAD_FAIL_REASON_MESSAGE = " because DVT version changed. ";
	public static final String POWER_FORMAT_RESTORE_IS_NOT_SUPPORTED = "Power format restore is not supported.";
}
