/*
 * Collects statistics for one project and shows them in an editor. execute takes the project from
 * the current selection or a chooser, then asks for preferences with a dialog backed by
 * .dvt/.project_statistics. It then gathers common statistics and each matching provider's
 * statistics into one buffer inside a cancelable progress dialog, optionally after a full build.
 * Providers come from an extension point and are cached by nature ID, and the preference model
 * fSpm must be set by setStatisticsPreferenceModel before the progress operation reads it. The
 * buffer is written to project_statistics.txt in the project location, refreshed and opened on the
 * UI thread.
 */
package ro.evvono.dvt.ui.actions;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.ISafeRunnable;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.SafeRunner;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.WorkspaceModifyOperation;
import org.eclipse.ui.handlers.HandlerUtil;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.model.WorkbenchLabelProvider;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.statistics.StatisticsPreferenceDialog;
import ro.evvono.dvt.statistics.StatisticsPreferenceModel;
import ro.evvono.dvt.statistics.StatisticsPreferenceParser;
import ro.evvono.dvt.statistics.StatisticsUtilProviderBase;
import ro.evvono.dvt.ui.Utils;

public class ShowProjectStatistics extends AbstractHandler {

	/**
	 * Extensions under this ID are instantiated from their "class" attribute; only instances of
	 * StatisticsUtilProviderBase are kept.
	 */
	private final String PROJECT_STATISTICS_EXTENSION_POINT_ID = "ro.evvono.dvt.projectStatistics";
	/**
	 * Filled lazily by getExtensions and kept for the handler's lifetime; keys are provider nature
	 * IDs, so a later provider with the same nature replaces the earlier one.
	 */
	private Map<String, StatisticsUtilProviderBase> fStatisticsUtilProviders = null;
	/**
	 * Preferences shared by the common statistics, the build decision and every provider.
	 */
	private StatisticsPreferenceModel fSpm;
	
	private boolean setStatisticsPreferenceModel(IWorkbenchWindow workbenchWindow, IProject project){
		File preferenceFile = project.getLocation().append(".dvt").append(".project_statistics").toFile();
		int returnCode = new StatisticsPreferenceDialog(workbenchWindow.getShell(), preferenceFile, null).open();
		// Anything but OK returns false, which ends the whole command before any statistics are
		// gathered.
		if(returnCode != Window.OK)
			return false;
		if(preferenceFile == null)
			return false;

		try {
			// A null parser returns false. A parse failure is swallowed and still returns true;
			// the finally block then supplies a default model if fSpm is null, while a model
			// loaded by an earlier run stays in place.
			StatisticsPreferenceParser parser = StatisticsPreferenceParser.newParser(preferenceFile, true);
			if(parser == null)
				return false;
			fSpm = parser.load();
		} catch (Exception e) {
			return true;
		} finally {
			if(fSpm == null){
				fSpm = new StatisticsPreferenceModel();
			}
		}
		return true;
	}
	
	/**
	 * Get the list of the {@link StatisticsUtilProviderBase} implementations registered.
	 */
	private Map<String, StatisticsUtilProviderBase> getExtensions(){
		// The registry is read once; the map is assigned before the try, so even a partly filled
		// map after a CoreException stays cached.
		if(fStatisticsUtilProviders != null)
			return fStatisticsUtilProviders;
		
		fStatisticsUtilProviders = new HashMap<String, StatisticsUtilProviderBase>();
		
		try {
			 for (IConfigurationElement element : Platform.getExtensionRegistry().getConfigurationElementsFor(PROJECT_STATISTICS_EXTENSION_POINT_ID)) {
				// A failure to instantiate ends the loop, keeping only the providers added so far.
				final Object candidate = element.createExecutableExtension("class");
				 if (candidate instanceof StatisticsUtilProviderBase) {
					 StatisticsUtilProviderBase currentExtension = ((StatisticsUtilProviderBase) candidate);
					 fStatisticsUtilProviders.put(currentExtension.getNature(), currentExtension);
				 }
			 }
		} catch (CoreException e) {
			DVTLogger.INSTANCE.logError(e);
		}
		
		return fStatisticsUtilProviders;
	}
	
	/**
	 * Returns true if the project has at least one of the given natureIDs
	 */
	boolean hasNature(IProject project, Set<String> natureIDs){
		// Returns at the first matching nature; a CoreException, such as for a closed project, is
		// logged and counts as no match, and an empty set gives false.
		try {
			for( String s : natureIDs)
				if(project.hasNature(s))
					return true;
		} catch (CoreException e) {
			DVTLogger.INSTANCE.logError(e);
		}
		
		return false;
	}
	
