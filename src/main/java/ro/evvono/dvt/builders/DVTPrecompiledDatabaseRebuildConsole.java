/*
 * Message console with no buttons that writes through one output stream opened at construction.
 * printLn adds a newline and printSection wraps text in the shared section format.
 */
package ro.evvono.dvt.builders;

import java.io.IOException;
import java.text.MessageFormat;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.console.IOConsoleOutputStream;

/**
 * @see {@link DVTMessageConsole}
 */
public class DVTPrecompiledDatabaseRebuildConsole extends DVTMessageConsole {
	
	private IOConsoleOutputStream outputStream;

	public DVTPrecompiledDatabaseRebuildConsole(IProject project, String name, ImageDescriptor imageDescriptor) {
		super(project, name, imageDescriptor, new DVTConsoleButtonsDescription(false, false, false));
		outputStream = newOutputStream();
	}

	/**
	 * A closed stream is replaced here, and the replacement becomes the one print writes to.
	 */
	public IOConsoleOutputStream getOutputStream() {
		if (outputStream.isClosed()) {
			outputStream = newOutputStream();
		}
		return outputStream;
	}

	public void print(String message) throws IOException {
		outputStream.write(message);
	}

	public void printLn(String message) throws IOException {
		print(message + "\n");
	}

	public void printSection(String message) throws IOException {
		printLn(MessageFormat.format(DVTBuildConsoleCommon.SECTION_FORMAT, message));
	}

}
