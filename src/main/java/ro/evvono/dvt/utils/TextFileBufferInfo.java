package ro.evvono.dvt.utils;

import org.eclipse.core.filebuffers.LocationKind;
import org.eclipse.core.runtime.IPath;

/**
 * Class which keeps some info about a TextFileBuffer
 */
public class TextFileBufferInfo {

  /**
   * The path of the ITextFileBuffer
   */
  private IPath path;

  /**
   * The LocationKind of the ITextFileBuffer
   */
  private LocationKind locationKind;

  /**
   * Both values are stored as given, with no null check, and cannot be changed afterwards.
   */
  public TextFileBufferInfo(IPath path, LocationKind locationKind) {
    this.path = path;
    this.locationKind = locationKind;
  }

  public IPath getPath() {
    return path;
  }

  public LocationKind getLocationKind() {
    return locationKind;
  }
}
