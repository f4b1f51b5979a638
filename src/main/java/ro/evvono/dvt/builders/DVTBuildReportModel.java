package ro.evvono.dvt.builders;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.ui.console.MessageConsoleStream;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.BuildReportPrefs;
import ro.evvono.dvt.model.problems.DVTProblem;
import ro.evvono.dvt.model.problems.DVTProblemCategories;
import ro.evvono.dvt.model.problems.DVTProblemCategory;
import ro.evvono.dvt.model.problems.EProblemCategories;
import ro.evvono.dvt.model.problems.MSDLProblemCategories;
import ro.evvono.dvt.model.problems.PSSProblemCategories;
import ro.evvono.dvt.model.problems.VhdlProblemCategories;
import ro.evvono.dvt.model.problems.VlogProblemCategories;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.problems.DVTProblemsUiUpdater;

public class DVTBuildReportModel {

	private static final String SECTION_FORMAT = "*** {0} ***";
	/**
	 * Arguments are message, line, path, then two optional suffixes that may be empty; the line
	 * number is passed as a string so MessageFormat does not insert digit grouping.
	 */
	public static final String ERROR_MESSAGE_FORMAT = new StringBuilder("*** Error: {0}\n" + "    at line {1} in {2}{3}{4}")
			.append(System.lineSeparator()).toString();
	public static final String BUILD_LOG_FILE_NAME = "dvt_build.log";
	private static final int MAX_ERRORS_IN_REPORT = 10;
	private static final int MAX_FILES_IN_TOP = 10;

	private IProject fProject;
	/**
	 * Used to keep messages when building project.
	 */
	private List<String> fBuildReport = new ArrayList<>();

	/**
	 * Variables used to keep track of general info about the build
	 */
	private int fTotalNumberOfFiles;
	private int fNonZeroTimeNumberOfFiles;
	private int fTotalNumberOfLines;
	private int fTotalCompilationTime;
	private float fCompilationSpeedSum;
	/**
	 * Lists used to keep track of top {@link #MAX_FILES_IN_TOP} files sorted by different criteria during the build process. The entries in
	 * the lists are kept sorted by Tree structure.
	 */
	private TreeMap<Long, List<TopStatsFileInfo>> fTopFilesByCompileTime = new TreeMap<Long, List<TopStatsFileInfo>>();
	private TreeMap<Long, List<TopStatsFileInfo>> fTopVFilesByCompileTime = new TreeMap<Long, List<TopStatsFileInfo>>();
	private TreeMap<Integer, List<TopStatsFileInfo>> fTopFilesByNofLines = new TreeMap<Integer, List<TopStatsFileInfo>>();
	private TreeMap<Float, List<TopStatsFileInfo>> fTopFilesByCompilationSpeed = new TreeMap<Float, List<TopStatsFileInfo>>();
	/**
	 * List used to keep first {@link #MAX_ERRORS_IN_REPORT} syntax problems
	 */
	private ConcurrentLinkedQueue<DVTProblem> fSyntaxErrorsInProject = new ConcurrentLinkedQueue<>();
	/**
	 * List used to keep first {@link #MAX_ERRORS_IN_REPORT} semantic problems
	 */
	private ConcurrentLinkedQueue<DVTProblem> fSemanticErrorsInProject = new ConcurrentLinkedQueue<>();
	/**
	 * List used to keep first {@link #MAX_ERRORS_IN_REPORT} build configuration problems
	 */
	private ConcurrentLinkedQueue<DVTProblem> fConfigErrorsInProject = new ConcurrentLinkedQueue<>();
	private int fNofConfigErrors;
	private int fNofSemanticErrors;
	private int fNofSyntaxErrors;
	private BuildReportPrefs fPrefs;
	
	public void setProject(IProject project){
		this.fProject = project;
	}

	
	public void setPrefs(BuildReportPrefs prefs){
		this.fPrefs = prefs;
	}
	
