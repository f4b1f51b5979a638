/*
 * Tracks, per Eclipse project, what keeps its database out of sync: single dirty files with a
 * reason, one whole-project entry (dirty project or precompiled libraries), a scripting-editor
 * entry and the reason of the last unsuccessful build, together with the notification text built
 * from them. Files and project entries are keyed by IProject, while texts, scripting editors and
 * build reasons are keyed by project name. Each add or remove call first changes its map and then
 * the project's FIncrementalNotificationText; file changes refresh the header only at threshold
 * counts such as the first file or the fiftieth. Semantic-timeout files are staged in one shared
 * list by addTransientSemanticCandidates and later confirmed or reset for a given project. State
 * is guarded by the enum instance's monitor; buildCancelUpdate holds it only around its map
 * changes and repaints widgets outside it.
 */
package ro.evvono.dvt.model.floatingwidgets;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;

import ro.evvono.dvt.model.FileCompileInfo;
import ro.evvono.dvt.model.IBuildDoneListener.BuildFinishReason;
import ro.evvono.dvt.ui.editor.floatingwidgets.FNotificationFactory;
import ro.evvono.dvt.ui.editor.floatingwidgets.FWidgetFactory;
import ro.evvono.dvt.ui.editor.floatingwidgets.FWidgetType;
import ro.evvono.dvt.ui.preferences.EclipsePreferencesUtils;

/**
 * The single INSTANCE holds all tracker state in its fields, so every caller in the workspace
 * reads and changes the same maps.
 */
public enum FIncrementalNotificationTracker implements IFNotificationTracker {
	INSTANCE; 
	
	/**
	 * Removal paths drop a project's set once it is empty, but
	 * confirmTransientSemanticDirtyCandidate can store an empty set when no candidates were
	 * staged, so readers still check isEmpty.
	 */
	private HashMap<IProject, Set<FIncrementalDirtyFile>> dirtyIncrementalMap = new HashMap<IProject, Set<FIncrementalDirtyFile>>(1);
	/**
	 * Holds at most one whole-project entry per project; a later dirty-project or
	 * precompiled-libraries entry overwrites the earlier one, and mere presence makes isDirty and
	 * isFullBuildNeeded true.
	 */
	private HashMap<IProject, FIncrementalDirtyProject> dirtyProjectMap = new HashMap<IProject, FIncrementalDirtyProject>(1); 
	/**
	 * Keyed by project name rather than IProject, unlike the two maps above, so lookups elsewhere
	 * go through getName first.
	 */
	private HashMap<String, FIncrementalNotificationText> incrementalNotificationText = new HashMap<String, FIncrementalNotificationText>(1);
	/**
	 * Keeps the finish reason of the last build that was not successful; buildCancelUpdate removes
	 * it again on a successful build.
	 */
	private HashMap<String, BuildFinishReason> buildCancelMap = new HashMap<>(1);
	/**
	 * One scripting-editor entry per project name; a new entry replaces the old one, and presence
	 * alone marks the project dirty and in need of a full build.
	 */
	private HashMap<String, FDirtyScriptingEditorResource> scriptingEditorsMap = new HashMap<>(1);
	/**
	 * Written only by setAutoBuildState; while true, isDirty answers true for every project, even
	 * a null one.
	 */
	private AtomicBoolean isAutoBuildDisabled = new AtomicBoolean();
	
	/**
	 * Shared by all projects: each addTransientSemanticCandidates call replaces it, and neither
	 * confirm nor reset clears it, so the last staged list stays in place until the next staging.
	 */
	private List<FIncrementalDirtyFile> semanticCandidates;
	
