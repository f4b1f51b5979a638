/*
 * Imports a linter HTML report chosen in the workbench as an SV Lint launch, and opens report
 * directories in an internal or external browser. open runs on the UI thread: it finds the single
 * workspace project holding the report, then runs the inherited checkReport, which calls back into
 * the dialog, comparison and platformSpecificCheckReport overrides here. If the check passes, open
 * reuses a matching launch configuration or saves a new one, and launches it. The project field is
 * shared state: open sets it from the report location, platformSpecificCheckReport may replace it
 * with the project owning the report's build file, and the launch is created for the value held
 * after the check.
 */
package ro.evvono.dvt.linter.ui;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.ui.IEditorLauncher;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.browser.IWebBrowser;
import org.eclipse.ui.ide.IDE;

import ro.evvono.dvt.buildconfig.BuildConfigBuilder;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.buildconfig.BuildConfigXml;
import ro.evvono.dvt.linter.launch.AbstractLintLaunchShortcut;
import ro.evvono.dvt.settings.DVTSManagedCommonTab;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.startup.core.DVTUiUtils;
import ro.evvono.dvt.startup.core.EclipseUtils;
import ro.evvono.dvt.utils.Utils;

public class LinterHTMLReportHandler extends LinterHTMLReportHandlerCommon implements IEditorLauncher {

	/**
	 * Project the launch is created for; open sets it and platformSpecificCheckReport may replace
	 * it, so its value is only final after checkBuildFile has run.
	 */
	private IProject project;
	/**
	 * Reports with fewer hits open directly in the internal browser; at exactly 500000 hits or
	 * more the user is asked which browser to use.
	 */
	public static final int HTML_BROWSER_HITS_LIMIT = 500000;

	@Override
	public void open(IPath filePath) {
		// All work is queued onto the display thread so the dialogs and the launch run there; open
		// returns before any of it happens, and failures are only logged.
		PlatformUI.getWorkbench().getDisplay().asyncExec(() -> {
			try {
				File file = filePath.toFile();
				// A location can map to several containers when projects or linked folders
				// overlap; exactly one is needed to pick the project.
				IContainer[] containers = ResourcesPlugin.getWorkspace().getRoot().findContainersForLocationURI(file.toURI());
				if (containers == null || containers.length == 0) {
						showBuildFileErrorBlockingDialog("Error identifying selected project!");
						return;
				} else if (containers.length != 1) {
					// Builds a comma-separated list such as "a, b", skipping containers without a
					// project, so the connector only precedes the second and later names.
					StringBuilder affectedProjectsString = new StringBuilder();
					String connector = "";
					for (IContainer container : containers) {
						if (container.getProject() != null) {
							affectedProjectsString.append(connector);
							connector = ", ";
							affectedProjectsString.append(container.getProject().getName());
						}
					}
					showBuildFileErrorBlockingDialog("The selected Verissimo HTML report is located in more than one " +
															"project: " + affectedProjectsString.toString() + ". The report must " +
															"be unique before importing.");
					return;
				}
				File parentFile = file.getParentFile();
				// Initial choice only; checkBuildFile may switch it to the project that owns the
				// report's build file.
				project = containers[0].getProject();
				// False means the user declined, or the report is a merge or diff report that was
				// opened for viewing instead, so no launch is created.
				if (!checkBuildFile(file.getCanonicalPath(), filePath)) {
					return; // project incompatibility
				}

				ILaunchConfiguration selectedConf = null;
				// The same type id is queried in getMappedConfigurations; both must match so that
				// configurations saved here are found on later imports.
				ILaunchConfigurationType lauchConfigType = DebugPlugin.getDefault().getLaunchManager().getLaunchConfigurationType("ro.evvono.dvt.linter.launch.SVLintLaunchConfiguration");
				DVTSManagedCommonTab.refreshSettingsDirectory();
				// The launch manager derives an unused name from "SV Lint"; the working copy is
				// not persisted yet.
				ILaunchConfigurationWorkingCopy wc = lauchConfigType.newInstance(null, DebugPlugin.getDefault().getLaunchManager().generateLaunchConfigurationName("SV Lint"));
				DVTSManagedCommonTab.setAsShared(wc); //make this launch tab managed
				
				wc.setAttribute("ro.evvono.dvt.linter.launch.project", project.getName());
				wc.setAttribute("ro.evvono.dvt.linter.launch.ruleset-kind", "Import from HTML report");
				wc.setAttribute("ro.evvono.dvt.linter.launch.first-edit", true);
				// The import location is the report's directory, not the report file itself.
				wc.setAttribute("ro.evvono.dvt.linter.launch.html-import-location", parentFile.getPath());
				wc.setMappedResources(new IResource[] { project });
				// An existing configuration equal to the new working copy is reused, so importing
				// the same report again does not pile up saved launches.
				for (ILaunchConfiguration config : getMappedConfigurations(project)) {
					if (AbstractLintLaunchShortcut.equalConfigurations(config, wc)) {
						// configuration exists
						selectedConf = config;
						break;
					}
				}

				// store the new configuration if it doesn't correspond to any other configuration
				if (selectedConf == null) {
					// Only unmatched working copies are persisted; doSave returns the stored
					// configuration, which is the one launched.
					selectedConf = wc.doSave();
				} 
				// launch configuration
				DebugUITools.launch(selectedConf, "ro.evvono.dvt.linter.launch.mode");
			} catch (CoreException e) {
				// Only this message prefix gets a dialog, posted as a further async task; every
				// CoreException is logged either way.
				if (e.getMessage().startsWith("A resource already exists on disk")) {
					PlatformUI.getWorkbench().getDisplay().asyncExec(() ->  new MessageDialog(DVTUiUtils.getActiveWorkbenchWindow()
					.getShell(), "Resource exception", null, e.getMessage(), MessageDialog.ERROR, new String[] { IDialogConstants.OK_LABEL }, 0).open());
				}
				DVTLogger.INSTANCE.logError(e);
			} catch (Exception e) {
				DVTLogger.INSTANCE.logError(e);
			}
		});
	}