	public void addMessage(String message){
		fBuildReport.add(message);
	}
	
	
	/**
	 * Clears info collected until now.
	 */
	public void clear(){
		this.fBuildReport.clear();
		
		fTotalNumberOfFiles = 0;
		fTotalNumberOfLines = 0;
		fTotalCompilationTime = 0;
		fCompilationSpeedSum = 0f;
		fNonZeroTimeNumberOfFiles = 0;

		fTopFilesByCompileTime.clear();
		fTopVFilesByCompileTime.clear();
		fTopFilesByNofLines.clear();
		fTopFilesByCompilationSpeed.clear();

		fSyntaxErrorsInProject.clear();
		fSemanticErrorsInProject.clear();
		fConfigErrorsInProject.clear();
		
		fNofSemanticErrors = 0;
		fNofSyntaxErrors = 0;
		fNofConfigErrors = 0;
	}
	
	/**
	 * The parameters shadow the fields; the prefs passed here drive the summary, while getLogFile
	 * reads the field set by setPrefs.
	 */
	public void printBuildReport(MessageConsoleStream fReportOutputStream, BuildReportPrefs fPrefs, Map<LanguageKind, Integer> fNofWaivedProblems, Map<LanguageKind, Integer> fNofErrors){
		
		// Nothing is printed to a missing or closed stream, and the collected report lines are
		// kept.
		if(fReportOutputStream == null || fReportOutputStream.isClosed()){
			return;
		}
			
			fReportOutputStream.println("********************************************************************************");
			fReportOutputStream.println("BUILD REPORT FOR PROJECT " + fProject.getName());
			fReportOutputStream.println("********************************************************************************");
			
		for (String line : fBuildReport) {
			fReportOutputStream.println(line);
		}
		
		fReportOutputStream.println();
		fReportOutputStream.println(MessageFormat.format(SECTION_FORMAT, "Top files by compile time"));

		// Keys are walked from largest to smallest, so the longest compile times print first.
		Iterator<Long> filesByTimeKeySetIterator = fTopFilesByCompileTime.descendingKeySet().iterator();
		while (filesByTimeKeySetIterator.hasNext()) {
			Long key = filesByTimeKeySetIterator.next();
			List<TopStatsFileInfo> files = fTopFilesByCompileTime.get(key);
			if (files != null && !files.isEmpty()) {

				for (TopStatsFileInfo fileInfo : files) {
					String path = fileInfo.getParserPath().path;
					
					int nofLines = fileInfo.getNofRawLines();
					fReportOutputStream.println("[" + key + " ms, " + nofLines + " lines] " + path);
				}
			}
		}

		fReportOutputStream.println();
		fReportOutputStream.println(MessageFormat.format(SECTION_FORMAT, "Top files by number of lines"));

		Iterator<Integer> filesByNofLinesKeySetIterator = fTopFilesByNofLines.descendingKeySet().iterator();
		while (filesByNofLinesKeySetIterator.hasNext()) {
			Integer key = filesByNofLinesKeySetIterator.next();
			List<TopStatsFileInfo> files = fTopFilesByNofLines.get(key);

			if (files != null && !files.isEmpty()) {

				for (TopStatsFileInfo fileInfo : files) {
					String path = fileInfo.getParserPath().path;
					
					long time = fileInfo.getTime();
					fReportOutputStream.println("[" + key + " lines, " + time + " ms] " + path);
				}
			}
		}

		if (!fTopFilesByCompilationSpeed.isEmpty()) {
			fReportOutputStream.println();
			fReportOutputStream.println(MessageFormat.format(SECTION_FORMAT, "Top files by compile speed"));

			// Speed entries are walked in ascending order, so the slowest files print first.
			Iterator<Map.Entry<Float, List<TopStatsFileInfo>>> filesByCompileSpeedSetIterator = fTopFilesByCompilationSpeed.entrySet().iterator();
			while (filesByCompileSpeedSetIterator.hasNext()) {
				Map.Entry<Float, List<TopStatsFileInfo>> entry = filesByCompileSpeedSetIterator.next();
				if (entry.getValue() != null && !entry.getValue().isEmpty()) {

					for (TopStatsFileInfo fileInfo : entry.getValue()) {
						String path = fileInfo.getParserPath().path;
						
						fReportOutputStream.println("[" + String.format("%.2f", entry.getKey()) + " lines/ms, " + fileInfo.getNofRawLines() + " lines, " + fileInfo.getTime()
								+ " ms] " + path);
					}
				}
			}
		}
		
		if (!fTopVFilesByCompileTime.isEmpty()) {
			fReportOutputStream.println();
			fReportOutputStream.println(MessageFormat.format(SECTION_FORMAT, "Top -v files by compile time"));

			filesByTimeKeySetIterator = fTopVFilesByCompileTime.descendingKeySet().iterator();
			while (filesByTimeKeySetIterator.hasNext()) {
				Long key = filesByTimeKeySetIterator.next();
				List<TopStatsFileInfo> files = fTopVFilesByCompileTime.get(key);
				if (files != null && !files.isEmpty()) {

					for (TopStatsFileInfo fileInfo : files) {
						String path = fileInfo.getParserPath().path;

						int nofLines = fileInfo.getNofRawLines();
						fReportOutputStream.println("[" + key + " ms, " + nofLines + " lines] " + path);
					}
				}
			}
		}

		fReportOutputStream.println();
		fReportOutputStream.println("Average compilation speed per file: " + String.format("%.2f", computeAverageCompilationSpeedPerFile())
				+ " lines/ms");
		fReportOutputStream.println("Average compilation speed: " + String.format("%.2f", computeAverageCompilationSpeed()) + " lines/ms");

		fReportOutputStream.println();
		fReportOutputStream.println("Total number of files: " + fTotalNumberOfFiles);
		fReportOutputStream.println("Total number of lines: " + fTotalNumberOfLines);

		String errorSummary = printErrorSummary(fPrefs, fNofWaivedProblems, fNofErrors);
		
		fReportOutputStream.println(errorSummary);
		
		

		try {
			fReportOutputStream.flush();
		} catch (IOException e) {
			DVTLogger.INSTANCE.logError(e);
		}

	}

