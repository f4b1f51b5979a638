package ro.evvono.dvt.power.format;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.internal.resources.LinkDescription;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.AutoLinkRoot;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.buildconfig.DVTPowerFormatBCInfo;
import ro.evvono.dvt.buildconfig.DVTPowerFormatKind;
import ro.evvono.dvt.buildconfig.Invocation;
import ro.evvono.dvt.builders.DVTAutoLinkManager;
import ro.evvono.dvt.builders.DVTBuildConsole;
import ro.evvono.dvt.builders.DVTBuildConsoleRegistry;
import ro.evvono.dvt.core.DVTNature;
import ro.evvono.dvt.model.AbstractBuildContributor;
import ro.evvono.dvt.model.FileCompileInfo;
import ro.evvono.dvt.model.floatingwidgets.FIncrementalNotificationTracker;
import ro.evvono.dvt.model.problems.DVTProblemCategory;
import ro.evvono.dvt.model.problems.DVTProblemManager;
import ro.evvono.dvt.model.problems.PFProblemCategories;
import ro.evvono.dvt.model.problems.TclProblemCategories;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.model.reflection.RfMixedLangProject;
import ro.evvono.dvt.power.format.cpf.DVTCPFInterp;
import ro.evvono.dvt.power.format.upf.DVTUPFInterp;
import ro.evvono.dvt.resources.properties.PropertiesManager;
import ro.evvono.dvt.resources.properties.PropertyTypes;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.tcl.model.DVTTclInterp;
import ro.evvono.dvt.ui.Utils;
import ro.evvono.dvt.ui.decorators.DVTAbstractDecorator;
import ro.evvono.dvt.ui.editor.dhbreadcrumb.DHBreadcrumbUtils;
import ro.evvono.dvt.ui.problems.DVTProblemsUiUpdater;
import ro.evvono.dvt.ui.problems.DVTProblemsUiUpdaterRegistry;
import ro.evvono.dvt.ui.views.BuildEvents;
import ro.evvono.dvt.ui.views.DVTViewManager;
import ro.evvono.dvt.ui.views.TreeViewContentProvider;
import ro.evvono.dvt.ui.views.lazy.views.designhierarchy.LazyDesignHierarchyView;
import ro.evvono.dvt.ui.views.power.domain.PowerDomainView;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.benchmark.StopWatch;

/**
 * Entry point for Power Format builder.
 */
public class DVTPFBuildContributor extends AbstractBuildContributor {

	/**
	 * Caller's name, passed to auto-link workspace operations.
	 */
	private static final String PF_BUILDER_CALLER_NAME = "Power Format Builder";

	/**
	 * Parsed power files resources. Used in order to determine if power files
	 * have changes between two consecutive incremental builds.
	 */
	private List<IFile> fParsedResources = new ArrayList<IFile>();

	/** Is autolinking enabled?. */
	private boolean fAutoLinkedResourcesEnable;

	/** Roots that are to be considered for autolinking. */
	private Map<String, AutoLinkRoot> fAutoLinkedRoots;
	
	// register problems UI updaters for PF and TCL problems
	static {
		// Registered once per class load, so the UI updaters looked up by category id in clean and
		// build code are present before any instance runs.
		DVTProblemsUiUpdaterRegistry.register(new DVTProblemsUiUpdater(PFProblemCategories.PF_PROBLEM));
		DVTProblemsUiUpdaterRegistry.register(new DVTProblemsUiUpdater(TclProblemCategories.TCL_PROBLEM));
	}
	/**
	 * Set on each build call and handed to the interpreters created later in postMixedLangBuild,
	 * so it holds the monitor of the most recent build call.
	 */
	private IProgressMonitor monitor;
	/**
	 * Set by analyzeDelta when a parsed power file's content changed; consumed and reset by the
	 * next non-full build so TCL markers are only wiped when power files really changed.
	 */
	boolean hasPfChanged;

	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public IProject[] build(int kind, Map args, IProgressMonitor aMonitor, Map<LanguageKind, Set<FileCompileInfo>> changedFiles)
			throws CoreException {
	
		// Kept in a field because interpretation happens later, outside this call, in
		// postMixedLangBuild.
		this.monitor = aMonitor; // passed to the power format interpreters
		
		DVTPFModel pfmodel = getPfmodel();
		if(pfmodel != null) {
			pfmodel.setBuildKind(kind);
		}
		
		// any build other than a FULL BUILD
		if (kind != IncrementalProjectBuilder.FULL_BUILD) {
			// Non-full builds drop markers and the model here; re-interpretation happens
			// afterwards through the post-build hooks, which see the changed files.
			cleanInternal(hasPfChanged);
			hasPfChanged=false; // reset
		}

		// This contributor does not request deltas for other projects, so no project list is
		// returned.
		return null;
	}

