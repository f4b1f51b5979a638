/*
 * Holds the split-invocation options (split by design verification, split by line count with a
 * threshold, split by libraries), which are set only in the constructor and read through getters.
 */
package ro.evvono.dvt.buildconfig.splitinvocation;

public class SplitInvocationConfig {

	public static final Long DEFAULT_SPLIT_VALUE = Long.valueOf(100000);
	
	private boolean splitDesignVerification;
	private boolean splitLineCount;
	/**
	 * Boxed Long, stored exactly as passed to the constructor, so it may be null.
	 */
	private Long lineThreshold;
	private boolean splitLibraries;

	public SplitInvocationConfig(boolean splitDesignVerification, boolean splitLineCount, Long lineThreshold,
			boolean splitLibraries) {
		this.splitDesignVerification = splitDesignVerification;
		this.splitLineCount = splitLineCount;
		this.lineThreshold = lineThreshold;
		this.splitLibraries = splitLibraries;
	}

	public boolean isSplitDesignVerification() {
		return splitDesignVerification;
	}

	public boolean isSplitLineCount() {
		return splitLineCount;
	}

	public Long getLineThreshold() {
		return lineThreshold;
	}
	
	public boolean isSplitLibraries() {
		return splitLibraries;
	}
}
