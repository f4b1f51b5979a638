package ro.evvono.dvt.externaltools;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;

/**
 * To create custom implementation of IExternalToolsDelegate for each language option. 
 */
public interface IExternalToolsDelegate {

	/**
	 * Maps a file name found in tool output to a workspace file of the project.
	 */
	IFile getResource(IProject project, String messageFileName);

	boolean hasRelevantContentType(String kind);

	String getBuilderKind();

	/**
	 * The line number is passed as text, as it was parsed from console output.
	 */
	void openEditor(IProject project, String fileName, String lineNumber, int offset);
}
