package ro.evvono.dvt.utils;

import java.io.File;
import java.util.List;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.LanguageKind;

/**
 * Contributes the list of compiled files of a project for a given language.
 * 
 */
public interface ICompiledFilesContributor {
	
	/**
	 * Get the language for the current contributor.
	 * 
	 * @return
	 *        the language kind
	 */
	public LanguageKind getKind();
	
	/**
	 * Get a list of all compiled files.
	 * 
	 * @param project
	 *              the project being analyzed
	 * @return the list of compiled files
	 */
	public List<File> getCompiledFiles(IProject project);

}
