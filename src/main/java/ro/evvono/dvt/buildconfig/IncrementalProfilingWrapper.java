/*
 * Holds a serializable delay, period and enabled flag, where -1 in either number marks an unset,
 * dummy setting. A fresh instance is dummy but enabled. setDefaultValues sets 2000 and 500, and
 * disable resets both numbers to -1 and clears the flag. enable only sets the flag again, so the
 * wrapper stays dummy until values are set.
 */
package ro.evvono.dvt.buildconfig;

import java.io.Serializable;

public class IncrementalProfilingWrapper implements Serializable {

	private static final long serialVersionUID = 1L;
	private long delayTime = -1;
	private long period = -1;
	private boolean enabled = true;

	public void copyValuesFrom(IncrementalProfilingWrapper profilingWrapper) {
		delayTime = profilingWrapper.delayTime;
		period = profilingWrapper.period;
		enabled = profilingWrapper.enabled;
	}

	public void setDelayTime(long delayTime) {
		this.delayTime = delayTime;
	}

	public void setPeriod(long period) {
		this.period = period;
	}

	public long getDelayTime() {
		return delayTime;
	}

	public long getPeriod() {
		return period;
	}

	public boolean isDummy() {
		if (delayTime == -1 || period == -1) {
			return true;
		}
		return false;
	}

	public boolean isEnabled() {
		return enabled;
	}
	
	public void disable() {
		delayTime=-1;
		period=-1;
		enabled=false;
	}
	
	public void enable() {
		enabled=true;
	}
	
	public void setDefaultValues() {
		delayTime = 2000;
		period = 500;
		enabled = true;
	}

	/**
	 * Compares all three fields, the same ones hashCode uses, so a disabled instance differs from
	 * a fresh one only by its flag.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		IncrementalProfilingWrapper other = (IncrementalProfilingWrapper) obj;
		if (delayTime != other.delayTime || period != other.period
				|| enabled != other.enabled)
			return false;
		return true;
	}

	@Override
	public int hashCode() {
		int result = 17; // Starting non-zero value
		result = 31 * result + Long.hashCode(delayTime);
		result = 31 * result + Long.hashCode(period);
		result = 31 * result + Boolean.hashCode(enabled);
		return result;
	}

}
