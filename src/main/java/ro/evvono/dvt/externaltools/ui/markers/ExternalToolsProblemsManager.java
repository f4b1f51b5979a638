/*
 * Lazily creates one shared manager for external-tools problems, and creating it registers a
 * problems UI updater for the external-tools category. Later calls find that updater in the
 * registry by category id. A project update refreshes the updater, schedules a clear for the
 * project, then refreshes the compile-order error views. A file update only refreshes that file,
 * and notifyResource turns a problem into a reported one through Bridge and the problem manager.
 */
package ro.evvono.dvt.externaltools.ui.markers;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.externaltools.ExternalToolsProblem;
import ro.evvono.dvt.model.problems.Bridge;
import ro.evvono.dvt.model.problems.DVTProblemCategories;
import ro.evvono.dvt.model.problems.DVTProblemManager;
import ro.evvono.dvt.model.reflection.views.DVTQuickViewersUtil;
import ro.evvono.dvt.ui.problems.DVTProblemsUiUpdater;
import ro.evvono.dvt.ui.problems.DVTProblemsUiUpdaterRegistry;

/***
 * Common helper class used to show errors/warnings/infos thrown by the indicated external tools (see {@link DVTProblemCategories#EXTERNALTOOLS}).
 */
public class ExternalToolsProblemsManager {

    /**
     * Volatile so that a thread reading it outside the lock sees a fully built instance, as
     * double-checked locking needs.
     */
    private static volatile ExternalToolsProblemsManager fInstance;
    private static final Object fSyncInstance = new Object();

    public static ExternalToolsProblemsManager getInstance() {

        if (fInstance == null) {
            synchronized (fSyncInstance) {
                // The second check under the lock keeps two racing threads from both constructing
                // and so registering the updater twice.
                if (fInstance == null) {
                    fInstance = new ExternalToolsProblemsManager();
                }
            }
        }

        return fInstance;
    }

    private ExternalToolsProblemsManager() {

        // Registration happens only here, so the registry lookups in the update methods depend on
        // this constructor having run.
        DVTProblemsUiUpdaterRegistry.register(new DVTProblemsUiUpdater(DVTProblemCategories.EXTERNALTOOLS));
    }

    public void update(IProject project) {

            // If this check is false the method returns before any refresh, clear or view update.
            if (!DVTPlugin.getDefault().collect().c(project, "F636F7265")) {
                return;
            }

            DVTProblemsUiUpdaterRegistry.get(DVTProblemCategories.EXTERNALTOOLS.getId()).update(project);
        // The clear is scheduled after the refresh of the same project's updater.
        DVTProblemsUiUpdaterRegistry.get(DVTProblemCategories.EXTERNALTOOLS.getId()).scheduleObjectionsClear(project);

        DVTQuickViewersUtil.updateErrorsInCompileOrder(project);

    }

    public void update(IFile pFile) {

            DVTProblemsUiUpdaterRegistry.get(DVTProblemCategories.EXTERNALTOOLS.getId()).update(pFile, true);
    }

    public void notifyResource(IProject project, ExternalToolsProblem resource,String filter) {

        // Each call reports one problem and makes no UI refresh itself; callers use update to show
        // it.
        DVTProblemManager.getInstance().reportProblem(Bridge.from(project, resource, filter));
    }
}
