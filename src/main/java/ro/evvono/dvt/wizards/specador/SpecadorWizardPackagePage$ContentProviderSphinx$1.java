/*
 * Builds the Verilog wrapper list for the Sphinx provider, which is smaller than the other
 * provider's. The libraries wrapper comes first when the model reports any Verilog libraries,
 * followed by macros, defines control, ifndef guards, assertions and covergroups.
 */
package ro.evvono.dvt.wizards.specador;

import java.util.ArrayList;

import ro.evvono.dvt.wizards.specador.SpecadorWizardPackagePage.ContentProviderSphinx;
import ro.evvono.dvt.wizards.specador.SpecadorWizardPackagePage.CustomElementWrapper;

class SpecadorWizardPackagePage$ContentProviderSphinx$1 extends ArrayList<CustomElementWrapper> {

	private static final long serialVersionUID = 1L;
	final ContentProviderSphinx contentProviderSphinx;

	SpecadorWizardPackagePage$ContentProviderSphinx$1(ContentProviderSphinx contentproviderSphinx) {
		contentProviderSphinx = contentproviderSphinx;
		// Tests library objects rather than library names, so this entry depends on
		// getAllVlogLibraries being non-empty.
		if (!contentproviderSphinx.model
				.getAllVlogLibraries().isEmpty())
			add(SpecadorWizardPackagePage.fVlogLibrariesWrapper);
		add(SpecadorWizardPackagePage.fVlogMacrosWrapper);
		add(SpecadorWizardPackagePage.fVlogDefinesControlWrapper);
		add(SpecadorWizardPackagePage.fVlogIfndefGuardWrapper);
		add(SpecadorWizardPackagePage.fVlogAllAssertionsWrapper);
		add(SpecadorWizardPackagePage.fVlogAllCovergroupsWrapper);
	}
}
