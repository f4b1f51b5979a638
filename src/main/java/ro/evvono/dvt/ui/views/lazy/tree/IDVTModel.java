package ro.evvono.dvt.ui.views.lazy.tree;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Model behind a lazy view; reset and notify do nothing unless overridden.
 */
public interface IDVTModel {

	// Content provider methods
	// ============================================================================

    /**
     * Resets some internals for {@link IDVTModel}, probably the cache or highest level simple-variables
     * 
     * @param progressMonitor used to cancel the operation
     */
    default void resetModel(final IProgressMonitor progressMonitor) {
    	// nothing
    }

	/**
	 * Clears other model (internal) specific caches.
	 */
	void clearModelCaches();

	// Content provider event methods
	// ============================================================================
	
	default void notifyStateListeners(final DVTModelEvent event) {
		// nothing by default
	}
}