	@Override
	public synchronized void addDirtyResource(IProject project, FNotificationDirtyResource dirtyResource){
		if(project == null)
			return; //empty project?
		
		final String projectName = project.getName();
		if(projectName == null)
			return; //empty project tag - this is a problem in the project, but DVT should keep working

		//TODO: modify counters?  
		if(dirtyResource instanceof FIncrementalDirtyPrecompiledLibraries) {
			addDirtyPrecompiledLibraries(project, (FIncrementalDirtyPrecompiledLibraries) dirtyResource);
			return;
		} else if(dirtyResource instanceof FIncrementalDirtyProject) {
			addDirtyProject(project, (FIncrementalDirtyProject) dirtyResource);
			return;
		} else if(dirtyResource instanceof FDirtyScriptingEditorResource) {
			addDirtyScriptingEditor(project, (FDirtyScriptingEditorResource) dirtyResource);
			return;
		} else if(!(dirtyResource instanceof FIncrementalDirtyFile)) {
			return; //add actions for other types here
		}
		
		FIncrementalDirtyFile dirtyFile = (FIncrementalDirtyFile)dirtyResource;
		// File entries without a resource or a reason are ignored, so every stored file entry has
		// both.
		if(dirtyFile.getResource() == null || dirtyFile.getReason() == null)
			return;

		Set<FIncrementalDirtyFile> dirtyFiles = dirtyIncrementalMap.get(project);
		if( dirtyFiles == null){
			dirtyFiles = new HashSet<FIncrementalDirtyFile>();
			dirtyIncrementalMap.put(project, dirtyFiles);
		}
		
		// Drops an earlier entry for the same resource with the same reason before the new one is
		// added, so a file marked twice for one reason stays a single entry carrying the newest
		// object; entries for the same file with other reasons remain.
		boolean hasDeprecatedFile = dirtyFiles.removeIf((x)->(x!=null?
				dirtyFile.getResource().equals(x.getResource()) && dirtyFile.getReason() == x.getReason():false));
	
		dirtyFiles.add(dirtyFile);
		
		FIncrementalNotificationText notificationText = incrementalNotificationText.get(projectName);
		if(notificationText == null){
			notificationText = new FIncrementalNotificationText();
			incrementalNotificationText.put(projectName, notificationText);
		}
		
		if(hasDeprecatedFile) {
			//the message for the replaced entry (same file, same reason) is cleared before adding the new one
			notificationText.removeFileName(dirtyFile.getResource());
		}
			
		notificationText.addFileName(dirtyFile);

		// With the existing comment's counts, sizes 2 to 49 and above 50 only add the file name
		// and leave the header as it was, unless the reason is one that demands a full build.
		final int noOfDirtyFiles = dirtyFiles.size();
		// 1 is needed to activate the notification widget; 50 is used for tooltip update ( to display the limit and the FULL BUILD message ) 
		if(noOfDirtyFiles == 1 || noOfDirtyFiles == 50 
				|| FIncrementalFixJobCommon.isFullBuildReason(dirtyFile))
			notificationText.updateHeaderText(isAutoBuildDisabled.get(), noOfDirtyFiles);
				
	}
	
	/**
	 * Not synchronized itself; reached through addDirtyResource it runs under the instance lock,
	 * and the header is refreshed with a file count of 0 whatever files are dirty.
	 */
	void addDirtyScriptingEditor(IProject project, FDirtyScriptingEditorResource dirtyResource) {
		if(project == null)
			return; //empty project?
		
		final String projectName = project.getName();
		if(projectName == null)
			return; //empty project tag - this is a problem in the project, but DVT should keep working

		// A second scripting editor for the same project name replaces the first entry.
		scriptingEditorsMap.put(projectName, dirtyResource);

		FIncrementalNotificationText notificationText = incrementalNotificationText.get(projectName);
		if(notificationText == null){
			notificationText = new FIncrementalNotificationText();
			incrementalNotificationText.put(projectName, notificationText);
		}

		notificationText.addFileName(dirtyResource);	
		notificationText.updateHeaderText(isAutoBuildDisabled.get(), 0);	
	}
	
	/**
	 * Shares the dirtyProjectMap slot with addDirtyProject, so a precompiled-libraries entry and a
	 * dirty-project entry replace each other; the header count comes from the entry's getNOfFiles,
	 * not from the dirty-file set.
	 */
	void addDirtyPrecompiledLibraries(IProject project, FIncrementalDirtyPrecompiledLibraries dirtyProject) {
		if(project == null)
			return; //empty project?
		
		final String projectName = project.getName();
		if(projectName == null)
			return; //empty project tag - this is a problem in the project, but DVT should keep working

		dirtyProjectMap.put(project, dirtyProject);
		FIncrementalNotificationText notificationText = incrementalNotificationText.get(projectName);
		if(notificationText == null){
			notificationText = new FIncrementalNotificationText();
			incrementalNotificationText.put(projectName, notificationText);
		}

		notificationText.addFileName(dirtyProject);	
		notificationText.updateHeaderText(isAutoBuildDisabled.get(), dirtyProject.getNOfFiles());			
	}
	
