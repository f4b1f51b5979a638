package ro.evvono.dvt.specador.templates;

import java.util.Collections;
import java.util.List;

/**
 * Common interface for Packages tags of a specador wrapper
 */
public interface IPackageWrapper extends IFreeMarkerWrapper {

	/**
	 * Returns the full name of the package
	 * @return the full name of the package
	 */
	public String getPackageName();
	
	/**
	 * Returns the list of type definitions
	 * @return the list of type definitions
	 */
	public default List<IFreeMarkerWrapper> getTypedefs() {
		// Every group defaults to an empty list, so templates can iterate any group for any
		// package kind without null checks.
		return Collections.emptyList();
	}
	
	/**
	 * Returns the list of enum definitions
	 * @return the list of enum definitions
	 */
	public default List<IFreeMarkerWrapper> getEnums() {
		return Collections.emptyList();
	}
	
	/**
	 * Returns the list of parameter definitions
	 * @return the list of parameter definitions
	 */
	public default List<IFreeMarkerWrapper> getParameters() {
		return Collections.emptyList();
	}
	
	/**
	 * Returns the list of local parameters definitions
	 * @return the list of local parameters definitions
	 */
	public default List<IFreeMarkerWrapper> getLocalParameters() {
		return Collections.emptyList();
	}
	
	/**
	 * Returns the list of global structures
	 * @return the list of global structures
	 */
	public default List<IFreeMarkerWrapper> getStructs() {
		return Collections.emptyList();
	}
	
	/**
	 * Returns the list of functions defined inside the package
	 * @return the list of functions defined inside the package
	 */
	public default List<IFreeMarkerWrapper> getFunctions() {
		return Collections.emptyList();
	}
	
	/**
	 * Returns the list of dpi exports
	 * @return the list of dpi exports
	 */
	public default List<IFreeMarkerWrapper> getDPIExports() {
		return Collections.emptyList();
	}
	
	/**
	 * Returns the list of dpi imports
	 * @return the list of dpi imports
	 */
	public default List<IFreeMarkerWrapper> getDPIImports() {
		return Collections.emptyList();
	}
	
	/**
	 * Returns the list of tasks defined inside the package
	 * @return the list of tasks defined inside the package
	 */
	public default List<IFreeMarkerWrapper> getTasks() {
		return Collections.emptyList();
	}

	/**
	 * Returns the list of classes defined inside the package
	 * @return the list of classes defined inside the package
	 */
	public default List<IClassWrapper> getClasses() {
		return Collections.emptyList();
	}
	
	/**
	 * Returns the list of global variables
	 * @return the list of global variables
	 */
	public default List<IFreeMarkerWrapper> getVariables() {
		return Collections.emptyList();
	}
	
	/**
	 * Returns the list of global events
	 * @return the list of global events
	 */
	public default List<IFreeMarkerWrapper> getEvents() {
		return Collections.emptyList();
	}
	
	/**
	 * Returns the list of units
	 * @return the list of units
	 */
	public default List<IFreeMarkerWrapper> getUnits() {
		return Collections.emptyList();
	}
	
	/**
	 * Returns the list of sequences
	 * @return the list of sequences
	 */
	public default List<IFreeMarkerWrapper> getSequences() {
		return Collections.emptyList();
	}
	
	/**
	 * Returns the number of classes defined inside the package
	 * @return the number of classes defined inside the package
	 */
	public default int getNumberOfClasses() {
		// Default count of 0 agrees with the empty getClasses default; overriding one needs the
		// other to stay consistent.
		return 0;
	}
	
	/**
	 * Returns the list of vhdl constants
	 * @return the list of vhdl constants
	 */
	public default List<IFreeMarkerWrapper> getConstants() {
		return Collections.emptyList();
	}

	/**
	 * Returns the list of vhdl types
	 * @return the list of vhdl types
	 */
	public default List<IFreeMarkerWrapper> getTypes() {
		return Collections.emptyList();
	}

	/**
	 * Returns the list of vhdl records
	 * @return the list of vhdl records
	 */
	public default List<IFreeMarkerWrapper> getRecords() {
		return Collections.emptyList();
	}

	/**
	 * Returns the list of vhdl procedures
	 * @return the list of vhdl procedures
	 */
	public default List<IFreeMarkerWrapper> getProcedures() {
		return Collections.emptyList();
	}

	/**
	 * Returns the list of vhdl components
	 * @return the list of vhdl components
	 */
	public default List<IComponentWrapper> getComponents() {
		// VHDL-only groups such as components also default empty, so non-VHDL packages need no
		// override.
		return Collections.emptyList();
	}
	
	/**
	 * Returns an empty String because packages do not have a library name
	 * @return an empty String because packages do not have a library name
	 */
	@Override
	public default String getLibraryName() {
		// Packages report an empty library name instead of null, so templates can print it
		// directly.
		return "";
	}
	
	/**
	 * Returns the list of vhdl subtypes
	 * @return the list of vhdl subtypes
	 */
	public default List<IFreeMarkerWrapper> getScalars() {
		// VHDL subtypes are returned under the name getScalars.
		return Collections.emptyList();
	}
	
}
