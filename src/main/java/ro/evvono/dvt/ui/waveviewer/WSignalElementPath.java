package ro.evvono.dvt.ui.waveviewer;

import java.util.Objects;

import ro.evvono.dvt.model.reflection.ElementPath;

/**
 * Path of a signal, made of its name, its dimension and the path of its parent
 * instance.
 */
public class WSignalElementPath {

	/**
	 * Holds the name of current signal.
	 */
	private String name;
	/**
	 * Holds the dimension of current signal.
	 */
	private String dimension;
	/**
	 * Holds the parent instance path of current signal.
	 */
	private ElementPath parentInstancePath;

	/**
	 * Constructor which receives signal name and the parent instance path of
	 * current signal.
	 *
	 * @param name
	 *            signal name
	 * @param dimension
	 *            the signal dimension
	 * @param parentInstancePath
	 *            parent instance path
	 */
	public WSignalElementPath(String name, String dimension, ElementPath parentInstancePath) {
		super();
		this.name = name;
		this.dimension = dimension;
		this.parentInstancePath = parentInstancePath;
	}

	/**
	 * Get the name of current signal.
	 *
	 * @return the name of corresponding signal
	 */
	public String getName() {
		return name;
	}

	/**
	 * Get the name of current signal with its dimension.
	 *
	 * @return the name + dimension of corresponding signal
	 */
	public String getNameWithDimension() {
		// An unset dimension is concatenated as the text "null", so callers are expected to pass
		// an empty string for signals without a dimension.
		return name + dimension;
	}

	public ElementPath getParentInstancePath() {
		return parentInstancePath;
	}

	@Override
	public String toString() {
		return toString(".");
	}

	/**
	 * Get the split representation of current path using the specified
	 * delimiter.
	 *
	 * @param delimiter
	 *            delimiter which separates the parts of the path
	 * @return path instance split representation
	 */
	public String toString(String delimiter) {
		// The parent path is always dereferenced, so every path built here needs a non-null parent
		// instance path.
		return parentInstancePath.toString(delimiter) + delimiter + getNameWithDimension();
	}

	/**
	 * Get the split representation of current path using the specified
	 * delimiters. One delimiter is used to separate signal parts and the other
	 * to separate signal from the instance path.
	 *
	 * @param delimiter
	 *            delimiter which separates the parts of the instance path
	 * @param signalDelimiter
	 *            delimiter which separates the signal from the instance path
	 * @return path instance split representation
	 */
	public String toStringWithSignalDelim(String delimiter, String signalDelimiter) {
		return parentInstancePath.toString(delimiter) + signalDelimiter + getNameWithDimension();
	}

	/**
	 * Unlike toString, the dimension is left out, so two dimensions of the same signal give the
	 * same result.
	 */
	public String getPathWithName(String delimiter) {
		return parentInstancePath.toString(delimiter) + delimiter + getName();
	}

	/**
	 * Dimension takes part in hashCode and equals, so changing it on a path held in a hash set or
	 * map makes it unreachable there.
	 */
	public void setDimension(String dimension) {
		this.dimension = dimension;
	}

	public String getDimension() {
		return this.dimension;
	}

	@Override
	public int hashCode() {
		// Must hash the same three fields that equals compares, or equal paths could land in
		// different buckets.
		return Objects.hash(dimension, name, parentInstancePath);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// Exact class match, so a subclass instance never equals a base instance even with the
		// same fields.
		if (getClass() != obj.getClass()) {
			return false;
		}

		WSignalElementPath other = (WSignalElementPath) obj;
		if (!Objects.equals(dimension, other.dimension) || !Objects.equals(name, other.name)) {
			return false;
		}
		if (!Objects.equals(parentInstancePath, other.parentInstancePath)) {
			return false;
		}
		return true;
	}

}
