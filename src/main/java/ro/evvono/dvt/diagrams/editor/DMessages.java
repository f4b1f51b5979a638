/*
 * Loads localized text into the public static String fields through Eclipse NLS when the class is
 * first initialized, filling each field from the bundle entry whose key matches the field's name.
 */
package ro.evvono.dvt.diagrams.editor;

import org.eclipse.osgi.util.NLS;

public class DMessages extends NLS{

	/**
	 * The bundle is looked up under this class's fully qualified name, so a properties file with
	 * that base name must sit beside the class on the classpath.
	 */
	private static final String BUNDLE_NAME = DMessages.class.getName(); //$NON-NLS-1$

	public static String DiagramPanel_Select_Types_Button_TT;
	public static String DiagramPanel_Select_Module_Button_TT;
	public static String DiagramPanel_Preferences_Button_TT;
	public static String DiagramPanel_Filters_Button_TT;
	public static String DiagramPanel_SelectInstances_Button_TT;
	public static String DiagramPanel_SaveAs_Button_TT;
	public static String DiagramPanel_Refresh_Button_TT;
	public static String DiagramPanel_AutoRefresh_Button_TT;
	public static String DiagramPanel_ShowLegend_Button_TT;
	public static String DiagramPanel_SaveAs_Dialog_Text;
	public static String DiagramPanel_ZoomIn_Button_TT;
	public static String DiagramPanel_ZoomOut_Button_TT;
	public static String DiagramPanel_ZoomShowOriginal_Button_TT;
	public static String DiagramPanel_ZoomFitCanvas_Button_TT;
	public static String DiagramPanel_Help_Button_TT;
	public static String SelectPanel_Add_Button_TT;
	public static String SelectPanel_Remove_Button_TT;
	public static String SelectPanel_Add_All_Button_TT;
	public static String SelectPanel_Remove_All_Button_TT;


	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, DMessages.class);
	}

	/**
	 * Kept private because callers only read the static fields and never create instances.
	 */
	private DMessages() {
		
	}
}
