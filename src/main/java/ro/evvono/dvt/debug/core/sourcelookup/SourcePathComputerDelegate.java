/*
 * Supplies the source containers for a launch. Each launch gets one new CompiledSourcesContainer,
 * whatever its configuration.
 */
package ro.evvono.dvt.debug.core.sourcelookup;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.sourcelookup.ISourceContainer;
import org.eclipse.debug.core.sourcelookup.ISourcePathComputerDelegate;

/**
 * Computes the source containers of a launch: a single {@link CompiledSourcesContainer}
 */
public class SourcePathComputerDelegate implements
		ISourcePathComputerDelegate {

	/**
	 * The configuration and monitor are unused; the result is always a one-element array.
	 */
	public ISourceContainer[] computeSourceContainers(
			ILaunchConfiguration configuration, IProgressMonitor monitor)
			throws CoreException {
		return new ISourceContainer[]{new CompiledSourcesContainer()};
	}

}
