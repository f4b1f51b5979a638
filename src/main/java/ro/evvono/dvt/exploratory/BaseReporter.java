/*
 * Keeps the slowest timed operations, at most 5000, in a map from duration to entries sorted
 * longest first, and writes them as CSV to two writers. addEntry trims the fastest entry whenever
 * the limit is exceeded. report writes in map order, and clear resets both the map and the count.
 */
package ro.evvono.dvt.exploratory;

import java.io.IOException;
import java.io.Writer;
import java.util.Collections;
import java.util.LinkedList;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.lang.StringUtils;

/**
 * 
 * Base exploratory Reporter for any language. Keeps a report of operations
 * by identifier and time.
 *
 */
public class BaseReporter extends XplReporter {

	private static final int REPORT_SIZE = 5000;
	private int entriesCount;
	/**
	 * Reverse order puts the longest duration first, so iteration yields the slowest entries first
	 * and lastEntry is the fastest bucket.
	 */
	private TreeMap<Long, LinkedList<IdOperationTimePair>> reportEntriesTreeMap = new TreeMap<>(
			Collections.reverseOrder());

	protected BaseReporter(Writer reportFileWriter, Writer obuscatedReportFileWriter) {
		super(reportFileWriter, obuscatedReportFileWriter);
	}

	/**
	 * Each duration bucket keeps insertion order. Past REPORT_SIZE, the most recently added entry
	 * of the fastest bucket is removed, which may be the new entry itself. For example, with 5000
	 * stored and the shortest bucket holding one 1ms entry, adding a 2ms entry drops that bucket
	 * and the count returns to 5000.
	 */
	public void addEntry(IdOperationTimePair entry) {

		if (reportEntriesTreeMap.containsKey(entry.getTime()) == false) {
			reportEntriesTreeMap.put(entry.getTime(), new LinkedList<IdOperationTimePair>());
			reportEntriesTreeMap.get(entry.getTime()).add(entry);
		} else {
			reportEntriesTreeMap.get(entry.getTime()).add(entry);
		}
		entriesCount += 1;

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
			fastestOperations.removeLast();
			if (fastestOperations.isEmpty()) {
				reportEntriesTreeMap.pollLastEntry();
			}
			entriesCount -= 1;
		}

	}

	@Override
	public void report() throws IOException {
		// Rows come slowest first, and equal durations appear in insertion order. Entries are kept
		// after writing, so a second call writes them again.
		reportWriter.append(IdOperationTimePair.getCsvHeader());
		obfuscatedReportWriter.append(IdOperationTimePair.getCsvHeader());

		for (Map.Entry<Long, LinkedList<IdOperationTimePair>> entry : reportEntriesTreeMap.entrySet()) {
			for (IdOperationTimePair value : entry.getValue()) {
				reportWriter.append(value.toCSVRow());
				obfuscatedReportWriter.append(value.toCSVRow(true));
			}
		}
		reportWriter.append(StringUtils.repeat("\n", 10));
		obfuscatedReportWriter.append(StringUtils.repeat("\n", 10));

		reportWriter.flush();
		obfuscatedReportWriter.flush();
	}

	@Override
	public void clear() {
		reportEntriesTreeMap.clear();
		entriesCount = 0;
	}

}
