/*
 * Carries memory-monitor debug settings from whoever builds it to the code that reads them; each
 * field is set only in the constructor and only read back through a getter, so the values stay
 * fixed for the object's life.
 */
package ro.evvono.dvt.memorymonitor;

class MemoryMonitorDebugParametersWrapper {
	/**
	 * The four Integer fields and the Double may be null; the getters return them unchanged, so
	 * unboxing them without a check can throw NullPointerException.
	 */
	private Integer customStartDelay;
	private Integer customTimeInGcPerWindowPercent;
	private Integer customWarningPercentage;
	private Integer customGcTimeWindowPercentage;
	private Double forceStopTh;
	private boolean ignoreWarning;
	
	public MemoryMonitorDebugParametersWrapper(Integer customStartDelay, Integer customTimeInGcPerWindowPercent, Integer customWarningPercentage, Integer customGcTimeWindowPercentage,
			Double forceStopTh, boolean ignoreWarning) {
		super();
		this.customStartDelay = customStartDelay;
		this.customTimeInGcPerWindowPercent = customTimeInGcPerWindowPercent;
		this.customWarningPercentage = customWarningPercentage;
		this.customGcTimeWindowPercentage = customGcTimeWindowPercentage;
		this.forceStopTh = forceStopTh;
		this.ignoreWarning = ignoreWarning;
	}

	public Integer getCustomStartDelay() {
		return customStartDelay;
	}
	
	
	public Integer getCustomTimeInGcPerWindowPercent() {
		return customTimeInGcPerWindowPercent;
	}
	
	public Integer getCustomWarningPercentage() {
		return customWarningPercentage;
	}
	
	public Integer getCustomGcTimeWindowPercentage() {
		return customGcTimeWindowPercentage;
	}
	
	public Double getForceStopTh() {
		return forceStopTh;
	}
	
	public boolean isIgnoreWarning() {
		return ignoreWarning;
	}

}
