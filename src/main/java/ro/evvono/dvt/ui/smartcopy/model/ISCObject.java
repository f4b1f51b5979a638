package ro.evvono.dvt.ui.smartcopy.model;

/**
 * This is the root interface for all objects that are created when traversing source code.
 * 
 */

public interface ISCObject {

}
