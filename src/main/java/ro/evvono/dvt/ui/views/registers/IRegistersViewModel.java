package ro.evvono.dvt.ui.views.registers;

import java.util.List;

import ro.evvono.dvt.ui.views.lazy.tree.IModel;

/**
 *	The Registers view model interface.
 */
public interface IRegistersViewModel extends IModel
{

	/** Check if the interpreter process failed of not */
	public boolean hasInterpreterFailed();

	/** Sets whether the interpreter process failed or not */
	public void setHasInterpreterFailed(boolean isInterpreterProcessFailed);

	/** Returns the root elements of the tree, each holding its computed children */
	public List<Object> getTreeElementsForRoot(Object root);
}
