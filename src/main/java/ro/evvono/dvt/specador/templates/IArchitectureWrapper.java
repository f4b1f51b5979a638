package ro.evvono.dvt.specador.templates;

import java.io.File;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

import ro.evvono.dvt.diagrams.netlist.utils.NLFilterSet;

/**
 * Template view of an architecture; the diagram methods write to the given file and report success
 * as a boolean.
 */
public interface IArchitectureWrapper extends IDesignElementWrapper {
	
	public String getEntityName();
	public String getEntityID();
	
    /**
     * Declarations are exposed as generic wrappers so templates never see design model types.
     */
    public List<IFreeMarkerWrapper> getTypes();
    public List<IFreeMarkerWrapper> getFunctions();
    public List<IFreeMarkerWrapper> getProcedures();
    
    public List<IAlwaysBlockWrapper> getProcesses();
    
    public List<IComponentWrapper> getComponents();

    public List<IFreeMarkerWrapper> getRecords();
    
    /**
     * Writes diagrams into a directory, unlike the methods below, which write a single file.
     */
    public void generateFSMDiagrams(File outputDir, IProgressMonitor monitor);
    
    /**
     * Generates a schematic diagram for this module with the ability to filter the displayed objects.
     * 
     * @param filters The set of filters in order to limit the number of displayed objects.
     * @return true if the file was generated successfully, false otherwise.
     */
    public boolean generateSchematicDiagram(File file, IProgressMonitor monitor, NLFilterSet filters);
    
    /**
     * Generates the submodules diagram for this module with the ability to filter the displayed objects.
     * For complex modules with a large number of submodules, in order to avoid overfilled diagram images,
     * filters can be used to limit the number of objects in the output diagram.
     * 
     * @param filters The set of filters to limit the number of objects in the diagram.
     * @return true if the file was generated successfully, false otherwise.
     */
    public boolean generateSubInstancesDiagram(File file, IProgressMonitor monitor, NLFilterSet filters);
    
    /**
     * Generates the signal flow diagram for this module with the ability to filter the displayed objects.
     * 
     * @param filters The set of filters to limit the number of displayed objects.
     * @return true if the file was generated successfully, false otherwise.
     */
    public boolean generateFlowDiagram(File file, IProgressMonitor monitor, NLFilterSet filters);

    @Override
    public String getLibraryName();
}
