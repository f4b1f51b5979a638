/*
 * Base for preference adapters. It reads the generation timeout and layout retry count from one
 * shared store and leaves the include/exclude filters to subclasses.
 */
package ro.evvono.dvt.diagrams.preferences;

import org.eclipse.jface.preference.IPreferenceStore;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.startup.core.DVTLogger;

public abstract class DiagramPreferenceAdapterCommon {

	/**
	 * Resolved once at class load, so the plugin must already be available when any adapter class
	 * is first used.
	 */
	protected static final IPreferenceStore STORE = DVTPlugin.getDefault().getPreferenceStore();

	public long getDiagramTimeout() {
		boolean debugMode = DVTLogger.INSTANCE.isJVMDebugMode();
		// The stored value is in seconds. For example, 5 becomes 5000 ms, and multiplying by 1000L
		// keeps the product in long range. Under a JVM debugger the method returns Long.MAX_VALUE,
		// which in effect turns the timeout off.
		return debugMode ? Long.MAX_VALUE : STORE.getInt("diagram.diagram_generation_timeout") * 1000L;
	}

	public int getDiagramLayoutRetries() {
		return STORE.getInt("diagram.diagram_layout_retries");
	}
	
	public abstract String getArchIncludes();

	public abstract String getArchExcludes();

	public abstract String getSeqIncludes();

	public abstract String getSeqExcludes();
}
