/*
 * Writes the on-disk logs for one incremental-build thread dump and keeps the profiling directory
 * bounded. handleIncrementalLogs runs a fixed sequence. It drops an older dump's logs if its stats
 * entry has the same delta files, and prunes incremental files while the subclass-measured size
 * exceeds the limit. It then rewrites the JSON stats zip with old entries trimmed and this dump's
 * entry added, and writes a delta-info zip. It notifies only for a unique dump. The stats zip
 * stream and path are per-instance state that clean releases after one write.
 */
package ro.evvono.dvt.ui.reportissue;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import ro.evvono.dvt.model.reflection.DeltaFileWrapper;
import ro.evvono.dvt.startup.core.DVTLogger;

public abstract class DVTIncrementalThreadDumpCollectorDelegateCommon {
	
	/**
	 * Both files written here start with this prefix, which is how the size computation and the
	 * limiter recognise prunable files.
	 */
	protected static final String INCREMENTAL_FILE_PREFIX = "incremental";
	protected static final String GENERIC_INCREMENTAL_LOG_FILE = INCREMENTAL_FILE_PREFIX + "_dvt_stats";
	protected static final String DELTA_INFO_LOG_FILE = "delta_info";

	private ZipOutputStream zipGenericLogOS;
	
	private File currentSessionGenericLogPath;

	private LocalDateTime timestamp;

	private String profilingDirectory;

	private long startTime = System.currentTimeMillis();

	protected DVTIncrementalThreadDumpCollectorDelegateCommon(LocalDateTime timestamp, String profilingDirectory) {
		super();
		
		this.timestamp = timestamp;
		this.profilingDirectory = profilingDirectory;
		// For example profilingDirectory/incremental_dvt_stats.zip: the same file is read for
		// earlier entries and then overwritten.
		this.currentSessionGenericLogPath = new File(profilingDirectory, GENERIC_INCREMENTAL_LOG_FILE + ".zip");
	}
	
	protected void handleIncrementalLogs(Set<DeltaFileWrapper> incrementalFiles, String deltaInfo,
			String profilingDirectory) throws IOException {
		// startTime is set when the delegate is built, so this measures from construction up to
		// this call, before the file work below.
		long elapsedTime = System.currentTimeMillis() - startTime;
		
		// Duplicate logs are dropped before the size is measured, so the limiter only removes more
		// files if the directory is still too large.
		DVTIncrementalThreadDumpDropUtil.INSTANCE.uniqueDelta(getIncrementalStatsContent(), incrementalFiles, profilingDirectory);

		// limitDirectorySize records how many files it deleted, and buildIncrementalStats reads
		// that count next to trim as many old stats entries.
		DVTIncrementalThreadDumpDropUtil.INSTANCE.limitDirectorySize(profilingDirectory, computeDirectorySize(profilingDirectory));
		
		buildIncrementalStats(incrementalFiles, elapsedTime);
		
		buildDeltaInfoLog(deltaInfo);

		if (DVTIncrementalThreadDumpDropUtil.INSTANCE.isUniqueDeltaDump()) {
			handleFloatingNotification();
		}
	}
	
	/**
	 * Function which paints a notification on an UI
	 */
	protected abstract void handleFloatingNotification();

