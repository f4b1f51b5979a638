package ro.evvono.dvt.diagrams.wave;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

import ro.evvono.dvt.ui.waveviewer.DVTVCDSignalWrapper;
import ro.evvono.dvt.ui.waveviewer.DVTVCDUtils;
import ro.evvono.dvt.ui.waveviewer.DVTVCDVarClockInfo;
import ro.evvono.dvt.ui.waveviewer.DVTVCDVarModificationByTime;
import ro.evvono.dvt.ui.waveviewer.DVTVarModifQueue;
import ro.evvono.dvt.ui.waveviewer.TimeChangeWrapper;
import ro.evvono.dvt.ui.waveviewer.WSignalsTableSignal;

public class EdgesMetrics {
	
	private long cursorsLowTime;

	private long cursorsHighTime;
	
	private String timeUnit;

	private int signalBitwidth;
	
	private long nofEdges;
	
	private long nofPosedges;
	
	private long nofNegedges;
	
	private long timeHigh;
	
	private long timeLow;
	
	private DVTVCDSignalWrapper signalWrapper;
	
	private WSignalsTableSignal signalsTableSignal;
	
	public EdgesMetrics(long cursorsLowTime, long cursorsHighTime, String timeUnit, int signalBitwidth, 
			DVTVCDSignalWrapper signalWrapper, WSignalsTableSignal signalsTableSignal) {
		this.cursorsLowTime = cursorsLowTime;
		this.cursorsHighTime = cursorsHighTime;
		this.timeUnit = timeUnit;
		this.signalBitwidth = signalBitwidth;
		this.signalWrapper = signalWrapper;
		this.signalsTableSignal = signalsTableSignal;
		this.nofEdges = 0;
		this.nofPosedges = 0;
		this.nofNegedges = 0;
		this.timeHigh = 0;
		this.timeLow = 0;
	}
	
	/**
	 * Splits off the modifications at or before time: they are returned and removed from
	 * filteredSignals, which the caller relies on so later passes do not count them again.
	 */
	public List<DVTVCDVarModificationByTime> getPrevModifs(List<DVTVCDVarModificationByTime> filteredSignals, 
			long time) {
		if (filteredSignals.isEmpty()) {
			return filteredSignals;
		}
		List<DVTVCDVarModificationByTime> prevModifs = filteredSignals.stream().filter(
				signal -> {
					if (signal.getTime() <= time) {
						return true;
					}
					return false;
				}).collect(Collectors.toList());
		// removeAll mutates the caller's list; an empty input list is returned as is.
		filteredSignals.removeAll(prevModifs);
		return prevModifs;
	}
	
