package ro.evvono.dvt.specador.templates;

import java.util.Collections;
import java.util.List;

import ro.evvono.dvt.wizards.specador.SpecadorModel;

/**
 * Common interface for entities, packages and modules containers tags of a
 * specador wrapper
 */
public interface ILibraryWrapper extends IFreeMarkerWrapper {

	/**
	 * Returns the name of the library file without extensions
	 * @return the name of the library file without extensions
	 */
	public String getFileName();
	
	/**
	 * Returns the list of the first level entities
	 * @param model
	 * 			the specador model
	 * @return the list of first level entities
	 */
	public default List<IEntityWrapper> getEntities(SpecadorModel model) { 
		// The defaults here return empty results so a library kind overrides only the element
		// groups it supports.
		return Collections.emptyList();
	}
	
	/**
	 * Checks if the library has the entities
	 * @param hasVhdlNature
	 * 			whether the project has the VHDL nature
	 * @return true if the library has at least one entity, false otherwise
	 */
	public default boolean hasEntities(boolean hasVhdlNature) {
		// The nature flag is ignored by the default, which reports no entities.
		return false;
	}
	
	/**
	 * Returns the list of the first level packages
	 * @param model
	 * 			the specador model
	 * @return the list of the packages
	 */
	public default List<IPackageWrapper> getPackages(SpecadorModel model) {
		return Collections.emptyList();
	}

	/**
	 * Returns the list of the first level modules
	 * @param model
	 * 			the specador model
	 * @return the list of first level modules
	 */
	public default List<IModuleWrapper> getModules(SpecadorModel model) {
		return Collections.emptyList();
	}

	/**
	 * Checks if the library has the modules
	 * @param hasVlogNature
	 * 			whether the project has the Verilog nature
	 * @return true if the library has at least one module, false otherwise
	 */
	public default boolean hasModules(boolean hasVlogNature) {
		// Default reports no modules regardless of the Verilog nature flag.
		return false;
	}

	/**
	 * Checks if the library has at least one interface
	 * @param hasVlogNature
	 * 			whether the project has the Verilog nature
	 * @return true if the library has at least one interface, false otherwise
	 */
	public default boolean hasInterfaces(boolean hasVlogNature) {
		// Default reports no interfaces regardless of the nature flag.
		return false;
	}
	
	/**
	 * Returns the list of all the package names found in the library
	 * @return the list of all the package names found in the library
	 */
	public default List<String> getPackageNames(boolean hasNature) {
		// The nature flag is ignored by the default, which returns no package names.
		return Collections.emptyList();
	}
	
	/**
	 * Returns the list of classes wrappers
	 * @return the list of classes wrappers
	 */
	public default List<IClassWrapper> getClasses() {
		// Only the class list takes no model argument, unlike entities, packages, modules and
		// interfaces.
		return Collections.emptyList();
	}
	
	/**
	 * Returns the list of interface classes wrappers
	 * @return the list of interface classes wrappers
	 */
	public default List<IInterfaceWrapper> getInterfaces(SpecadorModel model) {
		return Collections.emptyList();
	}
	
	/**
	 * Returns the list of type definitions nodes
	 * @return the list of type definitions nodes
	 */
	public default List<IFreeMarkerWrapper> getTypedefs() {
		return Collections.emptyList();
	}
	
	/**
	 * Returns the list of enums wrappers
	 * @return the list of enums wrappers
	 */
	public default List<IFreeMarkerWrapper> getEnums() {
		return Collections.emptyList();
	}
	
	/**
	 * Returns the list of first level structures
	 * @return the list of first level structures
	 */
	public default List<IFreeMarkerWrapper> getStructs() {
		return Collections.emptyList();
	}

	/**
	 * Returns the list of functions wrappers
	 * @return the list of functions wrappers
	 */
	public default List<IFreeMarkerWrapper> getFunctions() {
		return Collections.emptyList();
	}

	/**
	 * Returns the list of dpi exports wrappers
	 * @return the list of dpi exports wrappers
	 */
	public default List<IFreeMarkerWrapper> getDPIExports() {
		return Collections.emptyList();
	}
	
	/**
	 * Returns the list of dpi imports wrappers
	 * @return the list of dpi imports wrappers
	 */
	public default List<IFreeMarkerWrapper> getDPIImports() {
		return Collections.emptyList();
	}

	/**
	 * Retrieve the list of tasks wrappers
	 * @return the list of tasks wrappers
	 */
	public default List<IFreeMarkerWrapper> getTasks() {
		return Collections.emptyList();
	}

	/**
	 * Returns the list of first level events
	 * @return the list of first level events
	 */
	public default List<IFreeMarkerWrapper> getEvents() {
		return Collections.emptyList();
	}
}
