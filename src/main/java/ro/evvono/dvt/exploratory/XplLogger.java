package ro.evvono.dvt.exploratory;

import antlr.Token;

import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IFile;

/**
 * Base class for the loggers of exploratory commands.
 */
public abstract class XplLogger {

	/**
	 * The choices than can be made for a file.
	 */
	public enum ExploreState {
		/**
		 * Records how a file was handled: skipped by path, explored, skipped as read-only, or
		 * filtered by content.
		 */
		PATH_SKIPPED, Exploring, READ_ONLY_SKIP, CONTENT_FILTERED
	}

	protected Writer logFileWriter;
	protected Writer obfuscatedLogFileWriter;
	protected SimpleDateFormat hourFormat;
	protected SimpleDateFormat dateHourFormat;
	
	protected XplLogger(Writer fileWriter, Writer obfuscatedWriter) {
		logFileWriter = fileWriter;
		obfuscatedLogFileWriter = obfuscatedWriter;
		hourFormat = new SimpleDateFormat("HH:mm:ss");
		dateHourFormat = new SimpleDateFormat("yyyy.MM.dd.HH.mm.ss");
	}

	/**
	 * The hooks below do nothing by default, so a subclass overrides only the events it needs.
	 */
	public void startCommand(List<IExploratoryCommandContributor> contributors) {
	}

	public void stopCommand() {
	}

	public void createReporter(Writer reportFileWriter, Writer obuscatedReportFileWriter) {
	}

	public void memoryLog(long usedMem) throws IOException {
	}

	public void openFileLog(IExploratoryCommandContributor contributor, EditorInfoWrapper editorInfoWrapper,
			int currentFileIndex, int totalNumberOfFiles, ExploreState choosePath) throws IOException {
	}

	/**
	 * Log that the functionality has been executed.
	 *
	 * @param token the token for which the exploratory test has been made.
	 * @param file the file in which the token was located.
	 * @param timeToken some time related info.
	 * @param extraInfo the result of the triggered functionality.
	 * @param functionalityTime the time in milliseconds the functionality executed.
	 */
	public void afterFunctionalityLog(Token token, IFile file, String timeToken,
			BaseExplorationCommandCommon.TriggeredFunctionalityResult extraInfo, long functionalityTime) throws IOException {
	}

	/**
	 * Communicate that we are closing the current file.
	 *
	 * @param currentEditorInfo the current file's editor info.
	 * @param contributor       the role contributor.
	 * @throws IOException
	 */
	public void closeFileLog(EditorInfoWrapper currentEditorInfo, IExploratoryCommandContributor contributor) throws IOException {
	}

	/**
	 * Communicate to the role contributor that a report should be created.
	 *
	 * @throws IOException
	 */
	public void createReport() throws IOException {
	}

	public void newlineLog() throws IOException {
	}

	public void clear() {
	}

	/**
	 * Create a string used when logging that contains the line, column and word informations
	 */
	protected static String makeFileLineWord(int line, int column, String word) {
		// Produces "word@line,column", e.g. "foo@12,4".
		return new StringBuilder().append(word).append('@').append(line).append(',').append(column).toString();
	}

	/**
	 * Create an obfuscated identifier name of a certain size.
	 *
	 * @param n the identifier size.
	 */
	protected static String obfuscatedIdentifierName(int n) {
		// The result is 'x' repeated n times, e.g. n=3 gives "xxx", which keeps the length while
		// hiding the name.
		char[] obfuscated = new char[n];
		Arrays.fill(obfuscated, 'x');
		return new String(obfuscated);
	}
}
