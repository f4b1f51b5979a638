package ro.evvono.dvt.interpreter;

import java.util.ArrayList;
import java.util.List;

import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.utils.VlogBitVector;

/**
 * The coverage options ("option.&lt;name&gt;") of coverpoints and crosses, with their default values.
 */
public enum XCOption {
	WEIGHT("weight", 1, XCPointValueHolder.class), //$NON-NLS-1$
	GOAL("goal", 100, XCPointValueHolder.class), //$NON-NLS-1$
	COMMENT("comment", null, XCPointValueHolder.class), //$NON-NLS-1$
	AT_LEAST("at_least", 1, XCPointValueHolder.class), //$NON-NLS-1$
	AUTO_BIN_MAX("auto_bin_max", 64, XCPointSimpleValueHolder.class), //$NON-NLS-1$
	DETECT_OVERLAP("detect_overlap", 0, XCPointSimpleValueHolder.class), //$NON-NLS-1$
	CROSS_NUM_PRINT_MISSING("cross_num_print_missing", 0, XCPointCrossValueHolder.class); //$NON-NLS-1$

	private final String name;

	private final Integer defaultValue;

	private final Class<?> ownerClass;

	XCOption(String name, Integer defaultValue, Class<?> ownerClass) {
		this.name = name;
		this.defaultValue = defaultValue;
		this.ownerClass = ownerClass;
	}

	public String getName() {
		return name;
	}

	/**
	 * @return the default value, or null for an option without one
	 */
	public IELParamValue getDefaultValue() {
		// A new constant is built on each call. COMMENT has no default, so callers must handle
		// null.
		return defaultValue == null ? null : ELParamValues.ParamValueNumber.of(VlogBitVector.createConstant(defaultValue));
	}

	/**
	 * @return the options that a coverage item of the class has
	 */
	public static List<XCOption> getAllOptionsFor(Class<?> coverageClass) {
		List<XCOption> result = new ArrayList<>();
		for (XCOption option : values()) {
			// An option applies to the owner class and to its subclasses. The result keeps the
			// declaration order of the constants.
			if (option.ownerClass.isAssignableFrom(coverageClass)) {
				result.add(option);
			}
		}
		return result;
	}
}
