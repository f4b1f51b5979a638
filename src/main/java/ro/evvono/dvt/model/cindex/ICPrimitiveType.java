package ro.evvono.dvt.model.cindex;

/**
 * Represents a primitive C type
 *
 */
public interface ICPrimitiveType extends ICType {
	/**
	 * Signedness is kept apart from the kind, so for example an unsigned int is eInt with
	 * isUnsigned true.
	 */
	public enum PrimitiveKind {
		eVoid,
		eFloat,
		eDouble,
		eShort,
		eInt,
		eLong,
		eChar,
		eBoolean,
		/**
		 * eUnknown covers any type the indexer cannot map to a listed kind, so callers never
		 * receive null for the kind.
		 */
		eUnknown,
	}
	
	/**
	 * Get the primitive kind represented by this primitive type.
	 * @return the primitive kind represented by this primitive type.
	 */
	public PrimitiveKind getKind();
	
	/**
	 * Get if the represented type is unsigned.
	 * @return is the represented type is unsigned.
	 */
	public boolean isUnsigned();
}
