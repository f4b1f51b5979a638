package ro.evvono.dvt.ui.trace.connections.utils;

public enum TCOperation {
	/**
	 * ordinal 0
	 */
	DRIVE,
	/**
	 * ordinal 1
	 */
	LOAD,
	/**
	 * ordinal 2
	 */
	DRIVE_AND_LOAD;

	/**
	 * Predefined values to use in bitwise computations for DRIVE and LOAD TCOperation values
	 */
	public static final long DRIVE_VALUE = DRIVE.value();

	/**
	 * value() is 1 shifted by the ordinal: DRIVE 1, LOAD 2, DRIVE_AND_LOAD 4, so it is not
	 * DRIVE_VALUE | LOAD_VALUE (3).
	 */
	public static final long LOAD_VALUE = LOAD.value();

	public long value() {
		// An int shift widened to long; correct only while the ordinal stays below 31.
		return 1 << this.ordinal();
	}
}
