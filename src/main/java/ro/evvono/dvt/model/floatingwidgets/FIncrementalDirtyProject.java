package ro.evvono.dvt.model.floatingwidgets;

/**
 * Class used to describe floating widget elements belonging to a project
 *
 */
public class FIncrementalDirtyProject extends FNotificationDirtyResource {

  /**
   * Number of files that are dirty
   */
  private int nOfFiles;

  /**
   * @param dirtyReason {@link FNotificationDirtyReason}
   * @param nOfFiles Number of files that are dirty
   */
  public FIncrementalDirtyProject(FNotificationDirtyReason dirtyReason, int nOfFiles) {
    super(dirtyReason);
    this.nOfFiles = nOfFiles;
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = super.hashCode();
    return (prime * result) + this.nOfFiles;
  }

  @Override
  public boolean equals(Object obj) {
    // The parent check is relied on to ensure the same runtime class before this cast; only the
    // dirty reason and file count are compared here.
    if (!(super.equals(obj))) { return false; }
    FIncrementalDirtyProject other = (FIncrementalDirtyProject) obj;
    if (nOfFiles == other.getNOfFiles()) {
      return true;
    } else {
      return false;
    }
  }

  // basic getters
  // //////////////////////////////////////////////////////////////////
  public int getNOfFiles() {
    return nOfFiles;
  }
}
