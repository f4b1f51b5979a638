package ro.evvono.dvt.node;

import java.io.File;

/**
 * Finds the Node.js executable the Node.js runtimes are started with: the first <code>node</code>
 * (<code>node.exe</code> on Windows) on the PATH, or the bare name, left to the system to resolve.
 */
final class NodeBinaryProvider {

	private static final String EXECUTABLE = System.getProperty("os.name").startsWith("Windows") ? "node.exe" : "node"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

	private NodeBinaryProvider() {
	}

	static String getPath() {
		String path = System.getenv("PATH"); //$NON-NLS-1$
		if (path != null) {
			for (String directory : path.split(File.pathSeparator)) {
				// Empty entries, as between two adjacent separators, are skipped.
				if (directory.isEmpty()) {
					continue;
				}
				File candidate = new File(directory, EXECUTABLE);
				if (candidate.isFile() && candidate.canExecute()) {
					return candidate.getAbsolutePath();
				}
			}
		}
		// No executable node was found on the PATH, so the bare name is left for the system to
		// resolve at process start.
		return EXECUTABLE;
	}
}
