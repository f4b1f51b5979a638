/*
 * Exposes an entity to templates: its library, its architectures for a given list of
 * configurations, its configurations, ports, generics, types, functions and procedures, and the
 * generation of its block diagram into an output directory.
 */
package ro.evvono.dvt.specador.templates;

import java.io.File;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

import ro.evvono.dvt.model.reflection.IRfDesignElement;

public interface IEntityWrapper extends IFreeMarkerWrapper {
    @Override
    public String getLibraryName();
	public List<IArchitectureWrapper> getArchitectures(List<IRfDesignElement> selectedConfig);
	public List<IFreeMarkerWrapper> getConfigurations();

	public List<IFreeMarkerWrapper> getPorts();
	public List<IFreeMarkerWrapper> getGenerics();
	
    public List<IFreeMarkerWrapper> getTypes();
    public List<IFreeMarkerWrapper> getFunctions();
    public List<IFreeMarkerWrapper> getProcedures();
    
    /**
     * Generates a block diagram for this Entity.
     */
	public boolean generateBlockDiagram(File outputDir, IProgressMonitor monitor);
}
