/*
 * Names the two bitfield view modes, SPLIT and LINKED, as plain enum constants.
 */
package ro.evvono.dvt.diagrams;

public enum BitfieldViewMode {
	SPLIT, LINKED;
}
