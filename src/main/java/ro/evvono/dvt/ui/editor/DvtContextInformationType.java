/*
 * Enumerates two context-information kinds: arguments or ordered port connections, and format
 * specifiers.
 */
package ro.evvono.dvt.ui.editor;

public enum DvtContextInformationType{
	ARGUMENTS_OR_ORDERED_PORT_CONNECTIONS,
	FORMAT_SPECIFIERS;
}
