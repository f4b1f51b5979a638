/*
 * Holds the localized strings for the Design Hierarchy views and dialogs; the static block has NLS
 * fill each public static String field, by field name, from the bundle named after this class.
 */
package ro.evvono.dvt.ui.views.designhierarchy;

import org.eclipse.osgi.util.NLS;

public class DHViewMessages extends NLS {
	private static final String	BUNDLE_NAME	= DHViewMessages.class.getName();
	
	// Tree views
	public static String	fDHPortsViewNoPorts;
	
	// Dialogs
	public static String fDHSelectTopDialogTitle;
	public static String fDHSelectTopDialogHeader;
	public static String fDHPopUpDialogTitle;
	public static String fDHPopUpDialogText;
	public static String fDHRevealPopUpDialogTitle;
	public static String fDHPopUpDialogSearchFilteredText;
	public static String fDHPopUpDialogSearchMaybeFilteredText;
	public static String fDHPopUpDialogGenerateFilteredText;
	
	static{
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, DHViewMessages.class);
	}

	/**
	 * Private, since the class only holds static fields.
	 */
	private DHViewMessages() {
	}
}
