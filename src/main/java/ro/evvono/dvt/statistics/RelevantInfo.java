/*
 * Accumulates a running total and remembers the largest single contribution with its element name,
 * then reports average, maximum and the maximum's name.
 */
package ro.evvono.dvt.statistics;

import java.util.ArrayList;
import java.util.List;

public class RelevantInfo {

	public int counter;
	String peekElementName;
	int peekCounter;

	public RelevantInfo(String peekElementName) {
		this.peekElementName = peekElementName;
	}

	public boolean update(RelevantInfo newInfo) {
		counter += newInfo.counter;
		// Strictly greater, so on a tie the earlier element keeps the peak; returns true only when
		// the peak changes.
		if (newInfo.counter > peekCounter) {
			peekCounter = newInfo.counter;
			peekElementName = newInfo.peekElementName;
			return true;
		}
		return false;
	}

	public List<Metric> getMetrics(String statName, int nrOfEntries) {
		List<Metric> res = new ArrayList<Metric>();
		// Float division rounded to a whole number: counter 10 over 4 entries gives 2.5, reported
		// as 3; zero entries with a zero counter gives NaN, reported as 0.
		res.add(new Metric.LongMetric("Average " + statName, Math.round(((float) counter) / nrOfEntries)));
		res.add(new Metric.LongMetric("Max " + statName, peekCounter));
		res.add(new Metric.StringMetric("Max " + statName + " Name", peekElementName));
		return res;
	}
}
