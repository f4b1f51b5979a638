/*
 * Builds the Verilog wrapper list for the package page. It always adds seven wrappers, then the
 * packages wrapper only when the model reports package names, then assertions and covergroups.
 */
package ro.evvono.dvt.wizards.specador;

import java.util.ArrayList;

import ro.evvono.dvt.wizards.specador.SpecadorWizardPackagePage.ContentProvider;
import ro.evvono.dvt.wizards.specador.SpecadorWizardPackagePage.CustomElementWrapper;

class SpecadorWizardPackagePage$ContentProvider$1 extends ArrayList<CustomElementWrapper> {
	private static final long serialVersionUID = 1L;
	final ContentProvider contentProvider;

	SpecadorWizardPackagePage$ContentProvider$1(ContentProvider contentprovider) {
		contentProvider = contentprovider;
		add(SpecadorWizardPackagePage.fVlogModulesWrapper);
		add(SpecadorWizardPackagePage.fVlogInterfacesWrapper);
		add(SpecadorWizardPackagePage.fVlogProgramsWrapper);
		add(SpecadorWizardPackagePage.fVlogMacrosWrapper);
		add(SpecadorWizardPackagePage.fVlogDefinesControlWrapper);
		add(SpecadorWizardPackagePage.fVlogIfndefGuardWrapper);
		add(SpecadorWizardPackagePage.fVlogGlobalScopeWrapper);
		// Skipped when the model has no Verilog package names, so the list then holds nine
		// wrappers instead of ten.
		if (!contentprovider.model.getAllVlogPackageNames().isEmpty())
			add(SpecadorWizardPackagePage.fVlogPackagesWrapper);
		add(SpecadorWizardPackagePage.fVlogAllAssertionsWrapper);
		add(SpecadorWizardPackagePage.fVlogAllCovergroupsWrapper);
	}
}
