package ro.evvono.dvt.symbolcollector;

import org.eclipse.core.resources.IProject;

public interface ISymbolCollectorRequest {

	// the raw query, split into a query key and a query pattern
	String getQuery();
	
	IProject getProject();
	
	/**
	 * Limit per symbol kind; zero or less stops collection before any symbol is counted.
	 */
	int getMaxSymbolsPerCategory();
	
	/**
	 * Signals the symbol kinds that will be used when the {@link SymbolQueryKey} is not specified in the {@link #getQuery()}.
	 * 
	 * @return an array with the desired symbol kinds; if null or empty, no symbols are collected.
	 */
	DVTSymbolKind[] getDefaultSymbolKinds();
	
	/**
	 * Polled between kinds and between contributors, so cancellation takes effect at those points.
	 */
	boolean isCanceled();
	
	///////
	///////  OPTIONS
	///////
	
	/**
	 * Signals that contributors should ignore content filters when collecting symbols.
	 * 
	 * Default value: false.
	 * 
	 * @return true if content filters should be ignored, false otherwise.
	 */
	default boolean ignoreContentFilters() {
		return false;
	}
	
	default boolean sortByCategory() {
		return false;
	}

	default boolean shouldSkipSymbol(ISymbolCollectorPrerequisite symbol) {
		return false;
	}
	
}
