/*
 * Checks that DVTCliHandlerV1 picks the delegate registered under the first word of a command line
 * and returns that delegate's result. Unknown commands and bad options raise a DVTCliException
 * with a readable message. The option cases call CreateProject directly with a fresh
 * ResultBuilder, without going through the handler's map.
 */
package ro.evvono.dvt.startup.cli;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.jupiter.api.Test;

import ro.evvono.dvt.cli.CreateProject;
import ro.evvono.dvt.cli.Status;

/** The dispatch of a command line to its delegate and the option rules of the commands. */
class DVTCliHandlerV1Test {

	/**
	 * Only "status" is registered, so an unknown-name message lists just that one.
	 */
	private final DVTCliHandlerV1 handler = new DVTCliHandlerV1(Map.of("status", new Status()));

	@Test
	void theCommandIsFoundByItsName() throws Exception {
		// The first list item selects the delegate, and Status answers "running".
		assertEquals("running", handler.handle(new NullProgressMonitor(), "/", List.of("status")));
	}

	@Test
	void anUnknownCommandIsReportedWithTheValidOnes() {
		// The -x is not what is reported; the unknown name is.
		DVTCliException e = assertThrows(DVTCliException.class,
				() -> handler.handle(new NullProgressMonitor(), "/", List.of("stat", "-x")));
		assertEquals("Unknown command 'stat'. Valid are: status", e.getMessage());
	}

	@Test
	void aMissingRequiredOptionIsReported() {
		DVTCliException e = assertThrows(DVTCliException.class, () -> new CreateProject()
				.handle(new NullProgressMonitor(), new DVTCliHandlerV1.ResultBuilder(), "/", List.of("createProject", "dir")));
		assertEquals("Missing required option: lang", e.getMessage());
	}

	@Test
	void anOptionIsAWholeWordNotALetterAndItsValue() {
		// -f takes a value, but -fast is no -f ast
		DVTCliException e = assertThrows(DVTCliException.class, () -> new CreateProject().handle(new NullProgressMonitor(),
				new DVTCliHandlerV1.ResultBuilder(), "/", List.of("createProject", "dir", "-lang", "vlog", "-fast")));
		// A single-dash option is matched as a whole word, so -fast is not split into -f with the
		// value ast.
		assertEquals("Unrecognized option: -fast", e.getMessage());
	}
}
