package ro.evvono.dvt.startup.core;

import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.osgi.framework.Bundle;
import org.osgi.framework.Version;

/**
 * Facts about the running Eclipse platform: its release and whether an SWT browser works.
 */
public class EclipseUtils {

	/**
	 * Bundles whose version is the platform release (for example 4.34.0).
	 */
	private static final String[] RELEASE_BUNDLES = { "org.eclipse.platform", "org.eclipse.rcp" }; //$NON-NLS-1$ //$NON-NLS-2$

	/**
	 * Cached after the first lookup and guarded by the class lock of the synchronized getter.
	 */
	private static Version fEclipseVersion;

	/**
	 * null until the probe has run, then the answer for the whole session, whether true or false.
	 */
	private static Boolean fHasWorkingBrowser;

	/**
	 * The platform release: the version of the platform feature bundle, else the release in the
	 * "eclipse.buildId" property (for example "4.34.0.I20241120-1800"). When neither is known, the
	 * E4 workbench that this plug-in is built against is taken as the newest release, so every
	 * "at least" check holds and every "at most" check fails.
	 */
	public static synchronized Version getEclipseVersion() {
		if (fEclipseVersion != null) {
			return fEclipseVersion;
		}
		Version version = null;
		try {
			// Only the first bundle found counts, and org.eclipse.platform is tried before
			// org.eclipse.rcp.
			for (String bundleName : RELEASE_BUNDLES) {
				Bundle bundle = Platform.getBundle(bundleName);
				if (bundle != null) {
					version = bundle.getVersion();
					break;
				}
			}
		} catch (Throwable t) {
			// no running platform
		}
		if (version == null) {
			version = parseVersion(System.getProperty("eclipse.buildId")); //$NON-NLS-1$
		}
		if (version == null) {
			// Example: 4.2147483647.0 makes isAtLeastEclipse437 true and isAtMostEclipse47 false.
			version = new Version(4, Integer.MAX_VALUE, 0);
		}
		fEclipseVersion = version;
		return version;
	}

	static Version parseVersion(String buildId) {
		if (buildId == null) {
			return null;
		}
		// Example: a buildId starting "4.34." gives 4.34.0, dropping the micro part and the
		// qualifier. Fewer than two parts, or non-numeric ones, give null.
		String[] parts = buildId.trim().split("\\."); //$NON-NLS-1$
		if (parts.length < 2) {
			return null;
		}
		try {
			return new Version(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), 0);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private static boolean isAtLeast(int major, int minor) {
		Version v = getEclipseVersion();
		// Minors compare as numbers, so 4.34 is at least 4.6 (34 >= 6), unlike a text comparison.
		return v.getMajor() > major || v.getMajor() == major && v.getMinor() >= minor;
	}

	private static boolean isAtMost(int major, int minor) {
		Version v = getEclipseVersion();
		return v.getMajor() < major || v.getMajor() == major && v.getMinor() <= minor;
	}

	public static boolean isEclipse4x() {
		// Also true for the fallback version, whose major is 4.
		return getEclipseVersion().getMajor() == 4;
	}

	public static boolean isAtLeastEclipse46() {
		return isAtLeast(4, 6);
	}

	public static boolean isAtLeastEclipse47() {
		return isAtLeast(4, 7);
	}

	public static boolean isAtMostEclipse47() {
		return isAtMost(4, 7);
	}

	public static boolean isAtLeastEclipse411() {
		return isAtLeast(4, 11);
	}

	public static boolean isAtLeastEclipse419() {
		return isAtLeast(4, 19);
	}

	public static boolean isAtLeastEclipse422() {
		return isAtLeast(4, 22);
	}

	public static boolean isAtLeastEclipse437() {
		return isAtLeast(4, 37);
	}

	/**
	 * Some platforms have no usable SWT browser (no WebKit/Edge installed). The first call
	 * creates a browser on a hidden shell; the answer is kept for the rest of the session.
	 */
	public static synchronized boolean hasWorkingBrowser() {
		if (fHasWorkingBrowser != null) {
			return fHasWorkingBrowser;
		}
		final boolean[] result = new boolean[1];
		// Widgets may only be created on the UI thread, so the probe always runs there.
		Runnable probe = () -> {
			Shell shell = null;
			try {
				shell = new Shell(Display.getDefault());
				Browser browser = new Browser(shell, SWT.NONE);
				browser.dispose();
				result[0] = true;
			} catch (Throwable t) {
				DVTLogger.INSTANCE.logInfo("No working SWT browser: " + t.getMessage()); //$NON-NLS-1$
				result[0] = false;
			} finally {
				if (shell != null && !shell.isDisposed()) {
					shell.dispose();
				}
			}
		};
		try {
			// Other threads hand the probe to the UI thread and wait for it while holding the
			// class lock.
			if (Display.getCurrent() != null) {
				probe.run();
			} else {
				Display.getDefault().syncExec(probe);
			}
		} catch (Throwable t) {
			// Any failure to run the probe, such as a disposed display, counts as no browser and
			// is kept for the session too.
			result[0] = false;
		}
		fHasWorkingBrowser = result[0];
		return fHasWorkingBrowser;
	}
}
