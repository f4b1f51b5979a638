/*
 * Configures the shared build-config handler to add selected folders to the active build
 * configuration, using the "-y " directive. Both isEnabled and execute call initialize first, so
 * the base logic always sees these settings.
 */
package ro.evvono.dvt.ui.actions;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class AddAsLibraryDirectoryHandler extends AddResourceToBuildConfigHandler {
    public void initialize() {
        fNature = "ro.evvono.vlogdt.VlogNature";
        fContext = AddResourceContext.FOLDER;
        fDirective = "-y ";
        // This value is matched against each existing property's kind to find directories that are
        // already listed.
        fBuildConfigProperty = 4;
        fAddedElements = "directories";
        fBuildConfigPropertyName = "library directory";
    }

    public boolean isEnabled() {
        initialize();
        return super.isEnabled(fNature, fContext);
    }

    public Object execute(ExecutionEvent event) throws ExecutionException {
        initialize();
        return super.execute(event);
    }
}
