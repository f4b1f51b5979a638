/*
 * Serializable value pairing a preprocessing debug flag with a diff algorithm choice. It has no
 * setters, and equals and hashCode both use both fields, so two instances with the same flag but
 * different algorithms are unequal.
 */
package ro.evvono.dvt.buildconfig;

import java.io.Serializable;

import ro.evvono.dvt.model.preproc.DiffAlgorithmType;

public class PVlogCompilePreprocDebugKind implements Serializable {
  private static final long serialVersionUID = 1L;

  private boolean debugActive;

  private DiffAlgorithmType diffAlgorithmType;

  public PVlogCompilePreprocDebugKind(boolean debugActive) {
    // With only a flag given, the diff algorithm defaults to GOOGLE.
    this(debugActive, DiffAlgorithmType.GOOGLE);
  }

  public PVlogCompilePreprocDebugKind(boolean debugActive, DiffAlgorithmType diffAlgorithmType) {
    this.debugActive = debugActive;
    this.diffAlgorithmType = diffAlgorithmType;
  }

  public boolean isDebugActive() {
    return debugActive;
  }

  public DiffAlgorithmType getDiffAlgorithmType() {
    return diffAlgorithmType;
  }

  public String toString() {
    // Only the flag is printed, so instances that differ only in algorithm produce the same text.
    return Boolean.toString(debugActive);
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + (debugActive ? 1231 : 1237);
    result = prime * result + ((diffAlgorithmType == null) ? 0 : diffAlgorithmType.hashCode());
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (!(obj instanceof PVlogCompilePreprocDebugKind))
      return false;
    PVlogCompilePreprocDebugKind other = (PVlogCompilePreprocDebugKind) obj;
    if (debugActive != other.debugActive)
      return false;
    // Enum constants are compared by identity, which also treats two nulls as equal.
    if (diffAlgorithmType != other.diffAlgorithmType)
      return false;
    return true;
  }
}
