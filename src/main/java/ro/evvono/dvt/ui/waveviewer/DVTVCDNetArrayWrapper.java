package ro.evvono.dvt.ui.waveviewer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.stream.Collectors;

/**
 * Signal built from one-bit children keyed by array index; its value string holds one character
 * per child, in insertion order of the children.
 */
public class DVTVCDNetArrayWrapper extends DVTVCDSignalWrapper {
    private Map<Integer, DVTVCDSignalWrapper> childSignals = new LinkedHashMap<>();
    TreeSet<Long> lastTimeStamps; // Time stamps from last computed varModifs

    private int startIndex = -1;
    private int endIndex = -1;

    public DVTVCDNetArrayWrapper(String id, int hierarchyId, String bitwidth, WSignalElementPath path) {
        super(id, hierarchyId, WaveViewerSignalType.ARRAY_WRAPPER.toString(), bitwidth, path);
    }

    /**
     * Each call widens the bitwidth by one, so it assumes bitwidth starts as a parseable integer
     * and each child is one bit; re-adding an existing index replaces the child but still adds
     * one.
     */
    public void addChildSignal(DVTVCDSignalWrapper childSignal, int index) {
        childSignals.put(index, childSignal);
        // startIndex keeps the first index added and endIndex the last, so the dimension follows
        // insertion order, not numeric min and max.
        if (startIndex == -1) startIndex = index;
        endIndex = index;
        bitwidth = Integer.toString((Integer.parseInt(bitwidth)) + 1);
    }

    public DVTVCDSignalWrapper getChildSignal(int index) {
        return childSignals.get(index);
    }