	/**
	 * Opens index.html from the given report directory. Without a working internal browser the
	 * user may choose an external one. Otherwise hitsCount decides between opening the internal
	 * report editor directly and asking first; for example, 600000 hits shows the three-choice
	 * warning.
	 */
	public static void openHTMLReport(String path, int hitsCount) {
		try {
			File indexFile = new File(path, "index.html");

			// Checked before anything is queued, so an unreadable index is reported right away on
			// the caller's thread.
			if (!indexFile.canRead()) {
				ErrorDialog.openError(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), null,
						"Linter report can't be opened!", new Status(IStatus.ERROR, "ro.evvono.dvt",
								"Can't read file " + indexFile.getAbsolutePath()));
				return;
			}
			PlatformUI.getWorkbench().getDisplay().asyncExec(() -> {
				try {
					if (!EclipseUtils.hasWorkingBrowser()) {
						if (MessageDialog.openConfirm(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
								"No Internal Web Browser available!",
								"Open Verissimo HTML Report with an External Web Browser?")) {
							IWebBrowser webBrowser = PlatformUI.getWorkbench().getBrowserSupport().getExternalBrowser();
							webBrowser.openURL(new URL("file://" + indexFile.getAbsolutePath()));
						}
					} else if (hitsCount < HTML_BROWSER_HITS_LIMIT) {
						IDE.openEditor(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(),
								indexFile.toURI(), "ro.evvono.dvt.linter.ui.LinterHTML5ReportBrowser", true);
					} else {
						// Button indices become return values: 0 Cancel, 1 internal, 2 external;
						// the default button is the external browser (index 2).
						MessageDialog s = new MessageDialog(
								PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
								"The HTML report contains more than 500k hits!",
								PlatformUI.getWorkbench().getDisplay().getSystemImage(SWT.ICON_WARNING),
								"Please consider opening the report in an External Web Browser to avoid slowness "
										+ "or crashes.",
								MessageDialog.WARNING, 2, new String[] { "Cancel",
										"Use Internal Browser", "Use External Browser" });
						int res = s.open();
						// Cancel, or any other return value such as closing the dialog, opens
						// nothing.
						if (res == 1) {
							IDE.openEditor(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(),
									indexFile.toURI(), "ro.evvono.dvt.linter.ui.LinterHTML5ReportBrowser",
									true);
						} else if (res == 2) {
							IWebBrowser webBrowser = PlatformUI.getWorkbench().getBrowserSupport().getExternalBrowser();
							webBrowser.openURL(new URL("file://" + indexFile.getAbsolutePath()));
						}
					}
				} catch (Exception e) {
					DVTLogger.INSTANCE.logError(e);
				}
			});
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}
	
