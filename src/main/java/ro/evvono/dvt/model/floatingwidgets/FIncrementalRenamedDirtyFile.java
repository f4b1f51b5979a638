/*
 * A dirty-file entry that also remembers the file's previous location, passed in beside the new
 * file handed to the parent.
 */
package ro.evvono.dvt.model.floatingwidgets;

import org.eclipse.core.resources.IFile;

public class FIncrementalRenamedDirtyFile extends FIncrementalDirtyFile {

	private IFile oldFile;
	public FIncrementalRenamedDirtyFile(IFile file, IFile oldFile, FNotificationDirtyReason dirtyReason, DVTFNotificationProvider provider) {
		super(file, dirtyReason, provider);
		this.oldFile = oldFile;
	}

	public IFile getOldFile() {
		return oldFile;
	}

}