    @Override
    public ConcurrentLinkedDeque<DVTVCDVarModificationByTime> getVarModificationByTime() {
        // First pass only collects change times; the iterators are used up by it and are rebuilt
        // below.
        List<Iterator<DVTVCDVarModificationByTime>> childrenVarModifsIterators = new ArrayList<>();
        for (DVTVCDSignalWrapper childSignal : childSignals.values()) {
            // If one of the children doesn't have this variable, this cannot be computed
            ConcurrentLinkedDeque<DVTVCDVarModificationByTime> childVarModificationsByTime = childSignal.getVarModificationByTime();
            // If any child has no changes deque, the previously computed result is returned
            // unchanged.
            if (childVarModificationsByTime == null) return varModificationByTime;
            childrenVarModifsIterators.add(childVarModificationsByTime.iterator());
        }
        // Compute all the values where one of the children changes value
        TreeSet<Long> timeStamps = new TreeSet<>();
        for (Iterator<DVTVCDVarModificationByTime> childIterator : childrenVarModifsIterators) {
            // For each childIterator, add the time of every change
            while (childIterator.hasNext()) {
                timeStamps.add(childIterator.next().getTime());
            }
        }
        // Recomputing is skipped when the set of change times matches the last run, since the
        // appended result would be the same.
        if (timeStamps.equals(lastTimeStamps)) return varModificationByTime;
        lastTimeStamps = timeStamps;
        varModificationByTime.clear();
        // Reinitialize the signal values
        // .iterator() does not reset the iterator
        childrenVarModifsIterators.clear();
        for (DVTVCDSignalWrapper childSignal : childSignals.values()) {
            // If one of the children doesn't have this variable, this cannot be computed
            ConcurrentLinkedDeque<DVTVCDVarModificationByTime> childVarModificationsByTime = childSignal.getVarModificationByTime();
            if (childVarModificationsByTime == null) return varModificationByTime;
            childrenVarModifsIterators.add(childVarModificationsByTime.iterator());
        }
        // Now take one by one the values from every iterator, break them down to 1 bit width and
        // combine them into the final value
        // In each position from timeStamps, store the values as Strings
        // Compute bitwidth - cannot be more than 2^31 just as the bitwiths of nets and regs if left as Integers
        int bitWidthAsInt = Integer.parseInt(bitwidth);
        // One slot per child holding a change already read but belonging to a later time stamp;
        // null means the slot is free.
        List<DVTVCDVarModificationByTime> cachedValues = new ArrayList<>(childSignals.size());
        for (int i = 0; i < childSignals.size(); i++) {
            cachedValues.add(null);
        }
        for (Long timeStamp : timeStamps) {
            int index = -1;
            // Each entry starts from the previous combined value so children that do not change at
            // this time keep their bit.
            DVTVCDVarModificationByTime currentVarModif = new DVTVCDVarModificationByTime(new TimeChangeWrapper(timeStamp, -1), "0".repeat(bitWidthAsInt));
            if (varModificationByTime.isEmpty() || varModificationByTime.getLast() == null) {
                currentVarModif.setValue("0".repeat(bitWidthAsInt));
            } else {
                currentVarModif.setValue(varModificationByTime.getLast().getValue());
            }
            for (Iterator<DVTVCDVarModificationByTime> childIterator : childrenVarModifsIterators) {
                // index is both the child position and the character position in the combined
                // string, so children must be one character wide.
                index += 1;
                // A value already read from this iterator but not yet used
                DVTVCDVarModificationByTime cachedValue = cachedValues.get(index);
                // If this iterator already returned a later value, use it only when its time is reached
                if (cachedValue != null) {
                    // If this value is still valid, just modify it in currentVarModif
                    if (cachedValue.getTime() == timeStamp) {
                        String currentValueAtIndex = cachedValue.getValue();
                        String currentVarModifValue = currentVarModif.getValue();
                        // Replaces exactly one character, e.g. index 2 in "0000" with "1" gives
                        // "0010".
                        currentVarModif.setValue(currentVarModifValue.substring(0, index) + currentValueAtIndex + currentVarModifValue.substring(index + 1));
                        // Mark this iterator as free
                        cachedValues.set(index, null);
                        // Go to the next iterator
                        continue;
                    } else {
                        // Otherwise, keep the current value, and don't call next()
                        continue;
                    }
                } else if (!childIterator.hasNext()) {
                    // If the cachedValue is empty and there are no more values, just leave this one the same
                    continue;
                }
                // Always get the next value
                DVTVCDVarModificationByTime nextVarModifAtIndex = childIterator.next();
                // Time stamps are visited in ascending order, so a child's next change is either
                // at this stamp or later, never earlier, provided each child deque is sorted.
                long timeOfNextChange = nextVarModifAtIndex.getTime();
                // If this value was for the current timeStamp, use it
                if (timeOfNextChange == timeStamp) {
                    String currentValueAtIndex = nextVarModifAtIndex.getValue();
                    String currentVarModifValue = currentVarModif.getValue();
                    currentVarModif.setValue(currentVarModifValue.substring(0, index) + currentValueAtIndex + currentVarModifValue.substring(index + 1));
                } else {
                    // Otherwise, mark this iterator as occupied
                    cachedValues.set(index, nextVarModifAtIndex);
                }
            }
            // Appends to the deque, which is cleared before recomputing.
            varModificationByTime.addLast(currentVarModif);
        }
        return varModificationByTime;
    }

    // Clean all values and childSignals, and null them
    @Override
    public void deepClean() {
        // Children are cleaned too, and the map is nulled, so no method that uses childSignals may
        // be called afterwards.
        super.deepClean();
        for (DVTVCDSignalWrapper childSignal : childSignals.values()) {
            childSignal.deepClean();
        }
        childSignals.clear();
        childSignals = null;
    }