	private String printErrorSummary(BuildReportPrefs fPrefs, Map<LanguageKind, Integer> fNofWaivedProblems, Map<LanguageKind, Integer> fNofErrors) {
		StringBuilder message = new StringBuilder();
		
		for (LanguageKind lk : LanguageKind.values()) {
			try {
				// If the nature check throws, the language is still reported rather than skipped.
				if(!fProject.hasNature(lk.NATURE_ID)){
					continue;
				}
			}
			catch (CoreException e1) {
				//no action required
			}
			
			message
			.append("Total number of " + lk.DISPLAY_NAME + " errors: " + fNofErrors.get(lk));
			
			// fNofErrors and fNofWaivedProblems must contain an entry for every language the
			// project has; a missing entry unboxes null and throws.
			if(fNofErrors.get(lk) > DVTProblemsUiUpdater.MAX_MARKERS_PER_PROBLEM_CATEGORY){
				message.append(". For performance reasons, after applying the waivers, the Problems View will present only max " + DVTProblemsUiUpdater.MAX_MARKERS_PER_PROBLEM_CATEGORY + " items per category (Syntax Errors, Syntax Warnings, Semantic Errors, etc.)");
			}
			
			if(fNofWaivedProblems.get(lk) > 0){
				message.append(". There were " + fNofWaivedProblems.get(lk) + " waived problems.\n");
			}else{
				message.append(".\n");
			}
		}
		
		File logFile = getLogFile();
		
		// Without prefs or a log location the summary ends after the per-language lines, with no
		// log file hint.
		if(logFile == null){
			return message.toString();
		}
		
		// Waived problems are summed across all languages, including ones whose nature the project
		// lacks.
		int nofWaivedProblems = fNofWaivedProblems
				.values().stream()
				.mapToInt(x -> x)
				.sum();

		if (nofWaivedProblems == 0) {
			message.append("Check the build log file for complete build information:\n");
			message.append(logFile.getAbsolutePath());
		} else {
			StringBuilder sb = new StringBuilder();
			sb.append("There are " + nofWaivedProblems + " waived problems. ");
			// The log path is offered only when logging to file is enabled; otherwise the
			// directive that disables it is named.
			if (fPrefs.toFile) {
				sb.append("Check the build log file for details:\n" + logFile.getAbsolutePath());
			} else {
				sb.append("\nWriting build log is disabled, remove the +dvt_build_log_to_file+false directive from the active build file to enable it.\n");
			}
			message.append(sb.toString());

		}
		
		
		return message.toString();
	}


