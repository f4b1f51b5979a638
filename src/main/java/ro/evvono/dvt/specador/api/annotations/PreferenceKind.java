/*
 * Classifies each PreferenceTag as applying to GUI runs, batch runs, or both.
 */
package ro.evvono.dvt.specador.api.annotations;

public enum PreferenceKind {
    GUI, BATCH, BOTH;
}
