package ro.evvono.dvt.exploratory;

import java.io.IOException;
import java.io.Writer;

/**
 * Java abstract class used for reporting the results of an operation performed in the entire design.
 */
public abstract class XplReporter {

	protected Writer reportWriter;
	protected Writer obfuscatedReportWriter;

	/**
	 * The constructor of a reporter.
	 *
	 * @param reportFileWriter            the report writer.
	 * @param obuscatedReportFileWriter   the report writer obscating the identifiers.
	 */
	protected XplReporter(Writer reportFileWriter, Writer obuscatedReportFileWriter) {
		reportWriter = reportFileWriter;
		obfuscatedReportWriter = obuscatedReportFileWriter;
	}

	/**
	 * The default does nothing; subclasses write their output and should flush both writers.
	 */
	public void report() throws IOException {
	}

	public void clear() {
	}

}
