/*
 * Asks a project's enabled GUI search contributors, in the order the manager returns them, for a
 * query or a result, and stops at the first non-null answer.
 */
package ro.evvono.dvt.model.reflection.util;

import java.util.List;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.ui.search.BaseFileSearchQuery;
import ro.evvono.dvt.ui.search.BaseFileSearchResult;
import ro.evvono.dvt.ui.search.BaseTextSearchQuery;
import ro.evvono.dvt.ui.views.IGUISearchContributor;

/**
 * Utilities for obtaining search queries and results from the enabled GUI search contributors of a project.
 */
public class RfGUISearchUtils {

	private static List<IGUISearchContributor> getEnabledContributors(IProject project) {
		return RfMixedLangManager.getInstance().getEnabledGUISearchContributors(project);
	}

	public static BaseFileSearchQuery getQuery(IProject project, IRfNamedElement candidate, String projectNature) {
		// A null nature or project returns null before any contributor is consulted.
		if (projectNature == null || project == null) return null;
		List<IGUISearchContributor> enabledContributors = getEnabledContributors(project);
		if (enabledContributors == null || enabledContributors.isEmpty()) return null;

		for (IGUISearchContributor predefinedSearchContributor : enabledContributors) {

			// Only contributors whose nature equals projectNature are asked; equals is called on
			// projectNature, so a contributor with a null nature simply does not match.
			if (projectNature.equals(predefinedSearchContributor.getNature())) {
				BaseFileSearchQuery query = predefinedSearchContributor.getQuery(candidate, project);
				// The first non-null query wins, and later contributors are not asked.
				if (query != null) return query;
			}
		}
		return null;
	}

	/**
	 * Unlike getQuery, there is no nature filter and no null check on project, so every enabled
	 * contributor is tried.
	 */
	public static BaseFileSearchResult getResult(BaseTextSearchQuery query, IProject project) {
		List<IGUISearchContributor> enabledContributors = getEnabledContributors(project);
		if (enabledContributors == null || enabledContributors.isEmpty()) return null;

		for (IGUISearchContributor predefinedSearchContributor : enabledContributors) {

			BaseFileSearchResult result = predefinedSearchContributor.getResult(query);
			// The first contributor that returns a result ends the search.
			if (result != null) return result;
		}
		return null;
	}
}
