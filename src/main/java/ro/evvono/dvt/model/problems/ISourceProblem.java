package ro.evvono.dvt.model.problems;

/**
 * A problem read from source, whose severity may be changed by a waive.
 */
public interface ISourceProblem {

	/** Attribute names for reading problems */
	public static final String SOURCE_LINES_ATTRIBUTE = "PROBLEM_SOURCE_LINE",
			SOURCE_FILE_PATHS_ATTRIBUTE = "PROBLEM_SOURCE_FILE_PATH";
	/**
	 * Separates several values in one source attribute, for example two lines stored as "12;40".
	 */
	public static final String SOURCE_ATTRIBUTE_SEPARARTOR = ";";

	/**
	 * Returns the new severity for the problem marker only if a waive has been
	 * applied.
	 * 
	 * @return the new severity or null, if no waive has been applied.
	 */
	public Severity getSeverityAfterWaive();

	/**
	 * If is the case, sets the new severity for the marker after the waive has
	 * been applied. This value can be null if no waive has been applied or can
	 * have the same value and it's not necessary.
	 * 
	 * @param severity
	 *            the new severity
	 */
	public void setSeverityAfterWaive(Severity severity);

	/** Problem types */
	public static final int ERROR_TYPE = 1, WARNING_TYPE = 2;

	/**
	 * 
	 * @return the start offset in file for the given problem, if both start and
	 *         end offsets are equal to 0, the offsets will not be resolved
	 */
	public default int getOffsetStart() {
		// Default 0 for both offsets means the position is not resolved from offsets.
		return 0;
	}

	/**
	 * 
	 * @return the end offset in file for the given problem, if both start and
	 *         end offsets are equal to 0, the offsets will not be resolved
	 */
	public default int getOffsetEnd() {
		return 0;
	}

}
