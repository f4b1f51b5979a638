/*
 * Runs an exploration over a project's compiled files of the VLOG and VHDL kinds, or over the
 * selected file, as set by an XPLConfig. startExploration works on the UI thread and picks the
 * target. For a project it asks whether to build first, then collects compiled files from the
 * registered contributors; for a file it takes the selected one. Both paths lead to
 * launchExploration, which creates command contributors from the extension registry, loads
 * waivers, runs the configured commands, then dumps the generated waivers and clears them.
 * TestHelper's xpl mode is set to true around each run and reset afterwards.
 */
package ro.evvono.dvt.exploratory;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.PlatformUI;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.DVTMixedLangModelManager;
import ro.evvono.dvt.model.IBuildDoneListener;
import ro.evvono.dvt.model.IBuildStatusListener;
import ro.evvono.dvt.model.reflection.util.RfGUIReferencesUtils;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.test.ForTestingOrDebuggingOnly;
import ro.evvono.dvt.test.Objection;
import ro.evvono.dvt.test.ObjectionManager;
import ro.evvono.dvt.test.TestHelper;
import ro.evvono.dvt.ui.Utils;
import ro.evvono.dvt.utils.CompiledFilesContributorsExtensionRegistry;
import ro.evvono.dvt.utils.DVTBuildUtils;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.ICompiledFilesContributor;

@ForTestingOrDebuggingOnly
public class LaunchExplorationTrigger {

	public final static String TARGET_PROJECT = "Project";
	public final static String TARGET_FILE = "Current File";
	
	private final static String DVT_EXPLORATORY_COMMAND_CONTRIBUTOR_EXTENSION_POINT_ID = "ro.evvono.dvt.exploratoryCommandContributor";
	private final static String DVT_EXPLORATORY_COMMAND_CONTRIBUTOR_ELEMENT = "exploratoryCommandContributor";

	/**
	 * Static, so shared by all runs: reset to false at the start of each launchExploration and set
	 * to true when a command asks to stop.
	 */
	private static boolean explorationCancelled;
	
