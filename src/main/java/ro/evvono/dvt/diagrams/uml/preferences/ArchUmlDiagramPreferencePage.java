/*
 * Hands the shared table preference page two store keys, one for architecture includes and one for
 * excludes.
 */
package ro.evvono.dvt.diagrams.uml.preferences;

import ro.evvono.dvt.diagrams.preferences.TablesPreferencePage;

public class ArchUmlDiagramPreferencePage extends TablesPreferencePage {
	public ArchUmlDiagramPreferencePage() {
		super("umldiagrams.architecture_includes", "umldiagrams.architecture_excludes");
	}
}
