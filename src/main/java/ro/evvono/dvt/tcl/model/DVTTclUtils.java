package ro.evvono.dvt.tcl.model;

import java.text.MessageFormat;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IncrementalProjectBuilder;

import ro.evvono.dvt.builders.DVTBuildConsole;
import ro.evvono.dvt.builders.DVTBuildConsoleRegistry;

public class DVTTclUtils {


	/**
	 * {0} is replaced with the message, and the line separator is appended.
	 */
	public static final String TCL_ERROR_FORMAT = "*** Error: {0}" + System.lineSeparator();

	/**
	 * Longer messages are truncated before printing.
	 */
	private static final int MAX_DEBUG_LINE_SIZE = 1024;


	/**
	 * Print method for the tcl parsing purposes. Prints the TCL message
	 * to the build console of the project.
	 *
	 * @param message the message
	 * @param project the project
	 * @param buildKind the build kind
	 * @param debugKind the debug kind
	 * @param isDebugMode
	 */
	public static void printToConsole(final String message, final IProject project, final int buildKind, final DVTDebugKind debugKind, boolean isDebugMode) {
		printToConsole(() -> message, project, buildKind, debugKind, isDebugMode);
	}

	/**
	 * Print method for the tcl parsing purposes. Prints the TCL message
	 * to the build console of the project.
	 *
	 * @param message the message
	 * @param project the project
	 * @param buildKind the build kind
	 * @param debugKind the debug kind
	 * @param isDebugMode
	 */
	public static void printToConsole(final IMessageProvider message, final IProject project, final int buildKind, final DVTDebugKind debugKind,
			boolean isDebugMode) {

		DVTBuildConsole console = DVTBuildConsoleRegistry.getConsole(project);

		if (console == null) {
			return;
		}

		// Debug mode prints every kind and ignores buildKind.
		if (isDebugMode) {
			String msgString = message.getMessage();
			// A message longer than 1024 characters keeps its first 1024 characters, followed by "
			// [...line too long]".
			console.print(msgString.length() > MAX_DEBUG_LINE_SIZE ? msgString.substring(0, MAX_DEBUG_LINE_SIZE)
					.concat(" [...line too long]") : msgString);
			return;
		}

		switch (buildKind) {
		// Outside debug mode, only FULL_BUILD prints anything, and PF and Quartus info are
		// dropped.
		case IncrementalProjectBuilder.FULL_BUILD:

			if (debugKind == DVTDebugKind.PF_DEBUG_INFO || debugKind == DVTDebugKind.QUARTUS_DEBUG_INFO) {
				return;
			}
			String msgString = message.getMessage();
			if (debugKind == DVTDebugKind.TCL_ERROR) {
				// Errors get the error prefix and are not truncated.
				console.print(MessageFormat.format(TCL_ERROR_FORMAT, message.getMessage()));
			} else {
				console.print(msgString.length() > MAX_DEBUG_LINE_SIZE ? msgString.substring(0, MAX_DEBUG_LINE_SIZE)
						.concat(" [...line too long]") : msgString);

			}
			break;

		default:
		}

	}


	public interface IMessageProvider {
		String getMessage();
	}
}
