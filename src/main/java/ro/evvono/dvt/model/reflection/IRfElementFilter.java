/*
 * Decides which named elements a member search keeps and caps the result count; imports pass by
 * default.
 */
package ro.evvono.dvt.model.reflection;

public interface IRfElementFilter {
	
	boolean validElement(IRfNamedElement element);	
	

	boolean allowEnumElement();
	
	
	int resultMaxSize();


	default boolean validImport(IRfNamedElement element) {
		return true;
	}
	
	
	default void setImportLayer(IRfNamedElement element) {
	}
}
