package ro.evvono.dvt.wizards.templates;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.WorkspaceModifyDelegatingOperation;
import org.eclipse.ui.wizards.newresource.BasicNewProjectResourceWizard;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.Utils;
import ro.evvono.dvt.wizards.util.AttributeElement;
import ro.evvono.dvt.wizards.util.PredefinedProjectsUtils;

/**
 * Central model for template based projects. Takes care of generation and
 * parsing and provides access to the attributes.
 * 
 */
public class TemplateProjectModel extends TemplateProjectModelCommon {
	private IProject fProject;
	private AttributeElement fProjectNameAttribute;
	private IWorkbench fWorkbench;
	private IConfigurationElement fConfigurationElement;
	private String fTargetPath;
	private String fTemplatePath;
	private boolean fIsParsed;
	/**
	 * False unless the attributes page saves the checkbox, so templates without a .dvt directory
	 * never inherit settings.
	 */
	private boolean fUseTemplateDotDVT = false;

	/**
	 * The constructor
	 */
	public TemplateProjectModel() {
		fIsParsed = false;
		fIsGenerated = false;
		fTemplatePath = "";
		fTargetPath = "";
	}

	public void setWorkbench(IWorkbench workbench) {
		this.fWorkbench = workbench;
	}

	public void setConfigurationElement(IConfigurationElement configurationElement) {
		this.fConfigurationElement = configurationElement;
	}

	/**
	 * Returns the path to the first generated element
	 * 
	 * @return path to the first generated element
	 */
	public String getProjectPath() {
		// Null until generateProject has run.
		return this.fProjectPath;
	}

	/**
	 * Sets the source template path.
	 * 
	 * @param templatePath
	 *            the template path entered by the user
	 */
	public void setTemplatePath(String templatePath) {
		// if the path was changed, then reparse
		if (!fTemplatePath.equals(templatePath)) {
			this.fTemplatePath = templatePath;
			fIsParsed = false;
		}
	}

	/**
	 * Returns the path to the source template
	 * 
	 * @return path to the source template
	 */
	public String getTemplatePath() {
		return this.fTemplatePath;
	}

	/**
	 * Sets the target path. The target path is used when generating the files
	 * 
	 * @param targetPath
	 *            the path where to save the generated elements
	 */
	public void setTargetPath(String targetPath) {
		this.fTargetPath = targetPath;
	}

	/**
	 * Returns the target path.
	 * 
	 * @return the target path
	 */
	public String getTargetPath() {
		return this.fTargetPath;
	}

	public void setUseTemplateDotDVT(boolean useTemplateDotDVT) {
		fUseTemplateDotDVT = useTemplateDotDVT;
	}
	
	public boolean isUseTemplateDotDVT() {
		return fUseTemplateDotDVT;
	}

	public AttributeElement getProjectNameAttribute() {
		return fProjectNameAttribute;
	}

	/**
	 * Checks whether the template project has a readable .dvt directory
	 * 
	 * @return true if the template contains a readable .dvt directory
	 */
	public boolean templateHasDotDVT() {
		File templateFile = new File(fTemplatePath, ".dvt");
		if (!templateFile.exists() || !templateFile.canRead() || !templateFile.isDirectory()) {
			return false;
		}
		return true;
	}
	
	/**
	 * Run specified code showing a busy cursor while work is being handled.
	 */
	public void runParseTemplate() {

		
		BusyIndicator.showWhile((PlatformUI.getWorkbench()).getDisplay(), new Runnable() {
			public void run() {
				// Paths are pushed on every call even when parsing is skipped, so a changed target
				// path still reaches the engine.
				fTemplateEngine.setSourceAndTargetPaths(fTemplatePath,fTargetPath);
				if (!fIsParsed) {
					fTemplateEngine.parseTemplate();
					// get project name also, it doesn't change when the others
					// do
					fProjectNameAttribute = new AttributeElement(
							"Project Name",
							fTemplateEngine.getProposedProjectName(),
							"Project Name", false);
					fIsParsed = true;
				}
			}
		});

	}

	public void runGenerateProject() {
		// run this as a busy job because we block the swt display
		BusyIndicator.showWhile((PlatformUI.getWorkbench()).getDisplay(), new Runnable() {
			public void run() {
				generateProject();
			}
		});
	}

