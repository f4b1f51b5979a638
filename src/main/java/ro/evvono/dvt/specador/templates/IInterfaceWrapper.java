package ro.evvono.dvt.specador.templates;

import java.io.File;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Wrapper for an interface design element
 */
public interface IInterfaceWrapper extends IDesignElementWrapper {

	/**
	 * @return the list of parameters in this current interface
	 */
	List<IFreeMarkerWrapper> getParameters();

	/**
	 * @return the list of local params in this current interface
	 */
	List<IFreeMarkerWrapper> getLocalparams();

	/**
	 * @return the list of ports in this current interface
	 */
	List<IFreeMarkerWrapper> getPorts();

	/**
	 * @return the list of variables in this current interface
	 */
	List<IFreeMarkerWrapper> getVariables();

	/**
	 * @return the list of functions within this specific interface
	 */
	List<IFreeMarkerWrapper> getFunctions();

	/**
	 * @return the list of tasks within this specific interface
	 */
	List<IFreeMarkerWrapper> getTasks();

	/**
	 * @return the list of clocking blocks within this specific interface
	 */
	List<IFreeMarkerWrapper> getClockingBlocks();

	/**
	 * @return the list of events within this current interface
	 */
	List<IFreeMarkerWrapper> getEvents();

	/**
	 * @return the list of modports within this current interface
	 */
	List<IFreeMarkerWrapper> getModports();

	/**
	 * @return the list of assertions within this current interface
	 */
	List<IFreeMarkerWrapper> getAssertions();

	/**
	 * We must return the name that will be used in the declaration
	 * 
	 * @return the name for this entity that works inside the RF model
	 */
	String getScopeName();

	/**
	 * @param diagramLocation the location where the block diagram should be generated
	 * @param monitor the progress monitor
	 * @return <code>true</code> if the diagram was generated successfully
	 */
	boolean generateBlockDiagram(File diagramLocation, IProgressMonitor monitor);

}
