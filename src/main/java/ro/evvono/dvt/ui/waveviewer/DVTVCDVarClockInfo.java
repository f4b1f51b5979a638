/*
 * Describes a square-wave clock that toggles between startingValue and its complement every
 * changeInterval, starting at startTime. Values and change times are computed arithmetically
 * rather than stored.
 */
package ro.evvono.dvt.ui.waveviewer;

public class DVTVCDVarClockInfo {

    private long changeInterval;
    private long startTime;
    private long endTime;
    private long startingValue;
    private boolean isClosed;

    public DVTVCDVarClockInfo(long changeInterval, long startTime, long startingValue)
    {
        this.changeInterval = changeInterval;
        this.startTime = startTime;
        this.startingValue = startingValue;
        // For example, start 10 with interval 5 gives an initial end of 30 until setEndTime
        // changes it.
        this.endTime = startTime + 4*changeInterval; // initial endTime, will be modified
        this.isClosed = false;
    }

    public long getChangeInterval()
    {
        return changeInterval;
    }

    public long getStartTime()
    {
        return startTime;
    }

    public long getEndTime()
    {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }


    public long getStartingValue()
    {
        return startingValue;
    }

    public void close() {
        this.isClosed = true;
    }

    // Compute these values mathematically
    public long getValueAtTime(long time)
    {
        // With start 10, interval 5 and startingValue 1, time 17 gives 7/5=1, which is odd, so the
        // value is 0. Time 22 gives 2, which is even, so the value is 1.
        long result = ((time - startTime) / changeInterval) % 2;
        if (result == 0) {
            result = startingValue;
        } else {
            result = 1 - startingValue;
        }
        return result;
    }

    public long getNextTimeChange(long time)
    {
        // Returns the change strictly after time: both 15 and 17 give 20 when the start is 10 and
        // the interval is 5.
        long intervalsCnt = ((time - startTime) / changeInterval) + 1;
        return startTime + intervalsCnt * changeInterval;
    }

    public long getPrevTimeChange(long time)
    {
        // -1 to check if decimal times correspond to previous values
        long intervalsCnt = ((time - startTime - 1) / changeInterval);
        // With start 10 and interval 5, time 17 gives 6/5=1, so the result is 15. An exact change
        // time of 15 gives 4/5=0, so the result is the earlier change at 10.
        return startTime + intervalsCnt * changeInterval;
    }
    
    public boolean isClosed() {
        return this.isClosed;
    }

    public boolean containsTime(long time) {
        return ((startTime <= time) && (time <= endTime));
    }

    public void deepClean() {
    }

}
