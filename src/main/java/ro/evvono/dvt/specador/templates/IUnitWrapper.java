package ro.evvono.dvt.specador.templates;

import java.io.File;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Common interface for tests units wrappers
 */
public interface IUnitWrapper extends IFreeMarkerWrapper {

	/**
	 * Returns the type of the unit
	 * @return the type of the unit
	 */
	public String getUnitType();

	/**
	 * Returns the list of unit fields wrappers
	 * @return the list of unit fields wrappers
	 */
	public List<IFreeMarkerWrapper> getFields();

	/**
	 * Returns the list of unit ports wrappers
	 * @return the list of unit ports wrappers
	 */
	public List<IFreeMarkerWrapper> getPorts();

	/**
	 * Returns the list of unit checks wrappers
	 * @return the list of unit checks wrappers
	 */
	public List<IFreeMarkerWrapper> getChecks();

	/**
	 * Returns the list of unit subtypes wrappers
	 * @return the list of unit subtypes wrappers
	 */
	public List<IFreeMarkerWrapper> getSubtypes();

	/**
	 * Returns the list of unit methods wrappers
	 * @return the list of unit methods wrappers
	 */
	public List<IFreeMarkerWrapper> getMethods();

	/**
	 * Returns the list of unit extend methods wrappers
	 * @return the list of unit extend methods wrappers
	 */
	public List<IFreeMarkerWrapper> getExtendedMethods();

	/**
	 * Returns the list of unit TCMS wrappers
	 * @return the list of unit TCMS wrappers
	 */
	public List<IFreeMarkerWrapper> getTCMs();

	/**
	 * Returns the list of unit extend TCMS wrappers
	 * @return the list of unit extend TCMS wrappers
	 */
	public List<IFreeMarkerWrapper> getExtendedTCMs();

	/**
	 * Returns the list of unit events wrappers
	 * @return the list of unit events wrappers
	 */
	public List<IFreeMarkerWrapper> getEvents();

	/**
	 * Returns the list of unit extend events wrappers
	 * @return the list of unit extend events wrappers
	 */
	public List<IFreeMarkerWrapper> getExtendedEvents();

	/**
	 * Returns the list of struct extends/like
	 * @param includeBase if the base struct is appended to the sequences 
	 * @return the list of struct extends/like
	 */
	public List<String> getStructHierarchy(boolean includeBase);

	/**
	 * Returns whether the inheritance diagram was written to destDir.
	 */
	public boolean generateUMLInheritanceDiagram(File destDir, IProgressMonitor monitor);

	/**
	 * Returns whether the collaboration diagram was written to destDir.
	 */
	public boolean generateUMLCollaborationDiagram(File destDir, IProgressMonitor monitor);

}
