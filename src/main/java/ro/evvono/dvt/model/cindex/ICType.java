package ro.evvono.dvt.model.cindex;

/**
 * Represents information about a C type
 *
 */
public interface ICType {
	/**
	 * Check if value that has this type is const
	 * @return <code>true</code> if value that has this type is const, or <code>false</code> otherwise
	 */
	public boolean isConst();
	
	/**
	 * Gets a string representation of the type
	 * @return a string representation of the type
	 */
	public String print();
}
