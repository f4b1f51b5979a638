package ro.evvono.dvt.model.reflection.semantic.extension2;

/**
 * The categories in which a data type can be classified.
 * See {@link ISTransformer#getCategory(ISDataAbstract)}.
 */
public enum SDataTypeCategory {

    /** Dummy category for illegal elements. **/
    ILLEGAL,
    /** Unknown - not analyzed **/
    UNKNOWN,

    /** Integer types. **/
    NUMERIC,
    /** Single precision floating point. **/
    SHORTREAL,
    /** Real types. **/
    REAL,
    /** String types. **/
    STRING,
    /** Literal string types. **/
    LITERAL_STRING,
    /** Class type. **/
    CLASS,
    /** Modport type. **/
    MODPORT,
    /** Interface type. **/
    INTERFACE,
    /** Non-interface design - task, entity, component **/
    NON_INTERFACE_DESIGN,
    /** Generic interface type. **/
    GENERIC_INTERFACE,
    /** Coverage group type. **/
    COVERGROUP,
    /** Clocking block type. **/
    CLOCKING_BLOCK,
    /** Package type. **/
    PACKAGE,

    /** Fixed size packed arrays. **/
    FIXED_SIZE_ARRAY_PACKED,
    /** Fixed size unpacked arrays. **/
    FIXED_SIZE_ARRAY_UNPACKED,
    /** Dynamic arrays. **/
    DYNAMIC_ARRAY,
    /** Associative arrays. **/
    ASSOCIATIVE_ARRAY,
    /** Queues. **/
    QUEUE,

    /** Enum type **/
    ENUM,
    /** Packed union types. **/
    UNION_PACKED,
    /** Unpacked union types. **/
    UNION_UNPACKED,
    /** Unpacked struct. **/
    STRUCT_UNPACKED,
    /** Packed struct. **/
    STRUCT_PACKED,

    /** Event type **/
    EVENT,
    /** Null type **/
    NULL,
    /** Void **/
    VOID,
    /**
     * C handle type.
     */
    CHANDLE,
    /**
     * Category of the object-allocation keyword, matching SDataAbstracts.NEW.
     */
    NEW,

    // Constraint category
    CONSTRAINT,

    // Set category
    SET,
}
