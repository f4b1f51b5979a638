/*
 * Opens a predefined project by copying its source folder to a target directory and creating a
 * workspace project from the copied project file. performFinishWithNoWizard drives the steps: when
 * overwriting it deletes conflicting workspace projects, then it copies the folder under a
 * progress dialog, then it creates, opens, reveals and optionally edits the project, stopping
 * early if the copy fails. Workspace changes are wrapped in WorkspaceModifyDelegatingOperation and
 * run through the active workbench window on the display thread with syncExec. Results leave the
 * anonymous runnables through one-element boolean arrays. validateProjectFields checks the target
 * settings beforehand, and getSelectedProjectPath maps a predefined project name to its source
 * path.
 */
package ro.evvono.dvt.dvtcommand;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.WorkspaceModifyDelegatingOperation;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.wizards.newresource.BasicNewProjectResourceWizard;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.startup.core.DVTUiUtils;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.Utils;
import ro.evvono.dvt.wizards.predefinedprojects.PredefinedProjectValidationMessage;
import ro.evvono.dvt.wizards.util.PredefinedProjectsUtils;

/**
 * Class for opening predefined projects.
 */
public class OpenPredefinedProjectUtils {

    public static final String DVT_PREDEFINED_PROJECTS_TARGET = "DVT_PREDEFINED_PROJECTS_TARGET";
    public static final String DVT_PREDEFINED_PROJECTS_TARGET_FILE_NAME = "dvt_predefined_projects_target";
    /**
     * Name of the environment variable that getPredefinedProjects reads as the predefined projects
     * folder.
     */
    public static final String DVT_PREDEFINED_PROJECTS = "DVT_PREDEFINED_PROJECTS";

    /**
     * Checks the target directory and the project name of a new predefined project.
     * 
     * @return the first problem found, or NO_PROBLEM
     */
    public static PredefinedProjectValidationMessage validateProjectFields(String projectNewName, String projectNewPath, boolean isOverwrite) {

        // Validate target dir
        try {
            // Canonicalizing resolves "." and ".." segments and links, so the workspace overlap
            // checks below compare real locations. On IOException the error is logged and the raw
            // string is kept. A null path fails here with an exception, so callers must pass a
            // non-null value.
            projectNewPath = new File(projectNewPath).getCanonicalPath();
        } catch (IOException e1) {
            DVTLogger.INSTANCE.logError(e1);
        }
        if (projectNewPath.isEmpty()) {
            return PredefinedProjectValidationMessage.EMPTY_TARGET_DIR;
        }

        // Check target dir or its closest existing ancestor is writable
        File projectNewPathFile = new File(projectNewPath);
        boolean isWritable = false;
        // Walks up to the nearest existing ancestor that is writable. For example, for /a/b/c
        // where only /a exists and can be written, the loop fails on c and b, then accepts /a. The
        // loop ends with null after the filesystem root.
        while (projectNewPathFile != null) {
            if (projectNewPathFile.canWrite() && projectNewPathFile.exists()) {
                isWritable = true;
                break;
            }
            projectNewPathFile = projectNewPathFile.getParentFile();
        }
        if (!isWritable) {
            return PredefinedProjectValidationMessage.NOT_WRITABLE_TARGET_DIR;
        }

        // Validate if destination not overlapping with workspace
        IWorkspace workspace = ResourcesPlugin.getWorkspace();
        IPath workspacePath = workspace.getRoot().getLocation();
        // Equality is tested first because isPrefixOf also holds for equal paths. With workspace
        // /ws, target /ws overlaps, target / is a parent of the workspace, and target /ws/x lies
        // inside it.
        if (Path.fromOSString(projectNewPath).equals(workspacePath)) {
            return PredefinedProjectValidationMessage.WORKSPACE_OVERLAPS_WITH_TARGET_DIR;
        }
        if (Path.fromOSString(projectNewPath).isPrefixOf(workspacePath)) {
            return PredefinedProjectValidationMessage.WORKSPACE_PARENT_TARGET_DIR;
        }
        if (workspacePath.isPrefixOf(Path.fromOSString(projectNewPath))) {
            return PredefinedProjectValidationMessage.TARGET_DIR_INSIDE_WORKSPACE;
        }

        // Check collisions if in new project mode
        if (!(projectNewName == null) && !isOverwrite) {
            IProject newProject = workspace.getRoot().getProject(projectNewName);
            String destinationPath = projectNewPath + File.separator + projectNewName;
            File destinationFile = new File(destinationPath);
            if (destinationFile.exists() && newProject.exists()) {
                return PredefinedProjectValidationMessage.PROJECT_AND_TARGET_COLLISION;
            } else if (destinationFile.exists()) {
                return PredefinedProjectValidationMessage.TARGET_DIR_COLLISION;
            } else if (newProject.exists()) {
                return PredefinedProjectValidationMessage.PROJECT_NAME_COLLISION;
            }
        }

        return PredefinedProjectValidationMessage.NO_PROBLEM;
    }

