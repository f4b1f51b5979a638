package ro.evvono.dvt.specador.templates;

import java.io.File;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Template view of a component declaration.
 */
public interface IComponentWrapper extends IFreeMarkerWrapper {
	public String getEnclosingScope();
	@Override
	public String getLibraryName();
	public List<IFreeMarkerWrapper> getPorts();
	public List<IFreeMarkerWrapper> getGenerics();
	
	/**
	 * Generates a block diagram for the enclosing entity of this component.
	 */
	public boolean generateBlockDiagram(File file, IProgressMonitor monitor);
}
