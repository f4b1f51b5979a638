package ro.evvono.dvt.exploratory;

import antlr.Token;

import java.io.File;

import org.eclipse.core.resources.IFile;

import ro.evvono.dvt.model.reflection.IRfNamedElementAndScope;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.utils.StringMatcher;

/**
 * Tests whether the file path matches a given pattern.
 * No file specified => the waiver is not applied
 */
public class FilepathCustomWaiversExploratoryStrategy implements CustomWaiversExploratoryStrategy {
	
	private String filepath;
	
	public FilepathCustomWaiversExploratoryStrategy(String filepath) {
		this.filepath = filepath;
	}
	
	/**
	 * Tests whether the waiver can be applied for the given IFile
	 */
	@Override
	public boolean isApplicable(IFile file, IRfNamedElementAndScope elementAndScope, DVTEditor dvtEditor, Token token) {
		// With no file the waiver never applies.
		if (file == null) {
			return false;
		}
		// The pattern is matched against the absolute file system path, so relative patterns need
		// a wildcard prefix to match.
		StringMatcher matcher = new StringMatcher(filepath, false, false);
		String path = new File(file.getLocationURI()).getAbsolutePath();
		return matcher.match(path);
	}

	public String getFilepath() {
		return filepath;
	}
}