	/**
	 * Compares the report against the project's active build config file; passing false requires
	 * the report's first line to match, or else the fallback check runs.
	 */
	private boolean checkBuildFile(final String reportFilePath, final IPath filePath) {
		final File reportFile = new java.io.File(reportFilePath);
		final IFile buildConfigIFile = BuildConfigManager.getActiveBuildConfigIFile(project);
		return checkReport(reportFile, buildConfigIFile, filePath, false);
	}

	/**
	 * Get all the HTML-import launches mapped to a specific resource.
	 */
	private ILaunchConfiguration[] getMappedConfigurations(IResource resource) {
		// A null resource yields an empty array rather than null, so callers can loop over the
		// result directly.
		if (resource == null) {
			return new ILaunchConfiguration[] {};
		}
		final List<ILaunchConfiguration> configs = new ArrayList<ILaunchConfiguration>();
		try {
			ILaunchConfigurationType lauchConfigType = DebugPlugin.getDefault().getLaunchManager().getLaunchConfigurationType("ro.evvono.dvt.linter.launch.SVLintLaunchConfiguration");
			ILaunchConfiguration[] existingConfigs = DebugPlugin.getDefault().getLaunchManager().getLaunchConfigurations(lauchConfigType);
			for (ILaunchConfiguration config : existingConfigs) {
				// Missing attributes default to "", so a configuration without a ruleset kind
				// never matches.
				final String kind = config.getAttribute("ro.evvono.dvt.linter.launch.ruleset-kind", "");
				if (kind.equals("Import from HTML report")) { 
					String mappedProject = config.getAttribute("ro.evvono.dvt.linter.launch.project", "");
					// launches without a mapped project are also reused
					if ( mappedProject.isEmpty() ||
							mappedProject.equals(resource.getName())) {
						configs.add(config);
					}
					
				}
			}
		} catch (CoreException e) {
			// On failure, the configurations collected so far (possibly none) are still returned.
			DVTLogger.INSTANCE.logError(e);
		}
		return configs.toArray(new ILaunchConfiguration[configs.size()]);
	}
	
