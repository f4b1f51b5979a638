/*
 * Configures the shared build-config handler to add selected folders as include directories, using
 * the "+incdir+" directive. Both isEnabled and execute call initialize first.
 */
package ro.evvono.dvt.ui.actions;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class AddToIncdirHandler extends AddResourceToBuildConfigHandler {
	public void initialize() {
		fNature = "ro.evvono.vlogdt.VlogNature";
		fContext = AddResourceContext.FOLDER;
		fDirective = "+incdir+";
		// Existing properties of this kind count as already added when duplicates are checked.
		fBuildConfigProperty = 2;
		fAddedElements = "directories";
		fBuildConfigPropertyName = "incdir";		
	}	
	
	public boolean isEnabled() {
		initialize();
		return super.isEnabled(fNature, fContext);
	}
	
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		initialize();
		return super.execute(event);
	}
}
