package ro.evvono.dvt.model.cindex;

/**
 * Represents an array type.
 * 
 */
public interface ICArrayType {
	/**
	 * The element type may itself be an array, which is how multi-dimensional arrays are nested.
	 */
	public ICType getElementType();
}
