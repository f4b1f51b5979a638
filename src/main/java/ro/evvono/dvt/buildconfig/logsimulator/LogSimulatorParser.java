package ro.evvono.dvt.buildconfig.logsimulator;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;

import ro.evvono.dvt.buildconfig.BuildConfigParser;
import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * Main parser that knows what contents to extract and save from the compatibility simulation log for a specific
 * simulation tool.
 *
 */
public interface LogSimulatorParser {

	/** The size of the chunk of the big buffer */
	int CHUNK_BUFFER_SIZE = 250 * 1000;

	/**
	 * The name of the group for extracting the arguments from a matched invocation
	 */
	String ARGS_GROUP_NAME = "args";

	/**
	 * Parses the content of the given <code>path</code> (simulation log file) looking for the predefined patterns
	 * ({@linkplain #getExtractionPatterns()}) of this parser.
	 *
	 * @param result
	 *            the result to append the found content using {@link LogSimulatorResult#append(String)}
	 * @param path
	 *            the simulation log file
	 * @param simLogParameters
	 *            the necessary data for parsing; the log file is read in chunks, if
	 *            {@link BuildConfigParser.SimLogConfigParameters#fullParsing} is set to <code>false</code> and the
	 *            patterns were not found before the read data exceeds the maximum buffer size, then the result will
	 *            contain an error message
	 * @param monitor
	 *            the progress monitor to report progress
	 * @return returns <code>result</code> if everything went good; otherwise it returns a {@link LogSimulatorResult}
	 *         with the {@link LogSimulatorResult.Status#CANCELED} status
	 *
	 * @see CancellableCharSequence
	 */
	LogSimulatorResult parseLogFile(LogSimulatorResult result, Path path,
			BuildConfigParser.SimLogConfigParameters simLogParameters,
			IProgressMonitor monitor);

	/**
	 * Gathers all extraction patterns used by this parser
	 *
	 * @return the patterns
	 *
	 * @see #parseLogFile(LogSimulatorResult, Path, BuildConfigParser.SimLogConfigParameters, IProgressMonitor)
	 */
	List<Pattern> getExtractionPatterns();

	/**
	 * Gathers all replacement patterns used by this parser
	 *
	 * @return the patterns
	 */
	Map<Pattern, String> getReplacementPatterns();

	/**
	 * Generic search logic based on the <code>patterns</code> given: the log file is searched for matches of the
	 * patterns and the arguments of each match are appended to <code>result</code> as a new invocation.
	 * <p>
	 * The simulation log file can be quite big, because of this reason we load chunks of it to check data (with a buffer
	 * size =
	 * {@link #CHUNK_BUFFER_SIZE}) and load more data as we need (if the whole content is not found in the current
	 * buffer, we load again).
	 *
	 * @param result
	 *            the result after parsing the content file
	 * @param file
	 *            the current log file
	 * @param monitor
	 *            the progress monitor used to signal cancellation
	 * @param patterns
	 *            the pattern list to search for
	 * @param bufferMaxSize
	 *            the maximum size of the buffer before quitting
	 * @param fullParsing
	 *            uses the full parsing of the simulation log file if there are more than one simulations
	 */
	default void parseLogFileSearchingPattern(LogSimulatorResult result, IPath file, IProgressMonitor monitor,
			List<Pattern> patterns, long bufferMaxSize, boolean fullParsing) {
		String logFile = file.toOSString();
		try (BufferedReader reader = new BufferedReader(new FileReader(logFile));) {
			// Reads 250,000 chars per read; the buffer keeps growing until a match lets its prefix
			// be dropped.
			char[] cbuf = new char[CHUNK_BUFFER_SIZE];
			StringBuilder data = new StringBuilder();

			int read;
			while ((read = reader.read(cbuf)) != -1) {
				data.append(cbuf, 0, read);

				if (monitor.isCanceled()) {
					return;
				}
				// Limits accumulated unmatched text, not total file size: it counts chars, and
				// without full parsing it stops once the buffer reaches the limit before any
				// match.
				if (data.length() >= bufferMaxSize && !fullParsing) {
					result.addError(
							"# The parsing log file process stopped after reading "
									+ data.length()
									+ "bytes, try to increase the max size of buffer using +dvt_simlog_max_size_buffer+<size in MB>.");
					return;
				}
				int index = searchPatternInBuffer(file, patterns, data, result,
						fullParsing, monitor);
				// -1 means stop, 0 means no match yet so the next chunk is appended, and a
				// positive value is the end of the last match, after which data is discarded.
				if (index == -1) {
					// a match was found and full parsing is disabled
					return;
				} else if (index == 0) {
					continue;
				} else {
					// Defensive: when the index exceeds the buffer length, the whole buffer is
					// cleared.
					if (data.length() < index) {
						data.setLength(0);
					} else {
						data.delete(0, index);
					}
				}

			}
		} catch (FileNotFoundException e) {
			DVTLogger.INSTANCE.logError(e);
		} catch (IOException e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 *
	 * @param file
	 *            the current log file
	 * @param patterns
	 *            the pattern list to search for
	 * @param data
	 *            the buffer to search in
	 * @param result
	 *            the result to append the contents
	 * @param fullParsing
	 *            uses the full parsing of the simulation log file
	 * @param monitor
	 *            the progress monitor used to signal cancellation
	 * @return the index where to start parsing the buffer
	 */
	default int searchPatternInBuffer(IPath file, List<Pattern> patterns, StringBuilder data,
			LogSimulatorResult result,
			boolean fullParsing, IProgressMonitor monitor) {
		for (Pattern pattern : patterns) {
			// Wrapping lets a cancellation break out of a long-running find with
			// CharSequenceCancelledException.
			Matcher matcher = pattern.matcher(new CancellableCharSequence(data, monitor));
			int endIndexMatcher = 0;
			while (matcher.find()) {
				// Every match starts a new invocation; a pattern without an "args" group makes
				// group() throw IllegalArgumentException.
				result.createInvocation(file);
				result.append(matcher.group(LogSimulatorParser.ARGS_GROUP_NAME));
				endIndexMatcher = matcher.end();
				if (!fullParsing) {
					return -1;
				}
			}
			// The first pattern that matches ends the search for this buffer; later patterns are
			// tried only if earlier ones found nothing.
			if (endIndexMatcher != 0) {
				return endIndexMatcher;
			}
		}
		// no pattern matched, more data will be loaded
		return 0;
	}

	/**
	 * Parses a simulation log file with user specified patterns; that list is used instead of
	 * {@link LogSimulatorParser#getExtractionPatterns()}
	 *
	 * @param result
	 *            the result after parsing the content file
	 * @param path
	 *            the simulation log file to parse
	 * @param simLogParameters
	 * 			  the necessary data for parsing
	 * @param monitor
	 *            the progress monitor to report progress
	 * @return returns <code>result</code> if everything went good; otherwise it returns a {@link LogSimulatorResult}
	 *         with the {@link LogSimulatorResult.Status#CANCELED} status
	 *
	 */
	default LogSimulatorResult parseLogFileWithUserSpecifiedPattern(
			LogSimulatorResult result, Path path,
			BuildConfigParser.SimLogConfigParameters simLogParameters,
			IProgressMonitor monitor) {
		parseLogFileSearchingPattern(result, path, monitor, simLogParameters.userSpecifiedPatterns,
				simLogParameters.maxSizeBuffer, simLogParameters.fullParsing);
		if (monitor.isCanceled()) {
			return LogSimulatorResult.CANCELED;
		}
		return result;
	}

}
