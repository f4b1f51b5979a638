package ro.evvono.dvt.utils;

/**
 * Messages exchanged between FileLineReader and BufferedFileInputStream, in both directions.
 */
enum BufferEventType {

	/**
	 * FileLineReader sends this to BufferedFileInputStream to request next buffer
	 */
	REQUEST_NEXT,

	/**
	 * FileLineReader sends this to BufferedFileInputStream to randomly position the filechannel
	 */
	REQUEST_REPOSITION,

	/**
	 * Requests the thread to exit gracefully
	 */
	SHUTDOWN,

	/**
	 * BufferedFileInputStream sends this to FileLineReader with a filled buffer inside
	 */
	DELIVER_BUFFER,

	/**
	 * Inside BufferEvent there will be an exception in BufferEvent.error
	 * this is used in case of errors
	 */
	ERROR
}
