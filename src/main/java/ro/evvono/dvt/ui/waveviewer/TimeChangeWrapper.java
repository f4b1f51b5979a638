package ro.evvono.dvt.ui.waveviewer;

import java.util.Objects;

/**
 * A representation of a VCD time change with the offset
 * in the input file of the start of the time marking in the file.
 * <p>
 * Two wrappers are equal when they hold the same time.
 */
public class TimeChangeWrapper
{
	/**
	 * This variable holds the time for this change
	 */
	private long time;
	/**
	 * The offset of the {@link TimeChangeWrapper} in the VCD time value to be displayed.
	 */
	private long fileOffset;

	/**
	 * The number of signal changes counted for this time
	 */
	private long changedSignalsNum;

	/**
	 * Set this to indicate that the current time was parsed before
	 */
	private boolean isParsedBefore;

	/**
	 * Constructor
	 *
	 * @param time
	 *        - the time
	 * @param fileOffset
	 *        - the offset from the beginning of the file
	 */
	public TimeChangeWrapper(long time, long fileOffset)
	{
		this.time = time;
		this.fileOffset = fileOffset;
		// A new time starts with no counted changes and not parsed, so shouldGetParsed returns
		// true until both change.
		changedSignalsNum = 0l;
		isParsedBefore = false;
	}
	
	/**
	 * @return the offset of the beginning of the time marking from the beginning of the VCD file
	 */
	public long getOffset() {
		return fileOffset;
	}

	/**
	 * Increment the number of changes for this time.
	 */
	public void incrementSignalCnt()
	{
		changedSignalsNum++;
	}

	/**
	 * Decrement the number of changes for this time.
	 */
	public void decrementSignalCnt()
	{
		// The count never drops below zero, so extra decrements are ignored.
		if(changedSignalsNum > 0)
		{
			changedSignalsNum--;
		}
	}

	/**
	 * Checks if the time information should be parsed or not.
	 * Skips time lines that were parsed before and have no
	 * signal changes counted anymore.
	 *
	 * @return true if the time information should be parsed; false otherwise
	 */
	public boolean shouldGetParsed()
	{
		// A time is skipped only once it was parsed and all its counted changes are gone.
		if(isParsedBefore && changedSignalsNum <= 0)
		{
			return false;
		}

		return true;
	}

	/**
	 * Clean the object
	 */
	public void deepClean()
	{
	}

	public long getTime()
	{
		return time;
	}

	public void setParsedBefore(boolean isParsedBefore)
	{
		this.isParsedBefore = isParsedBefore;
	}

	@Override
	public int hashCode()
	{
		// Hashing uses only time, matching equals, so wrappers with different offsets collide as
		// one key.
		return Objects.hash(time);
	}

	@Override
	public boolean equals(Object obj)
	{
		if(this == obj)
			return true;
		if(obj == null)
			return false;
		if(getClass() != obj.getClass())
			return false;
		TimeChangeWrapper other = (TimeChangeWrapper) obj;
		// Offset, count and parse flag are ignored when comparing.
		if(time != other.time)
			return false;

		return true;
	}
}