    // If computing this value is possible, return it and append it to the varModifsFromFST
    @Override
    public DVTVarModifQueue<DVTVCDVarModificationByTime> getVarModifsFromFST() {
        // Combine the values of every child into one value per time stamp
        if (varModifsFromFST == null) varModifsFromFST = new DVTVarModifQueue<>();
        // Only changes at or after the last combined time are merged, so repeated calls extend the
        // queue instead of rebuilding it.
        long lastTime = 0;
        DVTVCDVarModificationByTime lastVarModif = varModifsFromFST.getLastValue();
        if (lastVarModif != null) lastTime = lastVarModif.getTime();
        // Same algorithm as above
        // Save varModifs from FST in a treemap like the clocks
        // More efficient than computing every clock value
        TreeMap<Long, String> finalVarModifs = new TreeMap<Long, String>();
        // Transform values into String
        // Compute bitwidth - cannot be more than 2^31 just as the bitwiths of nets and regs if left as Integers
        int bitWidthAsInt = Integer.parseInt(bitwidth);
        int index = -1;
        for (DVTVCDSignalWrapper childSignal : childSignals.values()) {
            index += 1;
            // If one of the children doesn't have this variable, this cannot be computed
            DVTVarModifQueue<DVTVCDVarModificationByTime> childVarModifsFromFST = childSignal.getVarModifsFromFST();
            // The combination needs every child fully read; otherwise the existing queue is
            // returned as it is.
            if (childVarModifsFromFST == null || !childSignal.isFullyRead()) return varModifsFromFST;
            childVarModifsFromFST.setStartTime(lastTime);
            Iterator<DVTVCDVarModificationByTime> childVarModifsFromFSTIterator = childVarModifsFromFST.iterator();
            // Read all time values, check if they have a higher time than lastTime, and modify them in the TreeMap
            while (childVarModifsFromFSTIterator.hasNext()) {
                DVTVCDVarModificationByTime currentVarModif = childVarModifsFromFSTIterator.next();
                long currentVarModifTime = currentVarModif.getTime();
                // If this is a previous time, ignore it, since it should be fully read
                if (currentVarModifTime < lastTime) continue;
                // If lastTime <= currentVarModifTime check if a value exists for this timeStamp
                String value = finalVarModifs.getOrDefault(currentVarModifTime, "L".repeat(bitWidthAsInt));
                value = value.substring(0, index) + currentVarModif.getValue() + value.substring(index + 1);
                // Put this value in the timeStamps map so it can work even with unordered values
                finalVarModifs.put(currentVarModifTime, value);
            }
            // If there are clocks after lastTime, modify them here
            TreeMap<Long, DVTVCDVarClockInfo> childClockInfoByStartTimes = childSignal.getClockInfoByStartTimes();
            if (childClockInfoByStartTimes != null && !childClockInfoByStartTimes.isEmpty()) {
                for (Map.Entry<Long, DVTVCDVarClockInfo> childClockEntry : childClockInfoByStartTimes.entrySet()) {
                    if (childClockEntry.getKey() < lastTime) continue;
                    DVTVCDVarClockInfo childClock = childClockEntry.getValue();
                    // Compute every clock value that comes after this point in the time stamps - there can be many of them
                    for (long currentVarModifTime = childClock.getStartTime(); currentVarModifTime <= childClock.getEndTime(); currentVarModifTime += childClock.getChangeInterval()) {
                        String value = finalVarModifs.getOrDefault(currentVarModifTime, "L".repeat(bitWidthAsInt));
                        value = value.substring(0, index) + childClock.getValueAtTime(currentVarModifTime) + value.substring(index + 1);
                        finalVarModifs.put(currentVarModifTime, value);
                    }
                }
            }
        }
        // Replace all L values with the previous value
        String previousValue = lastVarModif == null ? null : lastVarModif.getValue();
        for (Map.Entry<Long, String> varModif: finalVarModifs.entrySet()) {
            String currValue = varModif.getValue();
            StringBuilder updatedValue = new StringBuilder(currValue);
            for (int j = 0; j < currValue.length(); j++) {
                // A bit with no earlier value defaults to '0'.
                if (currValue.charAt(j) == 'L') {
                    if (previousValue == null) {
                        updatedValue.setCharAt(j, '0');
                    } else {
                        updatedValue.setCharAt(j, previousValue.charAt(j));
                    }
                }
            }
            varModifsFromFST.addLast(new DVTVCDVarModificationByTime(new TimeChangeWrapper(varModif.getKey(), -1), updatedValue.toString()));
            previousValue = updatedValue.toString();
        }
        return varModifsFromFST;
    }

    @Override
    public WSignalElementPath getPath() {
        // Rewrites the path dimension on each call, e.g. children 7 then 0 give "[7:0]".
        path.setDimension("[" + startIndex + ":" + endIndex + "]");
        return path;
    }

    public List<String> getAllVarIds() {
        return childSignals.values().stream().map(DVTVCDSignalWrapper::getVarID).collect(Collectors.toList());
    }

    public DVTVCDSignalWrapper getSignalAtIndex(int index) {
        return childSignals.get(index);
    }
}
