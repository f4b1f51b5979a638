package ro.evvono.dvt.symbolcollector;

import org.eclipse.core.resources.IProject;

/**
 * An interface that specifies the minimum information required for a symbol to be able to query
 * using the symbol collector.
 * 
 */
public interface ISymbolCollectorPrerequisite {

	/**
	 * Project the symbol belongs to.
	 */
	IProject getProject();
	
}