	/**
	 * Only called from addDirtyResource, so it runs under the instance lock.
	 */
	private void addDirtyProject(IProject project, FIncrementalDirtyProject dirtyInfo) {
		if(project == null)
			return; //empty project?
		
		final String projectName = project.getName();
		if(projectName == null)
			return; //empty project tag - this is a problem in the project, but DVT should keep working

		dirtyProjectMap.put(project, dirtyInfo);
		FIncrementalNotificationText notificationText = incrementalNotificationText.get(projectName);
		if(notificationText == null){
			notificationText = new FIncrementalNotificationText();
			incrementalNotificationText.put(projectName, notificationText);
		}

		notificationText.addFileName(dirtyInfo);	
		notificationText.updateHeaderText(isAutoBuildDisabled.get(), dirtyInfo.getNOfFiles());	
	}
	
	/**
	 * Delegates with ANY, so entries whose reason is RENAME_FILE survive this call while every
	 * other entry for the resource goes.
	 */
	@Override
	public synchronized void removeDirtyResource(IProject project, IResource resource) {
		//  remove dirty files independent of reason 
		removeDirtyFiles(project, resource, FNotificationDirtyReason.ANY);
	}
	
	/**
	 * Removes a dirty resource for the specified file. If the dirtyReason is FNotificationDirtyReason.ANY 
	 * the file will be removed independent of the reason for which it is dirty, except for renamed files.
	 * 
	 * @param project
	 * @param resource
	 * @param dirtyReason
	 */
	private synchronized void removeDirtyFiles(IProject project, IResource resource, FNotificationDirtyReason dirtyReason) {
		if(resource == null || dirtyReason == null || project == null)
			return;

		final String projectName = project.getName();
		if(projectName == null)
			return; //empty project tag - this is a problem in the project, but DVT should keep working

		Set<FIncrementalDirtyFile> dirtyFiles = dirtyIncrementalMap.get(project);
		if(dirtyFiles == null)
			return;
		
		// With ANY the second clause keeps only RENAME_FILE entries for the resource; every other
		// entry for it is removed.
		dirtyFiles.removeIf((FIncrementalDirtyFile x) -> {
			return resource.equals(x.getResource()) &&  (dirtyReason != FNotificationDirtyReason.ANY || x.getReason() != FNotificationDirtyReason.RENAME_FILE); 
		});
		
		// The local set is still used below after its map entry is dropped, so the count read from
		// it is then 0 and deactivates the header.
		if(dirtyFiles.isEmpty())
			dirtyIncrementalMap.remove(project);
		
		FIncrementalNotificationText notificationText = incrementalNotificationText.get(projectName);
		if(notificationText==null)  // no message was added for this project
			return;
		notificationText.removeFileName(resource);
		
		final int noOfDirtyFiles = dirtyFiles.size();
		
		// 0 is needed to deactivate the notification ; 49 is to display full build if the threshold is passed 
		if(noOfDirtyFiles == 0 || noOfDirtyFiles == 49)
			notificationText.updateHeaderText(isAutoBuildDisabled.get(), noOfDirtyFiles);	
	}
	
	/**
	 * Removes the dirty files with the specified dirtyReason from the dirty map.
	 * 
	 * @param project
	 * @param dirtyReason
	 */
	public synchronized void removeDirtyFiles(IProject project, FNotificationDirtyReason dirtyReason){
		if(project == null || dirtyReason == null)
			return;
		
		final String projectName = project.getName();
		if(projectName == null)
			return; //empty project tag - this is a problem in the project, but DVT should keep working

		Set<FIncrementalDirtyFile> dirtyFiles = dirtyIncrementalMap.get(project);
		if(dirtyFiles == null)
			return;

		// The size before removal is kept so a drop across the 50 threshold can be detected
		// afterwards.
		final int oldNoOfDirtyFiles = dirtyFiles.size();
		// Matches the stored reason by equals, so only entries with exactly this reason are
		// removed.
		dirtyFiles.removeIf( x->dirtyReason.equals(x.getReason()) ); 
		if(dirtyFiles.isEmpty())
			dirtyIncrementalMap.remove(project);

		FIncrementalNotificationText notificationText = incrementalNotificationText.get(projectName);
		if(notificationText==null)
			return;
		notificationText.removeReason(dirtyReason);
		final int newNoOfDirtyFiles = dirtyFiles.size(); 

		// Example: 52 files of which 5 have this reason leave 47, crossing below 50, so the header
		// is refreshed; going from 47 to 40 does not refresh it.
		if(newNoOfDirtyFiles == 0 || (oldNoOfDirtyFiles >= 50 && newNoOfDirtyFiles < 50))
			notificationText.updateHeaderText(isAutoBuildDisabled.get(), newNoOfDirtyFiles);
		
	}
	
