package ro.evvono.dvt.model.reflection;

import ro.evvono.dvt.elaboration.core.ELManager;

/**
 * Element that holds constants which elaboration can compute.
 */
public interface IRfConstantsHolderElement extends IRfNamedElement {

	/**
	 * Find elaboration candidates and calls elaboration algorithm for them 
	 * @param elabManager
	 */
	 default public void elaborateConstants(ELManager elabManager) {
	 }
}
