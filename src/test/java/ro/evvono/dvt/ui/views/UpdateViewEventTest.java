/*
 * Checks that an update-view event with a null fifth argument equals itself and an event built
 * from the same arguments.
 */
package ro.evvono.dvt.ui.views;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import ro.evvono.dvt.LanguageKind;

class UpdateViewEventTest {

	@Test
	void eventsWithoutScopeEqualTheirCopies() {
		UpdateViewEvent event = new UpdateViewEvent("top", "proj", 1, "top", null, LanguageKind.VLOG, 0);
		UpdateViewEvent copy = new UpdateViewEvent("top", "proj", 1, "top", null, LanguageKind.VLOG, 0);

		assertEquals(event, event);
		assertEquals(event, copy);
	}
}
