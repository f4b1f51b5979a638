package ro.evvono.dvt.buildconfig;

import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.builders.DVTBuildConsole;

/**
 * Breadth-first scan of the auto-config scan roots: the files of a folder are handed to the
 * language contributors before any sub-folder is entered, so files near a root are scanned first
 * when the scan runs out of time. Linked folders are entered up to the given number of nested
 * links (none when it is 0 or less). The per-file rules are those of the depth-first scan.
 */
public class AutoConfigFileScan {

	/** A folder to visit with the number of links followed to reach it. */
	private static class Folder {
		final Path path;
		final int nestedSymlinks;

		Folder(Path path, int nestedSymlinks) {
			this.path = path;
			this.nestedSymlinks = nestedSymlinks;
		}
	}

	private final BuildConfigParser.AutoConfigParameters fParameters;
	private final IProgressMonitor fMonitor;
	private final DVTBuildConsole fConsole;
	private final Map<LanguageKind, AutoConfig> fContributors;
	private final int fFollowSymlinksDepth;

	public AutoConfigFileScan(BuildConfigParser.AutoConfigParameters parameters, IProgressMonitor monitor,
			DVTBuildConsole console, Map<LanguageKind, AutoConfig> contributors, int followSymlinksDepth) {
		fParameters = parameters;
		fMonitor = monitor;
		fConsole = console;
		fContributors = contributors;
		fFollowSymlinksDepth = followSymlinksDepth;
	}

	/**
	 * Scans all roots; returns when done, canceled or timed out.
	 */
	public void start() {
		// A FIFO queue gives the breadth-first order: all folders of one level are listed before
		// any deeper one.
		Deque<Folder> queue = new ArrayDeque<Folder>();
		for (Path root : getRoots()) {
			// Roots start at 0 links even when the root itself is a link.
			queue.add(new Folder(root, 0));
		}
		while (!queue.isEmpty()) {
			// Checked before each folder and after each file. A stop leaves the queued folders
			// unvisited.
			if (isStopped()) {
				return;
			}
			Folder folder = queue.poll();
			// enterFolder prints and reports progress before its skip test, so skipped folders
			// still appear in the debug output.
			if (!enterFolder(folder)) {
				continue;
			}
			long start = System.currentTimeMillis();
			List<Path> entries = new ArrayList<Path>();
			try (DirectoryStream<Path> stream = Files.newDirectoryStream(folder.path)) {
				for (Path entry : stream) {
					entries.add(entry);
				}
			} catch (IOException e) {
				// A folder that cannot be listed is dropped without the "Done" line; the scan goes
				// on with the queue.
				continue;
			}
			// Sorting makes the scan order independent of the order the file system lists entries
			// in.
			Collections.sort(entries);
			for (Path entry : entries) {
				if (Files.isDirectory(entry)) {
					// Only links add to the count; plain folders inherit their parent's count.
					// With depth 2: root (0), link A (1), link B inside A (2) are entered; link C
					// inside B (3) is not.
					int links = folder.nestedSymlinks + (Files.isSymbolicLink(entry) ? 1 : 0);
					if (Files.isSymbolicLink(entry) && (fFollowSymlinksDepth <= 0 || links > fFollowSymlinksDepth)) {
						continue;
					}
					queue.add(new Folder(entry, links));
				} else if (Files.isRegularFile(entry)) {
					try {
						scanFile(entry);
					} catch (IOException e) {
						// unreadable files are skipped
					}
					if (isStopped()) {
						return;
					}
				}
			}
			if (fParameters.autoconfigDebugKind.contains(AutoconfigDebugKind.SCAN)) {
				fConsole.print("Done " + folder.path + " [" + (System.currentTimeMillis() - start) + " ms]");
			}
		}
	}

	private boolean isStopped() {
		return fMonitor.isCanceled() || AutoConfig.scanningTimer.isTimeout();
	}

	private boolean enterFolder(Folder folder) {
		IPath dirPath = org.eclipse.core.runtime.Path.fromOSString(folder.path.toString());
		if (fParameters.autoconfigDebugKind.contains(AutoconfigDebugKind.SCAN)) {
			fConsole.print("Scanning " + folder.path);
		}
		fMonitor.subTask(folder.path.toString());
		if (AutoConfig.shouldSkip(dirPath, false)) {
			return false;
		}
		// Each entered folder is reported to the VLOG contributor, which must be an
		// AutoConfigVlog.
		if (fContributors.containsKey(LanguageKind.VLOG)) {
			((AutoConfigVlog) fContributors.get(LanguageKind.VLOG)).addVisitedDirectory(folder.path);
		}
		return true;
	}

	private void scanFile(Path file) throws IOException {
		IPath sourcePath = null;
		// Linked files get no real path, so they are neither checked against nor added to the
		// scanned files. A file reached through several links is scanned each time.
		if (!Files.isSymbolicLink(file)) {
			sourcePath = org.eclipse.core.runtime.Path.fromOSString(file.toRealPath().toString());
		}
		final IPath filePath = org.eclipse.core.runtime.Path.fromOSString(file.toString());
		for (AutoConfig autoConfig : fContributors.values()) {
			// The break also stops every later contributor: once any contributor holds the real
			// path, the file goes no further.
			if (sourcePath != null && autoConfig.getScannedFiles() != null
					&& autoConfig.getScannedFiles().contains(sourcePath)) {
				break;
			}
			if (AutoConfig.shouldSkip(filePath, true)) {
				break;
			}
			// A file is scanned when its extension matches or the contributor asks for it;
			// otherwise it is recorded as skipped for that contributor.
			if (!AutoConfig.validExtension(file.getFileName().toString(), autoConfig.getExtensions())
					&& !autoConfig.shouldScanFile(filePath)) {
				autoConfig.addSkippedPath(filePath);
			} else {
				autoConfig.scan(filePath);
				if (sourcePath != null) {
					autoConfig.addScannedFiles(sourcePath);
				}
			}
		}
	}

	/**
	 * The scan folders, without those nested in another scan folder.
	 */
	private List<Path> getRoots() {
		List<String> scanDirs = fParameters.autoconfigScanDirs;
		if (scanDirs == null || scanDirs.isEmpty()) {
			// With no scan folders nothing is scanned.
			return Collections.emptyList();
		}
		List<Path> paths = scanDirs.stream().map(x -> Paths.get(x).toAbsolutePath().normalize()).sorted()
				.collect(Collectors.toList());
		List<Path> roots = new ArrayList<Path>();
		for (Path path : paths) {
			// Paths are compared by name elements after sorting. /a, /a/b, /ab keeps /a and /ab;
			// /a/b is nested in /a and dropped.
			if (roots.isEmpty() || !path.startsWith(roots.get(roots.size() - 1))) {
				roots.add(path);
			}
		}
		return roots;
	}
}