	public Object execute(ExecutionEvent event) throws ExecutionException {
		
		IWorkbenchWindow workbenchWindow = HandlerUtil.getActiveWorkbenchWindowChecked(event);
		// SafeRunner routes any exception thrown by run to handleException, so failures are logged
		// instead of reaching the command framework.
		ISafeRunnable runnable = new  ISafeRunnable() {
			public void handleException(Throwable e) {
				DVTLogger.INSTANCE.logError(e);
			}

			public void run() throws Exception {
				ProgressMonitorDialog progressDialog = new ProgressMonitorDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
				/*
				 * get the project.
				 */
				IProject project;
				IResource selectedResource = getSelectedResource(workbenchWindow);
				// The selection's project is used only if some provider handles one of its
				// natures; otherwise the user picks from matching projects, and a null result ends
				// the command.
				if(selectedResource != null && 
						selectedResource.getProject() != null &&
						hasNature(selectedResource.getProject(), getExtensions().keySet())){
					project = selectedResource.getProject();
				} else {
					project = chooseProject(getExtensions().keySet());
				}
				if(project == null)
					return;
				
				final IProject finalProject = project;
				final StringBuilder collectedStats = new StringBuilder();
				final File collectedStatsFile = project.getLocation().append("project_statistics.txt").toFile();
				/*
				 * get the configuration from the user.
				 */
				if(setStatisticsPreferenceModel(workbenchWindow, project) == false)
					return;

				/*
				 * add the common stats
				 */
				collectedStats.append(StatisticsUtilProviderBase.getCommonStatistics(finalProject, fSpm));
				/*
				 * run over all implementations of StatisticsUtilProvider class and collect the statistics.
				 */
				progressDialog.run(true, true, new WorkspaceModifyOperation(null){

					@Override
					protected void execute(IProgressMonitor monitor) throws CoreException, InvocationTargetException, InterruptedException {
						int taskLength;
						// Ticks: 6 for the optional full build and 6 handed to each matching
						// provider, so a full build plus one provider totals 12 and one provider
						// without a build totals 6.
						if(fSpm.isPerformFullBuild())
							taskLength = 12;
						else
							taskLength = 6;
							
						monitor.beginTask("", taskLength);
						/*
						 * do build.
						 */
						if(fSpm.isPerformFullBuild()){
							monitor.setTaskName("Building project...");
							finalProject.build(IncrementalProjectBuilder.FULL_BUILD, new SubProgressMonitor(monitor, 6));
						}
						monitor.setTaskName("Collecting statistics");
						// Only providers whose nature the project has contribute, each appending
						// to the shared buffer, which is read once the dialog's run returns.
						for(StatisticsUtilProviderBase provider : getExtensions().values()){
							if(finalProject.hasNature(provider.getNature()))
								collectedStats.append(provider.getStatistics(finalProject, new SubProgressMonitor(monitor, 6), fSpm));
						}
						
						monitor.done();
					}
					
				});
		
				try {
					// FileWriter truncates an existing file, so each run replaces the previous
					// statistics; any I/O or refresh failure returns without opening the editor.
					collectedStatsFile.createNewFile();
					try(Writer out = new BufferedWriter(new FileWriter(collectedStatsFile))){
						out.write(collectedStats.toString());		
					} 
				
					/*
					 * refresh the workspace resource
					 */
					finalProject.getFile(collectedStatsFile.getName()).refreshLocal(IResource.DEPTH_ZERO, null);
				} catch (Exception e) {
					return;
				}

				
				/*
				 * and dispay it.
				 */
				PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {
					public void run() {
						openEditor(collectedStatsFile);
					}
				});
			}
		};
		SafeRunner.run(runnable);

		return null;
	}
	
	private IResource getSelectedResource(IWorkbenchWindow workbenchWindow) {
		IResource result = null;
		// A structured selection's first element is adapted to IResource; a text selection uses
		// the active editor's input instead. Any other selection, or a null window, gives null.
		if (workbenchWindow != null) {
			ISelection selection = workbenchWindow.getActivePage().getSelection();
			if (selection instanceof IStructuredSelection) {
				
				IStructuredSelection structuredSelection = (IStructuredSelection) selection;
				Object obj = structuredSelection.getFirstElement();
				if (obj instanceof IAdaptable) {
					result = ((IAdaptable) obj).getAdapter(IResource.class);
				} else if (obj instanceof IResource) {
					result = (IResource) obj;
				}
				
			} else if (selection instanceof ITextSelection) {
				
				IWorkbenchPage activePage = workbenchWindow.getActivePage();
				if (activePage != null) {
					IEditorPart editor = activePage.getActiveEditor();
					if (editor != null) {
						IEditorInput editorInput = editor.getEditorInput();
						if (editorInput != null) {
							result = editorInput.getAdapter(IResource.class);
						}
					}
				}
			}
		}
		return result;

}
	
	private void openEditor(File f){
		try {
			// The editor is opened on the file's local file store, then the resource behind its
			// input is refreshed one level deep when it adapts to IResource; any failure,
			// including a null editor, is logged.
			IFileStore fileStore = EFS.getLocalFileSystem().getStore(f.toURI());
			IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
			IEditorPart editor = IDE.openEditorOnFileStore( page, fileStore );
			Object resource = editor.getEditorInput().getAdapter(IResource.class);
			if(resource != null){
				((IResource)resource).refreshLocal(IResource.DEPTH_ONE, null);
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}
	
	/**
	 * Asks the user to specify a project. Filters the project list based on nature.
	 * 
	 * @param natureID The nature IDs of the projects.
	 * @return The project, or NULL if no project was specified
	 */
	private IProject chooseProject(Set<String> natureID) {
		
		try{
			HashSet<IProject> relevantProjects = new HashSet<IProject>();
			// Each accessible project with any of the nature IDs enabled is added; the HashSet
			// keeps a project matching several natures once, in no fixed order.
			for(IProject project : ResourcesPlugin.getWorkspace().getRoot().getProjects()){
				for(String s : natureID)
					if (project.isAccessible() && project.isNatureEnabled(s)) {
						relevantProjects.add(project);
					}
			}
			
			//show a selector with the relevant projects	
			IProject targetProject = Utils.selectProject(
					relevantProjects.toArray(new IProject[relevantProjects.size()]), 
					"Select a project to collect statistics from.",
					new WorkbenchLabelProvider(),
					null);
			
			return targetProject;
			
		} catch(Exception e){
			// Any failure is logged and treated as no project chosen.
			DVTLogger.INSTANCE.logError(e);
		}
		return null;
	}

}
