/*
 * Yields a wrapped named element, requested by class type.
 */
package ro.evvono.dvt.model.reflection;

public interface IRfWrapper {


  <T extends IRfNamedElement> T getNamedElement(Class<T> clazz);

}
