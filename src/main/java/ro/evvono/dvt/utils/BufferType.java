package ro.evvono.dvt.utils;

/**
 * Defines the type of the buffer
 */
public enum	BufferType	{
	
	 /**
	  * Not a direct buffer - allocate on heap.
	  */
	 NON_DIRECT,
	 
	 /**
	  * Direct buffer - allocated in memory.
	  */
	 DIRECT,
	 
	 /**
	  * Mapped to memory. This is from DIRECT.
	  */
	 MEMORY_MAPPED;
	 
}
