package ro.evvono.dvt.webview;

/**
 * Interface used to receive the remote proxy from the web socket server
 * 
 *
 * @param <T> the remote interface class type
 */
public interface IRemoteProxySetter<T> {

	/**
	 * Method invoked when a client is connected to the websocket instance.
	 * 
	 * @param remoteProxy proxy used for communication
	 */
	public void setRemoteProxy(T remoteProxy);
}
