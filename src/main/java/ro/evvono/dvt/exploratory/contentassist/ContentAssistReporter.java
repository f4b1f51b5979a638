package ro.evvono.dvt.exploratory.contentassist;

import java.io.IOException;
import java.io.Writer;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

import org.apache.commons.lang.StringUtils;

import ro.evvono.dvt.exploratory.XplReporter;
import ro.evvono.dvt.test.ForTestingOrDebuggingOnly;

/**
 * This is a helper class used to keep track and report the fact that a content assist operation has been performed on
 * an element.
 */
@ForTestingOrDebuggingOnly
public class ContentAssistReporter extends XplReporter {

	/**
	 * Upper bound on the entries that addEntry keeps across all time buckets.
	 */
	private static final int REPORT_SIZE = 5000;
	/**
	 * Bound per cursor distance for the two detailed groups.
	 */
	private static final int REPORT_ENTRY_SIZE = 200;

	static final private String CONTENT_ASSIST_REPORT = "\nContent Assist Report\n";
	static final private String NO_MATCH_ENTRIES = "\nNo match entries\n";
	static final private String DIFFICULT_MATCH_ENTRIES = "\nDifficult match entries\n";

	/**
	 * Matches the total size of all lists in reportEntriesTreeMap, so the cap can be checked
	 * without recounting.
	 */
	private int entriesCount;
	/**
	 * Descending key order puts the slowest times first, so lastEntry is always the fastest
	 * bucket.
	 */
	private TreeMap<Long, LinkedList<ContentAssistEntryPair>> reportEntriesTreeMap;
	/**
	 * Entries with score -1, grouped by cursor distance.
	 */
	private HashMap<Integer, List<ContentAssistEntryPair>> notFoundProposoalsMap;
	/**
	 * Matched entries grouped by cursor distance, each set ordered by
	 * ContentAssistEntryPair.compareTo.
	 */
	private HashMap<Integer, TreeSet<ContentAssistEntryPair>> difficultProposoalsMap;

	protected ContentAssistReporter(Writer reportFileWriter, Writer obuscatedReportFileWriter) {
		super(reportFileWriter, obuscatedReportFileWriter);
		this.reportEntriesTreeMap = new TreeMap<Long, LinkedList<ContentAssistEntryPair>>(Collections.reverseOrder());
		this.notFoundProposoalsMap = new HashMap<Integer, List<ContentAssistEntryPair>>();
		this.difficultProposoalsMap = new HashMap<Integer, TreeSet<ContentAssistEntryPair>>();
	}

	/**
	 * Add content assist operation reporting.
	 *
	 * @param entry an entry to add to the report.
	 */
	public void addEntry(ContentAssistEntryPair entry) {
		if (!reportEntriesTreeMap.containsKey(entry.getTime())) {
			reportEntriesTreeMap.put(entry.getTime(), new LinkedList<>());
			reportEntriesTreeMap.get(entry.getTime()).add(entry);
		} else {
			reportEntriesTreeMap.get(entry.getTime()).add(entry);
		}
		entriesCount++;

		// When the 5001st entry arrives, one entry from the fastest time bucket is dropped and the
		// count returns to 5000, so the map holds the 5000 slowest measurements; within a bucket,
		// the most recently added entry goes first.
		if (entriesCount > REPORT_SIZE) {
			Map.Entry<Long, LinkedList<ContentAssistEntryPair>> lastEntry = reportEntriesTreeMap.lastEntry();
			if (lastEntry == null) {
				return;
			}
			LinkedList<ContentAssistEntryPair> fastestOperations = lastEntry.getValue();
			if (fastestOperations == null) {
				reportEntriesTreeMap.pollLastEntry();
				return;
			}
			fastestOperations.removeLast();
			if (fastestOperations.isEmpty()) {
				reportEntriesTreeMap.pollLastEntry();
			}
			entriesCount--;
		}
	}

