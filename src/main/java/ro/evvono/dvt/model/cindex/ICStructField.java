package ro.evvono.dvt.model.cindex;

/**
 * Represents a struct or union field
 *
 */
public interface ICStructField {

	/**
	 * Gets the name of the field
	 * @return the name of the field
	 */
	public String getName();
	/**
	 * Gets the field type
	 * @return the field type
	 */
	public ICType getType();
}
