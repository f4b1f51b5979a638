/*
 * Gives the compare framework the name, file icon, type and bytes of a workspace file. getContents
 * prefers the text of a connected file buffer, which holds unsaved editor changes, and encodes it
 * with the file's charset so that getCharset decodes it back to the same text. Without a buffer
 * the file is read from the workspace. A null file yields an empty name, the text type, empty
 * contents and UTF-8.
 */
package ro.evvono.dvt.ui.compare;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import org.eclipse.core.filebuffers.FileBuffers;
import org.eclipse.core.filebuffers.ITextFileBuffer;
import org.eclipse.core.filebuffers.LocationKind;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

/**
 * A compare side showing a workspace file as it is now: the text of its open editor when it has
 * one, otherwise the file on disk.
 */
public class FileCompareInputPart implements ICompareInputPart {

	private final IFile fFile;

	public FileCompareInputPart(IFile file) {
		fFile = file;
	}

	public IFile getFile() {
		return fFile;
	}

	@Override
	public String getName() {
		return fFile != null ? fFile.getName() : ""; //$NON-NLS-1$
	}

	@Override
	public Image getImage() {
		return PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJ_FILE);
	}

	@Override
	public String getType() {
		String extension = fFile != null ? fFile.getFileExtension() : null;
		// A file without an extension is compared as plain text.
		return extension != null ? extension : TEXT_TYPE;
	}

	@Override
	public InputStream getContents() throws CoreException {
		if (fFile == null) {
			return new ByteArrayInputStream(new byte[0]);
		}
		// Null unless the file buffer is connected, for example by an open editor.
		ITextFileBuffer buffer = FileBuffers.getTextFileBufferManager().getTextFileBuffer(fFile.getFullPath(), LocationKind.IFILE);
		if (buffer != null) {
			return new ByteArrayInputStream(buffer.getDocument().get().getBytes(Charset.forName(getCharset())));
		}
		// Forced read, so contents come back even when the workspace is out of sync with the file
		// system.
		return fFile.getContents(true);
	}

	@Override
	public String getCharset() throws CoreException {
		return fFile != null ? fFile.getCharset() : StandardCharsets.UTF_8.name();
	}
}
