package ro.evvono.dvt.ui.views.config.db;

import java.util.List;

import ro.evvono.dvt.ui.views.lazy.tree.IModel;

/**
 * Interface model defining the contract for the config_db model implementation.
 * 
 */
public interface IConfigDBModel extends IModel {

	/**
	 * Returns the status of the interpreter
	 * 
	 * @return
	 * 		<code>true</code> if the interpreter has failed, otherwise returns <code>false</code>
	 */
	public boolean hasInterpreterFailed();
	
	/**
	 * Sets the interpreter status
	 * 
	 * @param isInterpreterProcessFailed
	 * 		<code>true</code> if the interpreter has failed, otherwise <code>false</code>
	 */
	public void setHasInterpreterFailed(boolean isInterpreterProcessFailed);
	
	/**
	 * Computes and returns all the model elements in a list. The elements are
	 *  returned as DVTTreeElementWrapper
	 * 
	 * @return
	 * 		A <code>List</code> containing all the tree elements for the model
	 */
	public List<Object> computeAndGetAllModelElements();
	
	/**
	 * Checks if at least one filter is used for the current model instance.
	 * If at least one filter is used, the method returns true, otherwise 
	 * it returns false.
	 * @return
	 * 		<code>boolean</code> 
	 */
	public boolean hasConfigDBFilteredElements();
	
	/**
	 * Checks if the config_db model is empty or not.
	 * 
	 * @return
	 * 		<code>boolean</code> value defining if the model is empty (true) or not (false)
	 */
	public boolean isEmpty();
	
}
