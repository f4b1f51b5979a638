package ro.evvono.dvt.resourcefilters;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

/**
 * Tells which symbolic links met while walking a directory tree lead back into the walk: a link
 * whose target is the root of the walk, or one of the directories above the link, would make the
 * walk endless. The answers are kept for the life of the instance (one walk).
 */
public class RecursiveSymLinks {

	private final Path fRoot;
	private final Map<File, Boolean> fCache = new HashMap<>();

	/**
	 * @param root the directory the walk starts from
	 */
	public RecursiveSymLinks(File root) {
		fRoot = canonical(root);
	}

	/**
	 * @param link a symbolic link to a directory
	 * @return true if following the link leads to the root or to a directory above the link
	 */
	public boolean isRecursiveLink(File link) {
		// The cache is keyed by the link File as given. The same link reached through another
		// spelling of its path is resolved again.
		return fCache.computeIfAbsent(link, l -> {
			Path target = canonical(l);
			File parent = l.getAbsoluteFile().getParentFile();
			if (target == null || parent == null) {
				return false;
			}
			Path parentPath = canonical(parent);
			// startsWith compares whole path components, so /a/bc does not start with /a/b. Paths
			// that cannot be resolved count as not recursive.
			return parentPath != null && parentPath.startsWith(target) || fRoot != null && fRoot.startsWith(target);
		});
	}

	private static Path canonical(File file) {
		try {
			return file.getCanonicalFile().toPath();
		} catch (IOException e) {
			return null;
		}
	}
}