	/**
	 * Add details regarding the content assist operation.
	 * @param entry an entry to add to a report.
	 */
	public void addDetailedEntry(ContentAssistEntryPair entry) {
		int distance = entry.getDistanceFromOffset();
		if (entry.getScore() == -1) {
			if (!notFoundProposoalsMap.containsKey(distance)) {
				notFoundProposoalsMap.put(distance, new LinkedList<>());
				notFoundProposoalsMap.get(distance).add(entry);
			} else if (notFoundProposoalsMap.get(distance).size() <= REPORT_ENTRY_SIZE) {
				notFoundProposoalsMap.get(distance).add(entry);
			}
		} else {
			if (!difficultProposoalsMap.containsKey(distance)) {
				TreeSet<ContentAssistEntryPair> set = new TreeSet<ContentAssistEntryPair>();
				difficultProposoalsMap.put(distance, set);
				difficultProposoalsMap.get(distance).add(entry);
			} else {
				// A TreeSet does not add an entry that compares equal to one it holds, meaning the
				// same score, distance and time.
				difficultProposoalsMap.get(distance).add(entry);
				if (difficultProposoalsMap.get(distance).size() > REPORT_ENTRY_SIZE) {
					// Past 200 elements the last one, the lowest score, is removed, so each
					// distance keeps the matches whose proposals sat deepest in the list.
					difficultProposoalsMap.get(distance).pollLast();
				}
			}
		}
	}

	/**
	 * Write the content assist report.
	 */
	@Override
	public void report() throws IOException {
		reportWriter.append(CONTENT_ASSIST_REPORT);
		obfuscatedReportWriter.append(CONTENT_ASSIST_REPORT);
		reportWriter.append(ContentAssistEntryPair.getCsvHeader());
		obfuscatedReportWriter.append(ContentAssistEntryPair.getCsvHeader());

		// Rows come out slowest first because of the reversed key order.
		for (Map.Entry<Long, LinkedList<ContentAssistEntryPair>> entry : reportEntriesTreeMap.entrySet()) {
			for (ContentAssistEntryPair value : entry.getValue()) {
				reportWriter.append(value.toCSVRow());
				obfuscatedReportWriter.append(value.toCSVRow(true));
			}
		}

		reportWriter.append(StringUtils.repeat("\n", 10));
		obfuscatedReportWriter.append(StringUtils.repeat("\n", 10));

		reportWriter.append(NO_MATCH_ENTRIES);
		obfuscatedReportWriter.append(NO_MATCH_ENTRIES);

		// The order of distances follows the HashMap and is not defined; within one distance every
		// score is -1, so sorting puts the longest times first.
		for (Map.Entry<Integer, List<ContentAssistEntryPair>> entry : notFoundProposoalsMap.entrySet()) {
			Collections.sort(entry.getValue());
			for (ContentAssistEntryPair value : entry.getValue()) {
				reportWriter.append(value.toCSVRow());
				obfuscatedReportWriter.append(value.toCSVRow(true));
			}
		}

		reportWriter.append(StringUtils.repeat("\n", 10));
		obfuscatedReportWriter.append(StringUtils.repeat("\n", 10));

		reportWriter.append(DIFFICULT_MATCH_ENTRIES);
		obfuscatedReportWriter.append(DIFFICULT_MATCH_ENTRIES);

		// The sets are already ordered, so each distance lists its highest scores first.
		for (Map.Entry<Integer, TreeSet<ContentAssistEntryPair>> entry : difficultProposoalsMap.entrySet()) {
			for (ContentAssistEntryPair value : entry.getValue()) {
				reportWriter.append(value.toCSVRow());
				obfuscatedReportWriter.append(value.toCSVRow(true));
			}
		}

		reportWriter.append(StringUtils.repeat("\n", 10));
		obfuscatedReportWriter.append(StringUtils.repeat("\n", 10));
		// Both writers are flushed so the report is fully written, but they are left open for the
		// caller.
		reportWriter.flush();
		obfuscatedReportWriter.flush();
	}

	/**
	 * Clear all the data structures that hold information about the content assist operations.
	 */
	@Override
	public void clear() {
		reportEntriesTreeMap.clear();
		notFoundProposoalsMap.clear();
		difficultProposoalsMap.clear();
		// Resetting the counter makes the 5000-entry cap count again from zero.
		entriesCount = 0;
	}
}
