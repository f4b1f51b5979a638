/*
 * Checks TestHelper's console reading against TextConsole instances whose document is replaced.
 * Each test stores its console in the static TestHelper.fTextConsole after creating a
 * ConsolePlugin. After all tests, that static and the plug-in's private static fgPlugin are set
 * back to null.
 */
package ro.evvono.dvt.test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.Position;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsoleDocumentPartitioner;
import org.eclipse.ui.console.TextConsole;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

class TestHelperTest {

	@AfterAll
	static void clearConsole() throws ReflectiveOperationException {
		// The console is shared static state, so it is cleared to keep it out of later tests.
		TestHelper.fTextConsole = null;
		Field plugin = ConsolePlugin.class.getDeclaredField("fgPlugin");
		plugin.setAccessible(true);
		plugin.set(null, null);
	}

	@Test
	void consoleTextThatNeverSettlesTimesOut() {
		// a console is built through the console plug-in, so one stands in for this test
		new ConsolePlugin();
		IDocument changing = new Document() {
			private int fReads;

			@Override
			public String get() {
				return "line " + fReads++;
			}
		};
		TestHelper.fTextConsole = new TextConsole("test", null, null, false) {
			@Override
			public IDocument getDocument() {
				return changing;
			}

			@Override
			protected IConsoleDocumentPartitioner getPartitioner() {
				return null;
			}
		};

		// The retry is expected to give up and return the timeout message;
		// assertTimeoutPreemptively fails the test if it runs past 10 seconds instead.
		assertEquals("TIMED OUT WHILE WAITING FOR CONSOLE COMPLETE",
				assertTimeoutPreemptively(Duration.ofSeconds(10), () -> TestHelper.getInstance().getConsoleTextRetry()));
	}

	@Test
	void consolePositionsFromAnOffsetLeaveTheDocumentsPositionsInPlace() throws Exception {
		new ConsolePlugin();
		// 200 characters, with one position at offset 120 and length 5 in the links category.
		IDocument document = new Document("x".repeat(200));
		document.addPositionCategory("links");
		document.addPosition("links", new Position(120, 5));
		TestHelper.fTextConsole = new TextConsole("test", null, null, false) {
			@Override
			public IDocument getDocument() {
				return document;
			}

			@Override
			protected IConsoleDocumentPartitioner getPartitioner() {
				return null;
			}
		};

		// The first call's result is ignored. The second call must still see the position at 120
		// and report it as 120 - 100 = 20, so the first call must not move the document's own
		// positions.
		TestHelper.getConsolePositions("links", 100);
		assertEquals(List.of(new Position(20, 5)), TestHelper.getConsolePositions("links", 100));
	}
}