	/**
	 * Stores the changed files as transient semantic timeout candidates.<br>
	 * They are marked as semantically dirty only in confirmTransientSemanticDirtyCandidate.
	 *   
	 * @param changedFiles
	 * @param provider
	 */
	public synchronized void addTransientSemanticCandidates(List<FileCompileInfo> changedFiles, DVTFNotificationProvider provider) {
		if(provider == null || changedFiles == null)
			return; 
			
		// Replaces the previous staging even when every changed file turns out to have no IFile; a
		// null list or provider leaves the earlier staging untouched. Nothing is marked dirty
		// here.
		semanticCandidates = new ArrayList<>(1);
				
		for(FileCompileInfo changedFile : changedFiles) {
			
			IFile file = changedFile.getFile();
			if(file == null)
				continue;
			
			FIncrementalDirtyFile dirtyFile = new FIncrementalDirtyFile(file, FNotificationDirtyReason.SEMANTIC_TIMEOUT, provider);
			semanticCandidates.add(dirtyFile);
		}
	} 
	

	/**
	 * The stored transient semantic candidates are added to the project's dirty files.
	 * 
	 * @param project
	 */
	public synchronized void confirmTransientSemanticDirtyCandidate(IProject project) {
		// The candidates carry no project, so whatever was staged last is added to the project
		// given here.
		if(semanticCandidates == null || project == null)
			return;
		
		final String projectName = project.getName();
		if(projectName == null)
			return; //empty project tag - this is a problem in the project, but DVT should keep working

		Set<FIncrementalDirtyFile> dirtyFiles = dirtyIncrementalMap.get(project);
		if(dirtyFiles == null){
			dirtyFiles = new HashSet<FIncrementalDirtyFile>();
			dirtyIncrementalMap.put(project, dirtyFiles);
		}
		
		
		//TODO: does it still works or can be a problem when you remove the error the warnings appears
		final int oldNoOfDirtyFiles = dirtyFiles.size();
		dirtyFiles.addAll(semanticCandidates);
		
		
		FIncrementalNotificationText notificationText = incrementalNotificationText.get(projectName);
		if(notificationText == null) {
			notificationText = new FIncrementalNotificationText();
			incrementalNotificationText.put(projectName, notificationText);
		}
		
		for(FNotificationDirtyResource semanticCandidate : semanticCandidates) 
			notificationText.addFileName(semanticCandidate);	
		
		// The new count is the old size plus the number of candidates, not read back from the set.
		// Example: 48 dirty files plus 3 candidates give 51, which crosses 50 and refreshes the
		// header; 0 plus 2 refreshes it for the first files.
		final int newNoOfDirtyFiles = oldNoOfDirtyFiles + semanticCandidates.size(); 
		if(oldNoOfDirtyFiles == 0 || (oldNoOfDirtyFiles < 50 && newNoOfDirtyFiles >= 50)) 
			notificationText.updateHeaderText(isAutoBuildDisabled.get(), newNoOfDirtyFiles); 
			
	}
	
