/*
 * Project-level dirty record for an out-of-sync split invocation, holding library element names
 * grouped by message type. Its reason is always SPLIT_INVOCATION_OUT_OF_SYNC and its file count is
 * always one. The fix job checks for this type before deleting the active build config's split
 * file and running a full build.
 */
package ro.evvono.dvt.model.floatingwidgets;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import ro.evvono.dvt.buildconfig.splitinvocation.SplitInvocationUtils;

public class FIncrementalDirtySplitInvocation extends FIncrementalDirtyProject {

  /**
   * The EnumMap initializer is replaced by the constructor argument, so the field may hold any map
   * type or null.
   */
  private Map<SplitInvocationUtils.SplitInvocationLibraryElementsMessageType, List<String>> libraryElements = new EnumMap<>(SplitInvocationUtils.SplitInvocationLibraryElementsMessageType.class);

  /**
   * @param libraryElements Library elements grouped by message type
   */
  public FIncrementalDirtySplitInvocation(Map<SplitInvocationUtils.SplitInvocationLibraryElementsMessageType, List<String>> libraryElements) {
    super(FNotificationDirtyReason.SPLIT_INVOCATION_OUT_OF_SYNC, 1);
    this.libraryElements = libraryElements;
  }

  /**
   * @return the libraryElements
   */
  public Map<SplitInvocationUtils.SplitInvocationLibraryElementsMessageType, List<String>> getLibraryElements() {
    return libraryElements;
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = super.hashCode();
    // A null map hashes as zero, matching the null handling in equals.
    result = (prime * result) + ((libraryElements == null) ? 0 : libraryElements.hashCode());
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) return true;
    if (!super.equals(obj)) return false;
    // The exact class check means an instance of a subclass is never equal to an instance of this
    // class.
    if (getClass() != obj.getClass()) return false;
    FIncrementalDirtySplitInvocation other = (FIncrementalDirtySplitInvocation) obj;
    if (libraryElements == null) {
      if (other.libraryElements != null) return false;
    } else if (!libraryElements.equals(other.libraryElements)) return false;
    return true;
  }

}