    /**
     * Copy project folder.
     * 
     * @param overwrite
     *            if true then an existing target dir is deleted before copying
     * @param sourceFolder
     *            source project dir
     * 
     */
    public static boolean copyProjectFolder(final boolean overwrite, final File destFolder, final File sourceFolder) {
        if (!sourceFolder.exists()) {
            return false;
        }

        // Without an active workbench shell nothing is copied and false is returned.
        final Shell shell = DVTUiUtils.getActiveWorkbenchShell();
        if (shell == null) {
            return false;
        }

        // Gathers the files that copyDirectory reports as not copied, so the UI thread can list
        // them after the worker finishes.
        final List<File> notCopiedList = new ArrayList<>();

        // need to use this hack because Runnable is not allowed to return
        // value or throw exception
        final boolean[] result = new boolean[1];

        // syncExec blocks until the dialog has run and the outcome is written, so result[0] is
        // final when read at the end.
        shell.getDisplay().syncExec(new Runnable() {

            @Override
            public void run() {
                try {
                    ProgressMonitorDialog dialog = new ProgressMonitorDialog(shell);
                    // The first argument forks the copy onto a worker thread, and the second makes
                    // the dialog cancelable. The dialog's run returns only after the runnable
                    // completes.
                    dialog.run(true, true, new IRunnableWithProgress() {
                        @Override
                        public void run(IProgressMonitor monitor) {
                            monitor.beginTask("Opening \"" + destFolder.getName() + "\" ...", IProgressMonitor.UNKNOWN);
                            // With overwrite, any existing target is removed first, so no stale
                            // files from an earlier copy survive.
                            if (destFolder.exists() && overwrite == true) {
                                Utils.deleteFileRecursively(destFolder);
                            }
                            // Entries named "CVS" are excluded from the copy.
                            notCopiedList.addAll(DVTFileUtils.getInstance().copyDirectory(sourceFolder, destFolder, new String[] { "CVS" },
                                    true));
                        }
                    });
                    // If even one file failed, a warning lists every failed path and result stays
                    // false, which makes performFinishWithNoWizard stop before creating the
                    // project.
                    if (!notCopiedList.isEmpty()) {
                        String fileNamesList = "";
                        for (File file : notCopiedList) {
                            fileNamesList += file.getAbsolutePath() + System.getProperty("line.separator");
                        }
                        new MessageDialog(shell, "IOException when copying files", null, "The following files were not copied because of an IOException:\n\n" + fileNamesList, MessageDialog.WARNING,
                                new String[] { IDialogConstants.OK_LABEL }, 0).open();
                    } else {
                        result[0] = true;
                    }
                } catch (Exception e) {
                    // Failures from the dialog itself, such as InvocationTargetException or
                    // InterruptedException, are logged and leave the result false.
                    DVTLogger.INSTANCE.logError(e);
                }
            }
        });

        return result[0];
    }

    // create project
    public static boolean createProject(final File destFolder, File destinationProject, final IProjectDescription destinationProjectDescr, final String openFile, IConfigurationElement configElement) {
        if (destinationProject == null || destinationProjectDescr == null) {
            return false;
        }

        // The runnable keeps the project it creates or finds, so getProject can read it after the
        // operation has run.
        CreateProjectRunnable createProjectRunnable = new CreateProjectRunnable(destinationProjectDescr);
        IRunnableWithProgress newProjectOp = new WorkspaceModifyDelegatingOperation(createProjectRunnable);

        IWorkbenchWindow activeWorkbenchWindow = DVTUiUtils.getActiveWorkbenchWindow();
        if (activeWorkbenchWindow == null) {
            return false;
        }

        final boolean[] result = new boolean[1];
        // Runs synchronously on the display thread. The result is true whenever the operation did
        // not throw, even if no project was created.
        result[0] = runProjectOperation(newProjectOp, activeWorkbenchWindow);

        // Applies the perspective settings from configElement, as the standard new project wizard
        // does after finishing.
        BasicNewProjectResourceWizard.updatePerspective(configElement);

        final IProject project = createProjectRunnable.getProject();
        // The project is null when the runnable failed before resolving it. The operation result
        // is then returned without revealing anything.
        if (project == null) {
            return result[0];
        }
        DVTPlugin.getSelectionManager().selectAndReveal(project, activeWorkbenchWindow);

        // opens the given file after creating the project
        try {
            // openFile is resolved relative to the project root. It is opened only if it exists
            // and a page is active. Any failure here is logged and does not change the returned
            // result.
            if (openFile != null) {
                IWorkbenchPage activePage = DVTUiUtils.getActivePage();
                if (activePage != null) {
                    IFile file = project.getFile(Path.fromOSString(openFile));
                    if (file.exists()) {
                        IDE.openEditor(activePage, file);
                    }
                }
            }
        } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
        }