	/**
	 * Removes the transient semantic candidates that were marked as semantic timeout dirty files
	 * from the project's dirty files.
	 *  
	 * @param project
	 */
	public synchronized void resetTransientSemanticDirtyCandidates(IProject project) {
		if(semanticCandidates == null || project == null)
			return;

		final String projectName = project.getName();
		if(projectName == null)
			return; //empty project tag - this is a problem in the project, but DVT should keep working

		Set<FIncrementalDirtyFile> dirtyFiles = dirtyIncrementalMap.get(project);
		if(dirtyFiles == null)
			return;
		
		final int oldNoOfDirtyFiles = dirtyFiles.size();
		
		for(FIncrementalDirtyFile dirtyFile : semanticCandidates) {
			IResource file = dirtyFile.getResource();
			if(file == null)
				continue;
		
			// Only SEMANTIC_TIMEOUT entries for the staged files are removed; the same file stays
			// dirty under any other reason.
			dirtyFiles.removeIf( x-> file.equals(x.getResource()) && FNotificationDirtyReason.SEMANTIC_TIMEOUT.equals(x.getReason()));
						
		}
		
		if(dirtyFiles.isEmpty())
			dirtyIncrementalMap.remove(project);
		
		FIncrementalNotificationText notificationText = incrementalNotificationText.get(projectName);
		if(notificationText==null)
			return;
		// Clears every SEMANTIC_TIMEOUT message of the text, not only those for the staged files.
		notificationText.removeReason(FNotificationDirtyReason.SEMANTIC_TIMEOUT);
		final int newNoOfDirtyFiles = dirtyFiles.size();

		if(newNoOfDirtyFiles == 0 ||(oldNoOfDirtyFiles >= 50 && newNoOfDirtyFiles < 50))
			notificationText.updateHeaderText(isAutoBuildDisabled.get(), newNoOfDirtyFiles);
	}
		
	@Override
	public synchronized List<FNotificationDirtyResource> getDirtyResources(IProject project){
		if(project == null)
			return Collections.emptyList();
		
		Set<FIncrementalDirtyFile> dirtyFiles = dirtyIncrementalMap.get(project);
		if(dirtyFiles ==null || dirtyFiles.isEmpty())
			return Collections.emptyList();
		// Returns a new list of the dirty files alone, so callers can iterate it outside the lock;
		// project entries and scripting editors are not included.
		return new ArrayList<FNotificationDirtyResource>(dirtyFiles);
	}
	
	/**
	 * Not synchronized; it is only reached from methods that already hold the instance lock.
	 */
	private boolean isDirtyProject(IProject project) {
		FIncrementalDirtyProject dirtyProject = dirtyProjectMap.get(project);
		if(dirtyProject != null)
			return true;
		
		return false;		
	}
	
	protected FIncrementalDirtyProject getDirtyProjectInfo(IProject project) {
		return dirtyProjectMap.get(project);
	}
	
	@Override
	public synchronized boolean isDirty(IProject project){
		// Checked before the null test, so with autobuild disabled even a null project counts as
		// dirty.
		if(isAutoBuildDisabled.get())
			return true;
		
		if(project == null)
			return false;
		
		String projectName = project.getName();
		// An empty name is rejected here as well as null, unlike most other methods that reject
		// only null.
		if(projectName == null || projectName.isEmpty())
			return false;
		
		BuildFinishReason buildCancelReason = buildCancelMap.get(projectName);
		// Any recorded reason other than BUILD_SUCCESS marks the project dirty before the file and
		// project maps are consulted.
		if(buildCancelReason != null && BuildFinishReason.BUILD_SUCCESS != buildCancelReason)
			return true;
		
		Set<FIncrementalDirtyFile> dirtyFiles = dirtyIncrementalMap.get(project);		
		if((dirtyFiles !=null && !dirtyFiles.isEmpty() )|| isDirtyProject(project))
			return true;
		
		FDirtyScriptingEditorResource dirtyScriptingEditors = scriptingEditorsMap.get(projectName);
		if(dirtyScriptingEditors != null)
			return true;

		return false;		
	}

	@Override
	public synchronized String getNotificationText(IProject project) {
		// The project must not be null because getName is called directly; with no stored text the
		// result is an empty string.
		FIncrementalNotificationText notificationText = incrementalNotificationText.get(project.getName());
		if(notificationText == null)
			return "";
		
		return notificationText.getMessage();
	}

	/**
	 * Returns the stored object itself, so changes made by the caller show up in the tracker's
	 * text.
	 */
	public synchronized FIncrementalNotificationText getIncrementalNotificationText(IProject project){
		if(project == null)
			return null;
		
		String projectName = project.getName();
		if(projectName == null)
			return null;
		
		return incrementalNotificationText.get(projectName);
	}
	
