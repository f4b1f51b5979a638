/*
 * Reapplies compile waivers to workspace projects, taking them from a projectsList parameter, from
 * the last selected project, or from a project picker dialog. Each chosen project is checked
 * against the shared status map in ReapplyWaiversHandlerCommon. Projects marked as reapplying or
 * building are reported together in one warning dialog and dropped. Each remaining project is
 * marked as reapplying, and a background job then clears, reloads and applies its waivers,
 * refreshes the problems UI through the registered updaters, and resets the mark when done. The
 * static reapplyWaivers entry point runs the same command through the workbench handler service.
 */
package ro.evvono.dvt.ui.problems;

import com.google.common.collect.ImmutableMap;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.ParameterizedCommand;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.IHandlerService;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.builders.DVTBuildConsoleRegistry;
import ro.evvono.dvt.model.compilewaivers.CompileWaiversManager;
import ro.evvono.dvt.model.problems.DVTProblemManager;
import ro.evvono.dvt.model.reflection.views.DVTQuickViewersUtil;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.test.TestHelper;
import ro.evvono.dvt.ui.Utils;

public class ReapplyWaiversHandler extends ReapplyWaiversHandlerCommon {

    // --- Constants ---

    public static final String ID = "org.eclipse.ui.views.problems.reapplyDVTProblemWaivers";

    // Dialog Message(s)
    private static final String DIALOG_TITLE = "Cannot reapply waivers";
    /**
     * Each header introduces one group in the warning dialog, one group per disabled status; the
     * build headers tell the user whether waivers follow the build on their own or must be
     * reapplied by hand.
     */
    private static final String WAIVERS_REAPPLYING_HEADER = "Waivers are already being applied for the following project(s).";
    private static final String FULL_BUILD_HEADER = "Project build for the following project(s). Waivers will be automatically applied afterwards.";
    private static final String INCREMENTAL_BUILD_HEADER = "Project incremental build for the following project(s). Please reapply waivers afterwards.";

    // --- Methods ---


