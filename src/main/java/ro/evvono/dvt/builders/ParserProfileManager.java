/*
 * Decides for each parsed file whether its parse should be profiled, and if so starts a
 * DVTThreadDumpCollector run that writes temp zips into a per-session folder, named with a UUID
 * prefix kept for that file. On finish, the temp zips are grouped by that prefix and merged into
 * one final zip with one log entry per profiled file, then the temp folder is deleted. Settings
 * come from setParserProfile and setDirectiveFileMatchers. Session paths and the file-to-UUID map
 * are created by the first qualifying start and kept until clean() nulls them. Expected order:
 * configure, start per file, stop, finish, clean.
 */
package ro.evvono.dvt.builders;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.startup.core.DVTStartupConstants;
import ro.evvono.dvt.ui.reportissue.DVTThreadDumpCollector;
import ro.evvono.dvt.ui.reportissue.DVTThreadDumpCollectorUIDelegate;
import ro.evvono.dvt.ui.reportissue.ThreadDumpCollectorConstants;
import ro.evvono.dvt.utils.BaseUtils;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.StringMatcher;

public class ParserProfileManager {

	/**
	 * Created on first getInstance call and then reused.
	 */
	private static ParserProfileManager instance;

	public static final int DEFAULT_COLLECTION_INTERVAL = 500;
	/**
	 * The largest int, passed unchanged to the collector's maxDumps.
	 */
	public static final int DEFAULT_MAX_THREAD_DUMPS = Integer.MAX_VALUE;

	private int threadDumpCollectionInterval = DEFAULT_COLLECTION_INTERVAL;

	private int maxNumberOfThreadDumps = DEFAULT_MAX_THREAD_DUMPS;

	/**
	 * Exact paths to profile; the caller's set is stored by reference, and null means no exact
	 * matches.
	 */
	private Set<String> threadDumpCollectionFiles;

	private List<StringMatcher> threadDumpAdditionalFilesMatchers;

	/**
	 * Built from directive patterns; null means none, like the additional-file matchers.
	 */
	private List<StringMatcher> threadDumpProfileParserDirectiveFileMatchers;

	/**
	 * Holds the result of the collector's start(), so stopProfiling only stops a run this class
	 * recorded as started.
	 */
	private AtomicBoolean inProgress = new AtomicBoolean();

	/** The path of the folder where all the thread dump information from the current session will be stored */
	private String sessionFolderLocation;

	/** The session folder path, relative to the thread dump output directory */
	private String sessionFolderPath;

	/** The path of the final zip containing all the thread dump information from the current session */
	private String sessionFinalZipPath;

	public static final String PARSER_PROFILE_FILE_PREFIX = "parser_";

	/**
	 * 'u' is the year field and SSS adds milliseconds; used both for the session folder and zip
	 * names and for each log entry name.
	 */
	private static final String TIME_PATTERN = "u-MM-dd_HH-mm-ss.SSS";

	/** Map of (parsed file path, UUID). The UUID is used as part of the prefix of the zip files saved by the thread dump collector. */
	private Map<String, String> profiledFileToUUIDMapping;

	private ParserProfileManager() { }

	/**
	 * Lazily creates the single instance on the first call.
	 */
	public static ParserProfileManager getInstance() {
		if (instance != null) {
			return instance;
		}
		instance = new ParserProfileManager();
		return instance;
	}

