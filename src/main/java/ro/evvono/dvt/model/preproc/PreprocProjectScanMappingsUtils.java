package ro.evvono.dvt.model.preproc;

import java.io.IOException;
import java.nio.file.FileVisitOption;
import java.nio.file.FileVisitResult;
import java.nio.file.FileVisitor;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;

import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.buildconfig.Svp2SvExtMap;
import ro.evvono.dvt.buildconfig.Svp2SvPatternTagMap;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTFileUtils;

/**
 * Singleton holding the scan-based lookups. The file name index is built once and reused across g
 * files until clearCaching is called.
 */
public enum PreprocProjectScanMappingsUtils {
	INSTANCE;
	
	private Svp2SvExtMap cachedExtMap;
	private Svp2SvPatternTagMap cachedPatternTagMap;
	
	/**
	 * Maps a bare file name to the absolute paths found under the scan locations, in visit order.
	 */
	private Map<String, LinkedList<String> > scannedFileNamesMap;
	
	/**
	 * Direct mapping between extensions (e.g. '.svh' = '.svpp'). The p and g files
	 * must have the same base file name and must be found while scanning in the
	 * pvlog scan locations and subdirectories.
	 * 
	 * @param gFile absolute path of the g file
	 * @return the first scanned p file matching one of the mapped extensions, or null
	 */
	protected String resolveMapByExtensionSubstitute(IProject project, String gFile) {
		// A null entry or a null extension set means the g file's extension is not mapped.
		final Map.Entry<String, Set<String> > extMapEntry = cachedExtMap.getSvpsFromFilename(gFile);
		if (extMapEntry == null || extMapEntry.getValue() == null) {
			return null;
		}
		
		final Set<String> pExtensions = extMapEntry.getValue();
		
		// The scan is lazy, so only the scan-based strategies pay for walking the disk.
		if (scannedFileNamesMap == null) {
			scanFileLocations(project);
		}
		
		final String baseFileName = DVTFileUtils.getInstance().getBaseFileName(gFile);
		for (final String pExtension : pExtensions) {
			// A null base name becomes "null" instead of throwing.
			final String pFileName = baseFileName + "." + pExtension;
			
			if (scannedFileNamesMap.containsKey(pFileName)) {
				// When the same name appears in several locations, the first one visited is used.
				final String pFile = scannedFileNamesMap.get(pFileName).getFirst();
				return pFile;
			}
		}
		
		return null;
	}
	
	/**
	 * Find a pair with the same file name as the g file but with an extension equal with
	 * one of the extensions from the mapping defined by the {@link ro.evvono.dvt.buildconfig.Svp2SvPatternTagMap}
	 * (e.g. '.svh' => ([{prepatern1}, {preproc1}], {'.svpp', '.svppv', '.svppvlog'}); 
	 * f_g.svh <=> f_g.svpp <=> f_g.svppv <=> f_g.svppvlog).
	 * These files must be found while scanning in the pvlog scan locations
	 * and subdirectories.
	 * 
	 * @param gFile absolute path of the g file
	 * @return the first scanned p file matching one of the pair file names, or null
	 */
	protected String resolveMapByPatternTagSubstitute(IProject project, String gFile) {
		final String gFileName = DVTFileUtils.getInstance().getFileName(gFile);
		final List<String> pFileNames = cachedPatternTagMap.getPairFileNames(gFileName,
				PreprocMappingsUtils.PreprocMappingDirection.G_TO_P, Integer.MAX_VALUE);
		if (pFileNames.isEmpty()) {
			return null;
		}
		
		if (scannedFileNamesMap == null) {
			scanFileLocations(project);
		}
		
		for (final String pFileName : pFileNames) {
			if (scannedFileNamesMap.containsKey(pFileName)) {
				final String pFile = scannedFileNamesMap.get(pFileName).getFirst();
				return pFile;
			}
		}
		
		return null;
	}
	
	private void scanFileLocations(IProject project) {
		if (scannedFileNamesMap != null) {
			// scanned already while searching a different vlog file
			return;
		}
		// Set before any early return, so an empty or failed scan is still cached and not
		// repeated.
		scannedFileNamesMap = new HashMap<>();
		
		final Set<Path> scanLocations = computeScanLocations(project);
		if (scanLocations == null || scanLocations.isEmpty()) {
			return;
		}
		
		// The visitor holds this same set, so clearing and refilling it for each location changes
		// what that walk skips.
		final Set<Path> perScanLocationSkippedPaths = new HashSet<>(1);
		final FileVisitor<Path> fv = createFileVisitor(project, perScanLocationSkippedPaths);
		
		final Set<Path> allSkippedPaths = getSkippedPaths(project);
		
		for (final Path scanLocation : scanLocations) {
			if (scanLocation == null) {
				continue;
			}
			
			perScanLocationSkippedPaths.clear();
			
			// do not scan this location at all when it lies under a skipped path
			boolean isEntirelySkipped = false;
			for (final Path skippedPath : allSkippedPaths) {
				// Path.startsWith compares whole name elements, so /a/bc is not treated as lying
				// under /a/b.
				if (scanLocation.startsWith(skippedPath)) {
					isEntirelySkipped = true;
					break;
				}
				// skipped paths under this location are skipped during the traversal
				else if (skippedPath.startsWith(scanLocation)) {
					perScanLocationSkippedPaths.add(skippedPath);
				}
			}
			
			if (isEntirelySkipped) {
				continue;
			}
			
			try {
				// FOLLOW_LINKS with no depth limit; the walker reports file system loops through
				// visitFileFailed, which continues.
				Files.walkFileTree(scanLocation, EnumSet.of(FileVisitOption.FOLLOW_LINKS), 
						Integer.MAX_VALUE, fv);
			} 
			catch (IOException e) {
				// An I/O error ends only the current location; the remaining locations are still
				// scanned.
				DVTLogger.INSTANCE.logError(e);
			}
		}
	}
	
