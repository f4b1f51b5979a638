/*
 * Holds the query text, project, per-category limit and progress monitor handed to the symbol
 * collector. Every DVTSymbolKind is the default set of kinds to search.
 */
package ro.evvono.dvt.ui.views.lazy.views.quickquery;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;

import ro.evvono.dvt.symbolcollector.DVTSymbolKind;
import ro.evvono.dvt.symbolcollector.ISymbolCollectorRequest;

/**
 * Encapsulates a symbols request sent
 * to the {@code DVTSymbolCollector} by the {@linkplain QuickQueryModel}.
 */
public class QuickQuerySymbolsRequest implements ISymbolCollectorRequest {
	
	/**
	 * Default symbol kinds (all).
	 */
	private final static DVTSymbolKind[] DEFAULT_SYMBOL_KINDS = DVTSymbolKind.values();
	private final String query;
	private final IProject project;
	private final int maxSymbolsPerCategory;
	private final IProgressMonitor monitor;

	protected QuickQuerySymbolsRequest(String query, IProject project, 
			int maxSymbolsPerCategory, IProgressMonitor monitor) {
		this.query = query;
		this.project = project;
		this.maxSymbolsPerCategory = maxSymbolsPerCategory;
		this.monitor = monitor;
	}
	
	@Override
	public String getQuery() {
		return query;
	}

	@Override
	public IProject getProject() {
		return project;
	}

	@Override
	public DVTSymbolKind[] getDefaultSymbolKinds() {
		// Returns all kinds in enum declaration order; the array is created once and shared by
		// every request.
		return DEFAULT_SYMBOL_KINDS;
	}

	@Override
	public int getMaxSymbolsPerCategory() {
		return maxSymbolsPerCategory;
	}
	
	@Override
	public boolean isCanceled() {
		// A request built without a monitor can never report cancellation.
		if(monitor == null) {
			return false;
		}
		return monitor.isCanceled();
	}

}
