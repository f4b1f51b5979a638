package ro.evvono.dvt.model.preproc;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.model.reflection.ParserPath;

/**
 * Contains constants used by the plug-in related to PVlog. Here we have the following elements:
 * <ul>
 * <li>info lines used in the Inspect view;</li>
 * <li>the invalid position marker;</li>
 * <li>the path variables for the G and P files;</li>
 * <li>the error message for unmapped files.</li>
 * </ul>
 * <p>
 * This class represents the superclass of the <code>PreprocConst</code> class.
 */
public abstract class PreprocConstCommon {

	/** The info line placed in the Inspect view bar when showing the P file code. */
	private static final String INSPECT_VIEW_PREPROC_CODE_INFO_LINE = "Preprocessed code";
	/** The info line placed in the Inspect view bar when showing the G file code. */
	private static final String INSPECT_VIEW_GENERATED_CODE_INFO_LINE = "Generated code";

	/** The info line placed in the Inspect view bar when there is no code associated in the P file. */
	private static final String INSPECT_VIEW_EMPTY_PREPROC_REGION_INFO_LINE =
			"There is no preprocessed code associated with the\n// current generated code section";
	/** The info line placed in the Inspect view bar when there is no code associated in the G file. */
	private static final String INSPECT_VIEW_EMPTY_GENERATED_REGION_INFO_LINE =
			"There is no generated code associated with the\n// current preprocessing code section";

	/** Invalid position marker. */
	protected static final int INVALID_POSITION = -1;
	/** The path variable of the generated file. */
	protected static final String DVT_PVLOG_G_PATH = "DVT_PVERILOG_G_FILE";
	/** The path variable of the preprocessed file. */
	protected static final String DVT_PVLOG_P_PATH = "DVT_PVERILOG_P_FILE";
	
	/** The error message displayed when a certain operation can not be performed on a selection region. */
	public static final String PVLOG_UNMAPPED_FILE_ERROR_MESSAGE = "The operation is not allowed on the current "
			+ "selection. Please place the cursor inside "
			+ "a PVerilog preprocessed/generated file.";

	/**
	 * Return the info line to place in the Inspect View bar, depending on the file type and whether the region is empty
	 * or not.
	 * 
	 * @param infoLineFileType
	 *            The file type for which the label is needed.
	 * @param isEmptyRegion
	 *            Flag which indicates whether the inspect label should be set to indicate an empty region or not.
	 * @return The label that should be displayed in the Inspect bar of the destination editor.
	 */
	public static String getInspectViewInfoLine(PreprocFileType infoLineFileType, boolean isEmptyRegion) {
		// A null file type gives a null info line instead of a label.
		if (infoLineFileType == null) {
			return null;
		}
		switch (infoLineFileType) {
		case P_FILE: {
			// The line describes the mapped file: a P region is shown alongside generated code, so
			// the P case returns the generated-code lines.
			return (isEmptyRegion ? INSPECT_VIEW_EMPTY_GENERATED_REGION_INFO_LINE :
				INSPECT_VIEW_GENERATED_CODE_INFO_LINE);
		}
		// A G region is shown alongside preprocessed code, so the G case returns the
		// preprocessed-code lines.
		case G_FILE: {
			return (isEmptyRegion ? INSPECT_VIEW_EMPTY_PREPROC_REGION_INFO_LINE :
				INSPECT_VIEW_PREPROC_CODE_INFO_LINE);
		}
		default:
			return null;
		}
	}

	/**
	 * Enumeration which specifies the type for a file in a PVlog file - either preprocessed or generated file.
	 */
	public enum PreprocFileType {
		/** The type associated with a preprocessed file. */
		P_FILE,
		/** The type associated with a generated file. */
		G_FILE;

		/**
		 * The logic for obtaining the type of the corresponding file of the current PVlog file.
		 * 
		 * @return The type of the corresponding file (if the current file is a P_FILE or G_FILE,
		 *         then the corresponding file is G_FILE or P_FILE).
		 */
		public PreprocFileType getMappedFileType() {
			// Each type maps to the other one, so calling this twice gives back the original type.
			return (this == PreprocFileType.P_FILE) ? PreprocFileType.G_FILE : PreprocFileType.P_FILE;
		}

