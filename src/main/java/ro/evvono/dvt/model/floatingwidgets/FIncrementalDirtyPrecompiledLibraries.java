/*
 * Project-level dirty record that carries the precompiled libraries needing regeneration, keyed by
 * invocation number; the fix job rebuilds the invocations whose numbers appear as keys.
 */
package ro.evvono.dvt.model.floatingwidgets;

import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class FIncrementalDirtyPrecompiledLibraries extends FIncrementalDirtyProject {

  /**
   * The TreeMap initializer is replaced by the constructor argument, so the stored map is whatever
   * the caller passed.
   */
  private Map<Integer, String> dirtyLibraries = new TreeMap<>();

  /**
   * @param dirtyReason {@link FNotificationDirtyReason}
   * @param dirtyLibraries Dirty libraries keyed by invocation number
   */
  public FIncrementalDirtyPrecompiledLibraries(FNotificationDirtyReason dirtyReason, Map<Integer, String> dirtyLibraries) {
    // The file count is fixed at one, however many libraries are dirty.
    super(dirtyReason, 1);
    this.dirtyLibraries = dirtyLibraries;
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = super.hashCode();
    result = (prime * result) + Objects.hash(dirtyLibraries);
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) return true;
    if (!super.equals(obj)) return false;
    // Equality also requires the same library map.
    if (!(obj instanceof FIncrementalDirtyPrecompiledLibraries)) return false;
    FIncrementalDirtyPrecompiledLibraries other = (FIncrementalDirtyPrecompiledLibraries) obj;
    return Objects.equals(dirtyLibraries, other.dirtyLibraries);
  }

  public Map<Integer, String> getDirtyLibraries() {
    return dirtyLibraries;
  }
}
