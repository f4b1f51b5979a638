/*
 * Interface that pairs a VHBreadcrumbUtils instance with the LanguageKind returned by getNature.
 */
package ro.evvono.dvt.ui.editor.vhbreadcrumb;

import ro.evvono.dvt.LanguageKind;

public interface IVHUtilsContributor {
	
	public VHBreadcrumbUtils getUtils();
	public LanguageKind getNature();
}