	/**
	 * Clock ranges are counted analytically, and the modifications between them are counted
	 * pairwise, each span only once.
	 */
	public void computeMetrics() {
        Iterable<DVTVCDVarModificationByTime> signalModifsByTime = signalWrapper.getVarModificationByTime();
        TreeMap<Long, DVTVCDVarClockInfo> clockInfoByStartTimes = signalWrapper.getClockInfoByStartTimes();
        
        List<DVTVCDVarModificationByTime> filteredVarModifs = new ArrayList<>();
        DVTVarModifQueue<DVTVCDVarModificationByTime> varModifsFromFST =  signalWrapper.getVarModifsFromFST();
        if (varModifsFromFST != null) { // FST Implementation section
        	signalModifsByTime = varModifsFromFST;
        	// The FST queue is positioned at the lower cursor so iteration does not start at time
        	// zero.
        	varModifsFromFST.setStartTime(cursorsLowTime); // Start reading from the lower cursor
        }
        for (DVTVCDVarModificationByTime varModif : signalModifsByTime) {
        	// Assumes modifications come in ascending time order; the loop stops at the first one
        	// past the higher cursor.
        	if (varModif.getTime() > cursorsHighTime) { // Optimize by choosing to work only between the cursors
        		break;
        	}
        	if (varModif.getTime() <= cursorsLowTime) {
        		continue;
        	}
			filteredVarModifs.add(varModif);
		}

        String firstValue = DVTVCDUtils.getSignalValueAtTime(signalWrapper, cursorsLowTime);
        String lastValue = DVTVCDUtils.getSignalValueAtTime(signalWrapper, cursorsHighTime);
        // Synthetic modifications at both cursors give the pairwise pass bounded endpoints that
        // hold the signal value there.
        filteredVarModifs.add(new DVTVCDVarModificationByTime(new TimeChangeWrapper(cursorsHighTime, 0), lastValue));
        filteredVarModifs.add(0, new DVTVCDVarModificationByTime(new TimeChangeWrapper(cursorsLowTime, 0), firstValue));
        
        boolean clockEnding = false;
        for (Map.Entry<Long, DVTVCDVarClockInfo> entry : clockInfoByStartTimes.entrySet()) {
        	DVTVCDVarClockInfo varClockInfo = entry.getValue();
        	long clockStartTime = varClockInfo.getStartTime();
        	long clockEndTime = varClockInfo.getEndTime();
        	
        	// Skip clock infos that do not overlap the interval between the cursors
        	if (   (clockStartTime > cursorsHighTime || clockStartTime < cursorsLowTime) 
        			&& (clockEndTime > cursorsHighTime || clockEndTime < cursorsLowTime) 
    					&& (clockStartTime > cursorsLowTime ||  clockEndTime < cursorsHighTime)) {
        		continue;
        	}
        	
        	// Choose the most inferior and superior limits between which to count the edges
        	long clockIntervalStartTime = cursorsLowTime;
        	if (clockStartTime > cursorsLowTime) {
        		clockIntervalStartTime = clockStartTime;
        	}
        	long clockIntervalEndTime = cursorsHighTime;
        	if (clockEndTime < cursorsHighTime) {
        		clockIntervalEndTime = clockEndTime;
        	}
			computeMetrics(varClockInfo, clockIntervalStartTime, clockIntervalEndTime);
			// Runs even when the start equals the lower cursor, so the modifications before the
			// clock range are dropped from the list either way.
			List<DVTVCDVarModificationByTime> prevModifs = getPrevModifs(filteredVarModifs, clockIntervalStartTime);
			if (clockIntervalStartTime != cursorsLowTime) {
	        	// Compute the metrics of the modifications before the clock interval
	            String value = Long.toString(varClockInfo.getValueAtTime(clockIntervalStartTime));
	            DVTVCDVarModificationByTime clockInfLimit = new DVTVCDVarModificationByTime(
	            		new TimeChangeWrapper(clockIntervalStartTime, 0), value);
				// Closing the earlier run at the clock start makes its last span end where the
				// analytic count begins.
				prevModifs.add(clockInfLimit);
				computeMetrics(prevModifs);
			}
	        if (clockIntervalEndTime != cursorsHighTime) {
	        	// The end of the clock interval becomes the first of the remaining modifications
	            String value = Long.toString(varClockInfo.getValueAtTime(clockIntervalEndTime));
	            DVTVCDVarModificationByTime clockSupLimit = new DVTVCDVarModificationByTime(
	            		new TimeChangeWrapper(clockIntervalEndTime, 0), value);
				// Inserted at the head so the next run starts where this clock range ends.
				getPrevModifs(filteredVarModifs, clockIntervalEndTime);
				filteredVarModifs.add(0, clockSupLimit);
	        }
	        // A clock reaching the higher cursor has already covered the rest, so the trailing
	        // modifications must not be counted.
	        if (clockIntervalEndTime == cursorsHighTime) {
	        	clockEnding = true;
	        	break;
	        }
		}
        if (!clockEnding) {
        	computeMetrics(filteredVarModifs);
        }
	}
	