	/**
	 * Generates the project content into the default workspace project
	 * 
	 * @param wizard
	 *            the project wizard used to derive the dialog container
	 */
	public void createWorkspaceProject(final TemplateProjectWizard wizard) {

		IRunnableWithProgress newProjectOp = new WorkspaceModifyDelegatingOperation(
				createNewProjectOpRunnable());
		try {
			// Files must exist on disk before the workspace operation, which points the new
			// project's location at the generated path.
			runGenerateProject();
			// Runs on the UI thread (fork=false) and can be cancelled; any failure is only logged,
			// so the wizard gets no signal that creation failed.
			wizard.getContainer().run(false, true, newProjectOp);

			BasicNewProjectResourceWizard.updatePerspective(fConfigurationElement);

			DVTPlugin.getSelectionManager().selectAndReveal(fProject,
					fWorkbench.getActiveWorkbenchWindow());

		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Returns a new runnable for the creation of the new project
	 * 
	 * @return a runnable for the actual operation
	 */
	private IRunnableWithProgress createNewProjectOpRunnable() {

		return new IRunnableWithProgress() {
			public void run(IProgressMonitor monitor)
					throws InvocationTargetException, InterruptedException {

				monitor.beginTask("Creating Project...", 10);
				IProjectDescription descr;
				File srcProject = PredefinedProjectsUtils
						.getProjectFileFromDirectory(new File(fTemplatePath));
				IProjectDescription srcProjDescr = Utils
						.getProjectDescription(srcProject);

				IWorkspace workspace = ResourcesPlugin.getWorkspace();
				IWorkspaceRoot workspaceRoot = workspace.getRoot();
				String projectName = fProjectNameAttribute.getReplacement();
				fProject = workspaceRoot.getProject(projectName);
				descr = workspace.newProjectDescription(projectName);
				// Uses fProjectPath, which is set only by generateProject; this runnable assumes
				// generation already happened.
				descr.setLocation(new Path(fProjectPath));
				if(srcProjDescr != null) {
					descr.setNatureIds(srcProjDescr.getNatureIds());
				}
				
				File dotDvt = new File(fProjectPath + File.separator + ".dvt");
				// Delete the .dvt/ directory if the template project settings
				// are not inherited.
				if (!fUseTemplateDotDVT) {
					// Settings copied from the template are wiped so the new project starts from
					// an empty .dvt with a blank default.build.
					Utils.deleteFileRecursively(dotDvt);
				}
				File defaultBuild = new File(dotDvt, "default.build");
				// Create the .dvt/ directory if it is not there already.
				if (!dotDvt.exists()) {
					dotDvt.mkdir();
				}
				// Create the default.build file if it is not there already and the
				// template project settings are not inherited.
				if (!defaultBuild.exists() && !fUseTemplateDotDVT) {
					try {
						defaultBuild.createNewFile();
					} catch (IOException e1) {
						DVTLogger.INSTANCE.logError(e1);
					}
				}
				try {
					// If the project does not exist, create it.
					if (!fProject.exists()) {
						// Project creation and opening happen only when no project with this name
						// exists; an existing one is reused.
						fProject.create(descr,
								new SubProgressMonitor(monitor, 20));
						fProject.open(IResource.NONE,
								new SubProgressMonitor(monitor, 50));
					}
					if (!fProject.isOpen()) {
						fProject.open(IResource.NONE,
								new SubProgressMonitor(monitor, 10));
					}
					
					// also make sure to have our builder on the newly created
					// project
					IProjectDescription desc = fProject.getDescription();
					ICommand[] commands = desc.getBuildSpec();
					boolean found = false;

					// Comparing builder names keeps the builder from being added twice when the
					// project already has it.
					for (int i = 0; i < commands.length; ++i) {
						if (commands[i].getBuilderName().equals(
								"ro.evvono.dvt.MixedLangBuilder")) {
							found = true;
							break;
						}
					}
					if (!found) {
						// add builder to project
						ICommand command = desc.newCommand();
						command.setBuilderName("ro.evvono.dvt.MixedLangBuilder");
						ICommand[] newCommands = new ICommand[commands.length + 1];
						// Add it before the other builders.
						System.arraycopy(commands, 0, newCommands, 1,
								commands.length);
						newCommands[0] = command;
						desc.setBuildSpec(newCommands);
						fProject.setDescription(desc,
								new SubProgressMonitor(monitor, 10));
					}
				} catch (CoreException e) {
					// Wrapped as InvocationTargetException because that is the only checked
					// failure the runnable contract allows.
					throw new InvocationTargetException(e);
				} finally {
					monitor.done();
				}
			}
		};
	}
}
