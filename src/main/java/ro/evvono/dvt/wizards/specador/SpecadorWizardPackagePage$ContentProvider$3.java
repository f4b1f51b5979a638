/*
 * Builds the Edt wrapper list: tests and macros first, the packages wrapper only when the model
 * reports Edt package names, then covergroups and checks, giving four or five entries.
 */
package ro.evvono.dvt.wizards.specador;

import java.util.ArrayList;

import ro.evvono.dvt.wizards.specador.SpecadorWizardPackagePage.ContentProvider;
import ro.evvono.dvt.wizards.specador.SpecadorWizardPackagePage.CustomElementWrapper;

class SpecadorWizardPackagePage$ContentProvider$3 extends ArrayList<CustomElementWrapper> {
	private static final long serialVersionUID = 1L;
	final ContentProvider contentProvider;

	SpecadorWizardPackagePage$ContentProvider$3(ContentProvider contentprovider) {
		contentProvider = contentprovider;
		add(SpecadorWizardPackagePage.fEdtTestsWrapper);
		add(SpecadorWizardPackagePage.fEdtMacrosWrapper);
		// With no package names, covergroups directly follows macros.
		if (!contentprovider.model.getAllEdtPackageNames().isEmpty())
			add(SpecadorWizardPackagePage.fEdtPackagesWrapper);
		add(SpecadorWizardPackagePage.fEdtCovergroupsWrapper);
		add(SpecadorWizardPackagePage.fEdtChecksWrapper);
	}
}
