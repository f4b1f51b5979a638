/*
 * Holds one signal's waveform data: a deque of value changes, a queue of changes read from FST,
 * clocks keyed by start time, and a value at time zero. When an alias is set, most getters return
 * the alias's data instead of this object's own. The setters and mutators still write this
 * object's own fields, so after setAlias, data added here is not seen through those getters.
 * deepClean releases every held structure and nulls the fields, so later calls see null data.
 */
package ro.evvono.dvt.ui.waveviewer;

import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentLinkedDeque;

public class DVTVCDSignalWrapper extends AbstractDVTWaveformSignalWrapper
{

    /**
     * Only stored and returned in this class.
     */
    private boolean isChildOfNetArray;
    private int hierarchyId;
    private String valueAtTimeZero;
    private DVTVCDSignalWrapper alias;
    /**
     * A TreeMap keeps clocks ordered by start time, so lastEntry() in createClock and closeClock
     * gives the latest-starting clock.
     */
    private TreeMap<Long, DVTVCDVarClockInfo> clockInfoByStartTimes;
    /**
     * Read through isFullyRead(), which prefers the alias's flag when an alias is set.
     */
    protected boolean isFullyRead;
    protected ConcurrentLinkedDeque<DVTVCDVarModificationByTime> varModificationByTime; // sorted by time

    /**
     * Starts as null and is set back to null by clearVarModifsFromFST and deepClean, so callers
     * must handle a null queue.
     */
    protected DVTVarModifQueue<DVTVCDVarModificationByTime> varModifsFromFST;


    public DVTVCDSignalWrapper(String id, int hierarchyId, String type, String bitwidth, WSignalElementPath path) {
        super(id, type, bitwidth, path);
        this.hierarchyId = hierarchyId;
        varModificationByTime = new ConcurrentLinkedDeque<DVTVCDVarModificationByTime>();
        clockInfoByStartTimes = new TreeMap<Long, DVTVCDVarClockInfo>();
        alias = null;
    }

    public void setChildOfNetArray(boolean isChildOfNetArray) {
        this.isChildOfNetArray = isChildOfNetArray;
    }

    public boolean isChildOfNetArray() {
        return isChildOfNetArray;
    }

    public void setHierarchyId(int hierarchyID) {
        this.hierarchyId = hierarchyID;
    }

    public void setAlias(DVTVCDSignalWrapper alias) {
        this.alias = alias;
    }

    /**
     * Returns null when there is no alias.
     */
    public String getAliasId() {
        return alias != null ? alias.getVarID() : null;
    }

    /**
     * Clears the queue and then drops it, so getVarModifsFromFST returns null until a new queue is
     * set.
     */
    public void clearVarModifsFromFST() {
        if (varModifsFromFST != null) {
            varModifsFromFST.clear();
            varModifsFromFST = null;
        }
    }

    /**
     * With an alias, the alias's queue is returned and this object's own field is ignored, even if
     * setVarModifsFromFST was called on this object.
     */
    public DVTVarModifQueue<DVTVCDVarModificationByTime> getVarModifsFromFST() {
        return (alias == null) ? varModifsFromFST : alias.getVarModifsFromFST();
    }

    public void setVarModifsFromFST(DVTVarModifQueue<DVTVCDVarModificationByTime> varModifsFromFST) {
        this.varModifsFromFST = varModifsFromFST;
    }

    /**
     * Replaces the map instead of clearing it, so a map obtained earlier from
     * getClockInfoByStartTimes keeps its old clocks.
     */
    public void resetClocks() {
        clockInfoByStartTimes = new TreeMap<Long, DVTVCDVarClockInfo>();
    }

    /**
     * addFirst picks the end of the deque to write to. If the entry at that end already has the
     * same time, its value is overwritten instead of adding a second entry. For example, with a
     * tail of (10,"0"), adding (10,"1") at the end gives (10,"1"), while adding (12,"1") appends a
     * new entry.
     */
    public void addNewValueAtTime(TimeChangeWrapper timeChange, String newValue, boolean addFirst) {

        if (addFirst){
            DVTVCDVarModificationByTime firstVarModif = varModificationByTime.peekFirst();

            if (firstVarModif !=null && firstVarModif.getTime() == timeChange.getTime())
                firstVarModif.setValue(newValue);
            else
                varModificationByTime.addFirst(new DVTVCDVarModificationByTime(timeChange, newValue));
        } else {
            DVTVCDVarModificationByTime lastVarModif = varModificationByTime.peekLast();
            if (lastVarModif !=null && lastVarModif.getTime() == timeChange.getTime())
                lastVarModif.setValue(newValue);
            else
                varModificationByTime.add(new DVTVCDVarModificationByTime(timeChange, newValue));
            }
    }

    public void restoreValueAtTime (TimeChangeWrapper timeChange, String newValue)
    {
        // push inserts at the head without the same-time merge done by addNewValueAtTime.
        varModificationByTime.push (new DVTVCDVarModificationByTime (timeChange, newValue));
    }

    public void clearValues(){
        varModificationByTime.clear();
    }

    /**
     * Walks from the head and keeps the value of each entry whose time is greater than the
     * argument, stopping at the first entry at or before it. For entries 30,20,10 with values
     * a,b,c and time 15, it picks a, then b, and returns b when it reaches 10. It returns null if
     * the head entry is already at or before the time, or if the deque is empty.
     */
    public String getLatestValueAtTime(int time) {
        String latestValue = null;
        for (DVTVCDVarModificationByTime modifTimeEntry : varModificationByTime)
        {
            Long modifTime = modifTimeEntry.getTime();
            if (time < modifTime) {
                latestValue = modifTimeEntry.getValue();
            } else {
                return latestValue; // if times are ordered then no need to continue
            }
        }
        return latestValue;
    }

