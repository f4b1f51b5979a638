/*
 * Eclipse NLS message holder for the FSM diagram menu actions and preference labels. The static
 * initializer fills each public static String field from the properties bundle named by
 * BUNDLE_NAME, matching field names to keys. Other classes then read the fields directly, for
 * example DFSMActionMessages.goToSourceTitle as a menu label.
 */
package ro.evvono.dvt.diagrams.fsm.editor.actions.menu;

import org.eclipse.osgi.util.NLS;

public class DFSMActionMessages extends NLS {
	/**
	 * Using the fully qualified class name makes NLS look for a properties file with this class's
	 * simple name in the same package.
	 */
	private static final String BUNDLE_NAME = DFSMActionMessages.class.getName();

	public static String goToSourceTitle;
	
	/* Preference strings */
	
	public static String preferencesDirectionText;
	public static String preferencesNodeSpacingText;
	public static String preferencesObjectLayerSpacingText;
	public static String preferencesEdgeNodeSpacingText;
	public static String preferencesEdgeSpacingText;
	public static String preferencesPlacementStrategyText;
	public static String preferencesFilterNamesText;
	public static String preferencesMergeEdgesText;
	public static String preferencesShowLoopBackEdgesText;
	public static String preferencesEnforceEdgePortSideText;
	public static String preferencesInitialStateNodeLayerText;
	public static String preferencesShowEdgeLabelsText;
	public static String preferencesShowDefaultStateTextVlog;
	public static String preferencesShowDefaultStateTextVHDL;
	public static String explicitLoopbackNotShow;
	public static String copyTableToClipboard;
	public static String exportTableFormat;
	public static String preferencesHideCommonExpressionInConditionText;
	
	static {
		// Runs once at class load, so every field is set before any caller reads it.
		NLS.initializeMessages(BUNDLE_NAME, DFSMActionMessages.class);
	}

	/**
	 * Only static fields are used, so no instances are created.
	 */
	private DFSMActionMessages() {
	}
}
