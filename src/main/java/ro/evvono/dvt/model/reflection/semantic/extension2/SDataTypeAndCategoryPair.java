package ro.evvono.dvt.model.reflection.semantic.extension2;

/**
 * Associates a data type with the category of the data type.
 * <p>
 * It is used to wrap the correlation between an element and its known category in order to avoid searches.
 **/
public class SDataTypeAndCategoryPair {

    /**
     * The data type - i.e. the meaning of the element - the type
     * in the context of a variable, for example.
     */
    private ISDataType _dataType;

    /**
     * The category of the data-type element.
     */
    private SDataTypeCategory _category;

    /**
     * The pair is shared through the scalar cache, so its fields are only set here and never
     * changed.
     */
    public SDataTypeAndCategoryPair(ISDataType element, SDataTypeCategory category) {
        _dataType = element;
        _category = category;
    }

    public ISDataType getDataType() {
        return _dataType;
    }

    public SDataTypeCategory getCategory() {
        return _category;
    }

    @Override
    public String toString() {
        // Both fields must be non-null, or this throws NullPointerException.
        return new StringBuilder("[category=").
                append(_category.toString()).
                append(", type=").
                append(_dataType.toString()).
                append("]").
                toString();
    }



}
