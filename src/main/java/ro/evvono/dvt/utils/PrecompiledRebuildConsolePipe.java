package ro.evvono.dvt.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import ro.evvono.dvt.builders.DVTPrecompiledDatabaseRebuildConsole;

/**
 * Output stream that prints what is written to it on the precompiled database rebuild console,
 * line by line; a last line without a line end is printed on close.
 */
public class PrecompiledRebuildConsolePipe extends OutputStream {

	private final DVTPrecompiledDatabaseRebuildConsole fConsole;

	private final ByteArrayOutputStream fLine = new ByteArrayOutputStream();

	public PrecompiledRebuildConsolePipe(DVTPrecompiledDatabaseRebuildConsole console) {
		fConsole = console;
	}

	@Override
	public synchronized void write(int b) throws IOException {
		if (b == '\n') {
			printLine();
		} else {
			fLine.write(b);
		}
	}

	private void printLine() throws IOException {
		// A line's bytes are decoded together, with the platform charset, so a multibyte character
		// is never split.
		String line = fLine.toString();
		fLine.reset();
		// A "\r\n" line end prints without the '\r'.
		if (line.endsWith("\r")) { //$NON-NLS-1$
			line = line.substring(0, line.length() - 1);
		}
		fConsole.printLn(line);
	}

	@Override
	public synchronized void close() throws IOException {
		// Nothing pending means nothing printed; the console itself is not closed.
		if (fLine.size() > 0) {
			printLine();
		}
	}
}
