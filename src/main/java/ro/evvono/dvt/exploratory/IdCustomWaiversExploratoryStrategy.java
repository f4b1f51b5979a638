/*
 * A waiver strategy that matches the name of the element under the cursor against the id pattern,
 * ignoring the file, editor and token.
 */
package ro.evvono.dvt.exploratory;

import antlr.Token;

import org.eclipse.core.resources.IFile;

import ro.evvono.dvt.model.reflection.IRfNamedElementAndScope;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.utils.StringMatcher;

/**
 * Tests that the name of the current element matches the id pattern.
 */
public class IdCustomWaiversExploratoryStrategy implements CustomWaiversExploratoryStrategy {
	
	private String id;
	
	public IdCustomWaiversExploratoryStrategy(String id) {
		this.id = id;
	}

	@Override
	public boolean isApplicable(IFile file, IRfNamedElementAndScope elementAndScope, DVTEditor dvtEditor, Token token) {
		// Without a resolved element there is no name to match, so any waiver holding this
		// strategy does not apply.
		if (elementAndScope == null || elementAndScope.getIRfNamedElement() == null) {
			return false;
		}
		
		StringMatcher matcher = new StringMatcher(id, false, false);
		String nameAsAppearsInFile = elementAndScope.getIRfNamedElement().getName();
		return matcher.match(nameAsAppearsInFile);
	}

	public String getId() {
		return id;
	}
}