	public File getLogFile(){
		if (fPrefs == null) {
			return null;
		}
		
		if (fPrefs.logLocation == null) {
			return null;
		}

		// The log file is always named dvt_build.log inside the configured location.
		return new File(fPrefs.logLocation, BUILD_LOG_FILE_NAME);
		
	}
	
	/**
	 * @return TreeMap, containing info about the top {@link #MAX_FILES_IN_TOP} files in workspace that compiled most slowly.
	 */
	public Map<Long, List<TopStatsFileInfo>> getTopFilesByCompileTime() {
		return fTopFilesByCompileTime;
	}

	/**
	 * @return TreeMap, containing info about the top {@link #MAX_FILES_IN_TOP} files in workspace that have the largest number of lines.
	 */
	public Map<Integer, List<TopStatsFileInfo>> getTopFilesByNofLines() {
		return fTopFilesByNofLines;
	}

	/**
	 * @return TreeMap, containing info about the top {@link #MAX_FILES_IN_TOP} files in workspace with the lowest compilation speed.
	 */
	public Map<Float, List<TopStatsFileInfo>> getTopFilesByCompilationSpeed() {
		return fTopFilesByCompilationSpeed;
	}

	/**
	 * Updates the top files in project with the given file. The file is checked if it can be added into one of those lists.
	 * 
	 * @param parserPath the file to check for
	 * @param nofRawLines number of lines in the file
	 * @param time time spent to compile the file
	 */
	public void updateTopStatsForProject(ParserPath parserPath, int nofRawLines, long time) {
		updateTopStatsForProject(parserPath, nofRawLines, time, false);
	}

	/**
	 * Updates the top files in project with the given file. The file is checked if it can be added into one of those lists. If the file is a
	 * -v file it will only be added in the map for compile time.
	 * 
	 * @param parserPath the file to check for
	 * @param nofRawLines number of lines in the file
	 * @param time time spent to compile the file
	 * @param isVFile - specifies if the file is a -v file
	 */
	public void updateTopStatsForProject(ParserPath parserPath, int nofRawLines, long time, boolean isVFile) {

		TopStatsFileInfo fileInfo = new TopStatsFileInfo(parserPath, nofRawLines, time);

		// update general info about the build
		this.fTotalNumberOfFiles++;
		this.fTotalNumberOfLines += nofRawLines;
		this.fTotalCompilationTime += time;
		// Zero-time files still count toward totals but not toward the per-file speed average, so
		// that average divides by files with a measurable time only.
		if (time > 0) {
			this.fNonZeroTimeNumberOfFiles++;
			this.fCompilationSpeedSum += fileInfo.getCompilationSpeed();
		}

		// -v files go only to their own compile-time top and never affect the line or speed
		// rankings.
		if (!isVFile) {
			computeTopFilesByCompilationTime(fileInfo);
			computeTopFilesByNofLines(fileInfo);
			computeTopFilesByCompilationSpeed(fileInfo);
		} else {
			computeTopVFilesByCompilationTime(fileInfo);
		}
	}

