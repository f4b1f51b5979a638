package ro.evvono.dvt.utils;

import java.nio.ByteBuffer;

/**
 * Describes an event between FileLineReader and BufferedFileInputStream
 */
final class BufferEvent {

	/**
	 * Type of event
	 */
	public BufferEventType eventType = BufferEventType.REQUEST_NEXT;

	/**
	 * Start position of buffer
	 */
	public long startPositionAbs = 0;

	/**
	 * Filled buffer
	 */
	public ByteBuffer buffer = null;

	/**
	 * Indicates if requested position has been repositioned
	 */
	public boolean repositionAnswer = false;

	/**
	 * Error
	 */
	public Throwable error = null;
}
