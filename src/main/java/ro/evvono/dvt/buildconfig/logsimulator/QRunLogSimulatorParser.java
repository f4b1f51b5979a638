/*
 * Extracts the arguments of qrun command lines from a log file through the shared chunked search
 * of LogSimulatorParser. It has no replacement rules of its own, so unless the user supplies some,
 * the extracted text is left as it is.
 */
package ro.evvono.dvt.buildconfig.logsimulator;

import com.google.common.collect.ImmutableMap;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;

import ro.evvono.dvt.buildconfig.BuildConfigParser;

public enum QRunLogSimulatorParser implements LogSimulatorParser {
	INSTANCE;

	/**
	 * MULTILINE makes ^ match at each line start. args is the rest of a line that begins with qrun
	 * and spaces, ending at that line's \n, so "qrun -f a.f\n" gives "-f a.f".
	 */
	private static final List<Pattern> QRUN_PATTERNS = Collections.unmodifiableList(Arrays.asList(
			Pattern.compile("^qrun +(?<args>.+?)\n", Pattern.MULTILINE)));

	/**
	 * An empty map makes the processing step a no-op for this simulator when the user gives no
	 * replacements.
	 */
	private static final Map<Pattern, String> QUESTA_REPLACE_MAP = ImmutableMap.of();

	@Override
	public LogSimulatorResult parseLogFile(LogSimulatorResult result, Path path,
			BuildConfigParser.SimLogConfigParameters simLogParameters,
			IProgressMonitor monitor) {
		 parseLogFileSearchingPattern(result, path, monitor, QRUN_PATTERNS, simLogParameters.maxSizeBuffer,
				simLogParameters.fullParsing);
		// On cancellation the shared CANCELED constant is returned instead of result.
		if (monitor.isCanceled()) {
			return LogSimulatorResult.CANCELED;
		}
		return result;
	}

	@Override
	public List<Pattern> getExtractionPatterns() {
		return QRUN_PATTERNS;
	}

	@Override
	public Map<Pattern, String> getReplacementPatterns() {
		return QUESTA_REPLACE_MAP;
	}

}
