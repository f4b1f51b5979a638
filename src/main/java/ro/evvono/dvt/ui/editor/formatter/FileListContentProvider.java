/*
 * Supplies a viewer with the IFile members of a collection input, sorted by the string form of
 * their full workspace path. Other members are dropped, and any input that is not a collection,
 * null included, gives an empty array.
 */
package ro.evvono.dvt.ui.editor.formatter;

import java.util.Collection;
import java.util.Comparator;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.viewers.IStructuredContentProvider;

/**
 * Lists the files of a collection, ordered by their workspace path.
 */
class FileListContentProvider implements IStructuredContentProvider {

	@Override
	public Object[] getElements(Object inputElement) {
		if (!(inputElement instanceof Collection)) {
			return new Object[0];
		}
		return ((Collection<?>) inputElement).stream() //
				.filter(IFile.class::isInstance) //
				.map(IFile.class::cast) //
				.sorted(Comparator.comparing(file -> file.getFullPath().toString())) //
				.toArray();
	}
}
