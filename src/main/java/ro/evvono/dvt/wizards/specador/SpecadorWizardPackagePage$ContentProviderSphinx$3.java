/*
 * Builds the Edt wrapper list for the Sphinx provider with the same content and order as the other
 * provider. That is tests and macros, then packages only when the model has Edt package names,
 * then covergroups and checks.
 */
package ro.evvono.dvt.wizards.specador;

import java.util.ArrayList;

import ro.evvono.dvt.wizards.specador.SpecadorWizardPackagePage.ContentProviderSphinx;
import ro.evvono.dvt.wizards.specador.SpecadorWizardPackagePage.CustomElementWrapper;

class SpecadorWizardPackagePage$ContentProviderSphinx$3 extends ArrayList<CustomElementWrapper> {

	private static final long serialVersionUID = 1L;
	final ContentProviderSphinx contentProviderSphinx;

	SpecadorWizardPackagePage$ContentProviderSphinx$3(ContentProviderSphinx contentproviderSphinx) {
		contentProviderSphinx = contentproviderSphinx;
		add(SpecadorWizardPackagePage.fEdtTestsWrapper);
		add(SpecadorWizardPackagePage.fEdtMacrosWrapper);
		// Without package names the list has four entries instead of five.
		if (!contentproviderSphinx.model
				.getAllEdtPackageNames().isEmpty())
			add(SpecadorWizardPackagePage.fEdtPackagesWrapper);
		add(SpecadorWizardPackagePage.fEdtCovergroupsWrapper);
		add(SpecadorWizardPackagePage.fEdtChecksWrapper);
	}
}
