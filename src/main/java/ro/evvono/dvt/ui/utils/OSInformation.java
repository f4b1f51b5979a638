package ro.evvono.dvt.ui.utils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;

/**
 * The GTK version in use, as "major.minor.micro", from the system or from the GTK library SWT
 * loaded; null where it can not be found (e.g. not on GTK).
 */
public class OSInformation {

	private static final String[] GTK_PACKAGES = { "gtk+-3.0", "gtk+-2.0" }; //$NON-NLS-1$ //$NON-NLS-2$

	private OSInformation() {
	}

	/**
	 * @return the version of the GTK development package the system reports (pkg-config), or null
	 */
	public static String getOSGTKVersion() {
		// GTK 3 is asked first; the first valid version found wins.
		for (String gtkPackage : GTK_PACKAGES) {
			try {
				// Error output is merged, so a message about a missing package is read as the line
				// and then rejected by the version pattern.
				Process process = new ProcessBuilder("pkg-config", "--modversion", gtkPackage).redirectErrorStream(true).start(); //$NON-NLS-1$ //$NON-NLS-2$
				String line;
				// The output is read before waiting, so a filled pipe can not stall the process.
				try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
					line = reader.readLine();
				}
				// A process still running after five seconds is killed, and the next package is
				// tried.
				if (!process.waitFor(5, TimeUnit.SECONDS)) {
					process.destroy();
					continue;
				}
				if (process.exitValue() == 0 && line != null && line.matches("\\d+(\\.\\d+)*")) { //$NON-NLS-1$
					return line.trim();
				}
			} catch (Exception e) {
				// no pkg-config on this system
				return null;
			}
		}
		return null;
	}

	/**
	 * @return the version of the GTK library loaded by SWT, or null
	 */
	public static String getGTKGTKVersion() {
		try {
			Class<?> gtk = Class.forName("org.eclipse.swt.internal.gtk.GTK"); //$NON-NLS-1$
			Method major = gtk.getMethod("gtk_get_major_version"); //$NON-NLS-1$
			Method minor = gtk.getMethod("gtk_get_minor_version"); //$NON-NLS-1$
			Method micro = gtk.getMethod("gtk_get_micro_version"); //$NON-NLS-1$
			return major.invoke(null) + "." + minor.invoke(null) + "." + micro.invoke(null); //$NON-NLS-1$ //$NON-NLS-2$
		} catch (Throwable e) {
			return null;
		}
	}
}
