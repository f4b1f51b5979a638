/*
 * Hands the shared table preference page two store keys, one for sequence includes and one for
 * excludes.
 */
package ro.evvono.dvt.diagrams.uml.preferences;

import ro.evvono.dvt.diagrams.preferences.TablesPreferencePage;

public class SeqUmlDiagramPreferencePage extends TablesPreferencePage {
	public SeqUmlDiagramPreferencePage() {
		super("umldiagrams.sequences_includes", "umldiagrams.sequences_excludes");
	}
}
