package ro.evvono.dvt.exploratory.incremental;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.lang.StringUtils;

import ro.evvono.dvt.exploratory.IdOperationTimePair;
import ro.evvono.dvt.exploratory.XplReporter;
import ro.evvono.dvt.test.ForTestingOrDebuggingOnly;

/**
 * Reporter for the incremental functionalities.
 */
@ForTestingOrDebuggingOnly
public class IncrementalReporter extends XplReporter {
	/** The maximum report size */
	private static final int REPORT_SIZE = 5000;
	/** The message written to the report in case no problems is found */
	private static final String NO_PROBLEM_ENTRIES = "No marker differences were found.\n";
	/** The message written to the report in case no differences in the outline */
	private static final String NO_OUTLINE_ENTRIES = "No outline differences were found.\n";
	/** The message written to the report in case no differences in the SH positions were found */
	private static final String NO_POSITIONS_ENTRIES = "No position differences were found.\n";
	/** Static message used to signal markers differences have been found at the specified files */
	private static final String FOUND_DIFFERENT_PROBLEMS = "\nFound markers differences in files:\n";
	/** Static message used to signal position differences have been found at the specified files */
	private static final String FOUND_DIFFERENT_POSITIONS = "\nFound position differences in files:\n";
	/** Static message used to signal outline differences have been found at the specified files */
	private static final String FOUND_DIFFERENT_OUTLINE = "\nFound outline differences in files:\n";
	/** Static message used at the beginning of the Incremental Report */
	private static final String INCREMENTAL_REPORT = "\nIncremental Report\n";

	/** The number of entries in the report map */
	private int entriesCount;
	/** The map: time to the log entries with that time, slowest first */
	private TreeMap<Long /* time */, LinkedList<IdOperationTimePair>> reportEntriesTreeMap;
	/**
	 * The list containing all files for which problems were different after running
	 * the command.
	 */
	private ArrayList<String /* path of file */> differentProblemsFiles;
	/**
	 * The list containing all files for which position differences were found after running the command.
	 */
	private ArrayList<String /* path of file */> differentPositionsFiles;
	/**
	 * The list containing all files for which outline differences were found after
	 * running the command.
	 */
	private ArrayList<String /* path of file */> differentOutlineFiles;

	/**
	 * Constructor for the incremental reporter
	 * 
	 * @param reportFileWriter          the writer used for writing the report to
	 *                                  the normal report file
	 * @param obuscatedReportFileWriter the writer used for writing to the
	 *                                  obfuscated report file
	 */
	protected IncrementalReporter(Writer reportFileWriter, Writer obuscatedReportFileWriter) {
		super(reportFileWriter, obuscatedReportFileWriter);
		// Reverse key order keeps the slowest times first, so lastEntry() holds the fastest ones,
		// which are dropped first when the report is full.
		reportEntriesTreeMap = new TreeMap<>(Collections.reverseOrder());
		differentProblemsFiles = new ArrayList<>();
		differentPositionsFiles = new ArrayList<>();
		differentOutlineFiles = new ArrayList<>();
	}

	/**
	 * Adds an entry to the report map.
	 * 
	 * @param entry the {@link IdOperationTimePair} to add
	 */
	public void addEntry(IdOperationTimePair entry) {
		// Entries with equal times share one list, in insertion order.
		if (!reportEntriesTreeMap.containsKey(entry.getTime())) {
			reportEntriesTreeMap.put(entry.getTime(), new LinkedList<>());
			reportEntriesTreeMap.get(entry.getTime()).add(entry);
		} else {
			reportEntriesTreeMap.get(entry.getTime()).add(entry);
		}
		entriesCount++;
		// if the number of entries in the report is greater than the REPORT_SIZE
		// remove an IdOperationTimePair with the lowest time
		if (entriesCount > REPORT_SIZE) {
			Map.Entry<Long, LinkedList<IdOperationTimePair>> lastEntry = reportEntriesTreeMap.lastEntry();
			if (lastEntry == null) {
				return;
			}
			LinkedList<IdOperationTimePair> fastestOperations = lastEntry.getValue();
			if (fastestOperations == null) {
				reportEntriesTreeMap.pollLastEntry();
				return;
			}
			// remove the last element from the linked list
			fastestOperations.removeLast();
			// if it is empty after removal
			if (fastestOperations.isEmpty()) {
				// remove the entry from the map
				reportEntriesTreeMap.pollLastEntry();
			}
			// The count is lowered only after a real removal; the early returns above leave it
			// above the limit.
			entriesCount--;
		}
	}