	@Override
	protected void showBuildFileErrorBlockingDialog(String message) {
		// Opens a modal error dialog with a single button and blocks until it is dismissed; the
		// caller only waits and gets no result.
		final int[] messageDialogExitCode = new int[1];
		messageDialogExitCode[0] = 0;
		final MessageDialog s = new MessageDialog(
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), "Report error", null, message,
				MessageDialog.ERROR, new String[] { "Ok" }, 0) {
		};
		messageDialogExitCode[0] = s.open();
	}

	@Override
	protected boolean showBuildFileErrorDialog(String message) {
		// Shows the message with a continue prompt. "Yes" (index 0) returns true and lets the
		// import proceed despite the problem, while "No" or closing the dialog returns false.
		final int[] messageDialogExitCode = new int[1];
		messageDialogExitCode[0] = 0;
		final MessageDialog s = new MessageDialog(
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), "Report error", null,
				message + "\n" + "Importing the report may create undesired results.\n"
						+ "Do you want to continue?",
				MessageDialog.INFORMATION, new String[] { "Yes", "No" }, 0) {
		};
		messageDialogExitCode[0] = s.open();
		if (messageDialogExitCode[0] == 0) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	protected boolean isBuildConfigCompatible(String inputLine, String fullPath) {
		// Exact, case-sensitive match of the report's first line against the OS path of the active
		// build config; "/work/proj/default.build" matches only itself, and a path spelled
		// differently falls through to platformSpecificCheckReport.
		if (inputLine.equals(fullPath)) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	protected void openHTMLReportWrapper(String htmlReportLocation, int hitsCount) {
		// Delegates to the static opener so the common base can show merge and diff reports.
		openHTMLReport(htmlReportLocation, hitsCount);
		
	}

	@Override
	protected Boolean platformSpecificCheckReport(File reportFile, IFile buildConfigIFile, IPath filePath) {
		// Re-reads the report's first line, which holds the path of the build file that produced
		// the report.
		String buildFileName = null;
		try (BufferedReader br = new BufferedReader(new FileReader(reportFile))) {
			buildFileName = br.readLine();
		} catch (IOException e) {
			/* noop */
		}

		File buildConfigFile = new File(buildFileName);
		// getName keeps only the last path segment, so "/w/p/default.build" gives "default.build".
		String configFileName = buildConfigFile.getName();

		if (configFileName == null || configFileName.isEmpty()) {
			return showBuildFileErrorDialog("Unable to identify the Verissimo HTML report build file name.");
		}

		// Resolves the workspace project that contains the build file, independent of where the
		// report itself lives.
		IContainer[] containers = ResourcesPlugin.getWorkspace().getRoot().findContainersForLocationURI(buildConfigFile.toURI());
		if (containers == null || containers.length == 0) {
			return showBuildFileErrorDialog("Unable to identify the project associated with the selected " +
												"Verissimo HTML report file.");
		} else if (containers.length != 1) {
			StringBuilder affectedProjectsString = new StringBuilder();
			String connector = "";
			for (IContainer container : containers) {
				if (container.getProject() != null) {
					affectedProjectsString.append(connector);
					connector = ", ";
					affectedProjectsString.append(container.getProject().getName());
				}
			}
			return showBuildFileErrorDialog("The selected Verissimo HTML report is associated with a build " +
												"file located in more than one project: \n " +
												affectedProjectsString.toString());
		}
		
		IProject buildFileMappedProject = containers[0].getProject();
		if (buildFileMappedProject == null) {
			return showBuildFileErrorDialog("Unable to identify the project associated with the selected " +
												"Verissimo HTML report file.");
		}

		List<String> availableConfigs = new ArrayList<String>();
		if (Utils.isAccessibleDVTProject(buildFileMappedProject)) {
			availableConfigs = BuildConfigManager.getAvailableBuildConfigs(buildFileMappedProject);
		} else {
			return showBuildFileErrorDialog("Unable to access the project associated with the selected " +
												"Verissimo HTML report file.");
		}
		
		// From here on, the launch created by open targets the build file's project rather than
		// the report's.
		project = buildFileMappedProject;
		String reportConfigFileName = configFileName;
		// Everything from the first ".build" onward is dropped, so "rtl.build" gives "rtl" and
		// "a.build.bak" gives "a"; that stem must equal an available config name.
		final int buildExtIndex = reportConfigFileName.indexOf(".build");
		if (buildExtIndex == -1 ) {
			return showBuildFileErrorDialog("The Verissimo HTML report contains an invalid build config file name.");
		}
		reportConfigFileName = reportConfigFileName.substring(0, buildExtIndex);
		for (String availableConfig : availableConfigs) {
			if (reportConfigFileName.equals(availableConfig)) {
				// Makes the matched config active in .dvt/build.config.xml; a failed save shows an
				// error, but the import still continues.
				if (!BuildConfigXml.load(project).setActiveBuildConfigName(availableConfig).save()) {
					org.eclipse.jface.dialogs.MessageDialog.openError(ro.evvono.dvt.ui.Utils.getActiveShell(),
							"Failed to save .dvt/build.config.xml",
							"Unable to save .dvt/build.config.xml.\nPlease check write permissions");
				}
		
				try {
					if (project != null) {
						// Refreshes the workspace view of the file just written so Eclipse picks
						// up the change.
						project.getFile(".dvt/build.config.xml").refreshLocal(IResource.DEPTH_INFINITE, null);
					}
				} catch (CoreException ex) {
					DVTLogger.INSTANCE.logError(ex);
				}
				
				// The builder is refreshed only when updateActiveBuildConfig returns true.
				if (BuildConfigManager.updateActiveBuildConfig(project)) {
					BuildConfigBuilder.refreshActiveBuildConfig(project);
				}
						
				return true;
			}
		}
		
		// No available config name equals the stem; the user can still choose to continue.
		return showBuildFileErrorDialog("Unable to identify the project and build config file associated " +
											"with the selected Verissimo HTML report.");
	}
	
}