	/**
	 * Updates all the FIncrementalNotificationText elements with the new autobuild state (on/off). 
	 */
	public synchronized void setAutoBuildState() {
		IWorkspaceRoot workspaceRoot = ResourcesPlugin.getWorkspace().getRoot();
		if(workspaceRoot == null) {
			return;
		}
		boolean autobuildOn = EclipsePreferencesUtils.isAutobuildOn();
		// The flag is set before the loop so the header refreshes done by removeDirtyFiles below
		// already see the new state.
		isAutoBuildDisabled.set(!autobuildOn);
		IProject [] projects = workspaceRoot.getProjects();
		if(projects == null)
			return;
		
		for(int i = 0; i < projects.length; i++) {
			if(projects[i] == null)
				continue;
			
			String projectName = projects[i].getName();
			if(projectName == null)
				continue;

			if(autobuildOn)
				INSTANCE.removeDirtyFiles(projects[i], FNotificationDirtyReason.BUILD_AUTO_DISABLED);
			
			FIncrementalNotificationText notificationText = incrementalNotificationText.get(projectName);
			if(notificationText == null){
				notificationText = new FIncrementalNotificationText();
				incrementalNotificationText.put(projectName, notificationText);
			}
			
			// A text is created for every open workspace project, clean ones included, so each can
			// show the autobuild state.
			notificationText.updateHeaderText(!autobuildOn, getDirtyResources(projects[i]).size());  
		}
	}
	
	public synchronized boolean isAutoBuildDisabled() {
		return isAutoBuildDisabled.get();
	}
	
	public synchronized boolean isActiveBuildConfigChanged(IProject project){
		
		if(project == null)
			return false;
		
		String projectName = project.getName();
		if(projectName == null)
			return false;
		
		FIncrementalNotificationText incrementalNotificationText = this.incrementalNotificationText.get(projectName);
		
		if(incrementalNotificationText == null)
			return false;
		
		return incrementalNotificationText.isActiveBuildConfigChanged();
	}


	public synchronized void unregisterProject(IProject project) {
		if(project == null)
			return;
		
		// Widget disposal is posted to the UI thread and runs later, after this method has
		// released the lock.
		Display.getDefault().asyncExec(() -> FWidgetFactory.INSTANCE.disposeAll(FWidgetType.DB_OUT_OF_SYNC, project));

		dirtyIncrementalMap.remove(project); 
		dirtyProjectMap.remove(project);
		
		// Runs after the maps are cleared, so the text it keeps or drops no longer has backing
		// entries.
		handleNotificationText(project); 

		if(project != null && project.getName() != null)
			scriptingEditorsMap.remove(project.getName());
		FIncrementalNotificationFixer.INSTANCE.clearJob(project);
		
		FNotificationFactory.INSTANCE.clear();
	}


	/**
	 * With autobuild on the project's text is dropped outright; with it off the text is kept with
	 * all reasons cleared and a header for 0 files, so the autobuild-disabled message stays
	 * visible.
	 */
	private void handleNotificationText(IProject project) {
		if(project == null)
			return;
		
		final String projectName = project.getName();
		if(projectName == null)
			return;

		if(isAutoBuildDisabled.get() ==  false) {
			incrementalNotificationText.remove(projectName);
			return;
		}
		FIncrementalNotificationText notificationText = incrementalNotificationText.get(projectName);
		if(notificationText == null){
			return;
		}
		notificationText.removeReason(FNotificationDirtyReason.ANY);
		notificationText.updateHeaderText(true, 0); 
	}


	public synchronized boolean hasRenamedDirtyFile(IProject project) {
		// A null project finds no set in the HashMap and yields false.
		final Set<FIncrementalDirtyFile> dirtyFiles = dirtyIncrementalMap.get(project);
		if(dirtyFiles == null || dirtyFiles.isEmpty())
			return false;

		for(FNotificationDirtyResource dirtyFile: dirtyFiles) {
			if(FNotificationDirtyReason.RENAME_FILE.equals(dirtyFile.getReason()))
				return true;
		}
		return false;
	}


	public synchronized boolean isUpdating(IProject project) {
		// Any job state other than Job.NONE, such as waiting, sleeping or running, counts as
		// updating.
		if(FIncrementalNotificationFixer.INSTANCE.getFixJobState(project) != Job.NONE)
			return true;
		return false;
	}


