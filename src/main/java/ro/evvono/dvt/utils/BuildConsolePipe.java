package ro.evvono.dvt.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import ro.evvono.dvt.builders.DVTBuildConsole;

/**
 * Output stream that prints what is written to it on the build console, one console message per
 * line; a last line without a line end is printed on close.
 */
public class BuildConsolePipe extends OutputStream {

	private final DVTBuildConsole fConsole;

	private final ByteArrayOutputStream fLine = new ByteArrayOutputStream();

	public BuildConsolePipe(DVTBuildConsole console) {
		fConsole = console;
	}

	@Override
	public synchronized void write(int b) throws IOException {
		// Bytes are kept until a line feed, then the whole line is decoded with the platform
		// default charset.
		if (b == '\n') {
			printLine();
		} else {
			fLine.write(b);
		}
	}

	private void printLine() {
		String line = fLine.toString();
		fLine.reset();
		// Drops the carriage return of a CRLF line end.
		if (line.endsWith("\r")) { //$NON-NLS-1$
			line = line.substring(0, line.length() - 1);
		}
		fConsole.print(line);
	}

	@Override
	public synchronized void close() throws IOException {
		// An empty trailing line is not printed, and the console itself is not closed.
		if (fLine.size() > 0) {
			printLine();
		}
	}
}
