package ro.evvono.dvt.ui.refactor.replace.params;

import java.util.List;

/**
 * 
 * This is a very raw representation of the user-provided changes, organized per
 * file.
 * 
 * 
 */
public class SingleFileChangesRaw {

	/**
	 * Path of the file the grouped changes apply to, as the user supplied it.
	 */
	private final String filePath;

	private final List<ReplaceChangeRaw> fileChanges;

	/**
	 * The change list is kept by reference, not copied; an empty list means no edits for this
	 * file.
	 */
	public SingleFileChangesRaw(String filePath, List<ReplaceChangeRaw> fileChanges) {
		this.filePath = filePath;
		this.fileChanges = fileChanges;
	}

	public String getFilePath() {
		return filePath;
	}

	public List<ReplaceChangeRaw> getFileChanges() {
		return fileChanges;
	}

}
