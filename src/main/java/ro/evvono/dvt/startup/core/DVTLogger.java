package ro.evvono.dvt.startup.core;

import java.lang.management.ManagementFactory;
import java.util.List;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.Bundle;

/**
 * Writes DVT's messages to the Eclipse log of the plug-in bundle (the workspace .metadata/.log).
 * Without a running platform (plain Java, unit tests) messages go to the standard error stream.
 * Debug messages are written only in debug mode.
 */
public enum DVTLogger {

	/**
	 * The environment and JVM arguments are read once, when the enum is initialized. Later
	 * changes, for example through DVTEnvChanger, are not seen by the final fields.
	 */
	INSTANCE;

	/**
	 * The id of this plug-in (DVTPlugin.PLUGIN_ID), repeated here so that this package does not
	 * depend on the plug-in class.
	 */
	private static final String PLUGIN_ID = "ro.evvono.dvt"; //$NON-NLS-1$

	/**
	 * Debug mode follows the same environment variables as the test helper: DVT_DEBUG_MODE, or
	 * test mode (DVT_TEST_PLUGIN_PATH) which implies it.
	 */
	private final boolean fDebugMode = System.getenv("DVT_DEBUG_MODE") != null
			|| System.getenv("DVT_TEST_PLUGIN_PATH") != null;

	private final boolean fJVMDebugMode = computeJVMDebugMode();

	/**
	 * If the runtime MXBean cannot be read, the JVM is taken as not debugged, so initializing the
	 * logger never fails here.
	 */
	private static boolean computeJVMDebugMode() {
		try {
			List<String> arguments = ManagementFactory.getRuntimeMXBean().getInputArguments();
			for (String argument : arguments) {
				// Prefix matches, so -agentlib:jdwp=transport=dt_socket,... counts as well. The
				// older -Xrunjdwp and -Xdebug flags count too.
				if (argument.startsWith("-agentlib:jdwp") || argument.startsWith("-Xrunjdwp") //$NON-NLS-1$ //$NON-NLS-2$
						|| argument.equals("-Xdebug")) { //$NON-NLS-1$
					return true;
				}
			}
		} catch (Throwable t) {
			// no management support: not debugged
		}
		return false;
	}

	/**
	 * @return {@code true} if DVT runs in debug mode (extra diagnostics are logged and shown)
	 */
	public boolean isDebugMode() {
		return fDebugMode;
	}

	/**
	 * @return {@code true} if the JVM itself runs under a debugger (JDWP agent), where timeouts
	 *         must not fire while stopped at breakpoints
	 */
	public boolean isJVMDebugMode() {
		return fJVMDebugMode;
	}

	public void logError(Throwable t) {
		// An exception without a message is logged by its toString, and a null throwable as
		// "null", so the entry is never empty.
		log(IStatus.ERROR, t == null || t.getMessage() == null ? String.valueOf(t) : t.getMessage(), t);
	}

	public void logError(String message) {
		log(IStatus.ERROR, message, null);
	}

	public void logError(String message, Throwable t) {
		log(IStatus.ERROR, message, t);
	}

	public void logInfo(String message) {
		log(IStatus.INFO, message, null);
	}

	/**
	 * Written only in debug mode.
	 */
	public void logDebug(String message) {
		if (!fDebugMode) {
			return;
		}
		log(IStatus.INFO, message, null);
	}

	private void log(int severity, String message, Throwable t) {
		if (message == null) {
			message = "null"; //$NON-NLS-1$
		}
		// The bundle log is looked up on every call. Messages from before the platform starts go
		// to standard error, and later ones go to the Eclipse log.
		ILog log = getLog();
		if (log != null) {
			log.log(new Status(severity, PLUGIN_ID, IStatus.OK, message, t));
			return;
		}
		// Only errors are marked ERROR. Info and debug messages both print as INFO, just as both
		// use IStatus.INFO in the Eclipse log.
		String prefix = severity == IStatus.ERROR ? "ERROR " : "INFO "; //$NON-NLS-1$ //$NON-NLS-2$
		System.err.println(prefix + PLUGIN_ID + ": " + message); //$NON-NLS-1$
		if (t != null) {
			t.printStackTrace();
		}
	}

	private static ILog getLog() {
		try {
			// Platform calls may throw when no OSGi runtime is present, so any throwable means
			// standard error is used.
			if (!Platform.isRunning()) {
				return null;
			}
			Bundle bundle = Platform.getBundle(PLUGIN_ID);
			return bundle == null ? null : Platform.getLog(bundle);
		} catch (Throwable t) {
			// the runtime is not available (plain Java)
			return null;
		}
	}
}
