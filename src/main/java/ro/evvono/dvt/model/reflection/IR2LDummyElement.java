package ro.evvono.dvt.model.reflection;

/**
 * Global root interface for all the dummy elements encountered along 
 * Reflection-to-Language (R2L) machinery. 
 * 
 * @see {@link IRfNamedElement}.
 */
public interface IR2LDummyElement {

}
