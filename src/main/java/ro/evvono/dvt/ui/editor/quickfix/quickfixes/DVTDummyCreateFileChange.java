/*
 * Text file change that keeps its own name and a target path beside the file given to the parent
 * change, and reports that name as its display name.
 */
package ro.evvono.dvt.ui.editor.quickfix.quickfixes;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.Path;

import ro.evvono.dvt.ui.refactor.DVTTextFileChange;

public class DVTDummyCreateFileChange extends DVTTextFileChange {

    private String name;
    private Path filePath;

    public DVTDummyCreateFileChange(String name, IFile file, Path filePath) {
	super(name, file);
	this.name = name;
	this.filePath = filePath;
    }

    @Override
    public String getName() {
	return name;
    }

    public Path getFilePath() {
	return filePath;
    }
}
