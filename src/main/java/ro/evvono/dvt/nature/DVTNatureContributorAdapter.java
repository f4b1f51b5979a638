/*
 * Concrete nature contributor for one language kind: activation adds that kind's nature identifier
 * to a project and deactivation removes it, both through DVTNature.
 */
package ro.evvono.dvt.nature;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.core.DVTNature;

public class DVTNatureContributorAdapter extends DVTNatureContributorAdapterCommon {

	public DVTNatureContributorAdapter(LanguageKind languageKind) {
		super(languageKind);
	}

	@Override
	public void activateNature(IProject project) {
		DVTNature.addNature(project, languageKind.NATURE_ID, null);
	}

	@Override
	public void deactivateNature(IProject project) {
		DVTNature.removeNature(project, languageKind.NATURE_ID, null);
	}

}