    /** Programatical execution of the reapply waivers command.
     * @param project One workspace project */
    public static void reapplyWaivers(IProject project) {
        // Both services come from the active workbench window returned by Utils.
        IWorkbenchWindow activeWorkbenchWindow = Utils.getActiveWorkbenchWindow();
        IHandlerService handlerService = activeWorkbenchWindow.getService(IHandlerService.class);
        ICommandService commandService = activeWorkbenchWindow.getService(ICommandService.class);

        // The parameter value is a single project name, and execute splits projectsList on ';', so
        // this call yields a list of one project; for example, "core" gives a list holding only
        // core.
        ParameterizedCommand reapplyWaiversCommand = ParameterizedCommand.generateCommand(
                commandService.getCommand(ID), ImmutableMap.of("projectsList", project.getName()));

        try {
            // Executing through the handler service routes the call to execute below, with the
            // same filtering and dialogs as a run started by the user; any failure is logged, not
            // thrown.
            handlerService.executeCommand(reapplyWaiversCommand, null);
        } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
        }
    }

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        List<IProject> projects = new ArrayList<>(4);
        // projectsList holds project names separated by ';', so "a;b" gives handles for a and b;
        // the workspace root returns a handle for each name whether or not such a project exists.
        String projectsNamesParameter = event.getParameter("projectsList");
        if (projectsNamesParameter != null) {
            String[] projectsNames = projectsNamesParameter.split(";");
            for (String projectName : projectsNames) {
                IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
                projects.add(project);
            }
        }

        if (projects.isEmpty()) {
            IProject lastSelectedProject = DVTPlugin.getSelectionManager().getLastSelectedProject();
            // In test mode, except in SWTBot suites, no dialog is shown and only the last selected
            // project is used, if there is one.
            if (TestHelper.isTestMode() && !TestHelper.isSWTBotSuite()) {
                if (lastSelectedProject != null) {
                    projects.add(lastSelectedProject);
                }
            } else {
                // Otherwise the user picks among projects that have any of these natures, with the
                // last selected project preselected when there is one.
                projects = Utils.selectProjects(new String[] { "ro.evvono.edt.enature",
                        "ro.evvono.slndt.slnnature", "ro.evvono.msdldt.msdlnature", "ro.evvono.pssdt.pssnature",
                        "ro.evvono.vlogdt.VlogNature", "ro.evvono.vhdldt.VhdlNature", "ro.evvono.dvt.dvtnature" }, "For which projects do you want to reapply waivers?", null,
                        lastSelectedProject == null ? null : new IProject[] { lastSelectedProject });
            }
        }

        // The picker result is checked for null as well as for empty, and in either case nothing
        // is done.
        if (projects != null && !projects.isEmpty()) {
            reapplyWaivers(computeEnabledProjects(projects));
        }
        return null;
    }

    /** Filters the list of projects considering their enable status.
     * @param projects The list of projects to be checked.
     * @return A list of projects that could be used. */
    private List<IProject> computeEnabledProjects(List<IProject> projects) {
        // Groups rejected projects by their status; EnumMap iterates in enum declaration order,
        // which fixes the order of the groups in the dialog.
        Map<ReapplyWaiversEnableStatus, List<IProject>> disabledProjectsMap = new EnumMap<>(ReapplyWaiversEnableStatus.class);
        List<IProject> enabledProjects = new ArrayList<>();

        for (IProject project : projects) {
            ReapplyWaiversEnableStatus projectEnableStatus = getEnableStatus(project);
            // getEnableStatus returns null for a project with no entry, because setting ENABLED
            // removes the entry; both null and ENABLED count as usable.
            if (projectEnableStatus != null && projectEnableStatus != ReapplyWaiversEnableStatus.ENABLED) {
                List<IProject> disabledProjects = disabledProjectsMap.get(projectEnableStatus);
                // A status seen for the first time gets a new list, which the put below stores in
                // the map.
                if (disabledProjects == null) {
                    disabledProjects = new ArrayList<>();
                }
                disabledProjects.add(project);
                disabledProjectsMap.put(projectEnableStatus, disabledProjects);
            } else {
                enabledProjects.add(project);
            }
        }

        // The dialog appears only when at least one project was rejected; the enabled list is
        // returned either way and may be empty.
        if (!disabledProjectsMap.isEmpty()) {
            displayDisabledProjects(disabledProjectsMap);
        }

        return enabledProjects;
    }

    /** Display a message with the projects that cannot reapply waivers.
     * @param disabledReasons Map with the disabled reasons and the corresponding project list. */
    private void displayDisabledProjects(Map<ReapplyWaiversEnableStatus, List<IProject>> disabledReasons) {
        StringBuilder message = new StringBuilder();
        for (Map.Entry<ReapplyWaiversEnableStatus, List<IProject>> entry : disabledReasons.entrySet()) {
            ReapplyWaiversEnableStatus reason = entry.getKey();
            List<IProject> disabledProjects = entry.getValue();
            String messageHeader = "";
            switch (reason) {
                case DISABLED_WAIVERS_REAPPLYING:
                    messageHeader = WAIVERS_REAPPLYING_HEADER;
                    break;
                case DISABLED_FULL_BUILD:
                    messageHeader = FULL_BUILD_HEADER;
                    break;
                case DISABLED_INCREMENTAL_BUILD:
                    messageHeader = INCREMENTAL_BUILD_HEADER;
                    break;
                // ENABLED never reaches this map, and any status without a header adds no text.
                default:
                    continue;
            }
            // Each group is its header, then a newline and tab before each quoted name, then a
            // blank line; for two full-build projects a and b this gives the header followed by
            // 'a' and 'b' on indented lines, and trim drops the final blank lines of the whole
            // message.
            message.append(messageHeader).append("\n\t")
                    .append(disabledProjects.stream().map(project -> "'" + project.getName() + "'")
                    .collect(Collectors.joining("\n\t"))).append("\n\n");
        }

        // The dialog is shown only when some header was written, and it has a single OK button.
        if (message.length() != 0) {
            MessageDialog dialog = new MessageDialog(Utils.getActiveShell(), DIALOG_TITLE, null, message.toString().trim(),
                    MessageDialog.WARNING, 0, new String[] { IDialogConstants.OK_LABEL });
            dialog.open();
        }
    }

    /** Reapply waivers for the given projects.
     * @param enabledProjects List of projects to be re-checked. */
    private void reapplyWaivers(List<IProject> enabledProjects) {
        for (IProject project : enabledProjects) {
            // The mark is set before the job is scheduled, so another run started while this job
            // is pending or running sees DISABLED_WAIVERS_REAPPLYING and leaves the project out.
            setEnableStatus(project, ReapplyWaiversEnableStatus.DISABLED_WAIVERS_REAPPLYING);

            Job job = new Job("Reapply Waivers") {
                // This field is assigned through setProject before the job is scheduled, so run
                // sees the project from the loop.
                private IProject project;

                @Override
                protected IStatus run(IProgressMonitor monitor) {
                    long startTimestamp = System.currentTimeMillis();

                    try {
                        final DVTProblemManager problemsManager = DVTProblemManager.getInstance();
                        // The order matters: waivers are cleared first, then reloaded by
                        // CompileWaiversManager, and only then applied to the project's problems.
                        problemsManager.clearWaivers(project);
                        CompileWaiversManager.INSTANCE.loadWaivers(project);
                        problemsManager.applyWaivers(project);

                        // Cleaning the problems UI of the project.
                        for (DVTProblemsUiUpdater updater : DVTProblemsUiUpdaterRegistry.getAll()) {
                            // In both loops, an updater is used only if updaterAppliesToProject
                            // accepts it for this project.
                            if (!updaterAppliesToProject(updater, project)) {
                                continue;
                            }
                            updater.clean(project);
                        }

                        // Re-checking the problems so the errors will update
                        for (DVTProblemsUiUpdater updater : DVTProblemsUiUpdaterRegistry.getAll()) {
                            if (!updaterAppliesToProject(updater, project)) {
                                continue;
                            }
                            // Every matching updater is cleaned in the loop above before the first
                            // update here starts.
                            updater.update(project);
                            updater.scheduleObjectionsClear(project);
                        }
                        // The elapsed time covers the whole run up to this point and is printed in
                        // milliseconds to the project's build console.
                        DVTBuildConsoleRegistry.getConsole(project).print("Reapply waivers [" + (System.currentTimeMillis() - startTimestamp) + "ms]");

                        DVTQuickViewersUtil.updateErrorsInCompileOrder(project);

                        return Status.OK_STATUS;
                    } finally {
                        // The status is reset whether the steps above finish normally or throw.
                        setEnableStatus(project, ReapplyWaiversEnableStatus.ENABLED);
                    }
                }

                // Passes the project to the job.
                public Job setProject(IProject project) {
                    // Returns this so the anonymous job can be created and given its project in
                    // one expression.
                    this.project = project;
                    return this;
                }
            }.setProject(project);

            // Each project gets its own job, and the jobs are scheduled one after another with no
            // scheduling rule, so they may run at the same time.
            job.schedule();
        }
    }

    private boolean updaterAppliesToProject(DVTProblemsUiUpdater updater, IProject project) {
        try {
            // An updater with no language kind, or with BC, applies to every project; otherwise
            // the project must have that language's nature.
            LanguageKind languageKind = updater.getCategory().getLanguageKind();
            if (languageKind == null || languageKind.equals(LanguageKind.BC)) {
                return true;
            } else {
                if (!project.hasNature(languageKind.NATURE_ID)) {
                    return false;
                }
            }
        } catch(CoreException e) {
            // hasNature throws CoreException when the project does not exist or is closed; the
            // error is logged and the updater is skipped.
            DVTLogger.INSTANCE.logError(e);
            return false;
        }
        return true;
    }

}
