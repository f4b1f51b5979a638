package ro.evvono.dvt.ui.views.lazy.views.macros;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;

import ro.evvono.dvt.model.reflection.views.IRfFilterableTreeAccessor;
import ro.evvono.dvt.symbolcollector.ISymbolCollectorContributor;
import ro.evvono.dvt.symbolcollector.ISymbolCollectorPrerequisite;
import ro.evvono.dvt.symbolcollector.SymbolCollectorConfigurator;

/**
 * Interface for contributing to the Macros view. 
 * Language agnostic implementation of the contracts required by the view.
 * Each contributor must implement this interface in order to add support for a language and/or tool.
 * 
 */
public interface IMacrosViewContributor extends ISymbolCollectorContributor {

	/**
	 * Provide macro symbols for the specified project
	 * @param project - the project for which the macro symbols should be provided
	 * @param symbolAccessor - symbol accessor
	 * @param monitor - progress monitor
	 * @return symbols - requested Macros symbols
	 */
	MacrosWrapper getLanguageMacrosWrapper(IProject project, IRfFilterableTreeAccessor symbolAccessor, IProgressMonitor monitor);

	/**
	 * Every query key matches, so macro contributors are never narrowed by symbol collector
	 * prerequisites.
	 */
	@Override
	default boolean symbolMatchesQueryKey(ISymbolCollectorPrerequisite symbolPrerequisite, SymbolCollectorConfigurator configurator) {
		return true;
	}
	
}
