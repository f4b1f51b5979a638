/*
 * Holds the display and state options of one netlist element as a bit set in a single long, plus
 * an optional top path. Each enum constant owns the bit at its ordinal. The mutators return this
 * so calls chain, as getDefault does when it starts from IS_VISIBLE alone. getCopy gives a new
 * element its own flag set.
 */
package ro.evvono.dvt.diagrams.netlist.model;

import ro.evvono.dvt.model.reflection.ElementPath;

/**
 * A netlist generic parameters model element.
 *
 */
public class NLParameters {

  /**
   * Parameters that can be associated with a flag on an element
   */
  public enum NLParametersFlag {
    IS_VISIBLE,
    INNER_VISIBLE,
    OUTER_VISIBLE,
    IS_FOCUSED,
    IS_ACTION_SELECTED,
    IS_ENCLOSING_ACTION_SELECTED,
    IS_RELEVANT,
    IS_DELETED,
    IS_FILTERED,
    TO_EXPAND,
    TO_COLLAPSE,
    IS_PLAIN_ASSIGN,
    IS_BIDIRECTIONAL_EDGE,
    IS_GATE_WITH_FLOW_CONNECTION,
    IS_GATE_AS_BLOCK,
    IS_PRIMITIVE_INSTANCE,
    IS_UNKNOWN_DESIGN_PORT,
    IS_PORT_IN_PORT_CONNECTION,
    IS_TRACE_SOURCE,
    IS_TRACE_DESTINATION,
    IS_TRACE_START,
    IS_DETAILED_LOGIC_GATE,
    SHOW_SOURCES,
    SHOW_DESTINATIONS,
    IS_REFACTORING_CONFLICT,
    IS_REFACTORING_INITIAL_GATE,
    SCHEMATIC_SHOW_CONSTANTS,
    DIAGRAM_SHOW_PORT_WIDTH,
    DIAGRAM_SHOW_PORT_FULLY_QUALIFIED_NAME;

    /**
     * The bit depends on declaration order: IS_VISIBLE is 1, INNER_VISIBLE is 2, and the last
     * constant, at ordinal 28, is 1L << 28. Inserting or reordering constants therefore changes
     * every later value, and a long leaves room for at most 64 constants.
     */
    public long value() {
      final int ordinal = this.ordinal();
      return 1L << ordinal; // a single bit shifted left by ordinal
    }
  }

  /**
   * Starts empty, so an element built with new has no flag, not even IS_VISIBLE.
   */
  private long flags = 0; // each active bit represents a flag in NLParameters internal state
  private ElementPath topPath;

  public static final NLParameters getDefault() {
    return new NLParameters().addFlag(NLParametersFlag.IS_VISIBLE);
  }

  
  public NLParameters addFlag(final NLParametersFlag flag) {
    if (flag == null) {
      return this;
    }
    flags |= flag.value();
    return this;
  }

  
  public NLParameters removeFlag(final NLParametersFlag flag) {
    if (flag == null) {
      return this;
    }
    final long flagValue = flag.value();
    if ((flags & flagValue) != 0) {
      flags &= ~flagValue;
    }
    return this;
  }

  
  public NLParameters removeAllFlags() {
    flags = 0;
    return this;
  }
  
  public NLParameters setFlag(final NLParametersFlag flag, final boolean value) {
    if (value) {
      addFlag(flag);
    } else {
      removeFlag(flag);
    }
    return this;
  }

  
  public boolean hasFlag(final NLParametersFlag flag) {
    if (flag == null) {
      // A null flag asks whether no flag is set at all, so it is true only when flags is 0.
      return (flags == 0) ? true : false;
    }
    return ((flags & flag.value()) != 0) ? true : false;
  }

  
  /**
   * Matches if any of the given bits is set, not all of them: IS_VISIBLE.value() |
   * IS_FOCUSED.value(), which is 1 | 8, matches an element that has only IS_FOCUSED.
   */
  public boolean hasFlags(final long flagValues) {
    return ((flags & flagValues) != 0) ? true : false;
  }

  
  public boolean isVisible() {
    return hasFlag(NLParametersFlag.IS_VISIBLE);
  }

  
  public boolean hasSchematicShowPortWidth() {
    return hasFlag(NLParametersFlag.DIAGRAM_SHOW_PORT_WIDTH);
  }

  
  public boolean hasSchematicShowPortFullyQualifiedType() {
    return hasFlag(NLParametersFlag.DIAGRAM_SHOW_PORT_FULLY_QUALIFIED_NAME);
  }
  
  
  @Override
  public String toString() {
    final StringBuilder result = new StringBuilder();
    for (final NLParametersFlag flag : NLParametersFlag.values()) {
      if ((flags & flag.value()) != 0) {
        // Produces text such as "IS_VISIBLE | IS_FOCUSED | ", in declaration order with a trailing
        // separator; with no flags it gives an empty string.
        result.append(flag).append(" | ");
      }
    }
    return result.toString();
  }

  
  public NLParameters addTopPath(final ElementPath topPath) {
    this.topPath = topPath;
    return this;
  }

  
  public ElementPath getTopPath() {
    return topPath;
  }

  
  public boolean hasPath() {
    return (topPath != null) ? true : false;
  }

  
  /**
   * The flag bits are duplicated, so later changes to either object stay separate, but both
   * objects share the same ElementPath instance.
   */
  public NLParameters getCopy() {
    final NLParameters copy = new NLParameters();
    copy.flags = flags;
    copy.topPath = topPath;
    return copy;
  }
}