	/**
	 * Checks if the given file should be added in top files by compile time collection.
	 * 
	 * @param fileInfo the current file to check
	 */
	private void computeTopFilesByCompilationTime(TopStatsFileInfo fileInfo) {
		
		// A file already in the top is moved to its new time bucket only when the new time is
		// larger; an equal or smaller time leaves the old entry and skips the rest.
		boolean alreadyComputed = checkAlreadyComputedFile(fileInfo);
		if(alreadyComputed){
			return;
		}


		// try to find the entry by time of parse
		List<TopStatsFileInfo> filesByTime = fTopFilesByCompileTime.get(fileInfo.getTime());
		if (filesByTime != null) {
			filesByTime.add(fileInfo);
			fTopFilesByCompileTime.put(fileInfo.getTime(), filesByTime);
			return;
		}

		filesByTime = new ArrayList<TopStatsFileInfo>();
		filesByTime.add(fileInfo);

		// add the file in the list if the list has not reached its maximum size yet
		if (fTopFilesByCompileTime.size() < 10) {
			fTopFilesByCompileTime.put(fileInfo.getTime(), filesByTime);
			return;
		}

		// update the existing list with the file, if it has a larger time than the smallest file in top
		long timeInSmallestFileInTree = fTopFilesByCompileTime.firstKey();
		if (timeInSmallestFileInTree < fileInfo.getTime()) {
			fTopFilesByCompileTime.remove(timeInSmallestFileInTree);
			fTopFilesByCompileTime.put(fileInfo.getTime(), filesByTime);
		}
	}

	/**
	 * Checks if the given file is already computed and whether its time should be updated or not.
	 * 
	 * @param fileInfo the current file to check
	 * @return True if the file is found and its time is greater than or equal to the new one (so the new one should not be computed). If there's a
	 *         file on the list and its time is lower than the new one, or the file was not found, the method will return false - it should be computed.
	 */
	private boolean checkAlreadyComputedFile(TopStatsFileInfo fileInfo) {
		Long oldTime = null;
		int indexOfOldFile = -1;
		for (Map.Entry<Long, List<TopStatsFileInfo>> entry : fTopFilesByCompileTime.entrySet()) {
			Long key = entry.getKey();
			List<TopStatsFileInfo> filesList = entry.getValue();

			if (filesList == null || !filesList.contains(fileInfo)) {
				continue;
			}

			// The found index is kept so that the removal below targets the same list position;
			// contains and indexOf both rely on TopStatsFileInfo equality.
			indexOfOldFile = filesList.indexOf(fileInfo);
			TopStatsFileInfo oldFile = filesList.get(indexOfOldFile);
			if (oldFile.getTime() >= fileInfo.getTime()){
				return true;
			}
			oldTime = key;
			break;
		}
		if (oldTime != null) {
			List<TopStatsFileInfo> filesList = fTopFilesByCompileTime.get(oldTime);
			filesList.remove(indexOfOldFile);
			// An emptied bucket is dropped so firstKey never returns a time with no files and the
			// size check counts only real buckets.
			if (filesList.isEmpty()) {
				fTopFilesByCompileTime.remove(oldTime);
			}
		} else {
			return false;
		}
		return false;
	}

	/**
	 * Checks if the given file (which is a -v file) should be added in top files by compile time collection. The -v files are separated from the
	 * other types of files.
	 * 
	 * @param fileInfo the current file to check
	 */
	private void computeTopVFilesByCompilationTime(TopStatsFileInfo fileInfo) {

		// The -v top uses plain equality with no time comparison, so a repeated -v file keeps its
		// first recorded time.
		boolean alreadyComputed = fTopVFilesByCompileTime.values().stream().anyMatch(l -> l.stream().anyMatch(fi -> fi.equals(fileInfo)));

		if (alreadyComputed) return;

		// try to find the entry by time of parse
		List<TopStatsFileInfo> filesByTime = fTopVFilesByCompileTime.get(fileInfo.getTime());
		if (filesByTime != null) {
			filesByTime.add(fileInfo);
			fTopVFilesByCompileTime.put(fileInfo.getTime(), filesByTime);
			return;
		}

		filesByTime = new ArrayList<TopStatsFileInfo>();
		filesByTime.add(fileInfo);

		// add the file in the list if the list has not reached its maximum size yet
		if (fTopVFilesByCompileTime.size() < 10) {
			fTopVFilesByCompileTime.put(fileInfo.getTime(), filesByTime);
			return;
		}

		// update the existing list with the file, if it has a larger time than the smallest file in top
		long timeInSmallestFileInTree = fTopVFilesByCompileTime.firstKey();
		if (timeInSmallestFileInTree < fileInfo.getTime()) {
			fTopVFilesByCompileTime.remove(timeInSmallestFileInTree);
			fTopVFilesByCompileTime.put(fileInfo.getTime(), filesByTime);
		}

	}

