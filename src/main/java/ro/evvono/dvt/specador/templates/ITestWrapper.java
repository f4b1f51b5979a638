package ro.evvono.dvt.specador.templates;

import java.util.List;

/**
 * Common interface for tests wrappers
 */
public interface ITestWrapper extends IFreeMarkerWrapper {

	/**
	 * Returns the list of the test units subtypes
	 * @return the list of the test units subtypes
	 */
	public List<? extends IFreeMarkerWrapper> getSubtypes();

	/**
	 * Returns the list of tests struct wrappers
	 * @return the list of tests struct wrappers
	 */
	public List<IUnitWrapper> getStructs();

	/**
	 * Returns the list of units wrappers
	 * @return the list of units wrappers
	 */
	public List<IUnitWrapper> getUnits();
	
	/**
	 * Returns the list of sequences wrappers
	 * @return the list of sequences wrappers
	 */
	public List<IUnitWrapper> getSequences();

	/**
	 * Returns the list of scalars wrappers
	 * @return the list of scalars wrappers
	 */
	public List<IFreeMarkerWrapper> getScalars();	
}