	/**
	 * {@inheritDoc} Clean removes all markers for this builder and
	 * clears the power format model.
	 */
	@Override
	public void clean(IProgressMonitor monitor) throws CoreException {
		// An explicit clean always wipes TCL markers too, unlike an incremental build that only
		// does so when power files changed.
		cleanInternal(true);
	}
	private void cleanInternal(boolean hasPfChanged){
		deleteMarkersAndProperties(getProject(), hasPfChanged);
		try {
			DVTPFModel pfModel = getPfmodel();
			if(pfModel == null) {
				return;
			}
			pfModel.clear();
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * PF markers are always removed; TCL markers only when requested, since TCL problems may
	 * belong to files the power format build did not touch.
	 */
	public static void deleteMarkersAndProperties(IProject project, boolean hasPfChanged) {
		deleteMarkersAndProperties(project, PFProblemCategories.PF_PROBLEM);
		if(hasPfChanged)
			deleteMarkersAndProperties(project, TclProblemCategories.TCL_PROBLEM);
	}

	private static void deleteMarkersAndProperties(IProject project, DVTProblemCategory problemCategory){
		try {
			// Counter reset comes first so the UI never shows counts for markers that are about to
			// be deleted.
			DVTProblemsUiUpdaterRegistry.get(problemCategory.getId()).resetNofMarkers(project);
			project.deleteMarkers(problemCategory.getMarkerId(), true, IProject.DEPTH_INFINITE);
			DVTProblemManager.getInstance().removeProblemsWithCategory(project, problemCategory);

			// notify ui about CompiledFileDecorator
			
			final List<IResource> refreshList = new ArrayList<IResource>();
			// Descends only through resources carrying the imported-file property;
			// collectAndMarkParsedFiles marks every ancestor of a parsed file, so this walk
			// reaches each marked file without visiting unrelated subtrees.
			project.accept(new IResourceVisitor() {

				@Override
				public boolean visit(IResource resource) throws CoreException {
					if (PropertiesManager.getSessionProperty(resource, PropertyTypes.QN_IMPORTED_FILE) != null) {
						refreshList.add(resource);
						return true; // continue looking down
					}
					return false;
				}
			});

			DVTAbstractDecorator.refresh("ro.evvono.dvt.CompiledFileDecorator",
					refreshList.toArray());
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}
	
	
	@Override
	public void postMixedLangBuild(IProject project, int buildKind) {
		
		// console of the project
		DVTBuildConsole console = DVTBuildConsoleRegistry.getConsole(project);
		final String powerFormat = getDisplayName();
		
		// header for PF tab in Console
		if(IncrementalProjectBuilder.FULL_BUILD == buildKind)
			console.printSection("Start " + powerFormat + " build");
		
		// The stopwatch key includes the display name, so it is distinct from other contributors'
		// stopwatches.
		final String POWER_FORMAT_STOPWATCH = "[BUILD] "+getDisplayName();
		StopWatch.reset(POWER_FORMAT_STOPWATCH).start();

		try {
			// A failure here is logged and the footer is still printed, so the console section is
			// always closed.
			interpretAndExecute(project, buildKind);
			updateDHView();
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}

		StopWatch.stop(POWER_FORMAT_STOPWATCH);

		// footer for PF tab in Console
		final String footer = "Done " + powerFormat + " build [" + StopWatch.timeFormatted(POWER_FORMAT_STOPWATCH) + "]";

		// Incremental builds log the timing instead of printing a console section, matching the
		// header that is only printed on full builds.
		if(IncrementalProjectBuilder.FULL_BUILD == buildKind) {
			console.printSection(footer);
		} else {
			DVTLogger.INSTANCE.logInfo("[POWER FORMAT] " + footer);
		}
		
	}
	
	/**
	 * Interpret resources.
	 * 
	 * @param buildKind
	 *            Build kind
	 */
	private void interpretAndExecute(IProject project, int buildKind) throws CoreException {
		
		if (project == null) {
			return;
		}
		// Old PF problems are dropped before re-interpretation so results of the previous run do
		// not accumulate.
		DVTProblemManager.getInstance().removeProblemsWithCategory(getProject(), PFProblemCategories.PF_PROBLEM);
		
		RfMixedLangProject mixedLangProject = RfMixedLangManager.getInstance().getRfMixedLangProject(project, false);
		if(mixedLangProject == null) {
			return; // there's nothing to do
		}
	        
        List<IRfDesignElement> allTops = mixedLangProject.getAllSelectedTops(false);
        if(allTops == null) {
        	return;
        }

        if(!allTops.isEmpty()) {
        	
        	DVTPFModel pfModel = null;
        	try {
        		// Any interpreter exception leaves the project with no power format model; the
        		// finally block stores null in that case.
        		pfModel = interpretAndExecuteInternal(allTops, buildKind);
        	} catch (Exception e) {
        		DVTLogger.INSTANCE.logError(e);
        		return;
        	} finally {
        		// Runs even on failure or null result, so a stale model is never left attached
        		// after a failed run.
        		mixedLangProject.setPFModel(pfModel);
        	}
        	if(pfModel == null) {
        		return;
        	}
        
			FIncrementalNotificationTracker.INSTANCE.removePFDirtyReason(project);
			
			fAutoLinkedResourcesEnable = BuildConfigManager.isAutoLinkedResources(project);
			fAutoLinkedRoots = BuildConfigManager.getAutoLinkedRoots(project);
			// Files from the previous run are flagged dirty before the list is rebuilt, so the
			// auto-link manager can tell which links the new run still uses.
			markDirtyAutoLinked(fParsedResources);
			collectAndMarkParsedFiles(project, pfModel);
			
			DVTProblemsUiUpdaterRegistry.get(PFProblemCategories.PF_PROBLEM.getId()).update(project);
			DVTProblemsUiUpdaterRegistry.get(PFProblemCategories.PF_PROBLEM.getId()).scheduleObjectionsClear(project);
			
			// update TCL UI
			DVTProblemsUiUpdaterRegistry.get(TclProblemCategories.TCL_PROBLEM.getId()).update(project);
			DVTProblemsUiUpdaterRegistry.get(TclProblemCategories.TCL_PROBLEM.getId()).scheduleObjectionsClear(project);
			
        }
        
	}

	/**
	 * Returns null when no power format invocation, file path or supported kind (CPF or UPF) is
	 * configured; the caller then stores null as the project model.
	 */
	private DVTPFModel interpretAndExecuteInternal(List<IRfDesignElement> allTops, int buildKind) {
		
		Invocation powerFormatInvocation = BuildConfigManager.getPowerFormatInvocation(getProject());
		if(powerFormatInvocation == null) {
			return null;
		}
		
		DVTPowerFormatBCInfo powerFormatBCInfo = powerFormatInvocation.getState().fPowerFormatBCInfo;
		if(powerFormatBCInfo == null || powerFormatBCInfo.getPowerFormatFilePath() == null) {
			return null;
		}
		
		String pfFilePath = powerFormatBCInfo.getPowerFormatFilePath();
		DVTPowerFormatKind pfKind = powerFormatBCInfo.getKind();
		
    	DVTPFModel powerFormatModel = new DVTPFModel(pfFilePath, allTops, pfKind, buildKind);
		
		// pick the interpreter matching the power format kind
		DVTTclInterp interp=null;
		if(pfKind == DVTPowerFormatKind.CPF) {
			interp = new DVTCPFInterp(powerFormatModel, monitor);
		} else if(pfKind == DVTPowerFormatKind.UPF) {
			interp = new DVTUPFInterp(powerFormatModel, monitor);
		}
		if(interp == null) {
			return null;
		}
		
		// The model is filled as a side effect of evaluating the script, so it is returned only
		// after evaluation.
		interp.evalDVTScript(pfFilePath, powerFormatInvocation.getState().fCompilationRootConsideringMinusF, getProject());
		
		return powerFormatModel;
	}

	/**
	 * {@inheritDoc} 
	 * 
	 * Collects the parsed power files whose content changed in the delta and
	 * reports whether power, Verilog or VHDL files changed.
	 */
	@Override
	public int analyzeDelta(IResourceDelta delta, IProgressMonitor monitor, Map<LanguageKind, Set<FileCompileInfo>> changedFiles)
			throws CoreException {
	 
		int nrChangedPowerResources = 0;
		
		Set<FileCompileInfo> changedFilesInfos = new LinkedHashSet<FileCompileInfo>(); 
		// Only files recorded by the last successful interpretation are checked, so a newly
		// included file is noticed only after the next re-interpretation.
		for(IFile pfParsedFile : fParsedResources){
			IResourceDelta pDelta = delta.findMember(pfParsedFile.getProjectRelativePath());

			// skip this parsed file
			if(pDelta == null) {
				continue;
			}

			int deltaFlags = pDelta.getFlags();
			// only content changes are relevant; encoding-only changes are skipped
			if(deltaFlags != IResourceDelta.ENCODING && (deltaFlags & IResourceDelta.CONTENT) != 0) {
				changedFilesInfos.add(new FileCompileInfo(pfParsedFile));
			}
		}
		// Stored under TCL so postMixedLangIncrementalBuild can find changed power files there.
		changedFiles.put(LanguageKind.TCL, changedFilesInfos);
		if(!changedFilesInfos.isEmpty()) { // PF changed
			hasPfChanged = true;
			nrChangedPowerResources = changedFilesInfos.size();
			// Returns the number of changed power files, for example 2 when two parsed files were
			// edited.
			return nrChangedPowerResources;
		}
		
		// if PF has not changed check if VLOG has changed
		Set<FileCompileInfo> vlogChangedFileInfos = changedFiles.get(LanguageKind.VLOG);
		if(vlogChangedFileInfos != null && !vlogChangedFileInfos.isEmpty()){
			// Any non-zero value signals a design change that needs the power format model
			// re-executed.
			return 1; // just a non zero value
		}else {
			
			// if VLOG has not changed then check VHDL
			Set<FileCompileInfo> vhdlChangedFileInfos = changedFiles.get(LanguageKind.VHDL);
			if(vhdlChangedFileInfos != null && !vhdlChangedFileInfos.isEmpty()){
				return 1; // just a non zero value
			}else{
				return 0;	
			}
		}
	}
	
	/**
	 * Called after an incremental build in order to re-evaluate the power
	 * format model in case there were changes in power or design files.
	 */
	public void postMixedLangIncrementalBuild(IProject project, Map<LanguageKind, Set<FileCompileInfo>> changedFiles) {
	
		try {
			if(changedFiles == null) {
				return;
			}
			
			List<FileCompileInfo> changedPfFileInfos = new ArrayList<FileCompileInfo>();
			Set<FileCompileInfo> tclFiles = changedFiles.get(LanguageKind.TCL);
			// Both TCL and PF entries are merged because changed power files may be reported under
			// either kind.
			changedPfFileInfos.addAll(tclFiles != null ? tclFiles : Collections.<FileCompileInfo>emptyList());
			Set<FileCompileInfo> pfFiles = changedFiles.get(LanguageKind.PF);
			changedPfFileInfos.addAll(pfFiles != null ? pfFiles : Collections.<FileCompileInfo>emptyList());
			boolean pfChanged = !changedPfFileInfos.isEmpty();
	
			
			Set<FileCompileInfo> changedVlogFileInfos = changedFiles.get(LanguageKind.VLOG);
			boolean designChanged = changedVlogFileInfos != null && !changedVlogFileInfos.isEmpty();
			
			Set<FileCompileInfo> changedVhdlFileInfos = changedFiles.get(LanguageKind.VHDL);
			designChanged = designChanged || changedVhdlFileInfos != null && !changedVhdlFileInfos.isEmpty();
			
			// if neither power files nor design files have changed, then do nothing
			if(!pfChanged && !designChanged) {
				return;
			}
			
			// A power file change needs full re-interpretation; a design-only change just re-runs
			// the existing model's commands.
			if(pfChanged) {
				postMixedLangBuild(getProject(), IncrementalProjectBuilder.INCREMENTAL_BUILD);
			} else if(designChanged) {			
				DVTPFModel pfModel = getPfmodel();
		        if(pfModel == null) {
		        	return;
		        }
	
				// re-execute the model commands against the changed design
				pfModel.executeAllCommands();
	
				// update problems
				DVTProblemsUiUpdaterRegistry.get(PFProblemCategories.PF_PROBLEM.getId()).update(project);
				DVTProblemsUiUpdaterRegistry.get(PFProblemCategories.PF_PROBLEM.getId()).scheduleObjectionsClear(project);
			}
			
			updateDHView();
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		
	}
	
	// refresh design hierarchy labels, power domain view and breadcrumbs
	private void updateDHView() {
		
		// Views are refreshed on the UI thread asynchronously, since builds run on a background
		// thread.
		Utils.getActiveShell().getDisplay().asyncExec(new Runnable() {			
			@Override
			public void run() {
				// update labels in hierarchical tree
				DVTViewManager.getInstanceByCurrentWorkbenchWindow().updateViewLabels(
						new HashSet<Class<?>>(Arrays.asList(LazyDesignHierarchyView.class)), 
						EnumSet.of(TreeViewContentProvider.LabelUpdateKind.IMAGE,
								TreeViewContentProvider.LabelUpdateKind.TEXT));
				
				// refresh power domain view
				DVTViewManager.getInstanceByCurrentWorkbenchWindow().notifySelectedViewsWithBuildEvents(
						BuildEvents.FULL_BUILD, getProject(), new HashSet<Class<?>>(Arrays.asList(PowerDomainView.class)));
				
				// refresh DH breadcrumb labels to pick up changes
				DHBreadcrumbUtils.updateBreadcrumbLabels();
			}
		});
		
	}

	/**
	 * Refreshes parsed file list and marks each file with the imported file
	 * session property.
	 * 
	 * @param project
	 *            Project reference
	 */
	private void collectAndMarkParsedFiles(IProject project, DVTPFModel pfModel) throws CoreException {

		// Cleared even when the model is null, so analyzeDelta stops tracking files of a model
		// that no longer exists.
		fParsedResources.clear();
		
		if(pfModel == null) {
			return;
		}
		
		// Resource creation may add auto-links, so it runs inside the auto-link manager's
		// workspace operation with its cached link map.
		DVTAutoLinkManager.getInstance().modifyWorkspaceOperation(project, PF_BUILDER_CALLER_NAME, (cachedLinksMap) -> {
			
			Set<String> allPfFiles = pfModel.getParsedPfFileSet();
			if(allPfFiles == null) {
				return;
			}
			
    		for(String parsedUpfFile : allPfFiles){
    			
    			// skip non-absolute paths
    			if(!Path.fromOSString(parsedUpfFile).isAbsolute()) {
    				continue;
    			}
    			
    			IFile resource = createResource(Path.fromOSString(parsedUpfFile), cachedLinksMap);
    			if(resource == null){
    				continue;
    			}
    		
    			PropertiesManager.addSessionProperty(resource, PropertyTypes.QN_IMPORTED_FILE,
    					"ro.evvono.dvt.tcl.ui.editor.DVTTclEditor");
    			
    			// also mark all ancestors
    			IResource parent = resource;
    			// Stops at the first ancestor already marked, so shared parent folders are marked
    			// only once.
    			while((parent=parent.getParent()) != null && PropertiesManager.getSessionProperty(parent, PropertyTypes.QN_IMPORTED_FILE) == null) {
    				PropertiesManager.addSessionProperty(parent, PropertyTypes.QN_IMPORTED_FILE,
        					"ro.evvono.dvt.tcl.ui.editor.DVTTclEditor");
    			}
    			
    			fParsedResources.add(resource);
    		}
			
		}, false);
	}

	/**
	 * Create a resource from the given parser file path. If the file is new it
	 * is autolinked if necessary.
	 * 
	 * @param filePath
	 *            The file path
	 * @return The resource corresponding to the parsed path
	 */
	private IFile createResource(IPath filePath, Map<IPath, LinkDescription> cachedLinksMap) {
		IFile file = null;
		try {
			String parserPath = filePath.toOSString();
			// first of all make sure that project contains this file.
			file = DVTFileUtils.getInstance().findProjectFileAndRegister(getProject(), parserPath, "createResource");
			if (file != null && file.exists() && file.getLocation() != null) {
				if (fAutoLinkedResourcesEnable) {
					DVTAutoLinkManager.getInstance().validateAutoLink(getProject(), file);
				} else if (file.getProjectRelativePath().segment(0).equals("DVT Auto-Linked")) {
					file = null; // the file is managed by autolink even
					// though this is now disabled.
				}
				return file;
			}

			if (!fAutoLinkedResourcesEnable) {
				return null;
			}

			IProject project = getProject();
			// Gives up if an auto-link error of either code was already reported for the project,
			// so the same failure is not retried for every file.
			if (DVTAutoLinkManager.getInstance().hasError(project, DVTAutoLinkManager.ERROR_AUTOLINK_ERROR) ||
					DVTAutoLinkManager.getInstance().hasError(getProject(), DVTAutoLinkManager.ERROR_AUTOLINK_READ_ONLY)) {
				return null;
			}

			// file doesn't exist: autolink it.
			file = DVTFileUtils.getInstance().findProjectFileAndRegister(project, parserPath, "createResource");
			if(file != null && file.getLocation() != null) {
				DVTAutoLinkManager.getInstance().validateAutoLink(getProject(), file);
			} else {
				IFile projectFile = getProject().getFile(".project");
				boolean autolinkUsingLinks = DVTAutoLinkManager.getInstance().autolinkUsingLinksForProject(project);
				boolean readOnly = projectFile.getResourceAttributes().isReadOnly();
				// Linking would need to write a read-only .project file, so ERROR_AUTOLINK_READ_ONLY is
				// reported instead.
				if (readOnly && autolinkUsingLinks) {
					DVTAutoLinkManager.getInstance().reportError(project, DVTAutoLinkManager.ERROR_AUTOLINK_READ_ONLY);
				} else {
					file = DVTAutoLinkManager.getInstance().createAutoLink(getProject(), filePath, fAutoLinkedRoots, cachedLinksMap,
							true);
				}
			}

			if (file != null) {
				String resourcePath = file.getProjectRelativePath().toOSString();
				// this map is used to display correctly the path in messages
				// for correct resolving.
				PropertiesManager.addParser2ResourceMapProperty(getProject(), parserPath, resourcePath);
			}

			return file;
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			// ERROR_AUTOLINK_ERROR then stops later calls from attempting further auto-links for this
			// project.
			DVTAutoLinkManager.getInstance().reportError(getProject(), DVTAutoLinkManager.ERROR_AUTOLINK_ERROR);
		}
		return null;
	}

	/**
	 * Sets session property for all auto-linked files that have been parsed as dirty.
	 * 
	 * @param resources
	 *            Resources list
	 */
	private void markDirtyAutoLinked(List<IFile> resources) throws CoreException {
		if (resources == null)
			return;
		for (IResource resource : resources) {
			if (resource.exists())
				resource.setSessionProperty(DVTAutoLinkManager.QN_DIRTY_AUTOLINKED_FILE, true);
		}
	}

	/**
	 * Returns null when the project has no mixed-language project or no model attached.
	 */
	private DVTPFModel getPfmodel() {
		
		RfMixedLangProject mixedLangProject = RfMixedLangManager.getInstance().getRfMixedLangProject(getProject(), false);
		if(mixedLangProject == null) {
			return null;
		}
		
        DVTPFModel pfModel = mixedLangProject.getPFModel();
        return pfModel;
        
	}
	
	@Override
	public String getDisplayName() {
		return "Power Format";
	}

	@Override
	public boolean isEnabled(IProject project) {
		return DVTNature.hasNature(project, "ro.evvono.dvt.pfnature");
	}

	@Override
	public IRfSingleLangProject getIRfProject() {
		return null;
	}

	@Override
	public boolean hasNothingToCompile() {
		// Always false so the build pipeline never skips this contributor.
		return false;
	}

	@Override
	public boolean notifyAfterIncremental() {
		// True so postMixedLangIncrementalBuild is called after incremental builds.
		return true;
	}

	@Override
	public boolean hasNature(String natureID) {
		return "ro.evvono.dvt.pfnature".equals(natureID);
	}

}
