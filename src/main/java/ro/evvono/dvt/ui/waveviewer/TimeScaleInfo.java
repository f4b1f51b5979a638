package ro.evvono.dvt.ui.waveviewer;

/**
 * Wrapper class to be used for storing timeunit and timenumber.
 */
public class TimeScaleInfo
{
    /**
     * Time unit.
     */
    private final DVTVCDUtilsCommon.TimeScales     timeUnit;

    /**
     * Time number.
     */
    private final DVTVCDUtilsCommon.TimeNumbers    timeNumber;

    /**
     * Constructor.
     * 
     * @param timeUnit
     *      the time unit
     * @param timeNumber
     *      the time number
     */
    public TimeScaleInfo(DVTVCDUtilsCommon.TimeScales timeUnit, DVTVCDUtilsCommon.TimeNumbers timeNumber)
    {
        // Both values are stored as given; null is not rejected.
        this.timeUnit = timeUnit;
        this.timeNumber = timeNumber;
    }

    /**
     * @return the timeNumber
     */
    public DVTVCDUtilsCommon.TimeNumbers getTimeNumber()
    {
        return timeNumber;
    }

    /**
     * @return the timeUnit
     */
    public DVTVCDUtilsCommon.TimeScales getTimeUnit()
    {
        return timeUnit;
    }
}
