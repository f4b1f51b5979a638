package ro.evvono.dvt.model;

public interface IXvmFactoryInitListener {

	/**
	 * Will update the build as well as the UVM explorer
	 */
	public void postXvmReadyUpdate();
	
	/**
	 * Called when the Xvm init is canceled to post some clean up
	 */
	public default void notifyCancel() {};

}