	/**
	 * Checks if the given file should be added in top files by number of lines collection.
	 * 
	 * @param fileInfo the current file to check
	 */
	private void computeTopFilesByNofLines(TopStatsFileInfo fileInfo) {

		// get the list by nof lines
		List<TopStatsFileInfo> topFilesByNofLines = this.fTopFilesByNofLines.get(fileInfo.getNofRawLines());
		// if the list was found, try to find the file in the list to see if the file was there previously with different time info and
		// update it with the new one
		if (topFilesByNofLines != null) {

			// Within one line-count bucket a file is matched by ParserPath; the newer entry
			// replaces the old only when its time is larger.
			for (TopStatsFileInfo file : topFilesByNofLines) {
				if (!file.getParserPath().equals(fileInfo.getParserPath())) {
					continue;
				}

				if (file.getTime() >= fileInfo.getTime()) {
					return;
				}

				topFilesByNofLines.remove(topFilesByNofLines.indexOf(file));
				topFilesByNofLines.add(fileInfo);
				this.fTopFilesByNofLines.put(fileInfo.getNofRawLines(), topFilesByNofLines);
				return;

			}

			// Adding to an existing bucket never grows the key count, so no size check is needed
			// here.
			topFilesByNofLines.add(fileInfo);
			this.fTopFilesByNofLines.put(fileInfo.getNofRawLines(), topFilesByNofLines);
			return;
		}

		topFilesByNofLines = new ArrayList<TopStatsFileInfo>();
		topFilesByNofLines.add(fileInfo);

		// add the file in the new list if the size of the current tree is less than the needed
		if (fTopFilesByNofLines.size() < 10) {
			fTopFilesByNofLines.put(fileInfo.getNofRawLines(), topFilesByNofLines);
			return;
		}

		// update the existing list with the file, if it has a larger number of lines than the smallest file in top
		int nofLinesInSmallestFileInTree = fTopFilesByNofLines.firstKey();
		// The bucket with the fewest lines is evicted only if strictly smaller; a tie with the
		// smallest key is handled above by joining its bucket.
		if (nofLinesInSmallestFileInTree < fileInfo.getNofRawLines()) {
			fTopFilesByNofLines.remove(nofLinesInSmallestFileInTree);
			fTopFilesByNofLines.put(fileInfo.getNofRawLines(), topFilesByNofLines);
		}
	}

