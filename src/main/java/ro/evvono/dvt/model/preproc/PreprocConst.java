package ro.evvono.dvt.model.preproc;

/**
 * Contains constants used by the plug-in related to UI elements exclusive to PVlog. More specifically, here the
 * following elements are defined:
 * <ul>
 * <li>position category identifiers for the mapped regions of P and G files;</li>
 * <li>labels and messages used by the P and G editors and by the 'Show PVlog file' action;</li>
 * <li>identifiers of the comment scan contributor extension point.</li>
 * </ul>
 * <p>
 * Note: Class represents extension of the <code>PreprocConstCommon</code> class.
 */
public class PreprocConst extends PreprocConstCommon {

	/** The position category identifier for the mapped regions of the P file. */
	public static final String PVERILOG_PREPROC_CODE_POSITION = "__dvt_pverilog_preproc_code_position";
	/** The position category identifier for the mapped regions of the G file. */
	public static final String PVERILOG_GENERATED_CODE_POSITION = "__dvt_pverilog_generated_code_position";
	/** The label for the read-only option associated to the edition of the G file in the source editor. */
	public static final String PVERILOG_READONLY_G_EDITOR_PREFERENCE_LABEL = "Treat generated files as read-only";
	/** The notification message shown for a G file treated as read-only. */
	public static final String PVERILOG_READONLY_G_EDITOR_NOTIFICATION_MESSAGE = "This file is generated "
			+ "(read-only file)";
	/** The label for the option displaying an error when editing read-only G files from the compare viewer. */
	public static final String PVERILOG_COMPARE_ERR_WHEN_EDIT_G_FILE_PREFERENCE_LABEL = "Display error when editing "
			+ "generated files treated as read-only from Compare Viewer";

	// :::::::::::::::::::::::::::::::::::::::::::::::
	// :::::::::: SHOW PVLOG FILE ACTION :::::::::::::
	// :::::::::::::::::::::::::::::::::::::::::::::::

	/** The action ID related to the action responsible for opening either the P file or G file. */
	public static final String SHOW_PVLOG_MAPPED_FILE_ACTION_ID = "ShowPVlogMappedFile";
	/** The action message for the 'Show PVlog file' action. */
	public static final String SHOW_PVLOG_MAPPED_FILE_ACTION_MESSAGE = "PVerilog Preprocessed/Generated File";

	// :::::::::::::::::::::::::::::::::::::::::::
	// :::::::::: EXTENSION CONTRIBUTIONS :::::::
	// :::::::::::::::::::::::::::::::::::::::::::

	/** The extension point for contributing with custom comment scanning code in DVT. */
	protected static final String DVT_COMMENT_SCAN_CONTRIBUTOR_EXTENSION_POINT_ID = 
			"ro.evvono.dvt.pvlogCommentScanContributor";
	/** The name of the element that defines a new contribution to the extension point. */
	protected static final String DVT_COMMENT_SCAN_CONTRIBUTOR_ELEMENT = "pvlogCommentScanContributor";

	/**
	 * The method used for returning the position category for a file type.
	 * 
	 * @param positionFileType
	 *            The file for which the position category is needed.
	 * @return The position category identifier related to the given file.
	 */
	public static String getPositionCategory(PreprocFileType positionFileType) {
		// A null file type gives a null category; callers must check the result before using it as
		// a position category.
		if (positionFileType == null) {
			return null;
		}
		// Each file type has its own category, so P and G positions kept in documents never mix.
		switch (positionFileType) {
		case P_FILE:
			return PVERILOG_PREPROC_CODE_POSITION;
		case G_FILE:
			return PVERILOG_GENERATED_CODE_POSITION;
		default:
			return null;
		}
	}
	
}