        return result[0];
    }

    // delete conflicting projects if overwriting, copy the project folder and create the project
    public static boolean performFinishWithNoWizard(String destinationProjectFolder, final String sourceProjectFolder, final boolean overwrite, final String openFile, final IConfigurationElement configElement) {
        final File destFolder = new File(destinationProjectFolder);
        File sourceFolder = new File(sourceProjectFolder);
        // A source that is missing or is a plain file stops the whole sequence before anything is
        // touched.
        if (!sourceFolder.isDirectory()) {
            return false;
        }

        // delete existing project
        if (overwrite) {
            // The outcome of the deletion is not checked. The copy then runs either way.
            deleteExistingProject(destFolder);
        }

        // copy project folder
        if (!copyProjectFolder(overwrite, destFolder, sourceFolder)) {
            return false;
        }

        // get project file from copied folder
        final File destinationProject = PredefinedProjectsUtils.getProjectFileFromDirectory(destFolder);

        // get project description
        final IProjectDescription destinationProjectDescr = Utils.getProjectDescription(destinationProject);

        // create project
        return createProject(destFolder, destinationProject, destinationProjectDescr, openFile, configElement);

    }

    /**
     * An operation which is used to create the project.
     */
    private final static class CreateProjectRunnable implements IRunnableWithProgress {

        private final IProjectDescription destinationProjectDescr;
        /**
         * Set during run to the project with the description's name. It stays null if the
         * description is null or an exception is thrown before the lookup.
         */
        private IProject fProject;

        private CreateProjectRunnable(IProjectDescription destinationProjectDescr) {
            this.destinationProjectDescr = destinationProjectDescr;
        }

        @Override
        public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
            try {
                final IProjectDescription description = destinationProjectDescr;
                if (description == null) {
                    monitor.done();
                    return;
                }

                String projectName = description.getName();
                final IWorkspace workspace = ResourcesPlugin.getWorkspace();
                fProject = workspace.getRoot().getProject(projectName);

                // The task has 100 units. Create and open each take 33 through sub-monitors.
                monitor.beginTask("Creating Project...", 100);
                // If a project with that name already exists it is not recreated. fProject still
                // points to it, so createProject reveals the existing project, and finally still
                // closes the monitor.
                if (fProject.exists()) {
                    return;
                }
                fProject.create(description, new SubProgressMonitor(monitor, 33));
                fProject.open(0, new SubProgressMonitor(monitor, 33));
            } catch (CoreException e) {
                // CoreException is wrapped so the window's run throws, which makes
                // runProjectOperation log it and return false. Other exceptions are only logged,
                // so the operation still counts as successful.
                throw new InvocationTargetException(e);
            } catch (Exception e) {
                DVTLogger.INSTANCE.logError(e);
            } finally {
                monitor.done();
            }
        }

        public IProject getProject() {
            return fProject;
        }
    }

    /**
     * Returns null when getAllEnvVars reports no matching variables, or when
     * DVT_PREDEFINED_PROJECTS names a path that does not exist. Otherwise it delegates the scan to
     * PredefinedProjectsUtils.
     */
    private static Map<IProjectDescription, String> getPredefinedProjects() {

        String systemVarPath = System.getenv(DVT_PREDEFINED_PROJECTS);
        Map<IProjectDescription, String> projectsPaths = new HashMap<IProjectDescription, String>();
        if (PredefinedProjectsUtils.getAllEnvVars().isEmpty()) {
            return null;
        }

        // Other matching variables can be set while this one is not; then the folder check is
        // skipped and the other variables are scanned.
        File projectDir = (systemVarPath == null) ? null : new File(systemVarPath);
        if (projectDir != null && !projectDir.exists()) {
            return null;
        }
        projectsPaths = PredefinedProjectsUtils.getPredefinedProjects(false);
        return projectsPaths;

    }

    /**
     * Returns null when no predefined projects are available or no description has the given name.
     * Otherwise it returns the path mapped to that description.
     */
    public static String getSelectedProjectPath(String selectedProjectName) {
        Map<IProjectDescription, String> projectsPaths = getPredefinedProjects();
        if (projectsPaths == null) {
            return null;
        }

        // init
        IProjectDescription pd = getProjDesc(selectedProjectName, projectsPaths);

        // get path
        String selectedProjectPath = projectsPaths.get(pd);
        if (selectedProjectPath == null) {
            return null;
        }

        return selectedProjectPath;
    }

    private static IProjectDescription getProjDesc(String projectName, Map<IProjectDescription, String> projectsPaths) {
        // Linear search over the descriptions. If several share a name, the first in HashMap
        // iteration order wins, and that order is unspecified.
        for (Iterator iterator = projectsPaths.keySet().iterator(); iterator.hasNext();) {
            IProjectDescription pd = (IProjectDescription) iterator.next();
            if (pd.getName().equals(projectName)) {
                return pd;
            }
        }
        return null;
    }

    /**
     * Runs the operation in the UI thread, since fork is false, with cancel allowed. syncExec
     * makes the caller wait. The result is true only if run returned without throwing.
     */
    private static boolean runProjectOperation(final IRunnableWithProgress projectOp, final IWorkbenchWindow activeWorkbenchWindow) {
        final boolean[] result = new boolean[1];

        activeWorkbenchWindow.getShell().getDisplay().syncExec(new Runnable() {
            @Override
            public void run() {

                try {
                    activeWorkbenchWindow.run(false, true, projectOp);
                } catch (Exception e) {
                    DVTLogger.INSTANCE.logError(e);
                    return;
                }
                result[0] = true;
            }
        });
        return result[0];
    }

    public static boolean deleteExistingProject(final File destFolder) {

        // A null folder gives false without any workspace change.
        if (destFolder == null) {
            return false;
        }

        // The wrapped runnable is executed by runProjectOperation, which reports success unless
        // the operation throws.
        DeleteProjectRunnable deleteProjectRunnable = new DeleteProjectRunnable(destFolder);
        IRunnableWithProgress deleteProjectOp = new WorkspaceModifyDelegatingOperation(deleteProjectRunnable);

        IWorkbenchWindow activeWorkbenchWindow = DVTUiUtils.getActiveWorkbenchWindow();
        if (activeWorkbenchWindow == null) {
            return false;
        }
        return runProjectOperation(deleteProjectOp, activeWorkbenchWindow);
    }

    /**
     * An operation which is used to delete potentially conflicting projects before we create the project.
     */
    private final static class DeleteProjectRunnable implements IRunnableWithProgress {

        private final File fDestinationFolder;

        private DeleteProjectRunnable(File destinationFolder) {
            this.fDestinationFolder = destinationFolder;
        }

        @Override
        public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
            // Repeats the null check, so the runnable is harmless if built without a folder.
            if (fDestinationFolder == null) {
                monitor.done();
                return;
            }
            try {
                // The list always has two slots: the project named like the folder, then the
                // project located at the folder. Either may be null, nonexistent, or both may be
                // the same project.
                List<IProject> projectsToDelete = getProjectsToDelete();
                for (IProject project : projectsToDelete) {
                    // The exists check skips null slots and unused name handles. It also skips the
                    // second slot when it repeats a project deleted in the first. The delete call
                    // keeps the files on disk, since deleteContent is false, and forces the
                    // deletion. Editors for the project are closed afterwards.
                    if (project != null && project.exists()) {
                        //delete project
                        project.delete(false, true, new SubProgressMonitor(monitor, 33));
                        //close the opened files
                        ro.evvono.dvt.ui.Utils.closeOpenEditors(PlatformUI.getWorkbench().getDisplay(), project);
                    }
                }
            } catch (CoreException e) {
                // CoreException is only logged. The loop stops at the failing project, and
                // runProjectOperation still reports success.
                DVTLogger.INSTANCE.logError(e);
            }
        }

        private List<IProject> getProjectsToDelete() {
            ArrayList<IProject> result = new ArrayList<IProject>();
            result.add(getNameConflictingProject());
            result.add(getLocationConflictingProject());
            return result;
        }

        private IProject getLocationConflictingProject() {
            final IWorkspace workspace = ResourcesPlugin.getWorkspace();
            for (IProject project : workspace.getRoot().getProjects()) {
                // Compares abstract pathnames exactly. A project located at /tmp/p matches folder
                // /tmp/p, but not /tmp/p/ spelled differently after normalization by other code.
                if (project.getLocation().toFile().equals(this.fDestinationFolder)) {
                    return project;
                }
            }
            return null;
        }

        private IProject getNameConflictingProject() {
            // getProject returns a handle whether or not such a project exists. For folder
            // /tmp/foo it is the project named "foo", and run checks whether it exists.
            String projectName = fDestinationFolder.getName();
            final IWorkspace workspace = ResourcesPlugin.getWorkspace();
            return workspace.getRoot().getProject(projectName);
        }

    }
}