	/**
	 * Called at the beginning of parsing a file. If enabled, a Thread Dump collection will start.
	 * 
	 * @param profiledFilePath the path of the file being profiled
	 */
	public void startParserProfileIfNecessary(String profiledFilePath) {
		// Files that do not qualify return before any session state is created.
		if (!shouldCollectThreadDump(profiledFilePath)) {
			return;
		}

		// Session state is built once and then kept until clean() resets it, so later files reuse
		// the same temp folder and final zip.
		if (sessionFolderLocation == null) {
			String currentTimestamp = getCurrentTimestamp();
			String tempThreadDumpFolderPath = String.valueOf(ThreadDumpCollectorConstants.getOutputDirectory()) + File.separator + "full_build";
			sessionFolderLocation = tempThreadDumpFolderPath + File.separator + "temp_" + currentTimestamp;
			// The relative form is given to the collector, while the full location is what
			// calculateUUIDToTempZipPathMapping walks and finishProfiling deletes.
			sessionFolderPath = "full_build" + File.separator + "temp_" + currentTimestamp;
			
			StringBuilder threadDumpZipNameBuilder = new StringBuilder(tempThreadDumpFolderPath + File.separator);
			// The same flag decides, when grouping temp zips, whether the platform prefix plus one
			// separator character is cut from their names.
			if (DVTStartupConstants.isLSRunning.get()) {
				threadDumpZipNameBuilder .append(ThreadDumpCollectorConstants.getPlatformPrefix()).append('.');
			}
			// Example result: <output dir>/full_build/parser_<timestamp>.thread_dump.zip, beside
			// the temp folder rather than inside it, so the recursive delete in finishProfiling
			// leaves it in place.
			threadDumpZipNameBuilder.append(PARSER_PROFILE_FILE_PREFIX).append(currentTimestamp)
				.append(".thread_dump.zip");
			
			sessionFinalZipPath =threadDumpZipNameBuilder.toString();
			
			profiledFileToUUIDMapping = new HashMap<>();
		}
		// A file parsed again keeps its first UUID, so zips from all its runs are merged into one
		// entry.
		if (!profiledFileToUUIDMapping.containsKey(profiledFilePath)) {
			profiledFileToUUIDMapping.put(profiledFilePath, UUID.randomUUID().toString());
		}

		inProgress.set(DVTThreadDumpCollector.with()
				.interval(threadDumpCollectionInterval)
				.delay(0)
				.maxDumps(maxNumberOfThreadDumps)
				.path(sessionFolderPath)
				.prefix(profiledFileToUUIDMapping.get(profiledFilePath))
				.start());
		// The status bar is updated whatever start() returned.
		DVTThreadDumpCollectorUIDelegate.INSTANCE.updateStatusBar("DVT Parser profiler started!",
				false, false);
	}

	/**
	 * Not thread safe
	 * 
	 * Stops the thread dumps collection for the parser profile
	 */
	public void stopProfiling() {
		if (inProgress.get()) {
			DVTThreadDumpCollector.stop();
			inProgress.set(false);
		}
	}

	/**
	 * Not thread safe
	 * 
	 * Stops the ongoing thread dump collection and cleans up the the files and folders resulting from all profilings during this session.
	 * 
	 * If anything went wrong during the profiling, it is safe to delete all traces left by the profiling.
	 */
	public void finishProfiling() {
		stopProfiling();
		// Null here means no file qualified since the last clean, so there is nothing to merge or
		// delete.
		if (sessionFinalZipPath == null) {
			return;
		}
		
		HashMap<String, ArrayList<String>> uuidToTempZipPathMapping = calculateUUIDToTempZipPathMapping();		
		
		try {
			try(ZipOutputStream finalThreadDumpZipOutputStream = new ZipOutputStream(new BufferedOutputStream(
					new FileOutputStream(sessionFinalZipPath)))) {

				for (Map.Entry<String, String> profiledFileEntry : profiledFileToUUIDMapping.entrySet()) {
					String profiledFilePath = profiledFileEntry.getKey();
					String profiledFileUUID = profiledFileEntry.getValue();
					ArrayList<String> tempThreadDumpZipPathList = uuidToTempZipPathMapping.get(profiledFileUUID);

					// Every UUID is seeded with a list, so in practice an empty list, meaning no
					// valid temp zip, is what skips a file.
					if (tempThreadDumpZipPathList == null) {
						continue;
					}

					if (!tempThreadDumpZipPathList.isEmpty()) {
						// Entry name example: for /a/b/top.sv it is top.sv.<timestamp>.log.
						String fileNameWithTimestamp = Paths.get(profiledFilePath).getFileName().toString() + "."
								+ getCurrentTimestamp() + ".log";
						finalThreadDumpZipOutputStream.putNextEntry(new ZipEntry(fileNameWithTimestamp));
						finalThreadDumpZipOutputStream.write(String.format("This thread dump was generated while parsing %s\n\n", profiledFilePath).getBytes());
						for (String tempThreadDumpZipPath : tempThreadDumpZipPathList) {
							try(ZipFile tempThreadDumpZip = new ZipFile(tempThreadDumpZipPath)) {
								// Only the first entry of each temp zip is copied, line by line
								// with "\n" endings, in the platform default charset.
								if (tempThreadDumpZip.entries().hasMoreElements()) {
									ZipEntry tempThreadDumpLogZipEntry = tempThreadDumpZip.entries().nextElement();
									try(Scanner tempThreadDumpFileScanner = new Scanner(tempThreadDumpZip.getInputStream(tempThreadDumpLogZipEntry))) {
										while (tempThreadDumpFileScanner.hasNextLine()) {
											finalThreadDumpZipOutputStream.write(tempThreadDumpFileScanner.nextLine().getBytes());
											finalThreadDumpZipOutputStream.write("\n".getBytes());
										}
									}									
								}
							} catch (IOException e1) {
								// A temp zip that cannot be read is logged and skipped; the rest
								// are still appended to the same entry.
								DVTLogger.INSTANCE.logError(e1);
							}
						}
						finalThreadDumpZipOutputStream.closeEntry();
					}
				}
			}
		} catch (IOException e1) {
			DVTLogger.INSTANCE.logError(e1);
		} finally {
			// Runs even if writing the final zip failed; session fields are not reset here, only
			// by clean().
			try {
				DVTFileUtils.getInstance().removeRecursive(Paths.get(sessionFolderLocation));
			} catch (IOException e) {
				DVTLogger.INSTANCE.logError(e);
			}
		}		
	}