	/**
	 * Checks if the given file should be added in top files by compilation speed collection.
	 * 
	 * @param fileInfo the current file to check
	 */
	private void computeTopFilesByCompilationSpeed(TopStatsFileInfo fileInfo) {

		boolean alreadyComputed = checkAlreadyComputedFileBySpeed(fileInfo);
		if(alreadyComputed){
			return;
		}
		
		// files with a compilation speed of -1 are not added
		float compilationSpeed = fileInfo.getCompilationSpeed();
		// Speed -1 marks a file whose speed could not be computed, so it is kept out of the
		// ranking.
		if(compilationSpeed == -1){
			return;
		}
	
		// Float keys group files only on exact equality; 2.0 and 2.0000001 land in separate
		// buckets.
		List<TopStatsFileInfo> filesBySpeed = fTopFilesByCompilationSpeed.get(compilationSpeed);
		if (filesBySpeed != null) {
			filesBySpeed.add(fileInfo);
			fTopFilesByCompilationSpeed.put(compilationSpeed, filesBySpeed);
			return;
		}

		filesBySpeed = new ArrayList<TopStatsFileInfo>();
		filesBySpeed.add(fileInfo);
		// add the file in the list if the list has not reached its maximum size yet
		if (fTopFilesByCompilationSpeed.size() < 10) {
			fTopFilesByCompilationSpeed.put(compilationSpeed, filesBySpeed);
			return;
		}

		// update the existing list with the file, if it has a smaller compilation speed than the largest one in top
		float speedOfFastestFile = fTopFilesByCompilationSpeed.lastKey();
		if (speedOfFastestFile > compilationSpeed) {
			fTopFilesByCompilationSpeed.remove(speedOfFastestFile);
			fTopFilesByCompilationSpeed.put(compilationSpeed, filesBySpeed);
		}

	}

	
	/**
	 * Checks if the given file is already computed and whether its compilation speed should be updated or not.
	 * 
	 * @param fileInfo the current file to check
	 * @return True if the file is found and the new compilation speed is not lower than the old one (so the new one should not be computed). If
	 *         there's a file on the list with a higher speed than the new one, or the file was not found, the method will return false - it should
	 *         be computed.
	 */
	private boolean checkAlreadyComputedFileBySpeed(TopStatsFileInfo fileInfo) {
		Float oldSpeed = null;
		int indexOfOldFile = -1;
		for (Map.Entry<Float, List<TopStatsFileInfo>> entry : fTopFilesByCompilationSpeed.entrySet()) {
			Float key = entry.getKey();
			List<TopStatsFileInfo> filesList = entry.getValue();

			if (filesList == null || !filesList.contains(fileInfo)) {
				continue;
			}

			indexOfOldFile = filesList.indexOf(fileInfo);
			TopStatsFileInfo oldFile = filesList.get(indexOfOldFile);
			// Unlike the time check, a known file is ignored when its new speed is equal or
			// higher, and re-bucketed only when it got slower.
			if (fileInfo.getCompilationSpeed() >= oldFile.getCompilationSpeed()){
				return true;
			}
			oldSpeed = key;
			break;
		}
		if (oldSpeed != null) {
			List<TopStatsFileInfo> filesList = fTopFilesByCompilationSpeed.get(oldSpeed);
			filesList.remove(indexOfOldFile);
			if (filesList.isEmpty()) {
				fTopFilesByCompilationSpeed.remove(oldSpeed);
			}
		} else {
			return false;
		}
		return false;
	}

	
	/**
	 * @return the average compilation speed per file for the current build
	 */
	private float computeAverageCompilationSpeedPerFile() {

		// With no file of nonzero time this divides 0f by 0 and yields NaN, which prints as "NaN".
		return this.fCompilationSpeedSum / this.fNonZeroTimeNumberOfFiles;
	}

	/**
	 * @return the average compilation speed for the current build
	 */
	private float computeAverageCompilationSpeed() {

		// Overall speed weights files by size: 1000 lines in 200 ms plus 10 lines in 10 ms gives
		// 1010/210, about 4.81 lines/ms, while the per-file average is (5.0+1.0)/2 = 3.0.
		return ((float) this.fTotalNumberOfLines) / this.fTotalCompilationTime;
	}

