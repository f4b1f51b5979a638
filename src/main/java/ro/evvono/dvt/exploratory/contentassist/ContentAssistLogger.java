package ro.evvono.dvt.exploratory.contentassist;

import antlr.Token;

import java.io.IOException;
import java.io.Writer;

import org.eclipse.core.resources.IFile;

import ro.evvono.dvt.exploratory.XplLogger;

/**
 * Logger specifically used for the content assist action.
 */
public class ContentAssistLogger extends XplLogger {

	private ContentAssistReporter reporter;

	public ContentAssistLogger(Writer fileWriter, Writer obfuscatedWriter) {
		super(fileWriter, obfuscatedWriter);
	}

	/**
	 * Log that the content assist functionality has been executed.
	 *
	 * @param token the current token.
	 * @param score the index of the found proposal, or -1 if none matched.
	 * @param distanceFromOffset the letter count from the beginning of the token to the cursor position.
	 * @param functionalityTime the time in milliseconds the functionality executed.
	 * @param file the file in which the functionality was executed.
	 */
	public void logContentAssist(Token token, int score, int distanceFromOffset, long functionalityTime, IFile file)
			throws IOException {
		String word = token.getText();
		int line = token.getLine();
		int column = token.getColumn();

		// One timestamp is shared, so both log lines for an event carry the same time.
		String timeStamp = hourFormat.format(System.currentTimeMillis());
		logFileWriter.append(timeStamp)
				.append(" - ")
				.append(makeFileLineWord(line, column, word))
				.append(' ')
				.append(score
						+ " "
						+ distanceFromOffset
						+ " ")
						.append(String.valueOf(functionalityTime))
						.append("ms\n");

		obfuscatedLogFileWriter.append(timeStamp)
				.append(" - ")
				.append(makeFileLineWord(line, column, obfuscatedIdentifierName(word.length())))
				.append(' ')
				.append(score + " "
						+ distanceFromOffset
						+ " ").append(String.valueOf(functionalityTime))
				.append("ms\n");

		// createReporter must run before this call, otherwise reporter is null.
		reporter.addDetailedEntry(new ContentAssistEntryPair(functionalityTime, word, file.getName(), line,
				column, file.getLocation().toOSString(), score, distanceFromOffset));

		// Two separate instances are added, so the two collections never share an object.
		reporter.addEntry(new ContentAssistEntryPair(functionalityTime, word, file.getName(), line,
				column, file.getLocation().toOSString(), score, distanceFromOffset));
	}

	@Override
	public void createReporter(Writer reportFileWriter, Writer obuscatedReportFileWriter) {
		reporter = new ContentAssistReporter(reportFileWriter, obuscatedReportFileWriter);
	}

	/**
	 * Make the reporter perform the operation it was created for.
	 */
	@Override
	public void createReport() throws IOException {
		reporter.report();
	}

	/**
	 * Clear the reporter of all data
	 */
	@Override
	public void clear() {
		reporter.clear();
	}

}
