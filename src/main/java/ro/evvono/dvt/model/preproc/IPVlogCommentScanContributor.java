package ro.evvono.dvt.model.preproc;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.Svp2SvCommentMap;

/**
 * Contributor for custom comment macro substitutes, scanned in addition to the ones handled by DVT. Implementations
 * are contributed to the <i>ro.evvono.dvt.pvlogCommentScanContributor</i> extension point. This interface also indicates
 * for which language kind the comment substitute is valid.
 */
public interface IPVlogCommentScanContributor {

	/**
	 * Extract the information specific for the given comment substitute into the given comment map.
	 * 
	 * @param declPath
	 *            The comment substitute for which the information is needed.
	 * @param commentMap
	 *            The map to populate.
	 * @return The payload string.
	 */
	public String getMapByCommentSubstitute(String declPath, Svp2SvCommentMap commentMap);

	/**
	 * Get the kind of language for which the comment substitute is valid.
	 *
	 * @return The language kind for which the comment substitute is valid.
	 */
	public LanguageKind getLanguageKind();
}
