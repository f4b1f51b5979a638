package ro.evvono.dvt.ui.smartcopy;

import org.eclipse.core.resources.IFile;

/**
 * Where a smart copy was taken from: the file and the offset in it.
 */
public class SmartCopyPlaceHolder {
	/**
	 * Both fields are final, so a place holder never changes after it is made.
	 */
	public final IFile file;
	public final int offset;

	public SmartCopyPlaceHolder(IFile file, int offset) {
		this.file = file;
		this.offset = offset;
	}
}