	/**
	 * Adds the file path of files for which problems current set differs from the
	 * reference set
	 * 
	 * @param absolutePath the absolute path of one of the modified files
	 */
	public void addDifferentProblemsFiles(String absolutePath) {
		differentProblemsFiles.add(absolutePath);
	}
	
	/**
	 * Adds the file path of files for which outline current set differs from the
	 * reference outline set
	 * 
	 * @param absolutePath the absolute path of one of the modified files
	 */
	public void addDifferentOutlineFiles(String absolutePath) {
		differentOutlineFiles.add(absolutePath);
	}

	/**
	 * Adds the file path of files for which the positions current set differs from the
	 * reference positions
	 * 
	 * @param absolutePath the absolute path of one of the modified files
	 */
	public void addDifferentPositionsFiles(String absolutePath) {
		differentPositionsFiles.add(absolutePath);
	}

	/** {@inheritDoc} */
	@Override
	public void report() throws IOException {
		reportWriter.append(INCREMENTAL_REPORT);
		obfuscatedReportWriter.append(INCREMENTAL_REPORT);
		// Entries are written slowest first; equal times keep insertion order.
		for (Map.Entry<Long, LinkedList<IdOperationTimePair>> entry : reportEntriesTreeMap.entrySet()) {
			for (IdOperationTimePair value : entry.getValue()) {
				// insert a new row containing IdOperationTimePair information
				reportWriter.append(value.toCSVRow());
				// the same for the obfuscated writer
				obfuscatedReportWriter.append(value.toCSVRow(true));
			}
		}
		// Sections are always written in this order, problems, outline, positions, each with its
		// header even when empty.
		reportDifferences(FOUND_DIFFERENT_PROBLEMS, NO_PROBLEM_ENTRIES, differentProblemsFiles);
		reportDifferences(FOUND_DIFFERENT_OUTLINE, NO_OUTLINE_ENTRIES, differentOutlineFiles);
		reportDifferences(FOUND_DIFFERENT_POSITIONS, NO_POSITIONS_ENTRIES, differentPositionsFiles);
		// append some new lines for better paragraphing
		reportWriter.append(StringUtils.repeat("\n", 10));
		obfuscatedReportWriter.append(StringUtils.repeat("\n", 10));
		// Both writers are flushed but not closed; the caller keeps ownership of them.
		reportWriter.flush();
		obfuscatedReportWriter.flush();
	}
	
	/**
	 * Reports the given message and the files found to have differences during
	 * running a command for functionalities (displays a generic message when no
	 * differences are found)
	 * 
	 * @param foundMessage the message that should be displayed if differences are found
	 * @param notFoundMessage the message that should be displayed in case no differences are found
	 * @param filesFound the list of files for which the differences are logged into the report
	 * @throws IOException when dealing with the writers
	 */
	private void reportDifferences(String foundMessage, String notFoundMessage, List<String> filesFound) throws IOException {
		reportWriter.append(foundMessage);
		obfuscatedReportWriter.append(foundMessage);
		// if the files for which differences were found is not empty
		if(!filesFound.isEmpty()) {
			// display them to the report writers
			for (String fileName : filesFound) {
				reportWriter.append(fileName).append("\n");
				obfuscatedReportWriter.append(fileName).append("\n");
			}
		} else {
			// otherwise display that no differences were found
			reportWriter.append(notFoundMessage);
			obfuscatedReportWriter.append(notFoundMessage);
		}		
	}

	/** {@inheritDoc} */
	@Override
	public void clear() {
		// The count must be reset together with the map, or trimming would start early on the next
		// run.
		reportEntriesTreeMap.clear();
		entriesCount = 0;
		differentProblemsFiles.clear();
		differentOutlineFiles.clear();
		differentPositionsFiles.clear();
	}
}
