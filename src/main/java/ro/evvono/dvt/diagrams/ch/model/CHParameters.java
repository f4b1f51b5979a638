package ro.evvono.dvt.diagrams.ch.model;

/**
 * Parameters of a {@link CHObject}.
 * <p>Currently contains:
 * <li>flags</li>
 * @see CHParametersFlag
 *
 */
public class CHParameters {
  /**
   * Parameters flag
   *
   */
  public enum CHParametersFlag {
    /**
     * If a container is expanded (has all children shown) or not (just the ports are shown)
     */
    EXPANDED
    ,
    /**
     * If an element is filtered out or not
     */
    FILTERED
    ,
    /**
     * Object is part of the focused diagram (for example)
     */
    IS_FOCUSED
    ;

    /**
     * Each flag is one bit given by its ordinal, so at most 64 flags fit in the long. Reordering
     * the constants changes which bit each one uses.
     */
    public long value() {
      int ordinal = this.ordinal();
      return (long) 1 << ordinal;
    }
  }

  private long flags;

  private CHParameters() {

  }

  /**
   * Retuns a new instance of CHParameters object, having the default values set.
   * @return instance of CHParameters object.
   */
  public static CHParameters getDefault() {
    return new CHParameters();
  }

  /**
   * Retuns a copy of the current parameters {@link CHObject}.
   * @return instance of CHParameters object.
   */
  public CHParameters getCopy() {
    CHParameters newParameters = CHParameters.getDefault();

    // The flags are a primitive long, so the copy is independent of the original.
    newParameters.flags = flags;

    return newParameters;
  }

  /**
   * Set a flag.
   * @param flag
   */
  public CHParameters addFlag(CHParametersFlag flag) {
    if (flag == null) {
      return this;
    }

    flags |= flag.value();
    return this;
  }

  /**
   * Remove a flag, if present.
   * @param flag
   */
  public CHParameters removeFlag(CHParametersFlag flag) {
    if (flag == null) {
      return this;
    }

    long flagValue = flag.value();
    if ((flags & flagValue) != 0) {
      flags &= ~flagValue;
    }

    return this;
  }

  /**
   * @return whether a flag is set or not.
   * @param flag
   */
  public boolean hasFlag(CHParametersFlag flag) {
    // A null flag asks whether no flag is set at all.
    if (flag == null) {
      if (flags == 0) {
        return true;
      }
      return false;
    }

    if ((flags & flag.value()) != 0) {
      return true;
    }

    return false;
  }

}
