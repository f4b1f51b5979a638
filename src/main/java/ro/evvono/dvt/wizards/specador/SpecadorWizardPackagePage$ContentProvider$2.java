/*
 * Builds a list holding at most one entry, the VHDL libraries wrapper, added only when the model
 * reports at least one VHDL library name; otherwise the list stays empty.
 */
package ro.evvono.dvt.wizards.specador;

import java.util.ArrayList;

import ro.evvono.dvt.wizards.specador.SpecadorWizardPackagePage.ContentProvider;
import ro.evvono.dvt.wizards.specador.SpecadorWizardPackagePage.CustomElementWrapper;

class SpecadorWizardPackagePage$ContentProvider$2 extends ArrayList<CustomElementWrapper> {
	private static final long serialVersionUID = 1L;
	final ContentProvider contentProvider;

	SpecadorWizardPackagePage$ContentProvider$2(ContentProvider contentprovider) {
		contentProvider = contentprovider;
		if (!contentprovider.model.getAllVhdlLibraryNames()
				.isEmpty())
			add(SpecadorWizardPackagePage.fVhdlLibrariesWrapper);
	}
}
