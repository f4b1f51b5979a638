/*
 * Wraps a java.io.File, with an optional project, as a breadcrumb element. The constructor reads
 * once whether the file is readable, whether it is a directory and whether a directory has any
 * entry. The label, filter, sorting and child-listing methods rely on those cached flags, not on
 * fresh disk checks. getChildrenFiles lists one directory level as new wrappers sorted by
 * compareTo, with directories first. getResource and openEditor map the file to a workspace
 * resource when a project is set, and otherwise fall back to external handling; parent links are
 * set from outside through setParent.
 */
package ro.evvono.dvt.ui.editor.fsbreadcrumb;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.file.FileVisitOption;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;
import java.util.stream.Stream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.text.Region;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.IEditorRegistry;
import org.eclipse.ui.PlatformUI;

import ro.evvono.dvt.model.reflection.IRfBreadcrumbElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTFileUtils;

public class FSBCResourceWrapper implements IRfBreadcrumbElement, Comparable<FSBCResourceWrapper> {

  private File file;
  private IProject project;
  private IResource resource;
  private FSBCResourceWrapper parent;
  private boolean hasPermissions;
  private boolean hasChildren;
  private boolean isDirectory;

  /**
   * A null file leaves all flags false, so the wrapper has no name, no children and is never
   * filtered.
   */
  public FSBCResourceWrapper(File element, IProject project) {
    this.file = element;
    this.project = project;

    if (file == null) {
      return;
    }

    this.hasPermissions = Files.isReadable(file.toPath());
    this.isDirectory = element.isDirectory();

    // Because of short-circuit order, the directory is walked only when it is a readable
    // directory. The walk happens in the constructor, so each wrapper built for a directory
    // touches the disk.
    this.hasChildren = this.hasPermissions && this.isDirectory && computeHasChildren();
  }

  @Override
  public String getName() {
    if (file == null) {
      return null;
    }

    // Ordinary files and folders show their last path segment.
    String result = file.getName();

    if (file.getParent() != null) {
      return result;
    }

    // A root has no parent, so its absolute path is used with backslashes stripped. A Windows root
    // such as C:\ shows as C:, and the Unix root / shows as an empty string.
    result = file.getAbsolutePath();
    if (result == null) {
      return "";
    }

    if (!"/".equals(result)) {
      return result.replace("\\", "");
    }
    return "";
  }

  public IRfScopeElement getEnclosingScope() {
    return null;
  }

  public void setParent(FSBCResourceWrapper parent) {
    this.parent = parent;
  }

  public FSBCResourceWrapper getParent() {
    return parent;
  }

  private boolean computeHasChildren() {
    if (file == null) {
      return false;
    }
    // Walks to depth 1 and follows links; the stream's first entry is the directory itself.
    try (Stream<Path> stream = Files.walk(file.toPath(), 1, FileVisitOption.FOLLOW_LINKS);) {

      if (stream == null) {
        return false;
      }

      Iterator<Path> iterator = stream.iterator();

      int counter = 0;
      // Stops after at most three entries, so a large directory is not fully listed. An empty
      // directory gives counter 1 and false; a directory with any entry gives 2 or 3 and true.
      while (counter <= 2 && iterator != null && iterator.hasNext()) {
        counter++;
        iterator.next();
      }

      return (counter > 1); // > 1 because first value is the file itself
    } catch (IOException e) {
      DVTLogger.INSTANCE.logError(e);
    }

    return false;
  }

