package ro.evvono.dvt.model.cindex;

/**
 * Represents information about the properties of a user defined type (typedef)
 *
 */
public interface ICTypedefType extends ICType {
	/**
	 * Get the type that the current typedef refers to
	 * @return the type that the current typedef refers to
	 */
	public ICType getUnderlyingType();
}
