package ro.evvono.dvt.ui.views.lazy.views.types;

import ro.evvono.dvt.symbolcollector.ISymbolCollectorContributor;
import ro.evvono.dvt.ui.views.IDVTViewWithMembersContributor;

/**
 * The specific interface for Types View
 *
 */
public 
interface ITypesViewContributor 
			extends IDVTViewWithMembersContributor,
					ISymbolCollectorContributor {
	
	/**
	 * Returns the Types View input, encapsulating the elements displayed in the tree 
	 * @param configurator the input configurator 
	 * @return the Types View input
	 */
	public TypesViewInput getInput(TypesViewInputConfigurator configurator);
}
