/*
 * Contract for reporting a language's names and kind and for checking, adding or removing its
 * nature on a project.
 */
package ro.evvono.dvt.nature;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.LanguageKind;

public interface INatureContributor {

	public String getName();

	public String getLangName();

	public LanguageKind getLanguageKind();

	public boolean hasNature(IProject project);

	public void activateNature(IProject project);

	public void deactivateNature(IProject project);

}
