package ro.evvono.dvt.utils;

import java.io.File;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.util.HashSet;

/**
 * Enum singleton that deletes registered paths recursively when the JVM shuts down normally;
 * nothing runs on a forced kill.
 */
public enum DVTDeleteOnExit {

	INSTANCE;

	/**
	 * Paths to be removed recursively on normal exit termination.
	 */
	private final HashSet<Path> paths = new HashSet<>();

	DVTDeleteOnExit() {
		// register hook for delete on Clean Exit
		Runtime.getRuntime().addShutdownHook(new Thread() {
			@Override
			public void run() {
				for (Path path : paths) {
					try {
						// A failed delete is ignored so that the remaining paths are still tried.
						DVTFileUtils.getInstance().removeRecursive(path);
					} catch (final Exception ex) {
						// caught and hidden
					}
				}
			}
		});
	}

	public void registerFile(final File file) {
		try {
			// toPath throws InvalidPathException for names the file system rejects; such files are
			// silently not registered.
			paths.add(file.toPath());
		} catch (final InvalidPathException ipe) {
			// caught and hidden
		}
	}

	public void registerPath(final Path path) {
		paths.add(path);
	}
}
