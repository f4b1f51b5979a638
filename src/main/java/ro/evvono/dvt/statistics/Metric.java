/*
 * Named statistic whose getStringValue yields its display text: empty by default, the stored
 * string for StringMetric, and the decimal form of the long for LongMetric. SeparatorMetric has an
 * empty name and value.
 */
package ro.evvono.dvt.statistics;

public abstract class Metric {

	public static class StringMetric extends Metric {
		String value;

		public StringMetric(String name, String value) {
			super(name);
			this.value = value;
		}

		@Override
		public String getStringValue() {
			return value;
		}
	}

	public static class LongMetric extends Metric {
		long value;

		public LongMetric(String name, long value) {
			super(name);
			this.value = value;
		}

		@Override
		public String getStringValue() {
			return String.valueOf(value);
		}
	}

	public static class SimpleMetric extends Metric {

		SimpleMetric(String name) {
			super(name);
		}
	}
	
	public static class SeparatorMetric extends Metric {
		public SeparatorMetric() {
			super("");
		}
	}

	protected String name;

	/**
	 * Package-private, so only classes in this package can extend Metric.
	 */
	Metric(String name) {
		this.name = name;
	}

	public String getStringValue() {
		return "";
	}
}
