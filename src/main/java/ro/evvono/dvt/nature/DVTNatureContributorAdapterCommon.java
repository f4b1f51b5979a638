/*
 * Shared base for nature contributors bound to a single language kind, answering name, language
 * name and nature queries from that kind and leaving activation to subclasses.
 */
package ro.evvono.dvt.nature;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.core.DVTNature;

public abstract class DVTNatureContributorAdapterCommon implements INatureContributor {

	protected final LanguageKind languageKind;

	protected DVTNatureContributorAdapterCommon(LanguageKind languageKind) {
		this.languageKind = languageKind;
	}

	@Override
	public String getName() {
		return languageKind.LONG_NAME;
	}

	@Override
	public String getLangName() {
		return languageKind.toString();
	}

	@Override
	public LanguageKind getLanguageKind() {
		return languageKind;
	}

	@Override
	public boolean hasNature(IProject project) {
		// Closed or missing projects report no nature, so DVTNature is not asked about them.
		if (!project.isAccessible())
			return false;

		return DVTNature.hasNature(project, languageKind.NATURE_ID);
	}

}
