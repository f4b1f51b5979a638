package ro.evvono.dvt.model.reflection;

/**
 * Represents a SV modport
 * 
 * Currently, this is just a container class.
 */
public interface IRfModportElement extends IRfNamedElement  {	
}
