/*
 * Answers the importProject command by adding an existing project, found through the .project file
 * in the given directory, to the workspace. The flags are read first, and the project name comes
 * from the loaded description, not from the directory name. If a project with that name already
 * exists at the same location, the window, selection and sharing steps are applied to it and
 * nothing is created. If it lives elsewhere, -force removes it from the workspace before the
 * import goes on. A new project is created, opened and set up for the build config, then selected,
 * shared and shown in its perspective through inherited helpers.
 */
package ro.evvono.dvt.cli;

import java.io.File;
import java.io.IOException;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.ui.IWorkbenchWindow;

import ro.evvono.dvt.DVTEclipseCDTUtils;
import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.startup.DVTPerspectiveSwitcher;
import ro.evvono.dvt.startup.cli.DVTCliException;
import ro.evvono.dvt.startup.cli.DVTCliHandlerV1;
import ro.evvono.dvt.startup.core.DVTStartupConstants;
import ro.evvono.dvt.ui.Utils;

/**
 * Imports an existing project into the workspace.
 */
public class ImportProject extends CreateImportProjectBase {

	@Override
	public String getCommandName() {
		return "importProject";
	}

	@Override
	public void handle(final IProgressMonitor monitor, final DVTCliHandlerV1.ResultBuilder result, final String cwd, final CommandLine cmdLine) throws DVTCliException, CoreException {

		boolean workingSet = false, newWindow = false, clearCase = false, closeOthers = false; 
		String svn = null, p4 = null, git = null;
		
		final IWorkspace ws = ResourcesPlugin.getWorkspace();

		// getArgs()[0] is not read, so two entries are needed for the location at index 1.
		if (cmdLine.getArgs().length < 2) {
			throw new DVTCliException("You did not specify the project location. It has to be the first parameter.");
		}
		String projLocation = cmdLine.getArgs()[1];

		File projectDir = new File(projLocation);

		// Only relative locations are made canonical against cwd; an absolute location is kept
		// exactly as given, which matters for the File.equals comparison further down.
		if (!projectDir.isAbsolute()) {

			try {
				//eliminate special items like . and .. from path
				projectDir = new File(cwd, projLocation).getCanonicalFile();
			} catch (final IOException e) {
				throw new DVTCliException("Invalid project location.");
			}
		}

		
		// These flags only set locals here; they are acted on later, in either the
		// already-imported branch or the new-project branch.
		if (cmdLine.hasOption("workingset")) {
			workingSet = true;
		}
		if (cmdLine.hasOption("newwindow")) {
			newWindow = true;
		}
		if (cmdLine.hasOption("clearcase")) {
			clearCase = true;
		}
		if (cmdLine.hasOption("svn")) {
			svn = cmdLine.getOptionValue("svn");
		}
		if (cmdLine.hasOption("p4")) {
			p4 = cmdLine.getOptionValue("p4");
		}
		if (cmdLine.hasOption("git")) {
			git = cmdLine.getOptionValue("git");
		}
		if (cmdLine.hasOption("close_others")) {
			closeOthers = true;
		}


		////////////////////////////////////////////////////////////
		// Check project directory:
		////////////////////////////////////////////////////////////
		if (!projectDir.exists()) {
			throw new DVTCliException("Project directory " + projectDir.getAbsolutePath() + " does not exist");
		}
		

		File dotProject = new File(projectDir, ".project");
		if (!dotProject.exists()) {
			throw new DVTCliException("No project found @ " + projectDir.getAbsolutePath());
		}
		
		final IPath projPath = Path.fromOSString(dotProject.getAbsolutePath());
		IProjectDescription pDesc;
		try {
			// Any failure while reading .project, not only a CoreException, becomes the same CLI
			// error.
			pDesc = ws.loadProjectDescription(projPath);
		} catch (final Exception e) {
			throw new DVTCliException("Invalid project description!");
		}
		final String name = pDesc.getName();

		// getProject only returns a handle, and exists() below tells whether the workspace already
		// holds a project of that name.
		final IProject p = ws.getRoot().getProject(name);
		
		if (p.exists()) {
			// File.equals compares pathnames rather than resolved files, so /work/p and
			// /work/x/../p count as different locations here.
			if (p.getLocation().toFile().equals(projectDir)) {
				
				result.appendInfo("Project already exists");
				// The active window is the default target. With -workingset, the window returned
				// by handleWorkingSetNewWindow, which also receives the -newwindow flag, is used
				// instead.
				IWorkbenchWindow window = Utils.getActiveWorkbenchWindow();
				if (workingSet) {
					window = handleWorkingSetNewWindow(p, newWindow, result);
				}

				handleSelection(window, p);
				
				if (clearCase) {
					handleShareWithClearcase(p, result);
				}
				if (svn != null) {
					handleShareWithSVN(p, svn, result);
				}
				if (p4 != null) {
					handleShareWithPerforce(p, p4, result);
				}
				if (git != null) {
					handleGitRepos(p, git, result);
				}
				if (closeOthers) {
                    closeOtherProjects(monitor, name, result);
				}
				
				//don't open another project with same name
				return;
			} else {
				//if project already exists but points to another location then
				// we can replace it only if "-force" flag is set
				if (!cmdLine.hasOption("force")) {
					// Without -force, a same-named project at another location stops the import
					// before anything in the workspace changes.
					throw new DVTCliException("Project with same name already exists but is located @ "
							+ p.getLocation().toOSString());
				} else {
					result.appendWarning("Will replace already existing project with same name located @ "
							+ p.getLocation().toOSString() + " (-" + "force" + " specified)");
					//remove from workspace, keeping its contents on disk:
					p.delete(false, true, monitor);
				}
			}
		}
		
		///////////////////////////////////////////////////////// 
		// Create project:
		///////////////////////////////////////////////////////////
		p.create(pDesc, monitor);

		///////////////////////////////////////////////////////// 
		// Open project:
		///////////////////////////////////////////////////////////
		p.open(monitor);
		///////////////////////////////////////////////////////////
		// Backup c project file if needed:
		DVTEclipseCDTUtils inst = DVTEclipseCDTUtils.INSTANCE;
		if (inst.checkNoCPPProjectNature(p)) {
			inst.backupDotCProjectFile(p, monitor);
		}

		////////////////////////////////////////////////////////////
		// Try to restore project and refresh active build config:
		////////////////////////////////////////////////////////////
		p.setSessionProperty(DVTStartupConstants.QN_DVT_TRY_RESTORE, true);
		BuildConfigManager.updateActiveBuildConfig(p);
		
		
		// The window is chosen the same way as in the existing-project branch: the active window,
		// or the one handleWorkingSetNewWindow returns under -workingset.
		IWorkbenchWindow window = Utils.getActiveWorkbenchWindow();
		if (workingSet) {
			window = handleWorkingSetNewWindow(p, newWindow, result);
		}
		
		//switch perspective
		handlePerspectiveSwitch(cmdLine, null);

		//select project
		handleSelection(window, p);

		if (clearCase) {
			handleShareWithClearcase(p, result);
		}
		// Share:
		if (p4 != null) {
			handleShareWithPerforce(p, p4, result);
		}

		if (svn != null) {
			handleShareWithSVN(p, svn, result);
		}
		
		// The perspective is switched once more at the end, by the name getPerspectiveName gives
		// for this project, after the earlier handlePerspectiveSwitch call.
		DVTPerspectiveSwitcher.switchPerspective(getPerspectiveName(p));
		
	}
	
	
	@Override
	public Options getOptions() {
		final Options options = new Options();
		options.addOption(OptionBuilder.create("workingset"));
        options.addOption(OptionBuilder.create("newwindow"));
        options.addOption(OptionBuilder.create("force"));
        // OptionBuilder keeps its settings in static state until the next create, so each hasArg
        // or hasArgs call applies only to the option created right after it. As a result,
        // perspective and svn take a value, p4 and git take one value each, and the other options
        // are plain flags.
        OptionBuilder.hasArg();
        options.addOption(OptionBuilder.create("perspective"));
        options.addOption(OptionBuilder.create("clearcase"));
        OptionBuilder.hasArg();
        options.addOption(OptionBuilder.create("svn"));
        OptionBuilder.hasArgs(1);
        options.addOption(OptionBuilder.create("p4"));
        OptionBuilder.hasArgs(1);
        options.addOption(OptionBuilder.create("git"));
        options.addOption(OptionBuilder.create("close_others"));

        
		return options;
	}

	@Override
	public boolean isAvailable() {
		return DVTPlugin.getDefault().collect().ccc();
	}
	
}
