/*
 * Carries everything one export needs: the elements in display order, the signals that change at
 * each time, the time range with its unit, and the source file name. The constructor stores the
 * given references as they are, and only getters follow.
 */
package ro.evvono.dvt.waveform.viewer.export.wavedrom;

import java.util.List;
import java.util.Set;
import java.util.TreeMap;

class WaveDromExporterInput {

	/**
	 * In display order; an empty or null list makes the exporter return null.
	 */
	private final List<WaveDromElementWrapper> wdElements;
	/**
	 * Keys are change times. Each set names the signals whose value changes at that time, and
	 * these must be the same wrapper objects found in the element list.
	 */
	private final TreeMap<Long, Set<WaveDromSignalWrapper>> wdSignalsByTimeChange;
	/**
	 * Used only in the header text; the exporter does not clip changes to this range.
	 */
	private final long startTime;
	private final long endTime;
	/**
	 * Appended right after each time in the header text, e.g. "ns".
	 */
	private final String timeUnit;
	private final String sourceFileName;

	public WaveDromExporterInput(List<WaveDromElementWrapper> aWdElements,
			TreeMap<Long, Set<WaveDromSignalWrapper>> aWdSignalsByTimeChange, long aStartTime, long aEndTime,
			String aTimeUnit, String aSourceFileName) {
		this.wdElements = aWdElements;
		this.wdSignalsByTimeChange = aWdSignalsByTimeChange;
		this.startTime = aStartTime;
		this.endTime = aEndTime;
		this.timeUnit = aTimeUnit;
		this.sourceFileName = aSourceFileName;
	}
	
	public List<WaveDromElementWrapper> getWdElements() {
		return wdElements;
	}
	
	public TreeMap<Long, Set<WaveDromSignalWrapper>> getWdSignalsByTimeChange() {
		return wdSignalsByTimeChange;
	}
	
	public long getStartTime() {
		return startTime;
	}
	
	public long getEndTime() {
		return endTime;
	}
	
	public String getTimeUnit() {
		return timeUnit;
	}
	
	public String getSourceFileName() {
		return sourceFileName;
	}
}
