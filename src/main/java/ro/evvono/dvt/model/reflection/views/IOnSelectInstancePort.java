/*
 * Callback with a single method that receives a port element.
 */
package ro.evvono.dvt.model.reflection.views;

import ro.evvono.dvt.model.reflection.IRfPortElement;

public interface IOnSelectInstancePort {
	
	void onSelectInstancePort(IRfPortElement port);

}
