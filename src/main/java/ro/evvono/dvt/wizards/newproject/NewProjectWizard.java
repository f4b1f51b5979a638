/*
 * Runs a one-page Eclipse wizard that either creates a new project or imports an existing
 * description, then prepares the project for the plugin. performFinish picks one of two runnables,
 * depending on whether the model holds a project description. It wraps that runnable in a
 * workspace-modifying operation and runs it forked and cancellable in the wizard container. Both
 * runnables set the shared fProject field, write a default .build file through createProjectFolder
 * when none exists, and apply resource filters before the project is opened. Afterwards
 * performFinish updates the perspective, reveals fProject and refreshes its active build config.
 */
package ro.evvono.dvt.wizards.newproject;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.eclipse.core.internal.resources.Project;
import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.actions.WorkspaceModifyDelegatingOperation;
import org.eclipse.ui.wizards.newresource.BasicNewProjectResourceWizard;

import ro.evvono.dvt.DVTEclipseCDTUtils;
import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.buildconfig.BuildConfigXml;
import ro.evvono.dvt.nature.INatureContributor;
import ro.evvono.dvt.nature.NatureContributors;
import ro.evvono.dvt.resourcefilters.ResourceFilterUtils;
import ro.evvono.dvt.resourcefilters.autofilters.BuildConfigParseMode;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.startup.core.DVTStartupConstants;
import ro.evvono.dvt.utils.DVTExceptionHandler;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.buildconfig.BuildConfigGenerator;
import ro.evvono.dvt.utils.buildconfig.DefaultBuildConfigGenerator;

public class NewProjectWizard extends Wizard implements INewWizard, IExecutableExtension {

	public static final String ID = "ro.evvono.dvt.wizards.NewProjectWizard";

	static final int FINISH = 0;
	static final int CANCEL = 1;

	private IWorkbench fWorkbench;
	private IConfigurationElement fConfigElement;

	/**
	 * Read by canFinish, performFinish and both creation runnables, which see whatever the page
	 * left in it at finish time.
	 */
	protected final NewProjectModel fModel = new NewProjectModel();
	protected NewProjectFirstPage fFirstPage;
	/**
	 * Set by whichever creation runnable runs and used afterwards in performFinish; it stays null
	 * if the import runnable returns early on a null description.
	 */
	private IProject fProject;

