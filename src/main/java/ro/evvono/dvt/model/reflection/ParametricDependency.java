package ro.evvono.dvt.model.reflection;

/**
 * This class represents information about dependency types induced by current element
 */
public final class ParametricDependency {
	/** Dependency undetermined value */
	public static final int UNDETERMINED_VALUE = 0x0;

	/** Dependency on nothing - value 0x1 */
	public static final int NONE_VALUE = 0x1;

	/** Dependency on parameters (actual value for parameters that can change values, not their declared type or number) - value 0x3 */
	public static final int PARAMETER_VALUE = NONE_VALUE | 0x1 << 1;

	/** Dependency on other class dependencies (e.g. inheritance or other parameter types) - value 0x7 */
	public static final int TYPE_VALUE = NONE_VALUE | 0x1 << 1 | 0x1 << 2;

	/** Dependency on any elements (e.g. namespace usage) - value 0xF */
	public static final int ELEMENT_VALUE = NONE_VALUE | 0x1 << 1 | 0x1 << 2 | 0x1 << 3;

	/**
	 * Dependency value to be used
	 * @category accessor
	 */
	public int value;

	/**
	 * Simple contructor where to set default dependency value
	 * @param value the dependency value to be assigned to current instance
	 */
	public ParametricDependency(int value) {
		this.value = value;
	}
}
