/*
 * Builds the VHDL wrapper list for the Sphinx provider. Its only possible entry is the libraries
 * wrapper, added when the model's VHDL library names are not empty; otherwise the list stays
 * empty.
 */
package ro.evvono.dvt.wizards.specador;

import java.util.ArrayList;

import ro.evvono.dvt.wizards.specador.SpecadorWizardPackagePage.ContentProviderSphinx;
import ro.evvono.dvt.wizards.specador.SpecadorWizardPackagePage.CustomElementWrapper;

class SpecadorWizardPackagePage$ContentProviderSphinx$2 extends ArrayList<CustomElementWrapper> {

	private static final long serialVersionUID = 1L;
	final ContentProviderSphinx contentProviderSphinx;

	SpecadorWizardPackagePage$ContentProviderSphinx$2(ContentProviderSphinx contentproviderSphinx) {
		contentProviderSphinx = contentproviderSphinx;
		if (!contentproviderSphinx.model
				.getAllVhdlLibraryNames().isEmpty())
			add(SpecadorWizardPackagePage.fVhdlLibrariesWrapper);
	}
}
