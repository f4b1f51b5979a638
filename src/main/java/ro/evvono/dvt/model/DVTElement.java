package ro.evvono.dvt.model;

import org.eclipse.core.runtime.PlatformObject;

/**
 * Model element
 */
public abstract class DVTElement extends PlatformObject implements IDVTElement {

}
