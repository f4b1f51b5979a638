package ro.evvono.dvt.ui.views.uvmsequencetree;

import ro.evvono.dvt.model.reflection.IRfNamedElementAndScope;
import ro.evvono.dvt.ui.views.IDVTViewContributor;

/**
 * Creates the {@link UVMSequenceTreeViewInput} structure
 * for the UVM sequence tree view
 * 
 */
public interface IUVMSequenceTreeViewContributor extends IDVTViewContributor {

	/**
	 * parentNode gives the element whose sequence tree is built into the returned input.
	 */
	public UVMSequenceTreeViewInput getInput(UVMSequenceTreeViewInputConfigurator configurator,
			IRfNamedElementAndScope parentNode);

}
