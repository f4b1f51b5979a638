/*
 * Reads the public String fields of each listed message class by reflection and collects every
 * field whose value starts with the NLS placeholder for a missing message. A single failure
 * therefore names all missing keys at once.
 */
package ro.evvono.dvt.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The texts of the views, search and property pages, diagrams and documentation come from their bundles: none is left as NLS's "missing message". */
class MessageBundlesTest {

	@Test
	void everyMessageHasItsText() throws Exception {
		List<String> missing = new ArrayList<>();
		// A message class is checked only if it appears in this array, so a new bundle class must
		// be added here.
		for (Class<?> messages : new Class<?>[] { ro.evvono.dvt.ui.trace.connections.TCViewMessages.class,
				ro.evvono.dvt.ui.views.designhierarchy.DHViewMessages.class,
				ro.evvono.dvt.ui.views.lazy.views.verification.hierarchy.VHViewMessages.class,
				ro.evvono.dvt.ui.views.lazy.views.verification.hierarchy.DVTUVMReAdditionalArgsTextBoxProposalMessages.class,
				ro.evvono.dvt.ui.search.SearchMessages.class, ro.evvono.dvt.ui.search.ui.SearchMessages.class,
				ro.evvono.dvt.ui.properties.NamingConventionsEditorMessages.class,
				ro.evvono.dvt.ui.properties.CustomPragmasEditorMessages.class,
				ro.evvono.dvt.diagrams.editor.DMessages.class,
				ro.evvono.dvt.diagrams.design.editor.actions.menu.DMenuActionMessages.class,
				ro.evvono.dvt.diagrams.uml.editor.actions.menu.DUMLActionMessages.class,
				ro.evvono.dvt.diagrams.fsm.editor.actions.menu.DFSMActionMessages.class,
				ro.evvono.dvt.diagrams.ch.editor.actions.menu.DMenuActionMessages.class,
				ro.evvono.dvt.specador.templates.SpecadorConstants.class }) {
			// Reading a static field with field.get(null) initializes its class on first access,
			// so the values seen are the ones filled in at class initialization.
			for (Field field : messages.getDeclaredFields()) {
				// Non-public and non-String fields are skipped, and String.valueOf turns a null
				// field into "null", which does not count as missing.
				if (field.getType() == String.class && Modifier.isPublic(field.getModifiers())
						&& String.valueOf(field.get(null)).startsWith("NLS missing message")) {
					missing.add(messages.getSimpleName() + "." + field.getName());
				}
			}
		}
		// Comparing with an empty list makes a failure print the Class.field names that were
		// found.
		assertEquals(List.of(), missing);
	}
}