	/**
	 * Moves the collected syntax, semantic and build configuration problems into the build report.
	 */
	private void addErrorsMessagesToBuildReport() {
		if (!fSyntaxErrorsInProject.isEmpty()) {
				// The header says "All n" when n is at most 10, since then every counted problem
				// was queued.
				fBuildReport.add(System.lineSeparator() + MessageFormat.format(SECTION_FORMAT, (fNofSyntaxErrors>MAX_ERRORS_IN_REPORT?"First " + MAX_ERRORS_IN_REPORT: "All "+fNofSyntaxErrors) + " syntax errors"));
		}
		// Polling empties the queue, so a second call adds no problems until new ones are
		// collected.
		while (!fSyntaxErrorsInProject.isEmpty()) {
			DVTProblem m = fSyntaxErrorsInProject.poll();
			String errorText = MessageFormat.format(ERROR_MESSAGE_FORMAT
					,m.getMessage(), Integer.toString(m.getLine()), m.getPath()
					,(m.getFileIndex() != -1 ? " [compile index " + m.getFileIndex() + "]" : "")
					, (m.getInvocationNumber() != -1 ? (( m.getFileIndex() != -1 ? " " : "") + "[invocation " + m.getInvocationNumber() + "]") : ""));
			fBuildReport.add(errorText);
		}
		if (!fSemanticErrorsInProject.isEmpty()) {
				fBuildReport.add(System.lineSeparator() + MessageFormat.format(SECTION_FORMAT, (fNofSemanticErrors>MAX_ERRORS_IN_REPORT?"First " + MAX_ERRORS_IN_REPORT: "All "+fNofSemanticErrors) + " semantic errors"));
		}
		while (!fSemanticErrorsInProject.isEmpty()) {
			DVTProblem m = fSemanticErrorsInProject.poll();
			String errorText = MessageFormat.format(ERROR_MESSAGE_FORMAT
					,m.getMessage(), Integer.toString(m.getLine()), m.getPath()
					,(m.getFileIndex() != -1 ? " [compile index " + m.getFileIndex() + "]" : "")
					, (m.getInvocationNumber() != -1 ? (( m.getFileIndex() != -1 ? " " : "") + "[invocation " + m.getInvocationNumber() + "]") : ""));
			fBuildReport.add(errorText);
		}
		if (!fConfigErrorsInProject.isEmpty()) {
				fBuildReport.add(System.lineSeparator() + MessageFormat.format(SECTION_FORMAT, (fNofConfigErrors>MAX_ERRORS_IN_REPORT? "First " + MAX_ERRORS_IN_REPORT : "All "+fNofConfigErrors) + " build configuration errors"));
		}
		while (!fConfigErrorsInProject.isEmpty()) {
			DVTProblem m = fConfigErrorsInProject.poll();
			String errorText = MessageFormat.format(ERROR_MESSAGE_FORMAT
					,m.getMessage(), Integer.toString(m.getLine()), m.getPath()
					,(m.getFileIndex() != -1 ? " [compile index " + m.getFileIndex() + "]" : "")
					, (m.getInvocationNumber() != -1 ? (( m.getFileIndex() != -1 ? " " : "") + "[invocation " + m.getInvocationNumber() + "]") : ""));
			fBuildReport.add(errorText);
		}
	}

	private void addProblemToBuildReport(DVTProblem problem) {
		DVTProblemCategory category = problem.getCategory();

		// A category matching none of these flags is ignored and not counted.
		boolean isBuildConfig = category == DVTProblemCategories.BUILDCONFIG;

		boolean isSemantic = category == EProblemCategories.E_SEMANTIC	|| category == EProblemCategories.SLN_SEMANTIC
				|| category == VlogProblemCategories.SVLOG_SEMANTIC	|| category == VhdlProblemCategories.VHDL_SEMANTIC 
				|| category == PSSProblemCategories.PSS_SEMANTIC 	|| category == MSDLProblemCategories.MSDL_SEMANTIC;

		boolean isSyntax = category == EProblemCategories.E_SYNTAX || category == EProblemCategories.SLN_SYNTAX
				|| category == VlogProblemCategories.SVLOG_SYNTAX || category == VhdlProblemCategories.VHDL_SYNTAX
				|| category == PSSProblemCategories.PSS_SYNTAX || category == MSDLProblemCategories.MSDL_SYNTAX;

		if (isSemantic) {
			// Only the first 10 problems per group are kept for the report, but the counter keeps
			// growing so the header can say "First 10" versus "All n".
			if(fNofSemanticErrors < MAX_ERRORS_IN_REPORT){
				fSemanticErrorsInProject.add(problem);
			}
			fNofSemanticErrors++;
		} else if (isSyntax) {
			if(fNofSyntaxErrors < MAX_ERRORS_IN_REPORT){
				fSyntaxErrorsInProject.add(problem);
			}
			fNofSyntaxErrors++;
		} else if (isBuildConfig) {
			if(fNofConfigErrors < MAX_ERRORS_IN_REPORT){
				fConfigErrorsInProject.add(problem);
			}
			fNofConfigErrors++;
		}
	}
}
