package ro.evvono.dvt.model.cindex;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

/**
 * Provides C indexers, contributed via the extension point: ro.evvono.dvt.cIndexerProvider
 * 
 *
 */
public interface ICIndexerProvider {

	/**
	 * Is the provider enambled for the provided project
	 * @param project the Project that we search in for the indexer
	 * @return <code>true</code> if the provider is enabled for the provided project, <code>false</code> otherwise
	 */
	public boolean isEnabled(IProject project);

	/**
	 * Gets a cindexer object for the provided project
	 * @param project the project it is intended for
	 * @return A cindexer object for the provided project
	 * @throws CoreException if the indexer cannot be obtained
	 */
	public ICIndexer getIndexer(IProject project) throws CoreException;

}