	/**
	 * The whole body runs through Utils.syncExec; exceptions are only logged, and the method
	 * always returns null.
	 */
	public static Object startExploration(XPLConfig xplConfig){
		Utils.syncExec(() -> {
			try{
				TestHelper.setXplMode(true);
				IProject selectedProject = RfGUIReferencesUtils.getSelectedProject();
				if (selectedProject == null)
					return;
				
				switch(xplConfig.getTarget()) {
				case TARGET_PROJECT :
					// Defaults to the Skip index so that in test mode no dialog appears and the
					// exploration starts without a build.
					int index = 1;
					
					if (!TestHelper.isTestMode()){
						MessageDialog dialog = new MessageDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), 
								"Project Build", null, "It is recommended to build the project before starting the Project Performance Exploration.", 
								MessageDialog.WARNING, new String[] { "Build Now", "Skip", "Cancel" }, 0);

						// The button index picks the branch below: 0 builds first, 1 skips the
						// build, 2 cancels.
						index = dialog.open();
					}	
					
					List<File> filesToExplore = new ArrayList<>();
					switch (index){
					case 0:
						// The exploration does not start here; it starts later from a build-done
						// listener, after this method's finally has already reset xpl mode.
						buildNowThenStartExploration(selectedProject,xplConfig);
						break;
					case 1:
						for (ICompiledFilesContributor delegate : CompiledFilesContributorsExtensionRegistry.getDelegates()) {
							if (delegate.getKind() == LanguageKind.VLOG || delegate.getKind() == LanguageKind.VHDL) {
								filesToExplore.addAll(delegate.getCompiledFiles(selectedProject));
							}
						}

						launchExploration(selectedProject, filesToExplore.stream().map(localFile -> 
						DVTFileUtils.getInstance().findProjectFileUsingAbsolutePath(selectedProject, localFile.getAbsolutePath())
						).collect(Collectors.toList()), xplConfig);
						break;
					case 2: 
						break;
					}
					break;
				case TARGET_FILE:
					IFile file = RfGUIReferencesUtils.getSelectedFile();
					if (file == null) {
						popNoFileOpened();
						break;
					}
					// The single-file target always overwrites the configured part with FULL
					// before launching.
					xplConfig.setPart("FULL");
					launchExploration(selectedProject, Collections.singletonList(file), xplConfig);
					break;
					
					
				}
				
			}catch(Exception e){
				DVTLogger.INSTANCE.logError(e);

			}finally{
				TestHelper.setXplMode(false);
			}
		});

		return null;
	}
	
	/**
	 * Starts a build, then registers a status listener and a build-done listener; the exploration
	 * runs only after a full build that was not cancelled.
	 */
	public static void buildNowThenStartExploration(IProject selectedProject,IXPLConfig xplConfig) {
		DVTBuildUtils.buildWithProgressDialog(selectedProject);
		
		// One-element arrays give the lambdas shared mutable slots, so the done listener can
		// remove both listeners and read the recorded status.
		IBuildDoneListener listenerList[] = new IBuildDoneListener[1];
		IBuildStatusListener statusListenerList[] = new IBuildStatusListener[1];
		
		int buildStatus[] = new int[1];
		
		// While the stored value equals OK, each reported status replaces it; after the first
		// non-OK status the value stays fixed, so a later OK cannot hide a CANCEL.
		statusListenerList[0] = status -> {
			if (buildStatus[0] == IBuildStatusListener.OK)
				buildStatus[0] = status;
		};
		
		listenerList[0] = (buildFinishReason, projectName) -> {
			
			// Partial or cancelled builds are ignored, and the listeners stay registered until a
			// full build finishes.
			if (IBuildDoneListener.BuildFinishReason.isFullBuild(buildFinishReason)
					&& !IBuildDoneListener.BuildFinishReason.isCanceled(buildFinishReason)) {
				
				// The remaining work is deferred to the display thread, and the listeners are
				// removed there before any exploration starts.
				PlatformUI.getWorkbench().getDisplay().asyncExec(() -> {
					
					DVTMixedLangModelManager.getInstance().removeBuildDoneListener(listenerList[0]);
					DVTMixedLangModelManager.getInstance().removeBuildStatusListener(statusListenerList[0]);
				
					// A first status of CANCEL stops the exploration after the listeners are already
					// removed.
					if (buildStatus[0] == IBuildStatusListener.CANCEL)
						return;
				
					List<File> filesToExplore = new ArrayList<>();
					for (ICompiledFilesContributor delegate : CompiledFilesContributorsExtensionRegistry
							.getDelegates()) {
						if (delegate.getKind() == LanguageKind.VLOG || delegate.getKind() == LanguageKind.VHDL) {
							filesToExplore.addAll(delegate.getCompiledFiles(selectedProject));
						}
					}

					// This deferred task runs outside startExploration's try block, so it sets xpl
					// mode and resets it itself.
					TestHelper.setXplMode(true);
					try {
						launchExploration(selectedProject,
								filesToExplore.stream()
										.map(localFile -> DVTFileUtils.getInstance()
												.findProjectFileUsingAbsolutePath(selectedProject,
														localFile.getAbsolutePath()))
										.collect(Collectors.toList()),
								xplConfig);
					} finally {
						TestHelper.setXplMode(false);
					}

				});
			}
		};
		
		DVTMixedLangModelManager.getInstance().addBuildDoneListener(listenerList[0]);
		DVTMixedLangModelManager.getInstance().addBuildStatusListener(statusListenerList[0]);

	}

	/**
	 * The information dialog is queued asynchronously on the display thread instead of opening
	 * inside the current task.
	 */
	private static void popNoFileOpened() {
		PlatformUI.getWorkbench().getDisplay().asyncExec(() -> {
			MessageDialog dialog = new MessageDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), 
					"Operation Not Available", null, 
					"Please open a file and run again.\nTip: Use the Quick Compile Order to locate a particular compiled file.", 
					MessageDialog.INFORMATION, new String[] { "OK" }, 0);
			dialog.open();
		});
	}
	
	public static void launchExploration(IProject selectedProject, List<IFile> filesToExplore, IXPLConfig xplConfig) {
		List<IExploratoryCommandContributor> contributors = new ArrayList<IExploratoryCommandContributor>();
		try {
			IExtensionPoint extensionPoint = Platform.getExtensionRegistry().getExtensionPoint(DVT_EXPLORATORY_COMMAND_CONTRIBUTOR_EXTENSION_POINT_ID);
			for (IExtension extension : extensionPoint.getExtensions()) {
				for (IConfigurationElement configurationElement : extension.getConfigurationElements()) {
					// A wrongly named element is only logged; the code still tries to create its
					// class.
					if (!DVT_EXPLORATORY_COMMAND_CONTRIBUTOR_ELEMENT.equals(configurationElement.getName())) {
						DVTLogger.INSTANCE
								.logError(new Exception("Invalid element: " + configurationElement + 
										"for extension point: " + DVT_EXPLORATORY_COMMAND_CONTRIBUTOR_EXTENSION_POINT_ID));
					}

					// A CoreException from any element ends both loops, and only the contributors
					// created before it are used.
					final IExploratoryCommandContributor exploratoryCommandContributor = (IExploratoryCommandContributor) configurationElement
							.createExecutableExtension("class");
					contributors.add(exploratoryCommandContributor);
				}
			}
		} catch (CoreException e) {
			DVTLogger.INSTANCE.logError(e);
		}
		
		// Waivers are loaded before any command runs, so the commands can take them into account.
		ExploratoryCustomWaiverToYAML.loadWaivers(selectedProject, contributors);
		explorationCancelled = false;
		try {
			for (BaseExplorationCommand command : xplConfig.getCommandsList()) {
				// A command that returns true stops the run, and the commands after it are
				// skipped; the generated waivers are still dumped and cleared.
				if (command.launchExplorationCommand(selectedProject, filesToExplore, contributors, xplConfig)) {
					explorationCancelled = true;
					break;
				}
				
			}
			ExploratoryCustomWaiverToYAML.dumpGeneratedWaivers(selectedProject, contributors, xplConfig);
			clearXplWaivers(contributors);
		} finally {
			// The objection is cleared even when a command throws, although in that case the
			// waivers are neither dumped nor cleared.
			ObjectionManager.getInstance().clear(Objection.CLI_XPL_DONE);
		}

	}

	public static boolean isExplorationCancelled() {
		return explorationCancelled;
	}
	
	/**
	 * Null entries are skipped, and a failure in one contributor is logged so the others are still
	 * cleared.
	 */
	private static void clearXplWaivers(List<IExploratoryCommandContributor> contributors) {
		for (IExploratoryCommandContributor contributor : contributors) {
			try {
				if (null == contributor){
					continue;
				}
				contributor.clearXPLWaivers();
			} catch (Exception e) {
				DVTLogger.INSTANCE.logError(e);
			}
		}
	}
}
