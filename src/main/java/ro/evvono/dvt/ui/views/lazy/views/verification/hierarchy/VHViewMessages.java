/*
 * Declares localized message strings for the verification hierarchy view, filled by Eclipse NLS
 * when the class loads. Each public static field name is a key in the properties bundle.
 */
package ro.evvono.dvt.ui.views.lazy.views.verification.hierarchy;

import org.eclipse.osgi.util.NLS;

public class VHViewMessages extends NLS {
	/**
	 * The bundle base name is this class's fully qualified name, so the properties file must sit
	 * beside the class with a matching name.
	 */
	private static final String BUNDLE_NAME = VHViewMessages.class.getName();

	public static String fVHRunUVMElaboration;
	public static String fVHDebugUVMElaboration;
	public static String fXVHSelectUVMBuildPhaseTopDialogTitle;
	public static String fXVHSelectUVMBuildPhaseTopDialogHeader;
	public static String fVHPortsViewNoPortsMatched;
	public static String fVHPortsViewNoPorts;
	public static String fVHSelectTopDialogTitle;
	public static String fVHSelectTopDialogHeader;
	public static String fVHPopUpDialogTitle;
	public static String fVHPopUpDialogTextSV;
	public static String fVHPopUpDialogTextE;
	public static String fVHPopUpDialogTextSLN;
	public static String fVHPopUpDialogTextPSS;
	public static String fVHPopUpDialogTextMSDL;

	
	
	static {
		NLS.initializeMessages(BUNDLE_NAME, VHViewMessages.class);
	}

	/**
	 * The private constructor prevents instances, since the class only holds static fields.
	 */
	private VHViewMessages() {}
}
