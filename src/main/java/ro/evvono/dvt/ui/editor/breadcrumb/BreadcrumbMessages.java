/*
 * NLS message class: the static block fills each public static String field from the properties
 * bundle named after this class, matching property keys to field names.
 */
package ro.evvono.dvt.ui.editor.breadcrumb;

import org.eclipse.osgi.util.NLS;

/**
 * Texts of the breadcrumb bar, read from BreadcrumbMessages.properties.
 */
public final class BreadcrumbMessages extends NLS {

	private static final String BUNDLE_NAME = BreadcrumbMessages.class.getName();

	public static String BreadcrumbItemDropDown_showDropDownMenu_action_toolTip;

	static {
		NLS.initializeMessages(BUNDLE_NAME, BreadcrumbMessages.class);
	}

	private BreadcrumbMessages() {
	}
}
