package ro.evvono.dvt.cli;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

import org.eclipse.compare.BufferedContent;
import org.eclipse.compare.CompareUI;
import org.eclipse.compare.IEditableContent;
import org.eclipse.compare.IModificationDate;
import org.eclipse.compare.IStreamContentAccessor;
import org.eclipse.compare.ITypedElement;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * A file on disk outside the workspace as one side of a compare editor: the editor shows its content,
 * and the content saved in the editor is written back to the file.
 */
public class LocalNonWorkspaceTypedElement extends BufferedContent implements ITypedElement, IEditableContent, IModificationDate {

	private final IPath fPath;

	public LocalNonWorkspaceTypedElement(IPath path) {
		fPath = path;
	}

	@Override
	public String getName() {
		return fPath.lastSegment();
	}

	@Override
	public Image getImage() {
		return CompareUI.getImage(getType());
	}

	/**
	 * The file extension, which picks the content viewer.
	 */
	@Override
	public String getType() {
		String extension = fPath.getFileExtension();
		// A path with no extension gives UNKNOWN_TYPE; e.g. "top.sv" gives "sv".
		return extension != null ? extension : ITypedElement.UNKNOWN_TYPE;
	}

	@Override
	protected InputStream createStream() throws CoreException {
		try {
			return new FileInputStream(fPath.toFile());
		} catch (IOException e) {
			// A read failure becomes a CoreException carrying the OS path, for the compare
			// framework to report.
			throw new CoreException(Status.error("Cannot read " + fPath.toOSString(), e)); //$NON-NLS-1$
		}
	}

	@Override
	public boolean isEditable() {
		// Checked on every call, so it follows the file's current write permission on disk.
		return fPath.toFile().canWrite();
	}

	/**
	 * The compare editor hands the edited content here when it saves; it goes to the file.
	 */
	@Override
	public void setContent(byte[] contents) {
		// The buffer is set first, so the editor keeps the new content even when writing to the
		// file fails; write errors are only logged.
		super.setContent(contents);
		try {
			Files.write(fPath.toFile().toPath(), contents);
		} catch (IOException e) {
			DVTLogger.INSTANCE.logError("Cannot write " + fPath.toOSString(), e); //$NON-NLS-1$
		}
	}

	/**
	 * Copies the whole content of the other side into this file.
	 */
	@Override
	public ITypedElement replace(ITypedElement dest, ITypedElement src) {
		// A source without stream access leaves this file unchanged; dest is returned either way.
		if (src instanceof IStreamContentAccessor) {
			try (InputStream in = ((IStreamContentAccessor) src).getContents()) {
				setContent(in.readAllBytes());
			} catch (CoreException | IOException e) {
				DVTLogger.INSTANCE.logError(e);
			}
		}
		return dest;
	}

	@Override
	public long getModificationDate() {
		// Gives 0 when the file is missing or cannot be read (File.lastModified).
		return fPath.toFile().lastModified();
	}
}
