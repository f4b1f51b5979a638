package ro.evvono.dvt.ui.editor;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.IRegion;

/**
 * A region of a file, as shown by a refactoring status context.
 */
public class FileRegionPair {

	private final IFile fFile;

	private final IRegion fRegion;

	/**
	 * Both values are kept as given, null included.
	 */
	public FileRegionPair(IFile file, IRegion region) {
		fFile = file;
		fRegion = region;
	}

	public IFile getFile() {
		return fFile;
	}

	public IRegion getRegion() {
		return fRegion;
	}
}
