package ro.evvono.dvt.interpreter.dpi;

/**
 * This instance manages the C Pipes. It must be created by an IXSystemCFactory instance. 
 *
 */
public interface IXCServer {

	/**
	 * This method performs a lookup to determine if there is a Pipe Protocol registered in the context of this ID.
	 * The ID is received from Simulator. The returned Pipe Protocol holds pipe resources (file descriptors) and 
	 * must be used by the thread that initiated the request.
	 * In case cannot find such protocol, null is returned.
	 * @param tid
	 * @return
	 */
	public IXCPipeProtocol getPipeProtocolByThreadId( int tid );
	
	/**
	 * Terminates the C Server.
	 */
	public void closeServer();

	/**
	 * Checks if the server is still alive 
	 * @return
	 */
	public boolean isAlive();
}
