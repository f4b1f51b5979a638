package ro.evvono.dvt.ui.problems;

import java.util.HashMap;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.resources.IProject;

/** Base class of the reapply waivers handlers. */
public abstract class ReapplyWaiversHandlerCommon extends AbstractHandler {

    // --- Enums ---

    /** Information about the progress of the re-apply waivers for one project. */
    public static enum ReapplyWaiversEnableStatus {
        /**
         * Any value other than ENABLED makes the handler refuse to reapply and show the matching
         * reason to the user.
         */
        ENABLED, DISABLED_WAIVERS_REAPPLYING, DISABLED_FULL_BUILD, DISABLED_INCREMENTAL_BUILD
    };

    // --- Fields ---

    /** Informations about the progress status of each project. */
    private static HashMap<IProject, ReapplyWaiversEnableStatus> projectEnableStatus = new HashMap<>();

    // --- Methods ---

    /** Set the status of the "Reapply Waivers" process for the project.
     * @param project Project whose status is set.
     * @param status Status of the "Reapply Waivers" process for the project. */
    public static void setEnableStatus(IProject project, ReapplyWaiversEnableStatus status) {
        // ENABLED is stored as the absence of an entry, so getEnableStatus returns null for it.
        if (status == ReapplyWaiversEnableStatus.ENABLED) {
            projectEnableStatus.remove(project);
        } else {
            projectEnableStatus.put(project, status);
        }
    }

    /** Get the status of the "Reapply Waivers" process for the project.
     * @param project Project whose status is desired.
     * @return Status of the "Reapply Waivers" process for the project. */
    public static ReapplyWaiversEnableStatus getEnableStatus(IProject project) {
        return projectEnableStatus.get(project);
    }

}
