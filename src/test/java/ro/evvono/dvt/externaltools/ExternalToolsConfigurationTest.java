/*
 * Checks that changing an attribute on a working copy that is then dropped leaves the original
 * configuration's value as it was.
 */
package ro.evvono.dvt.externaltools;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class ExternalToolsConfigurationTest {

	@Test
	void attributesChangedInADiscardedWorkingCopyLeaveTheOriginal() {
		ExternalToolsConfiguration original = new ExternalToolsConfiguration();
		original.setAttribute("ATTR_APPEND_ENVIRONMENT_VARIABLES", true);

		// The copy is neither kept nor saved, so the original must still answer true.
		original.getWorkingCopy().setAttribute("ATTR_APPEND_ENVIRONMENT_VARIABLES", false);

		assertEquals(true, original.getAttribute("ATTR_APPEND_ENVIRONMENT_VARIABLES", false));
	}
}
