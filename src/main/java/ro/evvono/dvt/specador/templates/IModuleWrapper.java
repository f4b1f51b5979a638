package ro.evvono.dvt.specador.templates;

import java.io.File;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

import ro.evvono.dvt.diagrams.netlist.utils.NLFilterSet;

/**
 * Common interface for Modules/Systemverilog Packages tags of a specador wrapper
 */
public interface IModuleWrapper extends IDesignElementWrapper {

	/**
	 * Returns the list of always blocks wrappers
	 * @return the list of always blocks wrappers
	 */
	public List<IAlwaysBlockWrapper> getAlwaysBlocks();
	
	/**
	 * Returns the list of parameter declaration wrappers
	 * @return the list of parameter declaration wrappers
	 */
	public List<IFreeMarkerWrapper> getParameters();
	
	/**
	 * Returns the list of localparam declaration wrappers
	 * @return the list of localparam declaration wrappers
	 */
	public List<IFreeMarkerWrapper> getLocalparams();
	
	/**
	 * Returns the list of port wrappers
	 * @return the list of port wrappers
	 */
	public List<IFreeMarkerWrapper> getPorts();
	
	/**
	 * Returns the list of variable wrappers
	 * @return the list of variable wrappers
	 */
	public List<IFreeMarkerWrapper> getVariables();

	/**
	 * Returns the list of alias type wrappers
	 * @return the list of alias type wrappers
	 */
	public List<IFreeMarkerWrapper> getTypeAliases();
	
	/**
	 * Returns the list of struct alias type wrappers
	 * @return the list of struct alias type wrappers
	 */
	public List<IStructWrapper> getStructTypeAliases();
	
	/**
	 * Returns the list of functions wrappers
	 * @return the list of functions wrappers
	 */
	public List<IFreeMarkerWrapper> getFunctions();
	
	/**
	 * Returns the list of tasks wrappers
	 * @return the list of tasks wrappers
	 */
	public List<IFreeMarkerWrapper> getTasks();
	
	/**
	 * Returns the list of clocking blocks wrappers
	 * @return the list of clocking blocks wrappers
	 */
	public List<IFreeMarkerWrapper> getClockingBlocks();
	
	/**
	 * Returns the list of events wrappers
	 * @return the list of events wrappers
	 */
	public List<IFreeMarkerWrapper> getEvents();
	
	/**
	 * Returns the list of assertions wrappers
	 * @return the list of assertions wrappers
	 */
	public List<IFreeMarkerWrapper> getAssertions();

	/**
	 * Returns the library name where the module : package is defined
	 * @return the library name where the module : package is defined
	 */
	public String getScopeName();

	/**
	 * Generate the UML flow diagram for all the flow elements inside the module
	 * @param destDir
	 * 			the destination directory of the generated diagram
	 * @param monitor
	 * 			the progress monitor
	 * @return the success of the operation
	 */
	public boolean generateFlowDiagram(File destDir, IProgressMonitor monitor, NLFilterSet filterSet);

	/**
	 * Generate the FSM diagrams.
	 * <br>For each FSM from the module
	 * <br>call the generate method from {@link IFSMWrapper}
	 * @param destDir
	 * 			the destination directory of the generated diagram
	 * @param monitor
	 * 			the progress monitor
	 */
	public void generateFSMDiagrams(File destDir, IProgressMonitor monitor);
	
	/**
	 * Generates the schematic diagram for this module/interface/compilation unit
	 * @param destDir
	 * 			the destination directory of the generated diagram
	 * @param monitor
	 * 			the progress monitor
	 * @param filterSet
	 * 			the filter set used to execute different queries on the netlist
	 * @return the success of the operation
	 */
	public boolean generateSchematicDiagram(File destDir, IProgressMonitor monitor, NLFilterSet filterSet);
	
	/**
	 * Generates the sub-instances diagram for this module/interface
	 * @param destDir
	 * 			the destination directory of the generated diagram
	 * @param monitor
	 * 			the progress monitor
	 * @param filterSet
	 * 			the filter set used to execute different queries on the netlist
	 * @return the success of the operation
	 */
	public boolean generateSubInstancesDiagram(File destDir, IProgressMonitor monitor, NLFilterSet filterSet);
	
	/**
	 * Generate the UML block diagram for all the elements instantiated inside the module
	 * @param destDir
	 * 			the destination directory of the generated diagram
	 * @param monitor
	 * 			the progress monitor
	 * @return the success of the operation
	 */
	public boolean generateBlockDiagram(File destDir, IProgressMonitor monitor);

	/**
	 * Returns the list of the defined classes with-in the node
	 * @return the list of the defined classes with-in the node
	 */
	public List<IClassWrapper> getClasses();
	
	/**
	 * Returns the number of the defined classes within the node
	 * @return the number of the defined classes within the node
	 */
	public int getNumberOfClasses();

}