	/**
	 * Replaces the exact-file set, interval, cap and additional matchers, but leaves the directive
	 * matchers as they are.
	 */
	public void setParserProfile(Set<String> threadDumpCollectionFiles, int threadDumpCollectionInterval, int maxNumberOfThreadDumps, String[] threadDumpAdditionalFilesMatchers) {
		this.threadDumpCollectionFiles = threadDumpCollectionFiles;
		this.threadDumpCollectionInterval = threadDumpCollectionInterval;
		this.maxNumberOfThreadDumps = maxNumberOfThreadDumps;
		this.threadDumpAdditionalFilesMatchers = convertToStringMatcher(threadDumpAdditionalFilesMatchers);
	}

	/**
	 * Should be called this when creating a new parser profile to reset the parser profile settings.
	 */
	public void clean() {
		// Nulling the session fields makes the next qualifying start create a new temp folder,
		// final zip name and UUID map.
		threadDumpCollectionFiles = null;
		threadDumpCollectionInterval = DEFAULT_COLLECTION_INTERVAL;
		maxNumberOfThreadDumps = DEFAULT_MAX_THREAD_DUMPS;
		threadDumpAdditionalFilesMatchers = null;
		threadDumpProfileParserDirectiveFileMatchers = null;
		sessionFolderLocation = null;
		sessionFolderPath = null;
		sessionFinalZipPath = null;
		profiledFileToUUIDMapping = null;
	}
	
	/**
	 * Sets the directive file matchers that enable thread dump collection for matching files.
	 * @param profileParserDirectiveFileMatchers
	 */
	public void setDirectiveFileMatchers(String[] profileParserDirectiveFileMatchers) {
		// A null array gives a null list, which disables this kind of match.
		this.threadDumpProfileParserDirectiveFileMatchers = convertToStringMatcher(profileParserDirectiveFileMatchers);
	}

	public int getMaxNumberOfThreadDumps() {
		return maxNumberOfThreadDumps;
	}

	public List<StringMatcher> getThreadDumpAdditionalFilesMatchers() {
		return threadDumpAdditionalFilesMatchers;
	}

	public Set<String> getThreadDumpCollectionFiles() {
		return threadDumpCollectionFiles;
	}

	public int getThreadDumpCollectionInterval() {
		return threadDumpCollectionInterval;
	}