	private void buildIncrementalStats(Set<DeltaFileWrapper> incrementalFiles, long elapsedTime) throws IOException {
		if (incrementalFiles == null) {
			return;
		}
		
		// The existing stats must be read before the stream below is opened, because
		// FileOutputStream truncates the stats zip.
		Set<DVTIncrementalStatsModel> statsSet = getIncrementalStatsContent();
		DVTIncrementalThreadDumpDropUtil.INSTANCE.cleanIncrementalStats(statsSet);

		if (zipGenericLogOS == null) {
			zipGenericLogOS = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(currentSessionGenericLogPath)));
			zipGenericLogOS.putNextEntry(new ZipEntry(GENERIC_INCREMENTAL_LOG_FILE));
		}

		DVTIncrementalStatsModel statsEntry = new DVTIncrementalStatsModel(this.timestamp, incrementalFiles, elapsedTime);
		// Removing first lets the new entry replace an equal one. In an insertion-ordered set, a
		// plain add would keep the old element in its old position.
		statsSet.remove(statsEntry);
		statsSet.add(statsEntry);
		
		String jsonStats = DVTIncrementalStatsJsonHelper.INSTANCE.toJson(statsSet);
		// Even with no JSON, clean still closes the stream, leaving a stats zip whose single entry
		// is empty.
		if (jsonStats == null) {
			incrementalFiles = null;
			
			// Clean the members
			clean();
			return;
		}
		
		// The JSON is copied in 1 KB chunks into the entry opened above. A write failure is
		// logged, not thrown, and clean still closes the stream.
		try (InputStream inputStream = new ByteArrayInputStream(jsonStats.getBytes(StandardCharsets.UTF_8))) {
			byte[] buffer = new byte[1024];
			int len;
			while((len=inputStream.read(buffer)) > 0){
				zipGenericLogOS.write(buffer, 0, len);
			}

			zipGenericLogOS.flush();
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		
		incrementalFiles = null;

		// Clean the members
		clean();
	}

	/**
	 * Parses the first non-directory entry of the stats zip. It returns an empty LinkedHashSet
	 * when there is no such entry, when the file does not exist yet, or when reading fails.
	 */
	private Set<DVTIncrementalStatsModel> getIncrementalStatsContent() {
		try (ZipFile zipFile = new ZipFile(this.currentSessionGenericLogPath)) {
			
			//Iterate zip file to get first entry (json content)
			Enumeration<? extends ZipEntry> entries = zipFile.entries();
		    while(entries.hasMoreElements()){
		        ZipEntry entry = entries.nextElement();
		        if (entry.isDirectory()) {
					continue;
				}
		        
		        try (InputStream inputStream = zipFile.getInputStream(entry)) {
		        	ByteArrayOutputStream result = new ByteArrayOutputStream();
		        	byte[] buffer = new byte[1024];
		        	int length;
		        	while ((length = inputStream.read(buffer)) != -1) {
		        	    result.write(buffer, 0, length);
		        	}

		        	return DVTIncrementalStatsJsonHelper.INSTANCE.toStatsSet(result.toString());
		        }
		    }
		    
			return new LinkedHashSet<>();
		} catch (IOException e) {
			// Generic incremental stats file not created yet
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		
		return new LinkedHashSet<>();
	}

	private void buildDeltaInfoLog(String deltaInfo) throws IOException {
		if (deltaInfo == null || deltaInfo.isEmpty()) {
			return;
		}

		// A name such as incremental.<formatted timestamp>.delta_info.zip embeds the timestamp, so
		// dropLogs can delete it with a duplicate dump's logs. The prefix also makes it eligible
		// for size pruning.
		File deltaInfoFileLog = new File(profilingDirectory, INCREMENTAL_FILE_PREFIX + "." + timestamp.format(IncrementalBuildThreadDumpHandler.DATE_TIME_FORMATTER) + "." + DELTA_INFO_LOG_FILE + ".zip");

		try (ZipOutputStream zipDeltaInfoOS = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(deltaInfoFileLog)))) {
			zipDeltaInfoOS.putNextEntry(new ZipEntry(DELTA_INFO_LOG_FILE));

			try (InputStream inputStream = new ByteArrayInputStream(deltaInfo.getBytes(StandardCharsets.UTF_8))) {
				byte[] buffer = new byte[1024];
				int len;
				while((len=inputStream.read(buffer)) > 0){
					zipDeltaInfoOS.write(buffer, 0, len);
				}

				zipDeltaInfoOS.flush();
			} catch (Exception e) {
				DVTLogger.INSTANCE.logError(e);
			}
		}
	}

	private void clean() throws IOException {
		// Clean the members
		currentSessionGenericLogPath = null;

		if (zipGenericLogOS == null) {
			return;
		}

		// Close genericLogFileOS
		zipGenericLogOS.closeEntry();
		zipGenericLogOS.close();
		zipGenericLogOS = null;
	}

	/**
	 * Must return megabytes, because limitDirectorySize compares the value directly with its MB
	 * limit and subtracts file sizes converted to MB.
	 */
	protected abstract float computeDirectorySize(String profilingDirectory);
}