	public void computeMetrics(DVTVCDVarClockInfo varClockInfo, long cursorsLowTime, long cursorsHighTime) {
		// Compute the edges, time high and time low of the clock between the given limits
        long valueAtStartTime = varClockInfo.getValueAtTime(cursorsLowTime);
        long valueAtEndTime = varClockInfo.getValueAtTime(cursorsHighTime);
        long nextTimeChangeStart = varClockInfo.getNextTimeChange(cursorsLowTime);
        long nextTimeChangeEnd = varClockInfo.getNextTimeChange(cursorsHighTime);
        
        long changeInterval = varClockInfo.getChangeInterval();
        // Clock edges fall every changeInterval from the first change after the start limit; for
        // example start change 10, interval 5, end 32 gives (32 - 10) / 5 + 1 = 5 edges.
        long nofEdges = ((cursorsHighTime - nextTimeChangeStart) / changeInterval) + 1;
        // A single computed edge with equal values at both limits is treated as no edge in the
        // interval.
        if (nofEdges == 1 && valueAtStartTime == valueAtEndTime) {
            nofEdges = 0; // This means that no edges occur between the two marks
        }
        // The clock can start with 0 or 1
        // Then nofPosedges is equal to half the total edges with a correction for the initial value of the clock
        long nofPosedges = (nofEdges + 1 - valueAtStartTime) / 2;
		long nofNegedges = nofEdges - nofPosedges;

        // Whole change intervals between the first change after each limit; the partial slices at
        // both ends are corrected below with startDiff and endDiff.
        long perfectPeriodsTime = (nextTimeChangeEnd - nextTimeChangeStart) / changeInterval;
        // Intervals alternate high and low after the first change, which inverts the start value,
        // so a start value of 1 gives the lower half of high intervals.
        long timeHigh = ((valueAtStartTime == 1) ? perfectPeriodsTime / 2 : (perfectPeriodsTime + 1) / 2) * changeInterval;
        long timeLow = perfectPeriodsTime * changeInterval - timeHigh;
        
        long startDiff = nextTimeChangeStart - cursorsLowTime;
        long endDiff = nextTimeChangeEnd - cursorsHighTime;
        if (valueAtStartTime == 1) {
            timeHigh += startDiff;
        } else {
            timeLow += startDiff;
        }
        if (valueAtEndTime == 1) {
            // endDiff is the part past the upper limit up to its next change, which is taken back
            // from the level held at the upper limit.
            timeHigh -= endDiff;
        } else {
            timeLow -= endDiff;
        }
        // Totals accumulate across calls, so one instance sums several clock ranges and
        // modification runs from a single computeMetrics() call.
        this.nofEdges += nofEdges;
        this.nofNegedges += nofNegedges;
        this.nofPosedges += nofPosedges;
        this.timeHigh += timeHigh;
        this.timeLow += timeLow;
	}

	public void computeMetrics(List<DVTVCDVarModificationByTime> signalModifsByTime) {
		// Fewer than two modifications form no span, so nothing is added.
		if (signalModifsByTime == null || signalModifsByTime.size() < 2) {
			return;
		}
		if (signalModifsByTime.size() == 2 ) {
			DVTVCDVarModificationByTime firstModif = signalModifsByTime.get(0);
			DVTVCDVarModificationByTime secondModif = signalModifsByTime.get(1);
			String firstModifValue = firstModif.computeValueForTableSignal(signalsTableSignal, signalWrapper);
			String secondModifValue = secondModif.computeValueForTableSignal(signalsTableSignal, signalWrapper);
			if (firstModifValue.equals(secondModifValue)) { 
				// We are computing metrics between two modifications with the same value: No edges will be found
				long firstModifTime = firstModif.getTime();
				long secondModifTime = secondModif.getTime();
				// Only when both cursors fall within one constant span is the whole cursor width
				// added directly.
				if (cursorsLowTime >= firstModifTime && cursorsHighTime < secondModifTime) {
					// The cursors are between these modifications
					long deltaTime = cursorsHighTime - cursorsLowTime;
					// Compute time high and time low between the cursors
					if ("1".equals(firstModifValue)) {
						timeHigh += deltaTime;
					} else {
						timeLow += deltaTime;
					}
					return;
				}
			}
		}
		// Since we have at least two modifications
		DVTVCDVarModificationByTime prevModif = signalModifsByTime.get(0);
		for (int i = 1; i < signalModifsByTime.size(); i++) {
			DVTVCDVarModificationByTime signalModif = signalModifsByTime.get(i);
			updateEdgesMetrics(prevModif, signalModif);
			prevModif = signalModif;
		}
	}
	