	/**
	 * The __vlog__ exclusion wins over every match; otherwise any one of the exact set, the
	 * additional matchers or the directive matchers is enough.
	 */
	private boolean shouldCollectThreadDump(String path) {
		// paths containing the __vlog__ marker are never profiled
		if (path.indexOf("__vlog__") != -1) {
			return false;
		}

		if (threadDumpCollectionFiles != null && threadDumpCollectionFiles.contains(path)) {
			return true;
		}

		if (threadDumpAdditionalFilesMatchers != null) {
			for (StringMatcher strMatcherForThreadDumps : threadDumpAdditionalFilesMatchers) {
				if (strMatcherForThreadDumps.match(path)) {
					return true;
				}
			}
		}

		if (threadDumpProfileParserDirectiveFileMatchers != null) {
			for (StringMatcher strMatcherForThreadDumps : threadDumpProfileParserDirectiveFileMatchers) {
				if (strMatcherForThreadDumps.match(path)) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Returns null for a null array; each pattern is turned into an OS path pattern and made
	 * canonical, and patterns whose translation is null are dropped.
	 */
	private List<StringMatcher> convertToStringMatcher (String[] theadDumpAdditinalFilesMatchers) {
		List<StringMatcher> result = new ArrayList<StringMatcher>();
		if (theadDumpAdditinalFilesMatchers == null) {
			return null;
		} else {
			for (String pattern : theadDumpAdditinalFilesMatchers) {
				String filterPath = DVTStringUtil.translatePathPatternToOSPattern(pattern);
				if (filterPath != null) {
					filterPath = BaseUtils.canonicPath(filterPath);
					result.add(new StringMatcher(filterPath, false, false, true));
				}
			}
		}
		return result;
	}
	

	/**
	 * Format example: 2022-10-27_15-44-15.853
	 * @return the current timestamp
	 */
	private String getCurrentTimestamp() {
		 // Uses the system default time zone.
		 return Instant.now()
				 .atZone(ZoneId.systemDefault())
				 .format(DateTimeFormatter.ofPattern(TIME_PATTERN));
	}
	
	/**
	 * @return non null mapping between UUIDs and list of temp zips (generated by {@link DVTThreadDumpCollector}) for the profiled file
	 */
	private HashMap<String,  ArrayList<String>> calculateUUIDToTempZipPathMapping() {
		
		HashMap<String, ArrayList<String>> uuidToTempZipPathMapping = new HashMap<>();
		
		// Seeding every UUID ensures finishProfiling always gets a list, possibly empty, for each
		// profiled file.
		for (String profiledFileUUID : profiledFileToUUIDMapping.values()) {
			uuidToTempZipPathMapping.put(profiledFileUUID, new ArrayList<>());
		}
		
		boolean isLsRunning = DVTStartupConstants.isLSRunning.get();
		String platformPrefix = ThreadDumpCollectorConstants.getPlatformPrefix();
		
		// Walks the whole tree under the session folder; a walk failure is logged and the partly
		// filled map is still returned.
		try(Stream<Path> detectedPathStream = Files.walk(Paths.get(sessionFolderLocation))) {
			detectedPathStream.forEach(tempThreadDumpZipPath -> {
				if (new File(tempThreadDumpZipPath.toUri()).isDirectory()) {
					return;
				}
				
				String tempZipName = tempThreadDumpZipPath.getFileName().toString();
				if (isLsRunning) {
					// Removes the platform prefix and the one character after it.
					tempZipName = tempZipName.substring(platformPrefix.length() + 1);
				}

				if (!isValidZip(tempThreadDumpZipPath.toString())) {	
					return;
				}
				
				// The key is the text before the first '.', which is the UUID prefix; UUID strings
				// contain only hex digits and hyphens, so the UUID itself holds no '.'.
				String key = tempZipName.substring(0, tempZipName.indexOf('.'));
				ArrayList<String> zipList = uuidToTempZipPathMapping.get(key);
				zipList.add(tempThreadDumpZipPath.toString());
				
			});
		} catch (IOException e) {
			DVTLogger.INSTANCE.logError(e);
		}
		
		return uuidToTempZipPathMapping;
	}
	
	/**
	 * Valid means the file exists, opens as a zip and has a first entry whose size is not 0;
	 * ZipEntry.getSize returns -1 when the size is unknown, so such an entry counts as valid.
	 */
	private boolean isValidZip(String zipPath) {
		if (!new File(zipPath).exists()) {
			return false;
		}
		
		try(ZipFile oneZipFile = new ZipFile(zipPath)) {
			Enumeration<? extends ZipEntry> zipEntries = oneZipFile.entries();
			if (zipEntries.hasMoreElements()) {
				ZipEntry firstEntry = zipEntries.nextElement();
				return firstEntry.getSize() != 0;
			}
			return false;
		} catch (IOException e) {
			return false;
		}
	}
}
