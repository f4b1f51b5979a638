package ro.evvono.dvt.diagrams.uml.model;

/**
 * Each toggle acts only on the node it is called on; callers must refresh members themselves
 * afterwards.
 */
public interface IUMLViewSelectable2 {
	/**
	 * Toogle methods show mode
	 * for a subset of selected nodes
	 */
	public void toggleMethods();
	
	
	/**
	 * Toggle fields show mode
	 * for a subset of selected nodes
	 */
	public void toggleFields();
	
	
	/**
	 * Toggle events show mode
	 * for a subset of selected nodes
	 */
	public void toggleEvents();
	
	
	/**
	 * Toggle all mode
	 * for a subset of selected nodes
	 */
	public void toggleAll(boolean value);
}