    public int getHierarchyId()
    {
        return hierarchyId;
    }

    public String getName(boolean includeDimensions) {
        // Returns "N/A" when path is null, which is the case after deepClean.
        if (path == null) {
            return "N/A";
        }

        if (includeDimensions) {
            return path.getNameWithDimension();
        } else {
            return path.getName();
        }
    }

    public ConcurrentLinkedDeque<DVTVCDVarModificationByTime> getVarModificationByTime() {
        // Aliased signals share the alias's change deque.
        return (alias == null) ? varModificationByTime : alias.getVarModificationByTime();
    }

    /**
     * Reads this object's own deque even when an alias is set, and returns -1 when it is empty.
     */
    public long getLatestTimeValueChange() {
        if (varModificationByTime.isEmpty()) {
            return -1;
        }

        DVTVCDVarModificationByTime lastVarModification = varModificationByTime.peekLast();
        // The deque is concurrent, so another thread can empty it between isEmpty and peekLast;
        // this check covers that case.
        if (lastVarModification == null) {
            return -1;
        }

        return lastVarModification.getTime();
    }

    public TreeMap<Long, DVTVCDVarClockInfo> getClockInfoByStartTimes() {
        return (alias == null) ? clockInfoByStartTimes : alias.getClockInfoByStartTimes();
    }

    public String getValueAtTimeZero() {
        return (alias == null) ? valueAtTimeZero : alias.getValueAtTimeZero();
    }

    public void setValueAtTimeZero(String valueAtTimeZero) {
        // Aliased signals take this value from their alias
        if (alias != null) return;
        this.valueAtTimeZero = valueAtTimeZero;
    }

    // Adds a new clock fully, and decrements the signalCnt of every time change
    // in auxVarModificationByTime
    public void createClock(long interval, long firstTime, int firstValue, ConcurrentLinkedDeque<DVTVCDVarModificationByTime> auxVarModificationByTime) {
        // Don't overwrite a clock that includes the current one
        if (!clockInfoByStartTimes.isEmpty()) {
            // If the latest clock ends after firstTime, the new clock would start inside it. In
            // that case nothing is added and the signal counts are left unchanged. For example, a
            // clock starting at 0 with interval 5 ends at 20, so firstTime 15 is rejected and
            // firstTime 20 is added.
            DVTVCDVarClockInfo lastClock = clockInfoByStartTimes.lastEntry().getValue();
            if (lastClock.getEndTime() > firstTime) return;
        }
        // A clock with the same start time is replaced.
        this.clockInfoByStartTimes.put(firstTime, new DVTVCDVarClockInfo(interval, firstTime, firstValue));
        // Decrement the signalCnt of every entry in auxVarModificationByTime
        for (DVTVCDVarModificationByTime varModif : auxVarModificationByTime) {
            TimeChangeWrapper timeChange = varModif.getTimeChange();
            // Each entry of the auxiliary deque is decremented once per call.
            timeChange.decrementSignalCnt();
        }
    }

    // Adds a fully constructed clock
    public void addClock(DVTVCDVarClockInfo clockInfo) {
        // Unlike createClock, there is no overlap check here, and any clock with the same start
        // time is replaced.
        this.clockInfoByStartTimes.put(clockInfo.getStartTime(), clockInfo);
    }

    public void closeClock(long time) {
        if (clockInfoByStartTimes.isEmpty()) return;
        DVTVCDVarClockInfo lastClock = clockInfoByStartTimes.lastEntry().getValue();
        // Only the latest clock is closed, and only when it ends before the given time.
        if (lastClock.getEndTime() < time) lastClock.close();
    }

    public void deepClean() {
        if (varModifsFromFST != null) {
            varModifsFromFST.setStartTime(0);
            for (DVTVCDVarModificationByTime varModif : varModifsFromFST) {
                if (varModif != null) {
                    varModif.deepClean();
                }
            }
            varModifsFromFST.clear();
            varModifsFromFST = null;
        }

        if (varModificationByTime != null) {
            for (DVTVCDVarModificationByTime varModif : varModificationByTime) {
                if (varModif != null) {
                    varModif.deepClean();
                }
            }
            varModificationByTime.clear();
            varModificationByTime = null;
        }

        if (clockInfoByStartTimes != null) {
            for (Map.Entry<Long, DVTVCDVarClockInfo> clockEntry : clockInfoByStartTimes.entrySet()) {
                DVTVCDVarClockInfo clock = clockEntry.getValue();
                if (clock != null) {
                    clock.deepClean();
                }
            }
            clockInfoByStartTimes.clear();
            clockInfoByStartTimes = null;
        }

        valueAtTimeZero = null;
        // Also nulls the id, type and bitwidth fields inherited from the superclass.
        id = type = bitwidth = null;
        alias = null;
        path = null;
    }

    @Override
    public String toString() {
        return path.toString();
    }

    public boolean isFullyRead() {
        // Reads the alias's field directly rather than calling its isFullyRead(), so the lookup
        // follows a chain of aliases only one level deep.
        return (alias != null) ? alias.isFullyRead : isFullyRead;
    }

    public void setFullyRead(boolean isFullyRead) {
        this.isFullyRead = isFullyRead;
    }

}
