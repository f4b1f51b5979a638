package ro.evvono.dvt.model.cindex;

import java.util.List;

import org.eclipse.core.runtime.CoreException;

/**
 * Indexer used to look up C functions
 * 
 *
 */
public interface ICIndexer {
	/**
	 * Search for all functions that have the provided name.
	 * @param identifier the name of the function to look up
	 * @return a list with all functions that match.
	 * @throws CoreException Any derivation of CoreException, can be subclassed to indicate user friendly errors
	 */
	public List<ICFunction> findFunctions(String identifier) throws CoreException;
}
