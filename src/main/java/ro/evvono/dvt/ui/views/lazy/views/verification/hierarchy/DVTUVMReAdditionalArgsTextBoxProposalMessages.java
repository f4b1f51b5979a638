/*
 * Loads the localized descriptions used by the textbox proposals into public static String fields.
 * The static initializer passes the class's own fully qualified name to NLS.initializeMessages,
 * which fills each field from a properties bundle of that base name, using the field name as the
 * key. The proposal enum reads these fields while its constants are being built, and loading this
 * class first runs the initializer.
 */
package ro.evvono.dvt.ui.views.lazy.views.verification.hierarchy;

import org.eclipse.osgi.util.NLS;

/**
 * 
 * Class used to load the UI messages for the UVM Re plus-args textbox
 *
 */
public class DVTUVMReAdditionalArgsTextBoxProposalMessages extends NLS {
	/**
	 * Because the base name is the class name, the bundle is a properties file with the same name
	 * in the same package.
	 */
	private static final String BUNDLE_NAME = DVTUVMReAdditionalArgsTextBoxProposalMessages.class.getName();
	/**
	 * A field's name is the key looked up in the bundle, so renaming a field also requires
	 * renaming its key in the properties file.
	 */
	public static String plusargsProposalUvmTestnameDescription;
	public static String plusargsProposalOvmTestnameDescription;
	public static String plusargsProposalUvmVerbosityDescription;
	public static String plusargsProposalOvmVerbosityDescription;
	public static String plusargsProposalSeedDescription;
	public static String plusargsProposalDvtXNativeTraceDescription;
	public static String plusargsProposalDvtXNativeVerbosityDescription;
	public static String plusargsProposalDvtXNativeNoGenDescription;
	public static String plusargsProposalDvtXNativeJimplUvmDescription;
	public static String plusargsProposalUvmNoneDescription;
	public static String plusargsProposalUvmLowDescription;
	public static String plusargsProposalUvmMediumDescription;
	public static String plusargsProposalUvmHighDescription;
	public static String plusargsProposalUvmFullDescription;
	public static String plusargsProposalUvmDebugDescription;
	public static String plusargsProposalOvmNoneDescription;
	public static String plusargsProposalOvmLowDescription;
	public static String plusargsProposalOvmMediumDescription;
	public static String plusargsProposalOvmHighDescription;
	public static String plusargsProposalOvmFullDescription;
	public static String plusargsProposalOvmDebugDescription;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, DVTUVMReAdditionalArgsTextBoxProposalMessages.class);
	}

	/**
	 * The private constructor prevents instances; the fields are only read statically.
	 */
	private DVTUVMReAdditionalArgsTextBoxProposalMessages() {}
}
