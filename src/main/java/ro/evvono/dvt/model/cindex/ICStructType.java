package ro.evvono.dvt.model.cindex;

import java.util.List;
import java.util.Optional;

/**
 * Represents a struct or a union type
 *
 */
public interface ICStructType extends ICType {

	/**
	 * Gets the name of the struct type
	 * @return The struct type or <code>Optional.empty()</code> if it has no name
	 */
	public Optional<String> getName();

	/**
	 * Get list with all the fields for this struct
	 * @return list with all the fields for this struct
	 */
	public List<ICStructField> getFields();
}
