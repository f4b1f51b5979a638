package ro.evvono.dvt.model.cindex;

/**
 * Provides information about a pointer type.
 *
 */
public interface ICPointerType extends ICType {
	
	/**
	 * Gets the meta information about the type that is pointed to.
	 * @return The type that is pointed to.
	 */
	public ICType getPointedToType();
}
