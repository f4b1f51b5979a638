/*
 * A singleton that prunes the profiling directory and carries state between the steps of one
 * logging pass. uniqueDelta checks whether a dump's delta file set already has a stats entry, and
 * if so deletes every file carrying that entry's timestamp. limitDirectorySize deletes incremental
 * files in path order while the reported size exceeds 20 MB, counting them, and
 * cleanIncrementalStats then drops that many stats entries. The flag and the count live in the one
 * enum instance, so each must be read after the call that sets it and before another pass
 * overwrites it.
 */
package ro.evvono.dvt.ui.reportissue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import ro.evvono.dvt.model.reflection.DeltaFileWrapper;

enum DVTIncrementalThreadDumpDropUtil {
	INSTANCE;
	
	private static final float INCREMENTAL_MAX_DIRECTORY_SIZE_MB = 20f;
	
	private boolean isUniqueDeltaDump;
	
	private int nofDeletedThreadDumps;

	protected boolean isUniqueDeltaDump() {
		return isUniqueDeltaDump;
	}
	
	void uniqueDelta(Set<DVTIncrementalStatsModel> incrementalStatsSet, Set<DeltaFileWrapper> incrementalFiles, String profilingDirectory) throws IOException {
		DVTIncrementalStatsModel collectedStats = getStatsForDeltaInfo(incrementalStatsSet, incrementalFiles);
		if (collectedStats == null) {
			isUniqueDeltaDump = true;
			return;
		}
		
		isUniqueDeltaDump = false;
		dropLogs(collectedStats.getTimestamp(), profilingDirectory);
	}

	private DVTIncrementalStatsModel getStatsForDeltaInfo(Set<DVTIncrementalStatsModel> statsSet, Set<DeltaFileWrapper> incrementalFiles) {
		if (incrementalFiles == null) {
			return null;
		}
		
		DVTIncrementalStatsModel incrementalStatsWrapper = new DVTIncrementalStatsModel(incrementalFiles);
		// The probe model is built from the file set alone and compared by its equals with each
		// stored entry. The first match wins, and no match or null files mark the dump unique.
		return statsSet.stream().filter(incrementalStatsWrapper::equals).findFirst().orElse(null);
	}

	private void dropLogs(LocalDateTime timestamp, String profilingDirectory) throws IOException {
		//Timestamp Specific
		String timestampString = timestamp.format(IncrementalBuildThreadDumpHandler.DATE_TIME_FORMATTER);
		// Files.walk is recursive, so matching files in subfolders are deleted too. Deletion
		// starts only after the walk has been collected into a list.
		try (Stream<Path> files = Files.walk(Paths.get(profilingDirectory))) {
			//Collect all logs which contain timestamp
			List<Path> collectedLogs = files.filter(p -> {
				File file = p.toFile();
				if (file == null) {
					return false;
				}
				
				if (!file.isFile()) {
					return false;
				}
				
				String name = file.getName();
				if (name == null) {
					return false;
				}
				
				// Matching is by substring, so any regular file whose name contains the formatted
				// timestamp is removed, whatever its prefix.
				return name.contains(timestampString);
			}).collect(Collectors.toList());
			
			if (collectedLogs == null || collectedLogs.isEmpty()) {
				return;
			}
			
			for (Path collectedLog : collectedLogs) {
				Files.deleteIfExists(collectedLog);
			}
		}
	}
	
	void limitDirectorySize(String profilingDirectory, float directorySizeMB) throws IOException { //compute size and compare with max_incremental_dir_size
		Path directory = Paths.get(profilingDirectory);
		// Reset on each call, so the count covers only this pass's deletions.
		nofDeletedThreadDumps = 0;
		// A size of exactly 20 MB is kept. Each iteration walks the directory again and removes
		// one file.
		while (directorySizeMB > INCREMENTAL_MAX_DIRECTORY_SIZE_MB) {
			Path oldestFilePath = null;
			try (Stream<Path> files = Files.walk(directory)) {
				Optional<Path> oldestFileCandidate = files
						.filter(p -> {
							File file = p.toFile();
							if (file == null) {
								return false;
							}
							
							if (!file.isFile()) {
								return false;
							}
							
							String name = file.getName();
							if (name == null) {
								return false;
							}
							
							return name.contains(DVTIncrementalThreadDumpCollectorDelegateCommon.INCREMENTAL_FILE_PREFIX);
						})
						.min((p1, p2) -> (p1.toFile()).compareTo(p2.toFile()));

				// Nothing left to delete
				if (!oldestFileCandidate.isPresent()) {
					break;
				}

				oldestFilePath = oldestFileCandidate.get();
				if (oldestFilePath == null) {
					continue;
				}

				File file = oldestFilePath.toFile();
				if (file == null) {
					continue;
				}

				// The estimate is reduced rather than re-measured: 22.5 MB with a 3 MB candidate
				// gives 19.5, ending the loop after one deletion.
				float oldestFileSizeMB = (file.length() / 1024f) / 1024f;
				directorySizeMB -= oldestFileSizeMB;
				
				if (Files.deleteIfExists(oldestFilePath)) {
					nofDeletedThreadDumps++;
				}
			}
		}
	}

	void cleanIncrementalStats(Set<DVTIncrementalStatsModel> statsSet) {
		if (statsSet == null) {
			return;
		}
		
		Iterator<DVTIncrementalStatsModel> iterator = statsSet.iterator();
		// Removes entries from the front in iteration order, one per deleted file and never more
		// than the set holds. With a count of 2 and five entries, the first two go and three
		// remain.
		for (int nofDeletedStats = 0; nofDeletedStats < nofDeletedThreadDumps && iterator.hasNext(); nofDeletedStats++) { 
			iterator.next();
			iterator.remove();
		}
	}
	
}