	/*
	 * Set the number of positive edges, negative edges, total edges, time high and time low
	 * by analyzing the signal modifications between the cursors.
	 */
	private void updateEdgesMetrics(DVTVCDVarModificationByTime prevSignalModif, DVTVCDVarModificationByTime signalModif) {
		String modifValue = signalModif.computeValueForTableSignal(signalsTableSignal, signalWrapper);
		String prevModifValue = prevSignalModif.computeValueForTableSignal(signalsTableSignal, signalWrapper);
		long prevModifTime = prevSignalModif.getTime();
		long modifTime = signalModif.getTime();
		
		// Compute time high and time low 
		if ("1".equals(prevModifValue)) {
			timeHigh += getDeltaTime(modifTime, prevModifTime);
		}
		if ("0".equals(prevModifValue)) {
			timeLow += getDeltaTime(modifTime, prevModifTime); 
		}
		
		// Compute edges metrics
		if (prevModifValue.equals(modifValue)) {
			return;
		}
		// The final span may end past the higher cursor; its time is clipped in getDeltaTime, but
		// such an edge is not counted.
		if (modifTime <= cursorsHighTime) { // Do not count edges occurring after the higher cursor
			nofEdges++;
		}
		// Buses count only value changes; the posedge and negedge totals apply to single-bit
		// signals.
		if (signalBitwidth > 1) {
			return; // We cannot establish which bus values are greater or lower
		}
		if ("1".equals(modifValue) && modifTime <= cursorsHighTime) {
			nofPosedges++;
		} else if ("0".equals(modifValue) && modifTime <= cursorsHighTime) {
			nofNegedges++;
		}
	}

	private long getDeltaTime(long modifTime, long prevModifTime) {
		// Clips a span to the cursors; the lower clip is checked first, so a span past both
		// cursors is clipped only at the low end.
		if (prevModifTime < cursorsLowTime) {
			// If the previous signal modification was a long time ago(out of the interval between the cursors)
			//, then for the time high and time low we count only from the lower cursor
			return modifTime - cursorsLowTime;
		} else if (modifTime > cursorsHighTime) {
			// If the signal modification occurs after the higher cursor
			//, then for the time high and time low we count only until the higher cursor
			return cursorsHighTime - prevModifTime;
		} else {
			return modifTime - prevModifTime;
		}
	}

	public long getCursorsLowTime() {
		return cursorsLowTime;
	}
	
	public long getCursorsHighTime() {
		return cursorsHighTime;
	}
	
	public String getTimeUnit() {
		return timeUnit;
	}
	
	public int getSignalBitwidth() {
		return signalBitwidth;
	}
	
	public String getDutyCycle() {
		if (signalBitwidth > 1) {
			return "Metric not applicable";
		}
		// A zero total time gives a division by zero here, which formats as NaN rather than
		// throwing.
		return String.format("%.2f", timeHigh * 100.0 / (timeHigh + timeLow)) + "%";
	}
	
	public long getNofEdges() {
		return nofEdges;
	}
	
	public String getNofPosedges() {
		if (signalBitwidth > 1) {
			return "Metric not applicable";
		}
		return String.valueOf(nofPosedges);
	}
	
	public String getNofNegedges() {
		if (signalBitwidth > 1) {
			return "Metric not applicable";
		}
		return String.valueOf(nofNegedges);
	}
	
	public String getTimeHigh() {
		if (signalBitwidth > 1) {
			return "Metric not applicable";
		}
		// The unit text is appended right after the number with no space.
		return String.valueOf(timeHigh + timeUnit);
	}
	
	public String getTimeLow() {
		if (signalBitwidth > 1) {
			return "Metric not applicable";
		}
		return String.valueOf(timeLow + timeUnit);
	}
}