  public boolean hasChildren() {
    return hasChildren;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof FSBCResourceWrapper)) {
      return false;
    }

    FSBCResourceWrapper rw = ((FSBCResourceWrapper) obj);

    if (file != null && file.equals(rw.file)) {
      return true;
    }

    return false;
  }

  @Override
  public int hashCode() {
    return file != null ? file.hashCode() : super.hashCode();
  }

  @Override
  public String toString() {
    if (file == null) {
      return "";
    }
    return file.toString();
  }

  public String getFullPath() {
    if (file == null) {
      return null;
    }
    return file.getAbsolutePath();
  }

  public IPath getPath() {
    if (file == null) {
      return null;
    }
    return DVTFileUtils.getInstance().pathOf(file);
  }

  public boolean isFiltered() {
    // Filtered means unreadable, or a readable directory without entries; readable files and
    // non-empty directories are not filtered.
    if (file == null || isDummy()) { // dummy items in dropdown should not be marked as filtered
      return false;
    }

    if (!hasPermissions) {
      return true;
    }

    if (!isDirectory) {
      return false;
    }

    if (!hasChildren()) {
      return true;
    }

    return false;
  }

  public boolean isDirectory() {
    return this.isDirectory;
  }

  public List<Object> getChildrenFiles(int count) {
    // Returns null, not an empty list, for files, unreadable or empty directories, and failures.
    if (file == null || !isDirectory || !hasChildren || !hasPermissions) {
      return null;
    }
    try {
      try (Stream<Path> stream = Files.walk(file.toPath(), 1, FileVisitOption.FOLLOW_LINKS);) {
        // The TreeSet orders by compareTo, so of any entries that compare equal only one is kept.
        TreeSet<FSBCResourceWrapper> result = new TreeSet<>();
        // limit is applied before filter, so the directory itself counts toward count. A count of
        // 100 yields at most 99 children, and fewer when hidden entries are skipped.
        stream.limit(count).filter((p) -> {
          if ( // ignore the current item.
          p.equals(file.toPath()) //
              // ignore hidden files, except ".dvt"
              || ((p.getFileName() == null || !".dvt".equals(p.getFileName().toString())) && p.toFile().isHidden())//
          ) {
            return false;
          }
          return true;

		}).forEach(//
            (p) -> result.add(new FSBCResourceWrapper(p.toFile(), project))//
        );
        return new ArrayList<>(result);
      }
    } catch (Exception e) {
      DVTLogger.INSTANCE.logError(e);
    }

    return null;
  }

  @Override
  public int compareTo(FSBCResourceWrapper o) {

    // Wrappers with null files sort after all others.
    if (file == null) { return 1; }

    if (o.file == null) { return -1; }

    // Directories come first. Within each group, names compare with case-sensitive
    // String.compareTo, so "Zeta" sorts before "alpha".
    if (file.isDirectory() && o.isDirectory()) { return file.getName().compareTo(o.file.getName()); }

    if (this.isDirectory) { return -1; }

    if (o.isDirectory) { return 1; }

    return file.getName().compareTo(o.file.getName());
  }

  public URI getURI() {
    if (file == null) {
      return null;
    }
    return file.toURI();
  }

  public void openEditor() {
    if (this.file == null || !hasPermissions || isDirectory) {
      return;
    }

    try {
      if (project != null) {
        // Inside this block the local IFile hides the file field; the code after the block uses
        // the java.io.File field again.
        IFile file = null;
        // A resource already cached by getResource is used directly; otherwise the project is
        // searched by absolute path.
        if(resource instanceof IFile) {
        	file = (IFile)resource;
        }else {
        	 file = DVTFileUtils.getInstance().findProjectFileUsingAbsolutePath(project, getFullPath());	
        }
       
        if (file != null) {
          // Refreshes just this file so the workspace sees its current state on disk before the
          // editor opens at offset 0.
          file.refreshLocal(IFile.DEPTH_ZERO, null);
          DVTFileUtils.getInstance().openEditor(file, new Region(0, 0));
          return;
        }
      }

      // external file
      IEditorRegistry registry = PlatformUI.getWorkbench().getEditorRegistry();
      // Files outside any project, or not found in it, open in a workbench editor if one is
      // registered for the name, and otherwise with the operating system's default application.
      IEditorDescriptor[] editors = registry.getEditors(file.getName());
      if (editors == null || editors.length == 0) {
        Desktop.getDesktop().open(file);
        return;
      }

      DVTFileUtils.getInstance().openEditor(file, 0);

    } catch (Exception e) {
      DVTLogger.INSTANCE.logError(e);
    }
  }

  public String getFilterText() {
    String name = getName();
    if (name == null) {
      return null;
    }

    if (isDummy()) {
      return name;
    }

    // The suffixes follow the same cases as isFiltered: unreadable entries and directories without
    // entries are the ones that get extra text.
    if (!hasPermissions) {
      return name + " (no permissions)";
    }

    if (!isDirectory) {
      return name;
    }

    if (!hasChildren()) {
      return name + " (empty)";
    }

    return name;
  }

  /**
   * Plain wrappers are never dummies; isFiltered, getFilterText and the dropdown label provider
   * consult this method for placeholder rows.
   */
  public boolean isDummy() {
    return false;
  }

  public IResource getResource() {
	  // The result is cached, but a null result is not, so a failed lookup runs again on the next
	  // call.
	  if(resource!=null) {
		  return resource;
	  }
	  if(project==null) {
		  return null;
	  }
	  if(file==null) {
		  return null;
	  }
	  if(!isDirectory) {
		  // Files are located in the project by absolute path.
		  resource = DVTFileUtils.getInstance().findProjectFileUsingAbsolutePath(project, file.getAbsolutePath());
		  return resource;
	  } else {
		  IPath path = getPath();
		  if(path==null) {
			  return null;
		  }
		  IPath projectLocation = project.getRawLocation();
		  if(projectLocation==null) {
			  return null;
		  }
		  // Drops all but the last segment of the project location from the front of the path. For
		  // a project at /ws/proj (2 segments) and path /ws/proj/src/a, one segment is removed,
		  // leaving proj/src/a, which is then looked up from the workspace root.
		  path = path.removeFirstSegments(projectLocation.segmentCount()-1);
		  resource = project.getWorkspace().getRoot().findMember(path);
	  }
	return resource;
  }
}