	@Override
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		this.fWorkbench = workbench;
		// Lets getContainer().run in performFinish show progress for the forked creation runnable.
		setNeedsProgressMonitor(true);
	}

	@Override
	public void addPages() {
		setWindowTitle("New Project");
		fFirstPage = new NewProjectFirstPage();
		addPage(fFirstPage);
	}

	@Override
	public boolean canFinish() {
		// Both conditions are needed: for example, a complete page with an empty natures array
		// still disables Finish.
		if (fModel.getNatures().length > 0 && fFirstPage.isPageComplete()) {
			return true;
		}
		return false;
	}

	@Override
	public void setInitializationData(IConfigurationElement config, String propertyName, Object data)
			throws CoreException {
		// Kept only so performFinish can pass it to updatePerspective.
		this.fConfigElement = config;
	}

	@Override
	public boolean performFinish() {

		fFirstPage.checkProjectDirectory();
		// Returning false from performFinish keeps the wizard dialog open, so nothing is created
		// while the filtered-path set is null.
		if (fModel.getFilteredPaths() == null) {
			return false;
		}

		boolean success = true;

		IRunnableWithProgress createProjectRunnable;
		// A description in the model means an existing project is imported; without one a new
		// project is built from the model's name and location.
		if (fModel.getProjectDescription() != null) {
			createProjectRunnable = createExistingProjectOpRunnable();
		}
		else {
			createProjectRunnable = createNewProjectOpRunnable();
		}

		// The delegating operation groups the runnable's workspace changes into one workspace
		// operation; run(true, true) forks it and lets the user cancel.
		IRunnableWithProgress newProjectOp = new WorkspaceModifyDelegatingOperation(createProjectRunnable);
		try {
			getContainer().run(true, true, newProjectOp);
		} catch (InvocationTargetException e) {
			DVTExceptionHandler.handle(e, getShell(), "Error", e.getMessage());
			success = false;
		} catch (InterruptedException e) {
			DVTLogger.INSTANCE.logError(e);
			success = false;
		}

		// These steps run even when creation failed, using whatever fProject the runnable managed
		// to set.
		BasicNewProjectResourceWizard.updatePerspective(fConfigElement);
		DVTPlugin.getSelectionManager().selectAndReveal(fProject, fWorkbench.getActiveWorkbenchWindow());

		BuildConfigManager.updateActiveBuildConfig(fProject);
		return success;
	}

	private IRunnableWithProgress createExistingProjectOpRunnable() {
		return new IRunnableWithProgress() {
			@Override
			public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
				try {
					final IProjectDescription description = fModel.getProjectDescription();
					if (description == null) {
						monitor.done();
						return;
					}
					// The handle comes from the imported description's name, not from the model's
					// name field.
					final String projectName = description.getName();
					final IWorkspace workspace = ResourcesPlugin.getWorkspace();
					fProject = workspace.getRoot().getProject(projectName);
					String[] existingNatures = fModel.getProjectDescription().getNatureIds();
					String[] newNatures = fModel.getNatures();
					ArrayList<String> existingNaturesList = new ArrayList<String>(Arrays.asList(existingNatures));

					boolean newNaturesAdded = false;
					ArrayList<String> newNaturesList = new ArrayList<String>(Arrays.asList(newNatures));
					// Adds each selected nature missing from the description and skips duplicates;
					// for example, existing [a] with selected [a, b] gives [a, b] with
					// newNaturesAdded true.
					for (String nature : newNaturesList) {
						if (!existingNaturesList.contains(nature)) {
							existingNaturesList.add(nature);
							newNaturesAdded = true;
						}

					}
					// As in the new-project path, the plugin's own nature goes first once more
					// than one nature is selected.
					if (newNatures.length > 1) {
						existingNaturesList.add(0, "ro.evvono.dvt.dvtnature");
					}

					// Only the selected natures reach the build config generator, so natures
					// already in the description don't affect default.build.
					createProjectFolder(newNaturesList);

					monitor.beginTask("Creating Project...", 100);
					// If a project with this name is already in the workspace, nothing is created
					// or changed and the monitor is simply finished.
					if (!fProject.exists()) {

						fProject.create(description, new SubProgressMonitor(monitor, 30));
						if (newNaturesAdded) {
							// Natures are written after create through the internal Project API,
							// with IResource.NONE, rather than through setDescription.
							IProjectDescription projectDescription = ((Project) fProject).internalGetDescription();
							projectDescription.setNatureIds(existingNaturesList
									.toArray(new String[existingNaturesList.size()]));
							((Project) fProject).writeDescription(IResource.NONE);
						}
						// Filters are applied while the project is still closed, before open
						// below.
						if (!fModel.getFilteredPaths().isEmpty()) {
							ResourceFilterUtils.applyDvtFilters(fProject, fModel.getFilteredPaths(), true);
						}
						ResourceFilterUtils.applyFiltersSelection(fProject, fModel.getFiltersSelection(),
								BuildConfigParseMode.FORCE_PARSE);

						fProject.open(IResource.NONE, new SubProgressMonitor(monitor, 40));

						// if the user already has a CDT project, create a backup for
						// .cproject
						if (DVTEclipseCDTUtils.INSTANCE.checkNoCPPProjectNature(fProject)) {
							DVTEclipseCDTUtils.INSTANCE.backupDotCProjectFile(fProject, monitor);
						}

						// The session property lasts only for this workbench session.
						fProject.setSessionProperty(DVTStartupConstants.QN_DVT_TRY_RESTORE, true);
					}
				} catch (final CoreException e) {
					throw new InvocationTargetException(e);
				} catch (Exception e) {
					DVTLogger.INSTANCE.logError(e);
				} finally {
					monitor.done();
				}
			}

		};
	}

	private IRunnableWithProgress createNewProjectOpRunnable() {
		IRunnableWithProgress op = new IRunnableWithProgress() {
			@Override
			public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
				// The parent task has 10 units, which the sub-monitors below draw on.
				monitor.beginTask("Creating Project...", 10);
				final IWorkspace workspace = ResourcesPlugin.getWorkspace();
				IWorkspaceRoot workspaceRoot = workspace.getRoot();

				fProject = workspaceRoot.getProject(fModel.getName());
				IProjectDescription description = workspace.newProjectDescription(fProject.getName());
				description.setLocation(fModel.getLocation());

				String[] natures = fModel.getNatures();
				ArrayList<String> naturesList = new ArrayList<String>(Arrays.asList(natures));

				// if we have more than one selected nature, add DVT nature
				if (natures.length > 1) {
					naturesList.add(0, "ro.evvono.dvt.dvtnature");
				}
				// the flow nature also needs the DLTK Tcl nature
				if (naturesList.contains("ro.evvono.dvt.pfnature")) {
					naturesList.add("org.eclipse.dltk.tcl.core.nature");
				}
				// For example, selected [vlog, pf] becomes [dvtnature, vlog, pf, tcl nature] in
				// that order.
				description.setNatureIds(naturesList.toArray(new String[naturesList.size()]));

				try {
					// The location folder must exist before createProjectFolder and create use it.
					File location = fModel.getLocation().toFile();
					if (!location.exists()) {
						location.mkdirs();
					}
					createProjectFolder(naturesList);

					if (!fProject.exists()) {
						// Any .project file already at the location is deleted before create, and
						// this only happens when the workspace doesn't yet know a project by this
						// name.
						File projectFile = new File(location.getAbsolutePath() + '/' + ".project");
						if (projectFile.exists()) {
							Files.delete(projectFile.toPath());
						}
						fProject.create(description, new SubProgressMonitor(monitor, 20));
					}

					if (!fModel.getFilteredPaths().isEmpty()) {
						ResourceFilterUtils.applyDvtFilters(fProject, fModel.getFilteredPaths(), true);
					}
					ResourceFilterUtils.applyFiltersSelection(fProject, fModel.getFiltersSelection(),
							BuildConfigParseMode.FORCE_PARSE);

					// The build file is opened only when this run opens the project; for example,
					// an active config named sim opens .dvt/sim.build, and a missing or empty name
					// falls back to .dvt/default.build.
					if (!fProject.isOpen()) {
						// open project
						fProject.open(IResource.NONE, new SubProgressMonitor(monitor, 10));
						String buildConfigName = BuildConfigXml.load(fProject).getActiveBuildConfigName();
						if (buildConfigName == null || buildConfigName.isEmpty()) {
							buildConfigName = "default";
						}
						DVTFileUtils.getInstance().openEditor(
								fProject.getFile(new StringBuilder(".dvt/").append(buildConfigName).append(".build")
										.toString()), null);
					}

					// if the user already has a CDT project, create a backup for
					// .cproject
					if (DVTEclipseCDTUtils.INSTANCE.checkNoCPPProjectNature(fProject)) {
						DVTEclipseCDTUtils.INSTANCE.backupDotCProjectFile(fProject, monitor);
					}

					IProjectDescription desc = fProject.getDescription();
					ICommand[] commands = desc.getBuildSpec();
					boolean found = false;
					// Scans the build spec so the mixed-language builder is added at most once.
					for (int i = 0; i < commands.length; ++i) {
						if (commands[i].getBuilderName().equals("ro.evvono.dvt.MixedLangBuilder")) {
							found = true;
							break;
						}
					}
					if (!found) {
						// add builder to project
						ICommand command = desc.newCommand();
						command.setBuilderName("ro.evvono.dvt.MixedLangBuilder");
						// The array is one slot longer with the existing commands shifted right;
						// for example, [X, Y] becomes [MixedLangBuilder, X, Y].
						ICommand[] newCommands = new ICommand[commands.length + 1];

						// Add it before other builders.
						System.arraycopy(commands, 0, newCommands, 1, commands.length);
						newCommands[0] = command;
						desc.setBuildSpec(newCommands);
						fProject.setDescription(desc, new SubProgressMonitor(monitor, 10));
					}
					// getContributor may return null, and the C++ nature is activated only when
					// the project already carries it.
					INatureContributor cppNatureContributor = NatureContributors.getContributor(LanguageKind.CPP);
					if (cppNatureContributor != null && cppNatureContributor.hasNature(fProject)) {
						cppNatureContributor.activateNature(fProject);
					}

					fProject.setSessionProperty(DVTStartupConstants.QN_DVT_FIRST_BUILD_AFTER_CREATION, true);
				} catch (Exception e) {
					throw new InvocationTargetException(e);
				} finally {
					monitor.done();
				}

			}
		};
		return op;
	}

	/**
	 * Makes sure the project location exists and writes a default.build through a generator unless
	 * the location's .dvt folder already holds a file ending in .build.
	 */
	private void createProjectFolder(final ArrayList<String> naturesList) {
		File location = fModel.getLocation().toFile();
		if (!location.exists()) {
			location.mkdirs();
		}

		boolean createDefaultBuild = true;
		// check if we already have a .dvt folder inside
		File dotDvtFolder = new File(location, ".dvt");
		if (dotDvtFolder.exists()) {
			// check if there is at least one .build file
			String[] buildFiles = dotDvtFolder.list((dir, name) -> {
				if (name.endsWith(".build")) {
					return true;
				}
				return false;
			});
			if (buildFiles.length > 0) {
				// we already have a .build file, don't create default build
				createDefaultBuild = false;
			}
		}

		// create default build config file
		if (createDefaultBuild) {
			// Each language query returns true exactly when its nature id is in the given list,
			// and autoconfig is read from the model when the generator asks.
			BuildConfigGenerator generator = new DefaultBuildConfigGenerator() {

				@Override
				public boolean isE() {
					return naturesList.contains("ro.evvono.edt.enature");
				}

				@Override
				public boolean isSLN() {
					return naturesList.contains("ro.evvono.slndt.slnnature");
				}

				@Override
				public boolean isMSDL() {
					return naturesList.contains("ro.evvono.msdldt.msdlnature");
				}

				@Override
				public boolean isPSS() {
					return naturesList.contains("ro.evvono.pssdt.pssnature");
				}

				@Override
				public boolean isVlog() {
					return naturesList.contains("ro.evvono.vlogdt.VlogNature");
				}

				@Override
				public boolean isVhdl() {
					return naturesList.contains("ro.evvono.vhdldt.VhdlNature");
				}

				@Override
				public boolean isAutoconfig() {
					return fModel.isAutoconfig();
				}

			};
			// The file is written relative to the project location with the name default.build.
			generator.writeFile(location, "default.build");
		}
	}
}
