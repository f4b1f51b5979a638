package ro.evvono.dvt.model.reflection;

/**
 *
 * The Interface IRfVhdlTypeElement
 */
public interface IRfVhdlTypeElement extends IRfAssociatedTypeElement {
  /**
   * Defines an enumeration for the standard types' representation authorized in RF
   */
  public enum VhdlStdType {
    /**
     * Values from ANY_TYPE on stand for groups of types, not one concrete standard type.
     */
    INTEGER,
    REAL,
    CHARACTER,
    ANY_CHARACTER,
    TIME,
    BIT,
    STD_ULOGIC,
    BIT_VECTOR,
    BOOLEAN,
    STRING,
    SEVERITY_LEVEL,
    ANY_TYPE, // Represents an uncomputable type
    ANY_ARRAY, // Represents an array of any kind
    ANY_BOOLEAN_ARRAY, // Represents an array of boolean elements
    ANY_BIT_ARRAY, // Represents an array of bit elements (i.e., bit, std_ulogic)
    ANY_SCALAR_OR_ARRAY, // Represents an array or a scalar of any kind
    ANY_PHYSICAL, // Represents all the physical scalar types
    ANY_FILE,
    ANY_ACCESS
  }

  /**
   * Checks if is access.
   *
   * @return true, if is access
   */
  boolean isAccess();

  /**
   * Checks if is subtype.
   *
   * @return true, if is subtype
   */
  boolean isSubtype();

  /**
   * False by default; only enumeration types override it.
   */
  default boolean isEnumType() {
    return false;
  }

  default boolean isNumericType() {
    return false;
  }
}
