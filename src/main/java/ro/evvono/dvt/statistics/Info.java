/*
 * Base for statistics entries holding an entry count; createMetric divides a RelevantInfo's total
 * by this count for its average. getMetrics returns an empty list unless overridden.
 */
package ro.evvono.dvt.statistics;

import java.util.Collections;
import java.util.List;

public abstract class Info {

	public int counter;

	public List<Metric> getMetrics() {
		return Collections.emptyList();
	}

	public List<Metric> createMetric(String name, RelevantInfo info) {
		return info.getMetrics(name, counter);
	}
}
