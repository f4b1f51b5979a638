package ro.evvono.dvt.model.compilewaivers;

/**
 * Holds file names, tags and layout thresholds shared by the waiver manager and the tree model;
 * every member is static and nothing here is computed per project.
 */
public class CompileWaiversConstants {
	// name of the default file for compile waivers
	public static final String COMPILE_WAIVERS_DEFAULT_FILE = "waivers.xml";
	// relative path for the project level compile waivers file
	public static final String XML_PROJECT_RELATIVE_PATH = new StringBuilder(".dvt").append(System.getProperty("file.separator")).append(COMPILE_WAIVERS_DEFAULT_FILE).toString();
	// tags added for uiEntryName in case of new and readOnly files
	public static final String CREATED_FILE_TAG = " [file will be created]";
	/**
	 * Appended after the file name when the file exists but cannot be written, or when its folder
	 * refuses a temporary file.
	 */
	public static final String READ_ONLY_FILE_TAG = " [readonly]";
	// computing uiEntryName related constants
	protected static final String UI_ENTRY_NAME_PREFIX = new StringBuilder("...").append(System.getProperty("file.separator")).toString();
	// threshold used to decide whether to display or not the parent folder in uiEntryName string
	protected static final int LONG_FILE_PATH_LENGTH = 58;
	// index for file name in the list returned by extractFileAndParentSegments
	protected static final int FILE_NAME_INDEX = 0;
	// index for parent file name in the list returned by extractFileAndParentSegments
	protected static final int PARENT_FILE_NAME_INDEX = 1;
	// number of segments in the list returned by extractFileAndParentSegments
	protected static final int PARENT_AND_FILE_NO_SEGMENTS = 2;
}
