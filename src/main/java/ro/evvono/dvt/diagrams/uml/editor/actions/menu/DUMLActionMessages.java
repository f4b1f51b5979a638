/*
 * Holds the localized titles shown by the UML diagram menu actions. The static block fills each
 * public String field from the message bundle once the class loads.
 */
package ro.evvono.dvt.diagrams.uml.editor.actions.menu;

import org.eclipse.osgi.util.NLS;

/**
 * Localized titles of the UML diagram menu actions.
 */
public class DUMLActionMessages extends NLS {

	private static final String BUNDLE_NAME = DUMLActionMessages.class.getName();

	public static String goToSourceTitle;
	public static String selectTypeTitle;
	public static String selectTypesTitle;
	public static String deselectTypesTitle;
	public static String deselectTypeTitle;
	public static String updateMembersTitle;
	public static String showAllTitle;
	public static String hideAllTitle;
	public static String toggleMethodsTitle;
	public static String toggleFieldsTitle;
	public static String toggleEventsTitle;

	// Clients should not instantiate constructor
	private DUMLActionMessages() {
	}

	static {
		// NLS matches bundle keys to the field names, so renaming a field means renaming its key.
		// The bundle is resolved next to this class, under the class's fully qualified name.
		NLS.initializeMessages(BUNDLE_NAME, DUMLActionMessages.class);
	}
}
