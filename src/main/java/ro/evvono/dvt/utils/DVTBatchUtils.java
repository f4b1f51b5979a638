package ro.evvono.dvt.utils;

import java.util.Map;

import org.eclipse.debug.core.DebugPlugin;

/**
 * Utility methods for the batch mode
 */
public class DVTBatchUtils {

	public static Map<?, ?> getNativeEnv() {
		// The process environment as the debug launch manager gives it, with variable name case
		// kept.
		return DebugPlugin.getDefault().getLaunchManager().getNativeEnvironmentCasePreserved();
	}
}
