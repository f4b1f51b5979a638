package ro.evvono.dvt.buildconfig.logsimulator;

import java.util.EnumSet;
import java.util.regex.Pattern;

import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants;

/**
 * Describes the supported simulators.
 */
public enum SimulatorType
{
	/**
	 * Declaration order is the detection order used by SimulatorDetection, so VCS is tried first
	 * and QUESTA last.
	 */
	VCS(VCSLogSimulatorParser.INSTANCE, Constants.VCS_DETECT_PATTERN,
			IBuildConfigParserConstants.VCS_TOOLS),
	IRUN(IRunLogSimulatorParser.INSTANCE, Constants.IRUN_DETECT_PATTERN,
			EnumSet.of(IBuildConfigParserConstants.ToolCompat.IUS_IRUN)),
	XRUN(XRunLogSimulatorParser.INSTANCE, Constants.XRUN_DETECT_PATTERN,
			EnumSet.of(IBuildConfigParserConstants.ToolCompat.XCELIUM_XRUN)),
	QRUN(QRunLogSimulatorParser.INSTANCE, Constants.QRUN_DETECT_PATTERN,
			EnumSet.of(IBuildConfigParserConstants.ToolCompat.QUESTA_QRUN)),
	QUESTA(QuestaLogSimulatorParser.INSTANCE, Constants.QUESTA_DETECT_PATTERN,
			IBuildConfigParserConstants.QUESTA_TOOLS);


	// ----------------------------------------------------------------------------------------------
	// -- NESTED CLASSES
	// ----------------------------------------------------------------------------------------------
	/**
	 * Declares the constants used by the {@link SimulatorType} enum instances.
	 */
	private static class Constants
	{
		/**
		 * Word boundaries stop "vcs" matching inside longer words; CASE_INSENSITIVE also accepts
		 * "VCS".
		 */
		public static final Pattern VCS_DETECT_PATTERN = Pattern.compile("\\bvcs\\b", Pattern.CASE_INSENSITIVE);
		public static final Pattern XRUN_DETECT_PATTERN = Pattern.compile("\\bxrun\\b", Pattern.CASE_INSENSITIVE);
		public static final Pattern IRUN_DETECT_PATTERN = Pattern.compile("\\birun\\b", Pattern.CASE_INSENSITIVE);
		public static final Pattern QRUN_DETECT_PATTERN = Pattern.compile("\\bqrun\\b", Pattern.CASE_INSENSITIVE);
		/**
		 * Either vcom or vlog alone is enough to report QUESTA.
		 */
		public static final Pattern QUESTA_DETECT_PATTERN = Pattern.compile("\\b(vcom|vlog)\\b", Pattern.CASE_INSENSITIVE);
	}


	// ----------------------------------------------------------------------------------------------
	// -- INSTANCE VARIABLES
	// ----------------------------------------------------------------------------------------------
	private final LogSimulatorParser parser;
	private final Pattern detectionPattern;
	private final EnumSet<IBuildConfigParserConstants.ToolCompat> toolCompats;


	// ----------------------------------------------------------------------------------------------
	// -- CONSTRUCTOR
	// ----------------------------------------------------------------------------------------------
	/**
	 * Creates an instance of {@link SimulatorType}.
	 * @param parser Log parser for this simulator
	 * @param detectionPattern Pattern identifying this simulator in a log file
	 * @param toolCompats Tool compatibility modes of this simulator
	 */
	private SimulatorType(final LogSimulatorParser parser,
			final Pattern detectionPattern,
			final EnumSet<IBuildConfigParserConstants.ToolCompat> toolCompats)
	{
		this.parser = parser;
		this.detectionPattern = detectionPattern;
		this.toolCompats = toolCompats;
	}


	// ----------------------------------------------------------------------------------------------
	// -- GETTERS/SETTERS
	// ----------------------------------------------------------------------------------------------
	public LogSimulatorParser getParser()
	{
		return parser;
	}

	public Pattern getDetectionPattern()
	{
		return detectionPattern;
	}

	public IBuildConfigParserConstants.ToolCompat getToolCompat()
	{
		// Returns whichever element the EnumSet iterates first, meaning the lowest ordinal in
		// ToolCompat. The set must not be empty, or next() throws.
		return this.toolCompats.iterator().next();
	}


	// ----------------------------------------------------------------------------------------------
	// -- UTILITY METHODS
	// ----------------------------------------------------------------------------------------------
	/**
	 * Attempts find a {@link SimulatorType} matching the given <code>string</code>.
	 * 
	 * @param string
	 * The name of the element to find. May be null or empty.
	 * 
	 * @return
	 * The found element, or <code>null</code> if none was found that matched.
	 */
	public static SimulatorType from(String string)
	{
		// Surrounding whitespace is dropped before comparing, so " qrun " resolves to QRUN.
		if (string == null || (string = string.trim()).isEmpty())
			return null;

		for (SimulatorType element : values())
		{
			// Matches the enum constant name without regard to case, not the tool name.
			if (element.name().equalsIgnoreCase(string))
				return element;
		}

		return null;
	}
}
