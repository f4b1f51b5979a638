package ro.evvono.dvt.ui.refactor.connect;

import java.util.Objects;

import org.eclipse.core.resources.IFile;

/**
 * One text replacement computed by a connect or design element refactoring: replace length
 * characters at offset in file with text. A negative offset means the change has no place in the
 * text.
 */
public class TextChange {

	public final IFile file;

	public final int offset;

	public final int length;

	public final String text;

	public TextChange(IFile file, int offset, int length, String text) {
		this.file = file;
		this.offset = offset;
		this.length = length;
		this.text = text;
	}

	@Override
	public int hashCode() {
		// Hashes all four fields, in line with equals, so identical replacements collapse to one
		// in a set.
		return Objects.hash(file, offset, length, text);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof TextChange)) {
			return false;
		}
		TextChange other = (TextChange) obj;
		return offset == other.offset && length == other.length && Objects.equals(file, other.file) && Objects.equals(text, other.text);
	}

	@Override
	public String toString() {
		// Reads as file@offset+length: text, e.g. offset 10 and length 3 give "@10+3: " before the
		// text.
		return file + "@" + offset + "+" + length + ": " + text; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
}
