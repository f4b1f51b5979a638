/*
 * Derives the two port-label options, port width and fully qualified type, as bits in a long.
 * getFromParameters copies them from an element's NLParameters, or from the user preferences when
 * none are given, and of builds a set directly from flags. The mutators are private, so an
 * instance cannot change after a factory returns it; hasFlag is the only query.
 */
package ro.evvono.dvt.diagrams.netlist.model;

import ro.evvono.dvt.ui.preferences.PrefConst;

public class NLPortLabelOptions {
	private long flags;

	public enum NLPortLabelOptionsFlag {
		DIAGRAM_SHOW_PORT_WIDTH, DIAGRAM_SHOW_PORT_FULLY_QUALIFIED_TYPE;

		public long value() {
			final int ordinal = this.ordinal();
			// With two constants, DIAGRAM_SHOW_PORT_WIDTH is bit 1 and
			// DIAGRAM_SHOW_PORT_FULLY_QUALIFIED_TYPE is bit 2. These differ from the NLParameters
			// bits for the same options, so values are translated flag by flag rather than copied
			// as a long.
			return 1L << ordinal; // a single bit shifted left by ordinal
		}
	}

	private static NLPortLabelOptions getDefault() {
		final NLPortLabelOptions portLabelOptions = new NLPortLabelOptions();
		portLabelOptions.setFlag(NLPortLabelOptionsFlag.DIAGRAM_SHOW_PORT_WIDTH, PrefConst.getDiagramShowPortWidth());
		portLabelOptions.setFlag(NLPortLabelOptionsFlag.DIAGRAM_SHOW_PORT_FULLY_QUALIFIED_TYPE, PrefConst.getDiagramShowFullyQualifiedType());
		return portLabelOptions;
	}

	public static NLPortLabelOptions getFromParameters(final NLParameters parameters) {
		// With no parameters, the options come from the current preference values instead.
		if (parameters == null) {
			return getDefault();
		}

		final NLPortLabelOptions portLabelOptions = new NLPortLabelOptions();
		// Each option is set or cleared from the matching NLParameters query, so an element with
		// DIAGRAM_SHOW_PORT_WIDTH alone yields value 1.
		portLabelOptions.setFlag(NLPortLabelOptionsFlag.DIAGRAM_SHOW_PORT_WIDTH, parameters.hasSchematicShowPortWidth());
		portLabelOptions.setFlag(NLPortLabelOptionsFlag.DIAGRAM_SHOW_PORT_FULLY_QUALIFIED_TYPE, parameters.hasSchematicShowPortFullyQualifiedType());
		return portLabelOptions;
	}

	public static NLPortLabelOptions of(final NLPortLabelOptionsFlag... flags) {
		final NLPortLabelOptions options = new NLPortLabelOptions();
		// A null array gives an empty option set, and null entries inside the array are skipped by
		// addFlag.
		if (flags == null) {
			return options;
		}
		for (final NLPortLabelOptionsFlag flag : flags) {
			options.addFlag(flag);
		}
		return options;
	}

	/**
	 * Set the bit of the given flag.
	 */
	private NLPortLabelOptions addFlag(final NLPortLabelOptionsFlag flag) {
		if (flag == null) {
			return this;
		}
		flags |= flag.value();
		return this;
	}

	/**
	 * Clear the bit of the given flag.
	 */
	private NLPortLabelOptions removeFlag(final NLPortLabelOptionsFlag flag) {
		if (flag == null) {
			return this;
		}
		final long flagValue = flag.value();
		if ((flags & flagValue) != 0) {
			flags &= ~flagValue;
		}
		return this;
	}

	private NLPortLabelOptions setFlag(final NLPortLabelOptionsFlag flag, final boolean value) {
		if (value) {
			addFlag(flag);
		} else {
			removeFlag(flag);
		}
		return this;
	}

	/**
	 * Check if this NLPortLabelOptions has the queried flag; a null flag
	 * matches only when no flag is set.
	 */
	public boolean hasFlag(final NLPortLabelOptionsFlag flag) {
		if (flag == null) {
			return (flags == 0) ? true : false;
		}
		return ((flags & flag.value()) != 0) ? true : false;
	}

}
