/*
 * Lets a language plug into GUI search: when it is enabled for a project, it builds a file query
 * for an element and turns a text query into a result.
 */
package ro.evvono.dvt.ui.views;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.ui.search.BaseFileSearchQuery;
import ro.evvono.dvt.ui.search.BaseFileSearchResult;
import ro.evvono.dvt.ui.search.BaseTextSearchQuery;

public interface IGUISearchContributor {
  BaseFileSearchQuery getQuery(IRfNamedElement element, IProject project);

  BaseFileSearchResult getResult(BaseTextSearchQuery textSearchQuery);

  boolean isEnabled(IProject project);

  String getNature();

}
