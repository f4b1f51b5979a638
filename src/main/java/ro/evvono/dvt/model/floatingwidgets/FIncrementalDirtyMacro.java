package ro.evvono.dvt.model.floatingwidgets;

import java.util.Set;

public class FIncrementalDirtyMacro extends FIncrementalDirtyProject {
  /**
   * Dirty macro names
   */
  private Set<String> dirtyMacros;

  /**
   * @param dirtyReason {@link FNotificationDirtyReason}
   * @param nOfFiles Number of files impacted by the notification
   * @param dirtyMacros Set of dirty macro names
   */
  public FIncrementalDirtyMacro(FNotificationDirtyReason dirtyReason, int nOfFiles, Set<String> dirtyMacros) {
    super(dirtyReason, nOfFiles);
    this.dirtyMacros = dirtyMacros;
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = super.hashCode();
    return (prime * result) + ((this.dirtyMacros == null) ? 0 : this.dirtyMacros.hashCode());
  }

  @Override
  public boolean equals(Object obj) {
    // The parent check already ensures the cast below is valid. A null macro set never equals
    // anything, not even another null set.
    if (!(super.equals(obj))) { return false; }
    FIncrementalDirtyMacro other = (FIncrementalDirtyMacro) obj;
    if ((dirtyMacros != null) && (dirtyMacros.equals(other.getDirtyMacros()))) return true;
    return false;
  }

  public Set<String> getDirtyMacros() {
    return dirtyMacros;
  }

}