	/**
	 * Updates the build cancel state and the notification text of a project after a build finishes.
	 * @param projectName 
	 * @param buildFinishReason
	 */
	public void buildCancelUpdate(String projectName, BuildFinishReason buildFinishReason) {
		// A null name changes no state and only triggers a repaint.
		if(projectName == null) {
			FWidgetFactory.INSTANCE.paint(true, FWidgetType.DB_OUT_OF_SYNC);
			return;
		}
		
		final boolean isBuildSuccessfull = BuildFinishReason.isSuccessful(buildFinishReason);
		if(isBuildSuccessfull == true) {
			synchronized(this) {
				// After a successful restore with a scripting-editor entry still present, the text
				// is kept so the scripting-editor message survives; any other success drops it.
				final boolean shouldKeepNotificationTextAfterRestore = BuildFinishReason.RESTORE_SUCCES == buildFinishReason && scriptingEditorsMap.get(projectName) != null;
				if(shouldKeepNotificationTextAfterRestore == false)
					incrementalNotificationText.remove(projectName);
				buildCancelMap.remove(projectName);
			}
			FWidgetFactory.INSTANCE.paint(true, FWidgetType.DB_OUT_OF_SYNC);
			return;
		}
		
		synchronized(this) {
			// Overwrites any earlier reason, and the fresh text replaces the old one, so file
			// messages collected before are discarded and only the cancel message remains.
			buildCancelMap.put(projectName, buildFinishReason); 
			  
			FIncrementalNotificationText notificationText = new FIncrementalNotificationText();
			notificationText.setBuildCanceled(buildFinishReason, projectName); 
			
			incrementalNotificationText.put(projectName, notificationText);
		}
		FWidgetFactory.INSTANCE.paint(true, FWidgetType.DB_OUT_OF_SYNC);

	}
	
	/**
	 * Not synchronized; isFullBuildNeeded calls it while holding the lock.
	 */
	private BuildFinishReason getBuildCanceledReason(IProject project){
		if(project == null)
			return null;

		String projectName = project.getName();
		if(projectName == null)
			return null;

		return buildCancelMap.get(projectName);
	}
	
	/**
	 * Unlike isDirty, it ignores single dirty files and the autobuild state: only a failed or
	 * canceled build, a scripting editor or a whole-project entry asks for a full build.
	 */
	public synchronized boolean isFullBuildNeeded(IProject project) {
		final BuildFinishReason buildCanceledReason = getBuildCanceledReason(project);
		if(buildCanceledReason != null && BuildFinishReason.BUILD_SUCCESS != buildCanceledReason) {
			return true;
		}
		if(project != null && project.getName() != null && scriptingEditorsMap.get(project.getName()) != null)  
			return true;
			
		return isDirtyProject(project); 
	}
	
	protected synchronized boolean isPrecompileDbGenerationNeeded(IProject project) {
		FIncrementalDirtyProject dirtyProject =  dirtyProjectMap.get(project);
		if(dirtyProject == null)
			return false;
		// The stored project entry's reason decides which generation is needed; it and the
		// split-invocation check below cannot both be true for one project.
		return FNotificationDirtyReason.PRECOMPILED_SOURCES_OUT_OF_SYNC.equals(dirtyProject.getReason());
	}
	
	protected synchronized boolean isSplitInvocationGenerationNeeded(IProject project) {
		FIncrementalDirtyProject dirtyProject =  dirtyProjectMap.get(project);
		if(dirtyProject == null)
			return false;
		return FNotificationDirtyReason.SPLIT_INVOCATION_OUT_OF_SYNC.equals(dirtyProject.getReason());
	}
	
	/**
	 * Synchronized. This clears only the scripting-editor state, and the text is kept with its
	 * flag turned off.
	 */
	public synchronized void removePFDirtyReason(IProject project) {
		if(project == null)
			return;
		
		String projectName = project.getName();
		if(projectName == null)
			return;
		
		// Dirty files and the whole-project entry are left alone, and the header is not refreshed
		// here.
		scriptingEditorsMap.remove(projectName);
	
		FIncrementalNotificationText notificationText = incrementalNotificationText.get(projectName);
		if(notificationText == null){
			return;
		}
		
		notificationText.setScriptingEditors(false);
	}


}
