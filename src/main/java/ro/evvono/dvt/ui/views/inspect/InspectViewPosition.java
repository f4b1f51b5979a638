/*
 * A DVTPosition, built from an offset and a length, that also carries the file and line it refers
 * to; both can be changed through setters after construction.
 */
package ro.evvono.dvt.ui.views.inspect;

import org.eclipse.core.resources.IFile;

import ro.evvono.dvt.ui.editor.DVTPosition;

public class InspectViewPosition extends DVTPosition {

  private IFile fFile;
  private int fLine;

  public InspectViewPosition(int currentOffset, int length, IFile file, int line) {
    super(currentOffset, length);
    fFile = file;
    fLine = line;
  }

  public IFile getFile() {
    return fFile;
  }

  public void setFile(IFile fFile) {
    this.fFile = fFile;
  }

  public int getLine() {
    return fLine;
  }

  public void setLine(int fLine) {
    this.fLine = fLine;
  }

}
