/*
 * Creates CompiledSourcesContainer instances for the platform under a fixed type id; the container
 * holds no state to save or restore.
 */
package ro.evvono.dvt.debug.core.sourcelookup;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.sourcelookup.ISourceContainer;
import org.eclipse.debug.core.sourcelookup.containers.AbstractSourceContainerTypeDelegate;

/**
 * The type of the compiled sources container. 
 * It connect to {@link CompiledSourcesContainer} by id
 *
 */
public class CompiledSourcesContainerType extends AbstractSourceContainerTypeDelegate {

	public static final String ID = "ro.evvono.dvt.debug.core.sourcelookup.CompiledSourcesContainerType";

	public ISourceContainer createSourceContainer(String memento)
			throws CoreException {
		return new CompiledSourcesContainer();
	}

	/**
	 * The empty memento carries nothing, which matches createSourceContainer ignoring whatever
	 * memento it receives.
	 */
	public String getMemento(ISourceContainer container)
			throws CoreException {
		return "";
	}

}