	private FileVisitor<Path> createFileVisitor(final IProject project, 
			final Set<Path> skippedPaths) {
		
		final IProgressMonitor progressMonitor = 
				BuildConfigManager.getProgressMonitor(project);
		
		final FileVisitor<Path> fv = new FileVisitor<Path> () {
			@Override
			public FileVisitResult visitFileFailed(Path file, IOException exc)
					throws IOException {
				// Unreadable entries are ignored so one bad file does not stop the scan.
				return FileVisitResult.CONTINUE;
			}
			
			@Override
			public FileVisitResult visitFile(Path filePath, BasicFileAttributes attrs) 
					throws IOException{
				if (progressMonitor != null && progressMonitor.isCanceled()) {
					// On cancel the walk ends, but the partial index stays cached.
					return FileVisitResult.TERMINATE;
				}
				
				final String fileName = filePath.toFile().getName();
				// The new list is used only when the name is absent; putIfAbsent then stores it,
				// and otherwise the existing list was appended in place.
				final LinkedList<String> pairFiles = scannedFileNamesMap.getOrDefault(fileName, 
						new LinkedList<String>());
				pairFiles.add(filePath.toAbsolutePath().toString());
				scannedFileNamesMap.putIfAbsent(fileName, pairFiles);

				return FileVisitResult.CONTINUE;
			}
			
			@Override
			public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs) 
					throws IOException {
				if (progressMonitor != null && progressMonitor.isCanceled()) {
					return FileVisitResult.TERMINATE;
				}
				
				for (final Path skippedPath : skippedPaths) {
					if (dir.startsWith(skippedPath)) {
						return FileVisitResult.SKIP_SUBTREE;
					}
				}
				
				return FileVisitResult.CONTINUE;
			}
			
			@Override
			public FileVisitResult postVisitDirectory(Path dir, IOException exc) 
					throws IOException {
				return FileVisitResult.CONTINUE;
			}
		};
		return fv;
	}
	
	private Set<Path> computeScanLocations(final IProject project) {
		final List<String> scanLocations = new ArrayList<>(
				BuildConfigManager.getPVerilogScanLocations(project));
		// 'DVT_PROJECT_LOC' literal replacement
		if (scanLocations.contains("DVT_PROJECT_LOC")){
			scanLocations.remove("DVT_PROJECT_LOC");
			
			// The "DVT_PROJECT_LOC" placeholder is replaced by the project's location on disk.
			scanLocations.add(project.getLocation().toOSString());
		}
		
		/**  move shorter paths towards the beginning; extremely simple sort, but it should 
		 *   work for our case - since each string represents some kind of path */
		Collections.sort(scanLocations);
		
		final Set<Path> paths = new HashSet<>(1);
		Path prevPath = null;
		for (final String location : scanLocations) {
			final Path path = Paths.get(location).toAbsolutePath().normalize();
			// Only the last kept path is compared, so a nested location that does not directly
			// follow its parent in sort order is still kept.
			if (prevPath != null && path.startsWith(prevPath)) {
				// either equal or subpath of the previous location; we don't need to visit the 
				// same file twice;
				// we need to handle more carefully the case when the previous location corresponds 
				// to a file and not a folder, but we'll ignore this scenario for now
				continue;
			}
			
			paths.add(path);
			
			prevPath = path;
		}
		
		return paths;
	}
	
	private Set<Path> getSkippedPaths(final IProject project) {
		final Set<String> skippedScanLocations = 
				BuildConfigManager.getPVerilogSkippedScanLocations(project);
		if (skippedScanLocations == null || skippedScanLocations.isEmpty()) {
			// Returns an immutable empty set when nothing is configured as skipped.
			return Collections.emptySet();
		}
		
		final Set<Path> skippedPaths = new HashSet<>(skippedScanLocations.size());
		for (final String location : skippedScanLocations) {
			skippedPaths.add(Paths.get(location).toAbsolutePath().normalize());
		}
		return skippedPaths;
	}
	
	/**
	 * The scan index is left alone here; only clearCaching drops it.
	 */
	protected void resolveCaching(IProject currProject) {
		cachedExtMap = BuildConfigManager.getSvp2SvExtMap(currProject);
		cachedPatternTagMap = BuildConfigManager.getSvp2SvPatternTagMap(currProject);
	}
	
	protected void clearCaching() {
		cachedExtMap = null;
		cachedPatternTagMap = null;
		scannedFileNamesMap = null;
	}
}