		/**
		 * Get the preprocessed file path of the PVlog file. If the current file is a preprocessed file, then the given
		 * path is returned, while if the current file is a generated file, then the path of the P file is computed by
		 * <code>PreprocUtils</code>.
		 * 
		 * @param project
		 *            The project of the PVlog file for which the mapped file is needed.
		 * @param filePath
		 *            The path of the file of either G file or P file of the PVlog file.
		 * @return The path of the preprocessed file of the PVlog file, if found, null, otherwise.
		 */
		public String getPFilePath(IProject project, String filePath) {
			// A missing project or path gives null without calling PreprocUtils.
			if (project == null || filePath == null) {
				return null;
			}
			if (this == PreprocFileType.P_FILE) {
				// Return the current path
				return filePath;
			} else if (this == PreprocFileType.G_FILE) {
				// Compute the path of the P file based on the G file path
				return PreprocUtils.getInstance().getPPath(filePath, project);
			} else {
				return null;
			}
		}

		/**
		 * Get the generated file path of the PVlog file. If the current file is a generated file, then the given path
		 * is returned, while if the current file is a preprocessed file, then the path of the G file is computed by
		 * <code>PreprocUtils</code>.
		 * 
		 * @param project
		 *            The project of the PVlog file for which the mapped file is needed.
		 * @param filePath
		 *            The path of the file of either G file or P file of the PVlog file.
		 * @return The path of the generated file of the PVlog file, if found, null, otherwise.
		 */
		public String getGFilePath(IProject project, String filePath) {
			// A missing project or path gives null without calling PreprocUtils.
			if (project == null || filePath == null) {
				return null;
			}
			if (this == PreprocFileType.G_FILE) {
				// Return the current path
				return filePath;
			} else if (this == PreprocFileType.P_FILE) {
				// Compute the path of the G file based on the P file path
				return PreprocUtils.getInstance().getGPath(filePath, project);
			} else {
				return null;
			}
		}

		/**
		 * Get the path of the file associated with the file which has filePath as path: if the path of the G file is
		 * given as parameter, then the path of the P file will be returned and if the path of the P file is given as
		 * parameter, then the path of the G file will be returned.
		 * 
		 * @param project
		 *            The project of the PVlog file for which the mapped file is needed.
		 * @param filePath
		 *            The path of the file of either G file or P file of the PVlog file.
		 * @return The path of the mapped file of the PVlog file, if found, null, otherwise.
		 */
		public String getMappedFilePath(IProject project, String filePath) {
			// Unlike the P and G getters, this always asks PreprocUtils, since the mapped file is
			// never the given one.
			if (project == null || filePath == null) {
				return null;
			}
			if (this == PreprocFileType.P_FILE) {
				// Compute the path of the G file based on the P file path
				return PreprocUtils.getInstance().getGPath(filePath, project);
			} else if (this == PreprocFileType.G_FILE) {
				// Compute the path of the P file based on the G file path
				return PreprocUtils.getInstance().getPPath(filePath, project);
			} else {
				return null;
			}
		}

		/**
		 * Notify <code>PreprocUtils</code> that the current file changed. For a G file only the path is passed, while for
		 * a P file the path and the content are passed.
		 * 
		 * @param project
		 *            The project of the changed file.
		 * @param filePath
		 *            The path of the changed file.
		 * @param documentContent
		 *            The content of the changed file, used only for a P file.
		 */
		public void onPVlogFileChange(IProject project, ParserPath filePath, String documentContent) {
			// Every type other than G_FILE is handled as a P change, and only that change passes
			// the document content.
			if (this == G_FILE) {
				PreprocUtils.getInstance().onGChange(project, filePath);
			} else {
				PreprocUtils.getInstance().onPChange(project, filePath, documentContent);
			}
		}
	}

}
