package ro.evvono.dvt.elaboration.core;

import ro.evvono.dvt.elaboration.model.ELInstanceInContext;

/**
 * Computes the configuration binding of elaborated instances.
 */
@FunctionalInterface
public interface IELBindingFinder {

	/**
	 * Configuration binding phase for an instance.
	 */
	void computeConfigBinding(ELInstanceInContext instanceInContext, ELManager manager);

}
