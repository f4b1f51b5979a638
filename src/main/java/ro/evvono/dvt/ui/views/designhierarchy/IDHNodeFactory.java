/*
 * Creates wrapper nodes from model elements and reports whether empty generate blocks are allowed.
 */
package ro.evvono.dvt.ui.views.designhierarchy;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;

public interface IDHNodeFactory<T extends IDVTElementWrapper> {

	public T create(IRfNamedElement re);

	public boolean allowEmptyGenerateBlocks();

}
