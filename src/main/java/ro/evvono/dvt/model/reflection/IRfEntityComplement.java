/*
 * Links an element to its entity, both as a design element and by name.
 */
package ro.evvono.dvt.model.reflection;

public interface IRfEntityComplement {
	
	IRfDesignElement getEntity();

	
	String getEntityName();
}
