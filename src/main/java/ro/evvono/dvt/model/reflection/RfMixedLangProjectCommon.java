/*
 * Coordinates the single-language reflection projects (natures) that share one Eclipse project,
 * keyed by nature ID in one map that nearly every method reads. Cross-language lookups walk the
 * other natures' libraries, skip the calling nature by identity, and return null when no nature is
 * registered. Builds share two elaboration managers: the non-elaboration one lives for the whole
 * object, while the elaboration one is rebuilt by each full elaborate and dropped by
 * cleanElaborationManagers. Its layered constants manager is built over the elaboration one. Full
 * and incremental flows run the same phases through every IELProject nature: setup, elaboration,
 * post-elaboration checks, unelaborated checks, then marker updates. Restore runs a chain of
 * checks in a fixed order, then schedules RestoreJob, which loads each pre-restored nature and
 * then redoes the mixed elaboration.
 */
package ro.evvono.dvt.model.reflection;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.InvalidObjectException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.OptionalDataException;
import java.io.StreamCorruptedException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Stream;
import java.util.zip.InflaterInputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.swt.widgets.Display;

import org.jetbrains.annotations.NotNull;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.ActiveBuildConfig;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.buildconfig.BuildConfigManagerCommon;
import ro.evvono.dvt.buildconfig.BuildConfigProperty;
import ro.evvono.dvt.buildconfig.ElaborationDebugZone;
import ro.evvono.dvt.buildconfig.Invocation;
import ro.evvono.dvt.builders.DVTBuildCancelManager;
import ro.evvono.dvt.builders.DVTBuildConsoleCommon;
import ro.evvono.dvt.builders.DVTBuildConsoleRegistry;
import ro.evvono.dvt.elaboration.core.ELBuildPhase;
import ro.evvono.dvt.elaboration.core.ELConstantsManager;
import ro.evvono.dvt.elaboration.core.ELInstance;
import ro.evvono.dvt.elaboration.core.ELLayeredConstantsManager;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.elaboration.core.ELManagerConfiguration;
import ro.evvono.dvt.elaboration.core.ELSpecialization;
import ro.evvono.dvt.elaboration.core.ELSpecializationWrapper;
import ro.evvono.dvt.elaboration.core.IELProject;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.IELDesign;
import ro.evvono.dvt.elaboration.model.IELMemory;
import ro.evvono.dvt.model.BuildCancelException;
import ro.evvono.dvt.model.DVTMixedLangBuilder;
import ro.evvono.dvt.model.IBuildDoneListener;
import ro.evvono.dvt.model.compilewaivers.CompileWaiversUtil;
import ro.evvono.dvt.model.floatingwidgets.FDirtyScriptingEditorResource;
import ro.evvono.dvt.model.floatingwidgets.FIncrementalNotificationTracker;
import ro.evvono.dvt.model.floatingwidgets.FNotificationDirtyReason;
import ro.evvono.dvt.model.persistence.PersistenceCancelException;
import ro.evvono.dvt.model.persistence.PersistenceUtils;
import ro.evvono.dvt.model.persistence.RestoreFailedException;
import ro.evvono.dvt.model.persistence.RestoreOutdatedException;
import ro.evvono.dvt.model.problems.DVTProblem;
import ro.evvono.dvt.model.problems.DVTProblemCategories;
import ro.evvono.dvt.model.problems.DVTProblemKinds;
import ro.evvono.dvt.model.problems.DVTProblemManager;
import ro.evvono.dvt.power.format.DVTPFModel;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.startup.core.DVTStartupConstants;
import ro.evvono.dvt.test.Objection;
import ro.evvono.dvt.test.ObjectionManager;
import ro.evvono.dvt.ui.editor.floatingwidgets.FWidgetFactory;
import ro.evvono.dvt.ui.editor.floatingwidgets.FWidgetType;
import ro.evvono.dvt.ui.problems.DVTProblemsUiUpdaterRegistry;
import ro.evvono.dvt.ui.reportissue.DVTThreadDumpCollector;
import ro.evvono.dvt.ui.reportissue.IncrementalBuildThreadDumpHandler;
import ro.evvono.dvt.ui.views.BuildEventManager;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.DVTUtilsCommon;
import ro.evvono.dvt.utils.Utils;
import ro.evvono.dvt.utils.benchmark.StopWatch;

/**
 * This class is the API of the model.
 * All API calls for the model are done through it.
 */

public abstract class RfMixedLangProjectCommon {

	protected static final int DONT_RESTORE_TIMEOUT_SECONDS = 60;

	/**
	 * Name prefix that RestoreJob's listener matches against newly scheduled jobs; a match whose
	 * scheduling rule contains this project cancels the running restore.
	 */
	protected static final String CLOSE_PROJECT = "Close Project";

	/** Name of the dictionary that might be created to disabe restoring. */
	public static final String DVT_DONT_RESTORE_FILENAME = "dvt_dont_restore";

	// restore error messages
	public static final String RESTORE_FAILED_BECAUSE_DVT_FILE_IS_MISSING_MESSAGE = "Project restore failed because the DVT version file is missing from the restore dictionary";
	/**
	 * Used by deserializeBuildConfig and checkDVTVersion both for the logged error and as the text
	 * of the rebuild dialog.
	 */
	public static final String RESTORE_FAILED_BECAUSE_DVT_VERSION_CHANGED = "Project restore failed because the DVT version has changed since the restore dictionary was saved";
	public static final String RESTORE_FAILED_BECAUSE_DVT_VERSION_FILE_COULD_NOT_BE_READ = "Project restore failed because the DVT version file could not be read";
	public static final String RESTORE_FAILED_BECAUSE_BC_DESERIALIZATION_FAILED = "Project restore failed because build config deserialization failed";
	public static final String RESTORE_FAILED_BECAUSE_BC_DICT_FILE_DOES_NOT_EXIST = "Project restore failed because build config dict does not exist";
	/**
	 * Logged by checkFilelistIntegrity, and only in async restore, when a saved checksum no longer
	 * matches a source file.
	 */
	public static final String RESTORE_FAILED_BECAUSE_OF_FILELIST_INTEGRITY_CHECK = "Project restore failed because of filelist integrity check";
	public static final String RESTORE_FAILED_BECAUSE_SOURCE_FILES_CHANGED = "Project restore failed because the source files changed";
	/**
	 * Shown in the rebuild dialog when the filelist integrity check finds a changed, missing or
	 * unreadable entry.
	 */
	public static final String RESTORE_FAILED_BECAUSE_BC_OUTDATED = "Project restore failed because the build configuration files changed";
	public static final String RESTORE_FAILED_ERROR_MESSAGE = "Project restore failed";
	/** Name of file that DVT version is written to when database is saved. */
	public static final String DVT_VERSION_FILE = "dvt_version";

	/**
	 * Prefix prepended to restore error messages before they are logged.
	 */
	public static final String ERROR = "Error: ";

	/** 
	 * Job family for DVT project restore jobs. It can be used to trigger 
	 * mandatory builds or cancel the restore process.
	 */
	public static final Object FAMILY_PROJECT_RESTORE = new Object();

	/** 
	 * Contains references to all natures on this mixed-lang structure. 
	 */
	protected final Map<String, IRfSingleLangProject> fRfProjects = new HashMap<>(4);
	/**
	 * Eclipse project this model belongs to; it is the key for build config lookups, problem
	 * reports, console output and the restore job's rules.
	 */
	protected final IProject fProject;

	/**
	 * Listeners told about a delta before it is applied; the list object itself is the monitor
	 * used by add, remove and notify, so all three are serialized.
	 */
	private Collection<IIncrementalDeltaListener> incrementalDeltaListeners;

	/**
	 * Handed to elaboration as its monitor; when it is null, elaboration falls back to a
	 * NullProgressMonitor.
	 */
	private transient IProgressMonitor fBuildProgressMonitor; // the last progress monitor that was used in a build

	/**
	 * Utility class to abstract more troublesome GUI utilities so the class can be used in headless environments.
	 * This includes the GUI timer and other such things.
	 */
	private transient RfGUIUtils fGUIUtils;

	/**
	 * Marked as transient in order for its state to not be preserved or to cause any 
	 * incompatibility problems with serialization.
	 */
	private transient boolean isBuildDone; //Add a mechanism to check if Build was executed or not

	/** Common elaboration manager, used for elaboration, static and dynamic topological checks */
	private transient ELManager elabManager;

	/** Common elaboration constants manager, used while elaborating designs */
	private transient ELConstantsManager elabConstantsManager;

	/** Common non-elaboration manager, used for non-elaboration, static topological checks */
	private transient ELManager nonElabManager;

	/** Common non-elaboration constants manager, used while CWE checks run */
	private transient ELLayeredConstantsManager nonElabConstantsManager;

	/** Used only by the Linter, contains bindings and relevant specializations collected from
	 * the elaboration model */
	private transient Map<IRfNamedElement, Map<ELSpecializationWrapper, ELSpecializationWrapper>> linterElabSpecs;

	/**
	 * Only the non-elaboration manager is built here; elabManager stays null until the first full
	 * elaborate, so getELManager, getAllSelectedTops and the incremental entry points see null
	 * until then.
	 */
	protected RfMixedLangProjectCommon(IProject project) {
		fProject = project;
		
		fGUIUtils = new RfGUIUtils();
		
		incrementalDeltaListeners = new ArrayList<>();

		elabConstantsManager = new ELConstantsManager();
		// The layered constants manager is created over elabConstantsManager, and
		// cleanElaborationManagers deep-cleans both.
		nonElabConstantsManager = new ELLayeredConstantsManager(elabConstantsManager);
		// The cast requires every concrete subclass to be RfMixedLangProject; any other subclass
		// fails with ClassCastException during construction.
		nonElabManager = new ELManager((RfMixedLangProject) this, IELMemory.ELMemoryType.STANDARD, ELBuildPhase.NONE, ELManagerConfiguration.newNonElabConfig(),
			nonElabConstantsManager, EnumSet.noneOf(ElaborationDebugZone.class));
	}

	/**
	 * Delegates to the build config manager for this project, passing the false flag through
	 * unchanged.
	 */
	protected void parseBuildConfig() {
		BuildConfigManager.parse(fProject, false);
	}

	/**
	 * The try surrounds the whole loop, so an exception from one nature is logged and the natures
	 * after it in map order are not cleaned.
	 */
	public void clean() {
		try {
			for (IRfSingleLangProject rfProject : fRfProjects.values()) {
				rfProject.clean(true);
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Sets the same state on every nature; with no natures nothing changes, and isState then stays
	 * vacuously true.
	 */
	public void setProjectState(RfProjectState state) {
		for (IRfSingleLangProject rfProject : fRfProjects.values()) {
			rfProject.setProjectState(state);
		}
	}

	/** 
	 * Returns a list of references to all natures on this mixed-lang structure.
	 * 
	 * @return list of {@link IRfSingleLangProject} or an empty list.
	 */
	public synchronized Collection<IRfSingleLangProject> getSingleLangProjects() {
		// Returns the map's values view rather than a copy, so later put or clear calls are
		// visible through the returned collection.
		return fRfProjects.values();
	}

	/** 
	 * Retrieves a single-language project with the specified ID.
	 * 
	 * @param natureID - id of the requested nature
	 * @return the {@link IRfSingleLangProject} or null when non-existent. 
	 */
	public synchronized IRfSingleLangProject getSingleLangProject(String natureID) {
		return fRfProjects.get(natureID);
	}

	/** 
	 * Adds the specified single project to the mixed-lang one
	 * 
	 * @param natureID
	 * @param project
	 */
	public synchronized void setSingleLangProject(String natureID, IRfSingleLangProject project) {
		// A second call with the same nature ID replaces the earlier project under that key.
		fRfProjects.put(natureID, project);
	}

	/**
	 * Drops every nature; afterwards most lookups below hit their empty-map guard and return null
	 * or false.
	 */
	public void close() {
		fRfProjects.clear();
	}

	public List<IRfNamedElement> getSortCandidatesForContentAssist(IRfSingleLangProject rfProject, IRfNamedElement[] sortedCandidates, String prefix) {
		// Null when no nature is registered, the same convention used by the sibling lookups
		// below.
		if (fRfProjects == null || fRfProjects.isEmpty()) {
			return null;
		}
		List<IRfNamedElement> result = new ArrayList<>();

		for (IRfSingleLangProject projectCandidate : fRfProjects.values()) {
			if (projectCandidate == rfProject) {
				continue;
			}
			// Each other nature works on the shared candidates array; the call returns nothing, so
			// the returned list stays empty.
			projectCandidate.getSortCandidatesForContentAssist(sortedCandidates, prefix);
		}
		return result;
	}

	/**
	 * Gathers matching designs from every library of every nature except rfProject; null or empty
	 * library lists are skipped. The result is null only when no nature exists, otherwise a list
	 * that may be empty.
	 */
	public List<IRfDesignElement> getDesignsWithPrefix(IRfSingleLangProject rfProject, String prefix, int matchType) {
		if (fRfProjects == null || fRfProjects.isEmpty()) {
			return null;
		}
		List<IRfDesignElement> result = new ArrayList<>();

		for (IRfSingleLangProject project : fRfProjects.values()) {
			if (project == rfProject) {
				continue;
			}

			Collection<? extends IRfLibraryElement> libraries = project.getLibraries();

			if (libraries != null && !libraries.isEmpty()) {
				for (IRfLibraryElement library : libraries) {
					List<? extends IRfDesignElement> libraryDesigns = library.getDesignsWithPrefix(prefix, matchType);

					if (libraryDesigns != null) {
						result.addAll(libraryDesigns);
					}
				}
			}
		}
		return result;
	}

	/**
	 * First match wins; natures are visited in HashMap order, so when several natures hold a
	 * match, which one is returned is not fixed.
	 */
	public IRfDesignElement getDesignWithPrefix(IRfSingleLangProject rfProject, String prefix, int matchType) {
		if (fRfProjects == null || fRfProjects.isEmpty()) {
			return null;
		}

		for (IRfSingleLangProject project : fRfProjects.values()) {
			if (project == rfProject) {
				continue;
			}

			Collection<? extends IRfLibraryElement> libraries = project.getLibraries();

			if (libraries != null && !libraries.isEmpty()) {
				for (IRfLibraryElement library : libraries) {
					IRfDesignElement design = library.getDesignWithPrefix(prefix, matchType);

					if (design != null) {
						return design;
					}
				}
			}
		}

		return null;
	}

	/**
	 * Same walk as getDesignsWithPrefix but for packages; null or empty per-library results are
	 * skipped.
	 */
	public List<IRfPackageElement> getPackagesWithPrefix(IRfSingleLangProject rfProject, String prefix, int matchType) {
		if (fRfProjects == null || fRfProjects.isEmpty()) {
			return null;
		}
		List<IRfPackageElement> result = new ArrayList<>();

		for (IRfSingleLangProject project : fRfProjects.values()) {
			if (project == rfProject) {
				continue;
			}

			Collection<? extends IRfLibraryElement> libraries = project.getLibraries();
			if (libraries == null) {
				continue;
			}
			
			for (IRfLibraryElement library : libraries) {
				List<? extends IRfPackageElement> libraryPackages = library.getPackagesWithPrefix(prefix, matchType);
				
				if (libraryPackages == null || libraryPackages.isEmpty()) {
					continue;
				}
				result.addAll(libraryPackages);
			}
		}
		return result;
	}

	/**
	 * Returns the first package found in any other nature's libraries, or null when none matches.
	 */
	public IRfPackageElement getPackageWithPrefix(IRfSingleLangProject rfProject, String prefix, int matchType) {
		if (fRfProjects == null || fRfProjects.isEmpty()) {
			return null;
		}

		for (IRfSingleLangProject project : fRfProjects.values()) {
			if (project == rfProject) {
				continue;
			}
			
			Collection<? extends IRfLibraryElement> libraries = project.getLibraries();
			if (libraries == null) {
				continue;
			}
			
			for (IRfLibraryElement library : libraries) {
				IRfPackageElement libraryPackage = library.getPackageWithPrefix(prefix, matchType);

				if (libraryPackage != null) {
					return libraryPackage;
				}
			}
		}

		return null;
	}

	/**
	 * Libraries of all natures except rfProject; a null rfProject equals no nature, so every
	 * nature's libraries are included.
	 */
	public List<IRfLibraryElement> getLibraries(IRfSingleLangProject rfProject) {
		if (fRfProjects == null || fRfProjects.isEmpty()) {
			return null;
		}
		List<IRfLibraryElement> result = new ArrayList<>();

		for (IRfSingleLangProject project : fRfProjects.values()) {
			if (project == rfProject) {
				continue;
			}

			Collection<? extends IRfLibraryElement> libraries = project.getLibraries();
			if (libraries == null) {
				continue;
			}
			
			result.addAll(libraries);
		}
		return result;
	}

	/**
	 * 
	 * @return all tops elaborated in both languages. Top design can be in eithr VHDL either VLOG, assuming that DVT got a good guess 
	 * about mixed-models
	 */
	public List<IRfDesignElement> getAllSelectedTops(boolean allowEncrypted) {
		// Tops come from the elaboration manager, so the result is null before the first full
		// elaborate and after cleanElaborationManagers resets it.
		if (fRfProjects == null || fRfProjects.isEmpty()) {
			return null;
		}
		final ELManager manager = getELManager();
		if(manager == null) return null;
		return manager.getTopDesigns(allowEncrypted);
	}

	/**
	 * Unlike getLibraries, each nature filters its own libraries by prefix and match type; null
	 * results are skipped.
	 */
	public List<IRfLibraryElement> getLibrariesWithPrefix(IRfSingleLangProject rfProject, String prefix, int matchType) {
		if (fRfProjects == null || fRfProjects.isEmpty()) {
			return null;
		}
		List<IRfLibraryElement> result = new ArrayList<>();

		for (IRfSingleLangProject project : fRfProjects.values()) {
			if (project == rfProject) {
				continue;
			}

			Collection<? extends IRfLibraryElement> libraries = project.getLibrariesWithPrefix(prefix, matchType);

			if (libraries == null) {
				continue;
			}
			
			result.addAll(libraries);
		}
		return result;
	}

	/**
	 * Returns the first library a non-calling nature reports for the prefix, in map iteration
	 * order.
	 */
	public IRfLibraryElement getLibraryWithPrefix(IRfSingleLangProject rfProject, String prefix, int matchType) {
		if (fRfProjects == null || fRfProjects.isEmpty()) {
			return null;
		}

		for (IRfSingleLangProject project : fRfProjects.values()) {
			if (project == rfProject) {
				continue;
			}

			IRfLibraryElement library = project.getLibraryWithPrefix(prefix, matchType);

			if (library != null) {
				return library;
			}
		}

		return null;
	}

	/**
	 * Finds the file definition in the first other nature that knows this workspace file, or null.
	 */
	public IRfFileDef getFile(IRfSingleLangProject rfProject, IFile file) {
		if (fRfProjects == null || fRfProjects.isEmpty()) {
			return null;
		}

		for (IRfSingleLangProject project : fRfProjects.values()) {
			if (project == rfProject) {
				continue;
			}

			IRfFileDef fileDef = project.getFile(file);

			if (fileDef != null) {
				return fileDef;
			}
		}

		return null;
	}

	/**
	 * Same as the IFile variant but keyed by parser path.
	 */
	public IRfFileDef getFile(IRfSingleLangProject rfProject, ParserPath parserPath) {
		if (fRfProjects == null || fRfProjects.isEmpty()) {
			return null;
		}

		for (IRfSingleLangProject project : fRfProjects.values()) {
			if (project == rfProject) {
				continue;
			}

			IRfFileDef fileDef = project.getFile(parserPath);

			if (fileDef != null) {
				return fileDef;
			}
		}

		return null;
	}

	/**
	 * Mixed step of restore, run by RestoreJob after each nature has restored itself; does nothing
	 * with no natures.
	 */
	public void restoreMixedLangProject(IProgressMonitor monitor) {
		if (fRfProjects == null || fRfProjects.isEmpty()) {
			return;
		}

		restoreMixedLangProjectElab(monitor);
	}

	/**
	 * Order matters: every nature's pre-elaboration step completes before the shared elaboration,
	 * and post-elaboration steps run only after it.
	 */
	private void restoreMixedLangProjectElab(IProgressMonitor monitor) {
		for (IRfSingleLangProject project : fRfProjects.values()) {
			project.restoreMixedLangProjectPreElab(monitor);
		}

		// Elaborates only when one of the two checked natures is registered; arguments are no
		// console report, hide the implicit-top warning, not incremental, and restore mode, which
		// also clears stored elaboration info from designs.
		if (fRfProjects.get("ro.evvono.vlogdt.VlogNature") != null
				|| fRfProjects.get("ro.evvono.vhdldt.VhdlNature") != null) {
			elaborate(false, true, false, true);
		}

		for (IRfSingleLangProject project : fRfProjects.values()) {
			project.restoreMixedLangProjectPostElab(monitor);
		}
	}

	/**
	 * Forwards removal to every nature; does nothing when none is registered.
	 */
	public void removeMixedLangProject() {
		if (fRfProjects == null || fRfProjects.isEmpty()) {
			return;
		}

		for (IRfSingleLangProject project : fRfProjects.values()) {
			project.removeMixedLangProject();
		}
	}

	/**
	 * True when every nature records the project's active build config name; with no active name
	 * every nature must record none. Example: active name a with natures holding a and null
	 * returns false at the second nature.
	 */
	public boolean hasValidBuildConfig() {
		if (fRfProjects == null || fRfProjects.isEmpty()) {
			return false;
		}

		// The active name is looked up through the first nature's project; the empty check above
		// guarantees next() has an element.
		String activeBuildConfig = BuildConfigManager.getActiveBuildConfigName(fRfProjects.values().iterator().next().getProject());

		for (IRfSingleLangProject project : fRfProjects.values()) {
			if (null == activeBuildConfig) {
				if (project.getBuildConfig() != null) {
					return false;
				}

				continue;
			}

			if (!activeBuildConfig.equals(project.getBuildConfig())) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Mixed means more than one nature is registered.
	 */
	public boolean isMixed() {
		if (fRfProjects.size() > 1) {
			return true;
		}

		return false;
	}

	/**
	 * True when each nature's state equals one of testStates. With no natures the result is true;
	 * with natures but no testStates it is false. Example: natures in NEW and RESTORED tested
	 * against NEW alone return false.
	 */
	public boolean isState(RfProjectState... testStates) {
		for (IRfSingleLangProject project : fRfProjects.values()) {
			boolean result = false;

			for (RfProjectState testState : testStates) {
				if (project.getProjectState() == testState) {
					result = true;
				}
			}

			if (!result) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Transient flag, set by callers through setBuildDone; nothing in this class changes it.
	 */
	public boolean isBuildDone() {
		return isBuildDone;
	}

	public void setBuildDone(boolean done) {
		isBuildDone = done;
	}

	/**
	 * Decides by extension only: true when the nature has compiled any file whose extension equals
	 * the given file's. Example: asking about a.sv returns true if the nature compiled b.sv, even
	 * when a.sv itself was not compiled.
	 */
	public boolean isCompiledAs(ParserPath file, String dvtNature) {
		if (fRfProjects == null || fRfProjects.isEmpty()) {
			return false;
		}
		IPath location = Path.fromOSString(file.path);

		if (location == null) {
			return false;
		}

		IRfSingleLangProject project = fRfProjects.get(dvtNature);

		if (null == project) {
			return false;
		}

		Set<ParserPath> compiledFiles = project.getCompiledFilesSet();

		if (compiledFiles == null || compiledFiles.isEmpty()) {
			return false;
		}

		for (ParserPath compiledFile : compiledFiles) {
			if (compiledFile.path == null) {
				continue;
			}
			// A file with no extension never matches any compiled file.
			String extension = location.getFileExtension();
			if (extension != null && extension.equals(Path.fromOSString(compiledFile.path).getFileExtension())) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Same extension comparison as the ParserPath variant, starting from the resource's
	 * file-system location; a resource with no location returns false.
	 */
	public boolean isCompiledAs(IFile file, String dvtNature) {
		if (fRfProjects == null || fRfProjects.isEmpty()) {
			return false;
		}
		IPath location = file.getLocation();

		if (location == null) {
			return false;
		}

		IRfSingleLangProject project = fRfProjects.get(dvtNature);

		if (null == project) {
			return false;
		}

		Set<ParserPath> compiledFiles = project.getCompiledFilesSet();

		if (compiledFiles == null || compiledFiles.isEmpty()) {
			return false;
		}

		for (ParserPath compiledFile : compiledFiles) {
			if (compiledFile.path == null) {
				continue;
			}
			String extension = location.getFileExtension();
			if (extension != null && extension.equals(Path.fromOSString(compiledFile.path).getFileExtension())) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Forwards to every nature; does nothing with no natures.
	 */
	public void syncCancelSave() {
		if (fRfProjects == null || fRfProjects.isEmpty()) {
			return;
		}

		for (IRfSingleLangProject project : fRfProjects.values()) {
			project.syncCancelSave();
		}
	}

	/**
	 * Returns the first visible member found in another nature's libraries; visited, classes and
	 * exclude are handed unchanged to each library, with a null and a false passed as fixed
	 * arguments.
	 */
	public IRfNamedElement getVisibleMemberInScope(IRfSingleLangProject rfProject, Set<IRfNamedElement> visited,
		Set<Class<? extends IRfNamedElement>> classes, String name, boolean isFirst, boolean isLast, boolean isOnlyType, IRfNamedElement exclude) {
		if (fRfProjects == null || fRfProjects.isEmpty()) {
			return null;
		}

		for (IRfSingleLangProject project : fRfProjects.values()) {
			if (project == rfProject) {
				continue;
			}

			Collection<? extends IRfLibraryElement> libraries = project.getLibraries();
			if (libraries == null) {
				continue;
			}
			for (IRfLibraryElement library : libraries) {
				IRfNamedElement element = library.getVisibleMemberInScope(name, classes, exclude, visited, null, isFirst, isLast, isOnlyType, false);

				if (element != null) {
					return element;
				}
			}
		}

		return null;
	}

	/**
	 * Appends into the caller's result across all other natures' libraries; a
	 * MaxSizeReachedException from a library propagates at once, leaving result holding what was
	 * collected up to that point.
	 */
	public <T extends IRfNamedElement> void getMembers(IRfSingleLangProject rfProject, Collection<T> result,
		Class<T> clazz, String prefix, List<String> enumPrefixProposals, int matchType,
		int local, boolean isFirst, IRfNamedElement.AccessModifier accessModifier,
		IRfElementFilter elementFilter) throws MaxSizeReachedException {
		if (fRfProjects == null || fRfProjects.isEmpty()) {
			return;
		}

		for (IRfSingleLangProject project : fRfProjects.values()) {
			if (project == rfProject) {
				continue;
			}

			Collection<? extends IRfLibraryElement> libraries = project.getLibraries();

			if (libraries == null) {
				continue;
			}
			
			for (IRfLibraryElement library : libraries) {
				library.getMembers(result, clazz, prefix, enumPrefixProposals, matchType, local,
					isFirst, accessModifier, elementFilter);
			}
		}
	}

	/**
	 * True if any nature has linting enabled; the elaboration flows use it to decide whether GUI
	 * timers run.
	 */
	public boolean isLinting() {
		if (fRfProjects == null || fRfProjects.isEmpty()) {
			return false;
		}

		for (IRfSingleLangProject project : fRfProjects.values()) {
			if (project.isLintingEnabled()) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Forwards to every nature; does nothing with no natures.
	 */
	public void stopLintTracking() {
		if (fRfProjects == null || fRfProjects.isEmpty()) {
			return;
		}

		for (IRfSingleLangProject project : fRfProjects.values()) {
			project.stopLintTracking();
		}
	}

	/** 
	 * Used on the mixed signal build configuration page (only for MSDLs) to update the project's power format model when changing between files
	 * 
	 * @param powerFormatModel PFModel instance to set
	 */
	public void setPFModel(DVTPFModel powerFormatModel) {
		// Sets the same power format model on every registered nature.
		for (IRfSingleLangProject rfProject : fRfProjects.values()) {
			rfProject.setPFModel(powerFormatModel);
		}
	}

	/**
	 * Returns the project's current power format model presumably previously set by setPFModel
	 * Used by the mixed signal build configuration page (only for MSDLs)
	 * 
	 * @return Current PF model attached to project
	 */
	public DVTPFModel getPFModel() {
		// Reads only from the VLOG nature; returns null when that nature is absent, even if other
		// natures hold a model.
		IRfSingleLangProject vlogRfPRoject = fRfProjects.get("ro.evvono.vlogdt.VlogNature");
		if (vlogRfPRoject == null) return null;
		return vlogRfPRoject.getPFModel();
	}

	/**
	 * Unlike the lookups above, includes every nature and returns an empty list, never null, when
	 * none is registered.
	 */
	public List<IRfLibraryElement> getAllLibraries() {
		List<IRfLibraryElement> result = new ArrayList<>();

		for (IRfSingleLangProject rfProject : fRfProjects.values()) {
			Collection<? extends IRfLibraryElement> libraries = rfProject.getLibraries();
			if (libraries == null) {
				continue;
			}
			result.addAll(libraries);
		}

		return result;
	}

	/**
	 * Starts a full, mixed-language elaboration followed by the unelaborated checks
	 * 
	 * @param reportToConsole
	 *            True if prints should be redirected to the console
	 * @param hideImplicitTopsWarning
	 *            True if it should hide a warning when implicit tops are used or when explicit top was not found
	 */
	void elaborate(boolean reportToConsole, boolean hideImplicitTopsWarning, boolean incremental, boolean restore) {
		// A timeout of 0 means no limit and is mapped to Integer.MAX_VALUE, which also keeps the
		// thread-dump collector below from starting.
		int semanticCheckTimeout = BuildConfigManager.getSemanticChecksTimeout(fProject);
		semanticCheckTimeout = semanticCheckTimeout == 0 ? Integer.MAX_VALUE : semanticCheckTimeout;
		AtomicBoolean threadDumpCollectorRunning = new AtomicBoolean();
		// The collector starts only with a real timeout, profiling not disabled and the
		// incremental dump handler idle; it samples every 500 ms after a delay equal to the
		// timeout in milliseconds, e.g. 30 s gives 30000 ms. The start() result records whether
		// finally must stop it.
		if (semanticCheckTimeout != Integer.MAX_VALUE
				&& !BuildConfigManager.isDisableProfileElab(fProject)
				&& !IncrementalBuildThreadDumpHandler.INSTANCE.isRunning()) {
			threadDumpCollectorRunning.set(
					DVTThreadDumpCollector.with()
							.prefix("elaboration")
							.path("elaboration")
							.interval(500)
							.delay(semanticCheckTimeout * 1000L)
							.start());
		}

		//Remove dirty state while this specifies were resolved with the full build flow
		FIncrementalNotificationTracker.INSTANCE.removeDirtyFiles(fProject, FNotificationDirtyReason.ELABORATION);

		// The GUI timer is used only outside the linter and outside incremental notification updates
		boolean useTimer = !isLinting() && !FIncrementalNotificationTracker.INSTANCE.isUpdating(fProject);

		try {
			long time = 0;
			// The timer is reset before every run, even when useTimer is false and it will not be
			// started.
			fGUIUtils.resetTimer();
			if (useTimer) {
				fGUIUtils.startTimer(semanticCheckTimeout, fProject, "Elaboration",
						" You can change the timeout threshold by adding or modifying the +dvt_semantic_checks_timeout directive"
								+ " in the build config file.");
			}
			
			DVTThreadDumpCollector.logEvent("Start (MIXED - ELAB) build stage...");
			time = System.currentTimeMillis();
			StopWatch.reset("[BUILD]  elab").start();
			
			// The incremental flag is passed as cleanMarkers, so markers are cleaned only for
			// incremental runs, while isFullBuild is always true here.
			preElaborationSetup(incremental, true);
			// The previous manager's memory, both constants managers and linterElabSpecs are
			// cleared before a new elabManager is built, so nothing from the last run survives
			// into this one.
			cleanElaborationManagers();

			// Designs keep elaboration info from the previous run or from the restored database;
			// it is cleared only for incremental or restore runs.
			if (incremental || restore) {
				cleanElaborationInfoFromDesigns();
			}

			RfMixedLangProject mixedLangProject = getMixedLangManager();
			// A fresh manager is created for every full elaboration, sharing the elaboration
			// constants manager and using the debug zones from the build config.
			ELManagerConfiguration config = ELManagerConfiguration.newElabConfig(mixedLangProject.getProject());
			elabManager = new ELManager(mixedLangProject, IELMemory.ELMemoryType.STANDARD,
					ELBuildPhase.ELABORATION_MAIN, config, mixedLangProject.getElabConstantsManager(),
					BuildConfigManager.getElaborationDebug(fProject));
			// Uses the monitor of the current build when one was set, otherwise a
			// NullProgressMonitor.
			elabManager.elaborate(fProject, reportToConsole, hideImplicitTopsWarning,
					fBuildProgressMonitor != null ? fBuildProgressMonitor : new NullProgressMonitor());

			// Post-elaboration checks run in every IELProject nature before this phase's timer
			// stops.
			postElaborationChecks(false);
			StopWatch.stop("[BUILD]  elab");
			if (reportToConsole) {
				consolePrint("Performing mixed post full build step (MIXED - ELAB) [" + (System.currentTimeMillis() - time) + " ms] ...", true);
			}
			DVTThreadDumpCollector.logEvent("Finish (MIXED - ELAB) build stage...");
			// Each phase gets its own timer window: the elaboration timer stops here and a new one
			// starts for the unelaborated checks.
			if (useTimer) { fGUIUtils.stopTimer(); }

			if (useTimer) {
				fGUIUtils.startTimer(semanticCheckTimeout, fProject, "Unelaborated Checking",
						" You can change the timeout threshold by adding or modifying the +dvt_semantic_checks_timeout directive"
						+ " in the build config file.");
			}
			
			DVTThreadDumpCollector.logEvent("Start (MIXED - UNEL) build stage...");
			time = System.currentTimeMillis();

			// Unelaborated checks run only after elaboration and its post checks have finished,
			// with errors reported.
			checkUnelaborated(/* triggerError= */ true, incremental);
			if (reportToConsole) {
				consolePrint("Performing mixed post full build step (MIXED - UNEL) [" + (System.currentTimeMillis() - time) + " ms] ...", true);
			}
			DVTThreadDumpCollector.logEvent("Finish (MIXED - UNEL) build stage...");
			if (useTimer) { fGUIUtils.stopTimer(); }

			// Markers are refreshed in every IELProject nature once both phases have finished,
			// without statistics.
			updateElaborationMarkers(/* updateStatistics= */ false, reportToConsole);

		} catch (BuildCancelException e) {
			throw e;
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		} finally {
			// The hand-over happens even after a failure, as long as a manager was created in this
			// run.
			if (elabManager != null) {
				// Set the used memory to the non-elaboration instance so certain checks can reuse the just cleaned memory without it being visible
				// in the model
				nonElabManager.setMemory(elabManager.getMemory());
			}
			if (threadDumpCollectorRunning.get()) {
				DVTThreadDumpCollector.stop();
			}
			// Stops the timer again in case an exception skipped the stops inside the try.
			if(useTimer) { fGUIUtils.stopTimer(); }
		}
	}

	/**
	 * Incrementally elaborates the entire mixed-language codebase starting from a full elaborated state (dirty is not allowed)
	 */
	void elaborateIncrementalAdaptive() {
		// Needs a prior full elaboration; without a manager the incremental run does nothing.
		if (elabManager == null) {
			return;
		}

		try {
			final String debugPrefix = "DEBUG MIXED: ";
			fGUIUtils.resetTimer();
			long totalTime = System.currentTimeMillis();
			elabManager.logger.debug(ElaborationDebugZone.INCREMENTAL, "\nINCREMENTAL START");

			int semanticCheckTimeout = BuildConfigManager.getIncrementalCompileTimeout(fProject);
			semanticCheckTimeout = semanticCheckTimeout == 0 ? Integer.MAX_VALUE : semanticCheckTimeout;

			// Changes to unelaborated checks after this operation (usually raised errors)
			Set<IRfNamedElement> unelaboratedCandidates = Collections.newSetFromMap(new IdentityHashMap<>());
			Set<IRfPackageElement> dirtyPackages = new LinkedHashSet<>(4);
			Set<IRfNamedElement> dirtyNonDesignElements = new LinkedHashSet<>(4);

			// Maps each source file to the elements whose unelaborated checks are set up for this
			// run.
			Map<ParserPath, Set<IRfNamedElement>> unelaboratedElementsMap = new HashMap<>();

			if (!isLinting()) { //Do not start the timer when running in linter mode
				// The timer is skipped while linting; the timeout comes from the incremental
				// compile setting, with 0 again meaning no limit.
				fGUIUtils.startTimer(semanticCheckTimeout, fProject, "Elaboration",
						" You can change the timeout threshold by adding or modifying the "
						+ " +dvt_incremental_compile_timeout "
						+ " directive in the build config file.");
			}

			// incremental elaboration (process only changed designs or create new for changed tops)
			long time = System.currentTimeMillis();
			// Unlike the full path, markers are always cleaned and isFullBuild is false.
			preElaborationSetup(/* cleanMarkers= */ true, /* isFullBuild= */ false);

			List<IRfInstanceElement> dirtyInstances = new ArrayList<>(4);
			List<IRfDesignElement> dirtyDesigns = new ArrayList<>(4);
			// Read before the delta analysis and passed to the manager as the removed-descriptions
			// flag.
			boolean hasRemovedDescriptions = hasIncrementalRemovedDescriptions();

			// Delta analysis fills the four dirty collections, which the adaptive elaboration then
			// consumes; it also adds to unelaboratedCandidates.
			analyzeDeltaForElaboration(dirtyInstances, dirtyDesigns, dirtyPackages, dirtyNonDesignElements);
			elaborateIncrementalAdaptive(dirtyDesigns, dirtyInstances, dirtyPackages, dirtyNonDesignElements, hasRemovedDescriptions, unelaboratedCandidates);
			
			// setup to be able to compute any errors
			for (IRfNamedElement changedDesign : unelaboratedCandidates) {
				if (!(changedDesign instanceof IRfDesignElement)) {
					continue;
				}

				recursiveCollectUnelaboratedDesigns((IRfDesignElement) changedDesign, unelaboratedElementsMap);                    
			}
			// Natures receive the per-file element map before the incremental unelaborated checks
			// run.
			preUnelaborationSetup(/* cleanMarkers= */ true, /* isFullBuild= */ false, unelaboratedElementsMap);

			postElaborationChecks(/* isIncremental= */ true);
			DVTLogger.INSTANCE.logDebug(debugPrefix + "Incremental elaboration [" + (System.currentTimeMillis() - time) + " ms]");
			if (!isLinting()) {
				fGUIUtils.stopTimer();
			}

			if (!isLinting()) {
				fGUIUtils.startTimer(semanticCheckTimeout, fProject, "Unelaborated Checking",
						" You can change the timeout threshold by adding or modifying the "
						+ " +dvt_incremental_compile_timeout "
						+ " directive in the build config file.");
			}

			// incremental check unelaborated (update)
			long time1 = System.currentTimeMillis();
			// Checks are limited to the changed candidates plus the dirty packages and non-design
			// elements found above.
			checkUnelaboratedIncremental(/* triggerError= */ true, unelaboratedCandidates, dirtyPackages, dirtyNonDesignElements);

			DVTLogger.INSTANCE.logDebug(debugPrefix + "Incremental check unelaborated [" + (System.currentTimeMillis() - time1) + " ms]");
			if (!isLinting()) {
				fGUIUtils.stopTimer();
			}

			// Markers are refreshed without statistics and without console output.
			updateElaborationMarkers(/* updateStatistics= */ false, /* reportToConsole= */ false);
			elabManager.logger.debug(ElaborationDebugZone.INCREMENTAL, "\nINCREMENTAL DONE in " + (System.currentTimeMillis() - totalTime) + " ms");
		} catch (BuildCancelException e) {
			throw e;
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		} finally {
			// The dirty flag is set after a GUI-timer cancel whether the run ended normally, by
			// cancel or by a logged exception.
			if (hasCanceledGUITimer()) {
				// We've canceled the elaboration thread, just to be sure
				elabManager.setDirtyMemory( /* dirtyMemory= */ true);
			}

			// Stops the timer on every exit path unless linting, matching the starts above.
			if (!isLinting()) {
				fGUIUtils.stopTimer();
			}
		}
	}
	
	/**
	 * Null until collectLinterElabSpecs runs with linting on, and reset to null by
	 * cleanElaborationManagers.
	 */
	public Map<IRfNamedElement, Map<ELSpecializationWrapper, ELSpecializationWrapper>> getLinterElabSpecs() {
		return linterElabSpecs;
	}
	
	/**
	 * Groups elaborated instances by bound design: per binding, specialization wrappers that are
	 * equal under their own equals share one entry, whose paths accumulate. Example: two instances
	 * of design D with the same parameters yield one wrapper holding both paths; different
	 * parameters yield two entries.
	 */
	public void collectLinterElabSpecs() {
		if (!isLinting()) return;
		
		// The map is replaced before the manager check, so with no elaborated memory the result is
		// an empty map, not null or stale data.
		linterElabSpecs = new IdentityHashMap<>();
		
		if (elabManager == null || elabManager.getMemory() == null) return;

		IELMemory mem = elabManager.getMemory();
		mem.visitBindings(new IELMemory.IELMemoryVisitor() {
			@Override
			public boolean visitBindings(ElementPath path, ELInstance instance) {
				IRfNamedElement binding = instance.getBinding(false);
				// Bindings that are not IELDesign are skipped; returning true keeps the visit
				// going.
				if (!(binding instanceof IELDesign)) return true;
					
				ELParamValues paramValues = instance.getParamValues();
				ELSpecialization newSpec = ELSpecialization.packedOf((IELDesign)binding, paramValues);
				ELSpecializationWrapper newSpecWrapper = ELSpecializationWrapper.of(newSpec, instance.getDescription(), false, instance.getHierarchyPath());
				
				Map<ELSpecializationWrapper, ELSpecializationWrapper> specs = linterElabSpecs.computeIfAbsent(binding, (k) -> new HashMap<>());
				// putIfAbsent keeps the first wrapper as both key and value; later equal wrappers
				// only contribute their paths to it.
				ELSpecializationWrapper existingOrNull = specs.putIfAbsent(newSpecWrapper, newSpecWrapper);
				if (existingOrNull != null) {
					existingOrNull.addPaths(newSpecWrapper.paths);
				}
				return true;
			}
		});
	}

	/**
	 * Files the design under its declaration's parser path, then each local instance under its own
	 * declaration's path, then recurses into generate blocks. An element without a declaration is
	 * not filed, but its children still are.
	 */
	private static void recursiveCollectUnelaboratedDesigns(IRfDesignElement design, Map<ParserPath, Set<IRfNamedElement>> unelaboratedElementsMap) {
		if (design == null) {
			return;
		}

		IRfDefElement declaration = design.getDeclaration();
		if (declaration != null) {
			final Set<IRfNamedElement> changed = unelaboratedElementsMap.computeIfAbsent(declaration.getParserPath(),
					(key) -> Collections.newSetFromMap(new IdentityHashMap<>()));
			changed.add(design);
		}

		Collection<? extends IRfInstanceElement> localInstances = design.getLocalInstances();
		if (localInstances != null) {
			for (IRfInstanceElement localInstance : localInstances) {
				IRfDefElement localInstanceDeclaration = localInstance.getDeclaration();
				if (localInstanceDeclaration != null) {
					final Set<IRfNamedElement> changed = unelaboratedElementsMap.computeIfAbsent(localInstanceDeclaration.getParserPath(),
							(key) -> Collections.newSetFromMap(new IdentityHashMap<>()));
					changed.add(localInstance);
				}
			}
		}

		Collection<? extends IRfBlockElement> localGenerateBlocks = design.getLocalGenerateBlocks();
		if (localGenerateBlocks != null) {
			for (IRfBlockElement generateBlock : localGenerateBlocks) {
				recursiveCollectUnelaboratedDesigns(generateBlock, unelaboratedElementsMap);
			}
		}
	}

	/**
	 * Adaptive mixed-mode incremental elaboration
	 * 
	 * @param dirtyDesigns
	 *            A list of changed designs that must be processed
	 * @param dirtyInstances
	 *            A list of changed instances that must be processed
	 * @param dirtyPackages
	 *            A list of changed packages that might latter affect previously elaborated designs
	 * @param dirtyNonDesignElements
	 *            A list of changed elements that might latter affect previously elaborated designs (functions, enums, tasks, procedures)
	 * @param hasRemovedDescriptions
	 *            True if there are any deleted VHDL descriptions following the changes
	 * @param unelaboratedCandidates
	 *            Changes to unelaborated checks after this operation (usually raised errors)
	 */
	private void elaborateIncrementalAdaptive(List<IRfDesignElement> dirtyDesigns, List<IRfInstanceElement> dirtyInstances,
			Set<IRfPackageElement> dirtyPackages, Set<IRfNamedElement> dirtyNonDesignElements, boolean hasRemovedDescriptions,
			Set<IRfNamedElement> unelaboratedCandidates) {
		// Filled by elaborateIncrementalStart and then read by the setup step and
		// elaborateIncrementalEnd.
		List<ELInstance> elaboratedCandidates = new ArrayList<>();
		List<ElementPath> updatedElaboratedPaths = new ArrayList<>();
		IProgressMonitor progressMonitor = fBuildProgressMonitor != null ?
				fBuildProgressMonitor : new NullProgressMonitor();

		// Configurations are resolved in every nature before the manager starts its incremental
		// pass.
		resolveConfigurations();		
		elabManager.elaborateIncrementalStart(dirtyDesigns, dirtyInstances, dirtyPackages, dirtyNonDesignElements,
			hasRemovedDescriptions, unelaboratedCandidates, elaboratedCandidates, updatedElaboratedPaths, progressMonitor);
		// Runs between the two manager phases, giving natures the files of newly elaborated
		// candidates before elaborateIncrementalEnd.
		preElaborationIncrementalSetup(elaboratedCandidates);
		elabManager.elaborateIncrementalEnd(dirtyDesigns, unelaboratedCandidates, elaboratedCandidates,
			dirtyNonDesignElements, updatedElaboratedPaths, progressMonitor);
	}

	/**
	 * Asks each library to drop stored elaboration info; does nothing when no library exists.
	 */
	private void cleanElaborationInfoFromDesigns() {
		List<IRfLibraryElement> libs = getAllLibraries();
		if (libs == null || libs.isEmpty()) {
			return;
		}

		for (IRfLibraryElement lib : libs) {
			lib.cleanElaborationInfoFromDesigns();
		}
	}

	/**
	 * Clears the package's info and, when its enclosing library is itself an IELDesign, that
	 * library's info too.
	 */
	public static void cleanElaborationInfoFromPackages(IRfPackageElement pkg) {
		pkg.cleanElaborationInfo();
		if (pkg.getEnclosingLibrary() instanceof IELDesign) {
			((IELDesign) pkg.getEnclosingLibrary()).cleanElaborationInfo();
		}
	}

	/**
	 * The design must be non-null: getLocalGenerateBlocks is called even when it is not an
	 * IELDesign.
	 */
	public static void recursiveCleanElaborationInfoFromDesign(IRfDesignElement design) {
		if (design instanceof IELDesign) {
			((IELDesign) design).cleanElaborationInfo();
		}

		Collection<? extends IRfBlockElement> localGenerateBlocks = design.getLocalGenerateBlocks();
		if (localGenerateBlocks != null) {
			for (IRfBlockElement generateBlock : localGenerateBlocks) {
				recursiveCleanElaborationInfoFromDesign(generateBlock);
			}
		}
	}

	/**
	 * Merges the per-language deltas into the caller's collections, VLOG before VHDL for each
	 * kind.
	 */
	private void analyzeDeltaForElaboration(Collection<IRfInstanceElement> dirtyInstances, Collection<IRfDesignElement> dirtyDesigns,
			Collection<IRfPackageElement> dirtyPackages, Collection<IRfNamedElement> dirtyNonDesignElements) {
		Map<LanguageKind, List<IRfInstanceElement>> changedInstancesPerLanguage = getIncrementalDeltaInstances();
		Map<LanguageKind, List<IRfDesignElement>> changedDesignsPerLanguage = getIncrementalDeltaDesigns();
		Map<LanguageKind, List<IRfPackageElement>> changedPackagesPerLanguage = getIncrementalChangedPackages();
		Map<LanguageKind, Set<IRfNamedElement>> changedNonDesignElementsPerLanguage = getIncrementalChangedNonDesignElements();

		List<IRfPackageElement> changedPackages = changedPackagesPerLanguage.get(LanguageKind.VLOG);
		if (changedPackages != null) {
			dirtyPackages.addAll(changedPackages);
		}

		changedPackages = changedPackagesPerLanguage.get(LanguageKind.VHDL);
		if (changedPackages != null) {
			dirtyPackages.addAll(changedPackages);
		}

		List<IRfInstanceElement> changedInstances = changedInstancesPerLanguage.get(LanguageKind.VLOG);
		if (changedInstances != null) {
			dirtyInstances.addAll(changedInstances);
		}

		changedInstances = changedInstancesPerLanguage.get(LanguageKind.VHDL);
		if (changedInstances != null) {
			dirtyInstances.addAll(changedInstances);
		}

		List<IRfDesignElement> changedDesigns = changedDesignsPerLanguage.get(LanguageKind.VLOG);
		if (changedDesigns != null) {
			dirtyDesigns.addAll(changedDesigns);
		}

		// Enclosing designs of dirty instances are added only when no VLOG design changed, and
		// before VHDL designs are added. Example: one changed instance and no changed VLOG design
		// makes the instance's enclosing design dirty.
		if (dirtyDesigns.isEmpty()) {
			for (IRfInstanceElement instance : dirtyInstances) {
				IRfScopeElement enclosingScope = instance.getEnclosingScope(DVTRfUtils.MEMBERS_DESIGN);
				if (enclosingScope instanceof IRfDesignElement) {
					IRfDesignElement design = (IRfDesignElement) enclosingScope;
					dirtyDesigns.add(design);
				}
			}
		}

		changedDesigns = changedDesignsPerLanguage.get(LanguageKind.VHDL);
		if (changedDesigns != null) {
			dirtyDesigns.addAll(changedDesigns);
		}

		Set<IRfNamedElement> changedNonDesignElements = changedNonDesignElementsPerLanguage.get(LanguageKind.VLOG);
		if (changedNonDesignElements != null) {
			dirtyNonDesignElements.addAll(changedNonDesignElements);
		}

		changedNonDesignElements = changedNonDesignElementsPerLanguage.get(LanguageKind.VHDL);
		if (changedNonDesignElements != null) {
			dirtyNonDesignElements.addAll(changedNonDesignElements);
		}
	}

	/** Standard incremental mechanism: only marks the elaboration memory dirty when the delta affects it */
	void elaborateIncrementalNone() {
		// Without a prior elaboration there is no memory to mark, so nothing happens.
		if (elabManager == null) {
			return;
		}

		List<IRfInstanceElement> dirtyInstances = new ArrayList<>(4);
		Set<IRfPackageElement> dirtyPackages = new LinkedHashSet<>(4);
		List<IRfDesignElement> dirtyDesigns = new ArrayList<>(4);
		List<IRfDesignElement> dirtyBlocks = new ArrayList<>(4);
		Set<IRfNamedElement> dirtyNonDesignElements = new LinkedHashSet<>(4);

		analyzeDeltaForElaboration(dirtyInstances, dirtyDesigns, dirtyPackages, dirtyNonDesignElements);

		// Any dirty package, instance or design, or a structural change reported by a nature,
		// marks the memory dirty; changed non-design elements alone do not.
		boolean isDirty = !dirtyPackages.isEmpty() || !dirtyInstances.isEmpty() || !dirtyDesigns.isEmpty() || !dirtyBlocks.isEmpty()
				|| hasIncrementalStructuralDesignChanges();

		// Called every time, so a delta with no relevant changes also clears an earlier dirty
		// flag.
		elabManager.setDirtyMemory(isDirty);
		if (isDirty) {
			// Setup with marker cleaning runs only when dirty, while the marker refresh below runs
			// in both cases.
			preElaborationSetup(true, /* isFullBuild= */ false);
		}
		updateElaborationMarkers(/* updateStatistics= */ false, /* reportToConsole= */ false);
	}

	/**
	 * Sends the message to the project's build console, to the report sink or the plain console
	 * sink.
	 */
	private void consolePrint(String message, boolean isReport) {
		DVTBuildConsoleRegistry
				.getConsole(getProject())
				.print(message, isReport ? DVTBuildConsoleCommon.MessageSink.REPORT : DVTBuildConsoleCommon.MessageSink.CONSOLE);
	}

	/**
	 * Frees elaboration memory and drops the manager, so getELManager returns null until the next
	 * elaborate; the non-elaboration manager is kept but gets fresh standard memory.
	 */
	public void cleanElaborationManagers() {
		if (elabManager != null) {
			elabManager.deepCleanMemory();
		}
		elabManager = null;

		nonElabManager.resetMemory(IELMemory.ELMemoryType.STANDARD); // do not keep any roots

		elabConstantsManager.deepClean();
		nonElabConstantsManager.deepClean();
		
		linterElabSpecs = null;
	}

	public ELManager getELManager() {
		return elabManager;
	}

	public ELManager getNonELManager() {
		return nonElabManager;
	}

	/**
	 * Checks if the last incremental build was cancelled from the GUI timer
	 * 
	 * @return True if last build was cancelled, false otherwise
	 */
	public boolean hasCanceledGUITimer() {
		// False when no GUI utils exist; otherwise reports the cancel state of the GUI timer.
		if (fGUIUtils != null && fGUIUtils.isCancelChecking()) {
			return true;
		}

		return false;
	}

	@Deprecated
	public boolean hasElaborationEnabled() {
		// This should always be true, as no other modes are available...
		return true;
	}

	/**
	 * Checks if a source file changed that might cause structure changes
	 * 
	 * @return True if there are possible structural changes, false otherwise
	 */
	private boolean hasIncrementalStructuralDesignChanges() {
		// Only IELProject natures are asked; the first one reporting a structural change ends the
		// scan.
		for (IRfSingleLangProject rfProject : fRfProjects.values()) {
			if (!(rfProject instanceof IELProject)) {
				continue;
			}

			if (((IELProject) rfProject).hasIncrementalStructuralDesignChanges())
				return true;
		}

		return false;
	}

	/**
	 * Dispatches to every nature that implements IELProject and skips the others, the same pattern
	 * as the private helpers below.
	 */
	private void preElaborationSetup(boolean cleanMarkers, boolean isFullBuild) {
		for (IRfSingleLangProject rfProject : fRfProjects.values()) {
			if (rfProject instanceof IELProject) {
				((IELProject) rfProject).preElaborationSetup(cleanMarkers, isFullBuild);
			}
		}
	}

	/**
	 * Builds a file-to-elements map from candidate bindings: each binding is filed under its
	 * declaration's file, and the entity-level binding too when it is a different object. Example:
	 * a candidate whose two bindings differ adds two elements, possibly under two files.
	 */
	private void preElaborationIncrementalSetup(List<ELInstance> elaboratedCandidates) {
		Map<ParserPath, Set<IRfNamedElement>> elaboratedElementsMap = new HashMap<>();

		for (ELInstance candidate : elaboratedCandidates) {
			IRfNamedElement binding = candidate.getBinding(false);
			if (binding == null) {
				continue;
			}

			{
				IRfDefElement declaration = binding.getDeclaration();
				// A binding without a declaration skips the whole candidate, its entity binding
				// included.
				if (declaration == null) {
					continue;
				}
				final Set<IRfNamedElement> changed = elaboratedElementsMap.computeIfAbsent(declaration.getParserPath(), (key) -> {
					return Collections.newSetFromMap(new IdentityHashMap<>());
				});
				changed.add(binding);
			}

			IRfNamedElement entityBinding = candidate.getBinding(true);
			if (entityBinding != null && entityBinding != binding) {
				IRfDefElement declaration = entityBinding.getDeclaration();
				if (declaration == null) {
					continue;
				}
				final Set<IRfNamedElement> changed = elaboratedElementsMap.computeIfAbsent(declaration.getParserPath(), (key) -> {
					return Collections.newSetFromMap(new IdentityHashMap<>());
				});
				changed.add(entityBinding);
			}
		}

		for (IRfSingleLangProject rfProject : fRfProjects.values()) {
			if (rfProject instanceof IELProject) {
				((IELProject) rfProject).preElaborationIncrementalSetup(elaboratedElementsMap);
			}
		}
	}

	/**
	 * Hands the per-file element map to every IELProject nature.
	 */
	private void preUnelaborationSetup(boolean cleanMarkers, boolean isFullBuild,
			Map<ParserPath, Set<IRfNamedElement>> unelaboratedElementsMap) {
		for (IRfSingleLangProject rfProject : fRfProjects.values()) {
			if (rfProject instanceof IELProject) {
				((IELProject) rfProject).preUnelaborationSetup(cleanMarkers, isFullBuild, unelaboratedElementsMap);
			}
		}
	}

	/**
	 * Forwards the marker refresh flags to every IELProject nature.
	 */
	private void updateElaborationMarkers(boolean updateStatistics, boolean reportToConsole) {
		for (IRfSingleLangProject rfProject : fRfProjects.values()) {
			if (rfProject instanceof IELProject) {
				((IELProject) rfProject).updateElaborationMarkers(updateStatistics, reportToConsole);
			}
		}
	}

	/**
	 * Forwards the incremental unelaborated check inputs to every IELProject nature.
	 */
	private void checkUnelaboratedIncremental(boolean triggerError, Set<IRfNamedElement> unelaboratedCandidates,
			Set<IRfPackageElement> dirtyPackages, Set<IRfNamedElement> dirtyNonDesignElements) {
		for (IRfSingleLangProject rfProject : fRfProjects.values()) {
			if (rfProject instanceof IELProject) {
				((IELProject) rfProject).checkUnelaboratedIncremental(triggerError, unelaboratedCandidates, dirtyPackages, dirtyNonDesignElements);
			}
		}
	}

	/**
	 * Full unelaborated checks in every IELProject nature.
	 */
	private void checkUnelaborated(boolean triggerError, boolean incremental) {
		for (IRfSingleLangProject rfProject : fRfProjects.values()) {
			if (rfProject instanceof IELProject) {
				((IELProject) rfProject).checkUnelaborated(triggerError, incremental);
			}
		}
	}

	/**
	 * Post-elaboration checks in every IELProject nature.
	 */
	private void postElaborationChecks(boolean isIncremental) {
		for (IRfSingleLangProject rfProject : fRfProjects.values()) {
			if (rfProject instanceof IELProject) {
				((IELProject) rfProject).postElaborationChecks(isIncremental);
			}
		}
	}

	/**
	 * Both language keys are seeded with empty lists, so callers' get calls for VLOG and VHDL
	 * never return null.
	 */
	private Map<LanguageKind, List<IRfInstanceElement>> getIncrementalDeltaInstances() {
		Map<LanguageKind, List<IRfInstanceElement>> collected = new EnumMap<>(LanguageKind.class);
		collected.put(LanguageKind.VLOG, new ArrayList<>());
		collected.put(LanguageKind.VHDL, new ArrayList<>());

		for (IRfSingleLangProject rfProject : fRfProjects.values()) {
			if (rfProject instanceof IELProject) {
				((IELProject) rfProject).collectIncrementalDeltaInstances(collected);
			}
		}

		return collected;
	}

	/**
	 * Same seeded per-language collection, filled with changed packages.
	 */
	private Map<LanguageKind, List<IRfPackageElement>> getIncrementalChangedPackages() {
		Map<LanguageKind, List<IRfPackageElement>> collected = new EnumMap<>(LanguageKind.class);
		collected.put(LanguageKind.VLOG, new ArrayList<>());
		collected.put(LanguageKind.VHDL, new ArrayList<>());

		for (IRfSingleLangProject rfProject : fRfProjects.values()) {
			if (rfProject instanceof IELProject) {
				((IELProject) rfProject).collectIncrementalChangedPackages(collected);
			}
		}

		return collected;
	}

	/**
	 * Same pattern with sets, so duplicate non-design elements collapse.
	 */
	private Map<LanguageKind, Set<IRfNamedElement>> getIncrementalChangedNonDesignElements() {
		Map<LanguageKind, Set<IRfNamedElement>> collected = new EnumMap<>(LanguageKind.class);
		collected.put(LanguageKind.VLOG, new HashSet<IRfNamedElement>());
		collected.put(LanguageKind.VHDL, new HashSet<IRfNamedElement>());

		for (IRfSingleLangProject rfProject : fRfProjects.values()) {
			if (rfProject instanceof IELProject) {
				((IELProject) rfProject).collectIncrementalChangedNonDesignElements(collected);
			}
		}

		return collected;
	}

	/**
	 * Same seeded per-language collection, filled with changed designs.
	 */
	private Map<LanguageKind, List<IRfDesignElement>> getIncrementalDeltaDesigns() {
		Map<LanguageKind, List<IRfDesignElement>> collected = new EnumMap<>(LanguageKind.class);
		collected.put(LanguageKind.VLOG, new ArrayList<>());
		collected.put(LanguageKind.VHDL, new ArrayList<>());

		for (IRfSingleLangProject rfProject : fRfProjects.values()) {
			if (rfProject instanceof IELProject) {
				((IELProject) rfProject).collectIncrementalDeltaDesigns(collected);
			}
		}

		return collected;
	}

	/**
	 * Same seeded per-language collection, filled with changed blocks.
	 */
	private Map<LanguageKind, List<IRfDesignElement>> getIncrementalDeltaBlocks() {
		Map<LanguageKind, List<IRfDesignElement>> collected = new EnumMap<>(LanguageKind.class);
		collected.put(LanguageKind.VLOG, new ArrayList<>());
		collected.put(LanguageKind.VHDL, new ArrayList<>());

		for (IRfSingleLangProject rfProject : fRfProjects.values()) {
			if (rfProject instanceof IELProject) {
				((IELProject) rfProject).collectIncrementalDeltaBlocks(collected);
			}
		}

		return collected;
	}

	/**
	 * OR over all IELProject natures; every nature is queried, with no early exit.
	 */
	private boolean hasIncrementalRemovedDescriptions() {
		boolean result = false;

		for (IRfSingleLangProject rfProject : fRfProjects.values()) {
			if (rfProject instanceof IELProject) {
				result |= ((IELProject) rfProject).hasIncrementalRemovedDescriptions();
			}
		}

		return result;
	}

	public IProject getProject() {
		return fProject;
	}

	/**
	 * Resolves configurations in every registered nature.
	 */
	public void resolveConfigurations() {
		for (IRfSingleLangProject rfProject : fRfProjects.values()) {
			rfProject.resolveConfigurations();
		}
	}

	// resolves the -top/+nctop+ option in the build config file
	public List<IRfConfiguration> resolveBuildConfigTopProperties(List<BuildConfigProperty> buildConfigTopProperties, boolean reportToConsole) {
		// Null for no properties; otherwise a list that may be empty.
		if (buildConfigTopProperties == null || buildConfigTopProperties.isEmpty()) {
			return null;
		}

		Map<String, List<IRfConfiguration>> resolvedConfigs = new HashMap<>();
		List<IRfConfiguration> result = new ArrayList<>();
		each_config: for (BuildConfigProperty property : buildConfigTopProperties) {
			IRfConfiguration resolved = null;

			String configName = property.getValue();
			String libraryName = null;
			boolean isConfigOnly = false;
			// A trailing :config suffix limits matching to configurations and is stripped first.
			// Example: lib.cfg:config gives configName cfg, libraryName lib, isConfigOnly true.
			if (configName.endsWith(":config")) {
				configName = configName.substring(0, configName.length() - ":config".length());
				isConfigOnly = true;
			}

			// Only a dot after the first character splits off a library; a leading dot at index 0
			// leaves the name unsplit.
			int index = configName.indexOf('.');
			boolean specifiedLibrary = index > 0;
			if (specifiedLibrary) {
				libraryName = configName.substring(0, index);
				configName = configName.substring(index + 1);
			}

			// check all nature
			for (IRfSingleLangProject project : fRfProjects.values()) {

				// The first nature that resolves the name wins; the rest are not asked.
				final IRfConfiguration projectResolved = resolveBuildConfigTopProperty(project, configName, libraryName, isConfigOnly);
				if (projectResolved != null) {
					resolved = projectResolved;
					break;
				}
			}

			// An unresolved name is reported as a build config error and contributes nothing to
			// the result.
			if (resolved == null) {
				reportConfigError(property, reportToConsole);
			} else {
				// Duplicates are tracked per name and enclosing library: the same name resolved
				// again into the same library is reported as a duplicate and left out, while the
				// same name in another library is kept.
				if (resolvedConfigs.get(configName) == null) {
					resolvedConfigs.put(configName, new ArrayList<>());
				}
				List<IRfConfiguration> visitedConfigNames = resolvedConfigs.get(configName);
				for (IRfConfiguration solvedConfig : visitedConfigNames) {
					if (solvedConfig.getEnclosingLibrary() == resolved.getEnclosingLibrary()) {
						reportConfigDuplicateTop(property);
						continue each_config;
					}
				}
				visitedConfigNames.add(resolved);
				result.add(resolved);
			}
		}

		// The problems view for the build config category is refreshed once, after every property
		// is handled.
		DVTProblemsUiUpdaterRegistry.get(DVTProblemCategories.BUILDCONFIG.getId()).update(getProject());
		return result;
	}

	/**
	 * With a library name, looks only in that library, found by exact case-insensitive match;
	 * without one, returns the first match across the nature's libraries.
	 */
	static IRfConfiguration resolveBuildConfigTopProperty(final IRfSingleLangProject project,
			final String configName, final String libraryName, final boolean isConfigOnly) {
		if (configName == null || project == null) {
			return null;
		}

		if (libraryName != null) {
			// The match type is passed through unchanged to the library lookup.
			final IRfLibraryElement library = project.getLibraryWithPrefix(libraryName, DVTStringUtil.MATCH_EQUALS | DVTStringUtil.MATCH_IGNORE_CASE);
			if (library == null) {
				return null;
			}

			return project.resolveDesignOrConfigInLibrary(library, configName, isConfigOnly);
		}

		final Collection<? extends IRfLibraryElement> libraries = project.getLibraries();

		if (libraries == null) {
			return null;
		}

		for (IRfLibraryElement library : libraries) {
			final IRfConfiguration candidate = project.resolveDesignOrConfigInLibrary(library, configName, isConfigOnly);
			if (candidate != null) {
				return candidate;
			}
		}

		return null;
	}

	/**
	 * Reports an error problem at the directive's file and line, taken from its attributes, with
	 * reportToConsole passed to the problem.
	 */
	private void reportConfigError(BuildConfigProperty topConfigProperty, boolean reportToConsole) {
		String activeConfigName = topConfigProperty.getValue();
		int line = (Integer) topConfigProperty.getAttribute("ATTRIBUTE_LINE");
		String file = (String) topConfigProperty.getAttribute("ATTRIBUTE_FILE");

		String message = "BUILD_CONFIG: " +
				"Cannot find design element name '" + activeConfigName + "' specified by -top/+nctop+ directive";

		DVTProblem problem = new DVTProblem(fProject, DVTProblemKinds.BUILDCONFIG_ERROR, file, reportToConsole, line, new String[] { message });
		DVTProblemManager.getInstance().reportProblem(problem);
	}

	/**
	 * Reports duplicates as warnings, with the console flag fixed to false.
	 */
	private void reportConfigDuplicateTop(BuildConfigProperty topConfigProperty) {
		String activeConfigName = topConfigProperty.getValue();
		int line = (Integer) topConfigProperty.getAttribute("ATTRIBUTE_LINE");
		String file = (String) topConfigProperty.getAttribute("ATTRIBUTE_FILE");

		String message = "BUILD_CONFIG: " +
				"Duplicate design element name '" + activeConfigName + "' specified by -top/+nctop+ directive";

		DVTProblem problem = new DVTProblem(fProject, DVTProblemKinds.BUILDCONFIG_WARNING, file, false, line, new String[] { message });
		DVTProblemManager.getInstance().reportProblem(problem);
	}

	/**
	 * Notifies the model (and corresponding single-language projects) the current top-level progress monitor (if any) handling a build this way the common model knows that it can be
	 * canceled
	 * 
	 * @param buildProgressMonitor
	 *            Is the progress monitor used while building and is now available in the current high-level build process (or null if it is not being built)
	 */
	public void setBuildProgressMonitor(IProgressMonitor buildProgressMonitor) {
		// Kept here for elaboration and forwarded to every nature; RestoreJob sets it when it
		// starts and clears it with null in finally.
		fBuildProgressMonitor = buildProgressMonitor;
		for (IRfSingleLangProject rfProject : fRfProjects.values()) {
			rfProject.setBuildProgressMonitor(buildProgressMonitor);
		}
	}

	public IProgressMonitor getBuildProgressMonitor() {
		return fBuildProgressMonitor;
	}

	public @NotNull ELConstantsManager getElabConstantsManager() {
		return elabConstantsManager;
	}

	public @NotNull ELConstantsManager getNonElabConstantsManager() {
		return nonElabConstantsManager;
	}

	public void addIncrementalDeltaListener(IIncrementalDeltaListener listener) {
		synchronized (incrementalDeltaListeners) {
			// Guarded by the same lock as notification, so registration waits for a running
			// notification to finish.
			incrementalDeltaListeners.add(listener);
		}
	}

	public void removeIncrementalDeltaListener(IIncrementalDeltaListener listener) {
		synchronized (incrementalDeltaListeners) {
			incrementalDeltaListeners.remove(listener);
		}
	}

	/**
	 * Is called just before a new incremental delta (add/remove of elements changes) is about to be applied to the model
	 * 
	 * @param added
	 * @param removed
	 * @param modified
	 * @param changedFiles
	 */
	public void notifyIncrementalDeltaListeners(Collection<? extends IRfNamedElement> added, Collection<? extends IRfNamedElement> removed,
			Collection<? extends IRfNamedElement> modified, Collection<ParserPath> changedFiles) {
		// Listeners are called in registration order while the list lock is held.
		synchronized (incrementalDeltaListeners) {
			for (IIncrementalDeltaListener iIncrementalDeltaListener : incrementalDeltaListeners) {
				iIncrementalDeltaListener.changedElements(added, removed, modified, changedFiles);
			}
		}
	}

	/**
	 * Subclass hook for adding and removing natures according to the given contributors.
	 */
	protected abstract void createAndRemoveSingleLangProjects(List<IReflectionContributor> contributors);

	/**
	 * True means restore must not run; restore then clears RESTORE_DONE and stops.
	 */
	protected abstract boolean checkRestoreInhibited();
	
	/**
	 * Returns the concrete mixed project handed to the new elaboration manager.
	 */
	protected abstract RfMixedLangProject getMixedLangManager();
	
	/**
	 * restore hands its job here once every check has passed.
	 */
	protected abstract void scheduleRestoreJob(Job job); 

	public boolean hasNature(String natureId) {
		try {
			// CoreException from the nature query maps to false, the same as a missing nature or
			// project.
			if (fProject != null && fProject.hasNature(natureId)) {
				return true;
			}
		} catch (CoreException e) {
			return false;
		}
		return false;
	}

	/**
	 * Runs the checks in order; every exit clears RESTORE_DONE so waiters are released. In
	 * synchronous mode a failed check throws RestoreFailedException, which is caught, clears
	 * RESTORE_DONE and is rethrown; in async mode checks return false instead.
	 */
	public void restore() {
		// clear the objection which blocks the editors until the model is fully restored
		ObjectionManager.getInstance().clear(Objection.RESTORE_START);

		// isState is true only when every nature is NEW; a single nature in any other state counts
		// as a repeated call.
		if (!isState(RfProjectState.NEW)) {
			// The method was called more than once
			ObjectionManager.getInstance().clear(Objection.RESTORE_DONE);
			return;
		}
		
		boolean dontRestore = DVTUtilsCommon.INSTANCE.readClearBooleanSessionProperty(fProject, DVTStartupConstants.QN_DVT_DONT_RESTORE);
		// When the session property is set, NEW natures become NOT_RESTORED and nothing is loaded.
		if (dontRestore) {
			// this check prevents restoring the data after a failed restore
			for (IRfSingleLangProject rfProject : fRfProjects.values()) {
				RfProjectState state = rfProject.getProjectState();
				if (state != RfProjectState.NEW) {
					continue;
				}
				rfProject.setProjectState(RfProjectState.NOT_RESTORED);
			}
			//The restore flow has finished
			ObjectionManager.getInstance().clear(Objection.RESTORE_DONE);
			
			return;
		}

		try {
			// The checks run in this order and the first one that fails ends restore.
			if(this.checkRestoreInhibited()) {
				//The restore flow has finished
				ObjectionManager.getInstance().clear(Objection.RESTORE_DONE);
				return;
			}

			if(!this.checkFilelistIntegrity(fProject)) {
				//The restore flow has finished
				ObjectionManager.getInstance().clear(Objection.RESTORE_DONE);
				return;
			}


			if (!deserializeBuildConfig()) {
				//The restore flow has finished
				ObjectionManager.getInstance().clear(Objection.RESTORE_DONE);
				return;
			}

			if (!checkDatabaseExists(fProject)) {
				//The restore flow has finished
				ObjectionManager.getInstance().clear(Objection.RESTORE_DONE);
				return;
			}

			if (!checkDVTVersion(fProject)) {
				//The restore flow has finished
				ObjectionManager.getInstance().clear(Objection.RESTORE_DONE);
				return;
			}

			// Without the database location lock every nature becomes NOT_RESTORED.
			if (!tryToAcquireRestoreDbLocationLock()) {
				setProjectState(RfProjectState.NOT_RESTORED);
				//The restore flow has finished
				ObjectionManager.getInstance().clear(Objection.RESTORE_DONE);
				
				return;
			}

			// The section header is printed only in synchronous mode.
			if (!DVTStartupConstants.isAsyncRestore.get()) {
				// Print restore section header
				DVTBuildConsoleRegistry
						.getConsole(fProject)
						.printSection("Start project restore", DVTBuildConsoleCommon.MessageSink.REPORT);
			}

			// Only NEW natures are considered; when preRestore returns false the nature stays NEW,
			// which then fails the all-PRE_RESTORED check below.
			for (IRfSingleLangProject rfProject : fRfProjects.values()) {
				RfProjectState state = rfProject.getProjectState();
				if (state != RfProjectState.NEW) {
					continue;
				}
				
				if(rfProject.preRestore()) {
					boolean filesLastModifiedCheckPassed = checkFilesLastModified(rfProject);
					if (filesLastModifiedCheckPassed) {
						//If everything OK, set the state to PRE_RESTORED
						rfProject.setProjectState(RfProjectState.PRE_RESTORED);
					} else {
						//Else, if any step from preRestore() has failed, set the state to NOT_RESTORED
						rfProject.setProjectState(RfProjectState.NOT_RESTORED);

						if (!DVTStartupConstants.isAsyncRestore.get()) {
							// In synchronous mode the first nature whose files changed aborts the
							// loop with the source-files-changed message.
							throw new RestoreFailedException(RESTORE_FAILED_BECAUSE_SOURCE_FILES_CHANGED);
						}
					}
				}
			}

			//If there are any errors when checking files last modified, set the project state to NOT_RESTORED and break
			if (!isState(RfProjectState.PRE_RESTORED)) {
				// In async mode RESTORE_DONE is cleared and the flow still schedules the job; the
				// job finds no PRE_RESTORED nature and returns OK.
				setProjectState(RfProjectState.NOT_RESTORED);

				if (!DVTStartupConstants.isAsyncRestore.get()) {
					throw new RestoreFailedException();
				} else {
					//The restore flow has finished
					ObjectionManager.getInstance().clear(Objection.RESTORE_DONE);
				}
			}
		} catch (RestoreFailedException e) {
			//The restore flow has finished
			ObjectionManager.getInstance().clear(Objection.RESTORE_DONE);
			throw e;
		}

		Utils.workaroundProgessViewBug();

		// The inner job reads this object's natures and project directly.
		RestoreJob restoreJob = new RestoreJob();
		
		scheduleRestoreJob(restoreJob);
	}

	/**
	 * Check database directory and set the project state to NOT_RESTORED if the directory does not exist
	 * 
	 * @return True if the check passed, false otherwise
	 */
	private boolean checkDatabaseExists(IProject project) {
		// A null location or a missing directory fails the check, marking every nature
		// NOT_RESTORED.
		String file = BuildConfigManager.getModelPersistenceLocation(project, "", /* isDirectory= */ true,
				BuildConfigManagerCommon.PersistenceModeWrapper.regular());
		
		if (file != null && new File(file).exists()) {
			return true;
		}

		setProjectState(RfProjectState.NOT_RESTORED);

		if (!DVTStartupConstants.isAsyncRestore.get()) {
			throw new RestoreFailedException();
		}
		return false;
	}
	
	/**
	 * Reads a map of file path to checksum saved under .build_config_dict, in a file named after
	 * the active config plus _filelist_md5, then recomputes each checksum. A missing folder or
	 * file gives NOT_RESTORED; a mismatch gives BC_FAILED and a rebuild dialog.
	 */
	private boolean checkFilelistIntegrity(IProject project) {
		Map<String, String> parserPathToMd5Map = null;
		// The casts require getLocation and append to return Path instances.
		Path buildConfigsDefaultDirectoryPath = (Path) project.getLocation().append(".dvt").append(".build_config_dict");
		Path filelistMd5Path = (Path) buildConfigsDefaultDirectoryPath.append(BuildConfigManagerCommon.getActiveBuildConfig(project).getName()+"_filelist_md5");
		
		if(!buildConfigsDefaultDirectoryPath.toFile().exists()) {
			setProjectState(RfProjectState.NOT_RESTORED);

			if (!DVTStartupConstants.isAsyncRestore.get()) {
				throw new RestoreFailedException();
			}
			
			return false;
		}

		if (!filelistMd5Path.toFile().exists()) {
			setProjectState(RfProjectState.NOT_RESTORED);

			if (!DVTStartupConstants.isAsyncRestore.get()) {
				throw new RestoreFailedException();
			} else {
				DVTLogger.INSTANCE.logError("FilelistMD5 file could not be retrieved.");
			}
			
			return false;
		}

		// File, buffer, zlib inflater, buffer, then object stream; try-with-resources closes all
		// three declared streams.
		try (InputStream fileIn=new BufferedInputStream(new FileInputStream(filelistMd5Path.toOSString()));
				InputStream inflaterIn=new BufferedInputStream(new InflaterInputStream(fileIn));
				ObjectInputStream objectIn=new ObjectInputStream(inflaterIn)) {
			// The filter admits only String and java.util classes and rejects all others, matching
			// the expected Map of String to String.
			objectIn.setObjectInputFilter(ObjectInputFilter.Config.createFilter("java.lang.String;java.util.*;!*"));
			parserPathToMd5Map = (Map<String, String>) objectIn.readObject();

			for(Map.Entry<String, String> entry:parserPathToMd5Map.entrySet()) {
				String parserPath = entry.getKey();
				String restoredMd5 = entry.getValue();
				// Any null key, null stored value or differing recomputed checksum aborts at the
				// first such entry.
				if(restoredMd5 == null || parserPath == null || !restoredMd5.equals(DVTFileUtils.getInstance().getFileMd5(parserPath))) {
					throw new RestoreOutdatedException();
				}
			}
		} catch(RestoreOutdatedException e){
			// The rebuild dialog opens in both modes; the error is logged only in async mode.
			if (DVTStartupConstants.isAsyncRestore.get()) {
				DVTLogger.INSTANCE.logError(ERROR + RESTORE_FAILED_BECAUSE_OF_FILELIST_INTEGRITY_CHECK);
				DVTLogger.INSTANCE.logError(e);
			}
			setProjectState(RfProjectState.BC_FAILED);
			PersistenceUtils.openRebuildDialog(project, RESTORE_FAILED_ERROR_MESSAGE, RESTORE_FAILED_BECAUSE_BC_OUTDATED);
			return false;
		} catch(Exception e){
			//The restore flow has finished
			DVTLogger.INSTANCE.logError(RESTORE_FAILED_ERROR_MESSAGE);
			DVTLogger.INSTANCE.logError(e);
			setProjectState(RfProjectState.NOT_RESTORED);
			return false;
		}

		return true;
	}

	/**
	 * Deserialize build config and set the project state to NOT_RESTORE if any errors occur during this phase and the synchronous restore is requested 
	 * 
	 * @return True if the check passed, false otherwise
	 */
	private boolean deserializeBuildConfig() {
		try {
			// Requires the project to have an active build config entry; a missing entry throws
			// and falls into the generic branch below.
			ActiveBuildConfig activeBuildConfig = BuildConfigManagerCommon.getBuildConfigMap().get(fProject);
			Path buildConfigsDefaultDirPath = (Path) fProject.getLocation().append(".dvt").append(".build_config_dict");

			ActiveBuildConfig deserializedBuildConfig = BuildConfigManager.loadBuildConfig(
					buildConfigsDefaultDirPath, activeBuildConfig.getName(), fProject);

			if (deserializedBuildConfig == null) {
				setProjectState(RfProjectState.NOT_RESTORED);

				if (!DVTStartupConstants.isAsyncRestore.get()) {
					// The exception thrown here is unchecked, so the handler below catches it and
					// sets BC_FAILED before deciding what to throw.
					throw new RestoreFailedException();
				}
				
				return false;
			}
			
			BuildConfigManagerCommon.getBuildConfigMap().put(fProject, deserializedBuildConfig);
			DVTBuildConsoleRegistry.getConsole(fProject).buildConfigEnded();
			addPfNotification(deserializedBuildConfig);
			BuildConfigManager.updateActiveBuildConfigFileMappings(deserializedBuildConfig.getCachedInfo());
			
			return true;
		} catch (Exception e) {
			// Every failure first sets BC_FAILED and is then classified.
			setProjectState(RfProjectState.BC_FAILED);

			// Class-shape errors count as a version mismatch and stream-structure errors as a
			// corrupt file; both open a rebuild dialog and neither throws.
			boolean versionMismatch = e instanceof InvalidClassException || 
					e instanceof ClassNotFoundException || e instanceof ClassCastException ||
					e instanceof InvalidObjectException;
			
			boolean corruptFile =
					e instanceof StreamCorruptedException ||
					e instanceof EOFException ||
					e instanceof OptionalDataException;
			
			if (versionMismatch) {
				DVTLogger.INSTANCE.logError(ERROR + RESTORE_FAILED_BECAUSE_DVT_VERSION_CHANGED);
				PersistenceUtils.openRebuildDialog(
						getProject(), 
						"Build config version outdated", 
						RESTORE_FAILED_BECAUSE_DVT_VERSION_CHANGED);
			} else if (corruptFile) {
				DVTLogger.INSTANCE.logError(ERROR + RESTORE_FAILED_BECAUSE_BC_DESERIALIZATION_FAILED);
				PersistenceUtils.openRebuildDialog(
						getProject(),
						"Build config file corrupted",
						"The build configuration file is damaged.");
			} else if (e instanceof PersistenceCancelException || e instanceof FileNotFoundException) {
				// A cancelled persistence read or a missing dictionary file throws only in
				// synchronous mode; async mode logs instead.
				if (!DVTStartupConstants.isAsyncRestore.get()) {
					throw new RestoreFailedException(RESTORE_FAILED_BECAUSE_BC_DICT_FILE_DOES_NOT_EXIST);
				} else {
					DVTLogger.INSTANCE.logError(RESTORE_FAILED_BECAUSE_BC_DICT_FILE_DOES_NOT_EXIST);
				}
			} else {
				if (!DVTStartupConstants.isAsyncRestore.get()) {
					throw new RestoreFailedException();
				} else {
					DVTLogger.INSTANCE.logError(RESTORE_FAILED_ERROR_MESSAGE);
				}
			}
			
			return false;
		}
	}

	/**
	 * Compares the trimmed contents of the saved version file with the running plugin version. A
	 * missing file only logs; a mismatch or read error also opens the rebuild dialog. Unlike the
	 * earlier checks, this one never throws.
	 */
	private boolean checkDVTVersion(IProject project) {
		// set project state to NOT_RESTORED and log error if DVT version checks fail
		Path dvtVersionFilePath = new Path(BuildConfigManager.getModelPersistenceLocation(
				project, DVT_VERSION_FILE, /* isDirectory= */ false, BuildConfigManagerCommon.PersistenceModeWrapper.regular()));

		if (!dvtVersionFilePath.toFile().exists()) {
			setProjectState(RfProjectState.NOT_RESTORED);
			DVTLogger.INSTANCE.logError(RESTORE_FAILED_BECAUSE_DVT_FILE_IS_MISSING_MESSAGE);
			
			return false;
		}

		try {
			// trim removes surrounding whitespace such as a trailing newline before the
			// comparison.
			String serializedDVTVersion = Files.readString(Paths.get(dvtVersionFilePath.toOSString())).trim();

			if (!serializedDVTVersion.equals(DVTPlugin.getDefault().getVersion())) {
				setProjectState(RfProjectState.NOT_RESTORED);
				DVTLogger.INSTANCE.logError(ERROR + RESTORE_FAILED_BECAUSE_DVT_VERSION_CHANGED);
				PersistenceUtils.openRebuildDialog(project, "DVT version changed", RESTORE_FAILED_BECAUSE_DVT_VERSION_CHANGED);
				return false;
			}
		} catch (IOException e) {
			DVTLogger.INSTANCE.logError(e);
			setProjectState(RfProjectState.NOT_RESTORED);

			DVTLogger.INSTANCE.logError(ERROR + RESTORE_FAILED_BECAUSE_DVT_VERSION_FILE_COULD_NOT_BE_READ);
			PersistenceUtils.openRebuildDialog(project, "DVT version file could not be read",
					RESTORE_FAILED_BECAUSE_DVT_VERSION_FILE_COULD_NOT_BE_READ);
			return false;
		}
		
		return true;
	}

	/** 
	 * Check the source files last modified times
	 * 
	 * @param rfProject Check the files last modified date by using the single-language model files within project's NatureID. 
	 * *.vlogdt.vlognature, for instance.
	 * */
	private boolean checkFilesLastModified(final IRfSingleLangProject rfProject) {
		// These two natures skip the check and always pass.
		if("ro.evvono.edt.enature".equals(rfProject.getNature()) || 
			"ro.evvono.slndt.slnnature".equals(rfProject.getNature())) {
			return true;
		}

		int numberOfThreads = BuildConfigManager.getMaxNofThreads(rfProject.getProject());
		
		Set<ParserPath> compiledFiles = rfProject.getRawCompiledFilesSet();
		// An empty compiled set fails the check, which also keeps actualThreads from becoming zero
		// because of the set size.
		if (compiledFiles.isEmpty()) {
			return false;
		}
		
		//convert the set to an array for easier partitioning
		List<ParserPath> compiledFilesList = new ArrayList<>(compiledFiles);
		
		
		// Determine the actual number of threads required 
		// (no need to use more threads than there are times to check)
		int actualThreads = Math.min(numberOfThreads, compiledFilesList.size());
		// Example: 10 files and 4 threads give chunkSize ceil(10 / 4) = 3, so chunks of 3, 3, 3
		// and 1.
		int chunkSize = (int) Math.ceil((double)compiledFilesList.size() / actualThreads);
		
		// Create an ExecutorService with the defined number of threads
		ExecutorService executorService = Executors.newFixedThreadPool(actualThreads);
		
		// Shared flag: the first task that finds a change clears it, and the other tasks stop at
		// their next file.
		AtomicBoolean shouldContinueChecking = new AtomicBoolean(true); 
		try {
			// List to store Callable tasks
			List<Callable<Boolean>> tasks = new ArrayList<>();
			
			// Partition the list into chunks and create a Callable task for each chunk
			for (int i = 0; i < compiledFilesList.size(); i += chunkSize) {
				int fromIndex = i;
				int toIndex = Math.min(i + chunkSize, compiledFilesList.size());
				Set<ParserPath> chunk = new HashSet<>(compiledFilesList.subList(fromIndex, toIndex));
				// Each task gets its own HashSet built from its sublist, so tasks share only the
				// flag.
				tasks.add(() -> internalCheckFilesLastModified(chunk, shouldContinueChecking));
			}
			
			// Execute all tasks
			List<Future<Boolean>> futures = executorService.invokeAll(tasks);
			
			// Check results
			for (Future<Boolean> future : futures) {
				// invokeAll has waited for every task, so each future is complete; the first false
				// result decides.
				if (!future.get()) {
					return false;
				}
			}
		} catch (InterruptedException e) {
			// Restores the interrupt flag for the calling thread before reporting failure.
			Thread.currentThread().interrupt();
			DVTLogger.INSTANCE.logError("Interrupted while checking compiled files last modified in parallel");
			return false;
		} catch (ExecutionException e) {
			DVTLogger.INSTANCE.logError("Exception while checking compiled files last modified in parallel: " + e.getMessage());
			return false;
		} finally {
			// The pool is shut down on every path, early returns included.
			executorService.shutdown();
		}

		return true;
	}
	
	/**
	 * Returns false as soon as another task has signalled a change; null paths and paths
	 * containing a built-in marker are skipped.
	 */
	private boolean internalCheckFilesLastModified(Set<ParserPath> parserPaths, AtomicBoolean shouldContinueChecking) {
		for(ParserPath parserPath : parserPaths) {
			if(!shouldContinueChecking.get()) {
				return false;
			}
			
			if(parserPath == null) {
				continue;
			}

			if(Stream.of("__vlog__", "__vhdl__", "__edt__", "__msdl__", "__pss__", "__sln__").anyMatch(parserPath.path::contains)){
				continue; //skip built-in files such as ".../.dvt/built_ins/vlog/ovm.sv" or "RTM" files for libips
			}
			
			long oldSize = parserPath.getSize();
			long oldLastModified = parserPath.getLastModified();
			File file = new File(parserPath.path);
			// Changed when the saved size is non-zero and differs from the current length, or the
			// modification time differs. Example: a saved size of 0 with the same time passes even
			// if the file grew; a deleted file reports time 0, failing unless 0 was saved.
			if(((oldSize) != 0 && (oldSize != file.length())) || (oldLastModified !=  file.lastModified())) {
				shouldContinueChecking.set(false);
				return false;
			}
		}
		
		return true;
	}

	private void addPfNotification(ActiveBuildConfig deserializedBuildConfig) {
		// Only projects with the power-format nature get the notification.
		if(!hasNature("ro.evvono.dvt.pfnature")) {
			return;
		}
		List<Invocation> invocations = deserializedBuildConfig.getCachedInfo();

		if(invocations == null) {
			return;
		}

		for( Invocation invocation : invocations) {
			List<BuildConfigProperty> properties = invocation.getProperties();
			if(properties == null) {
				continue;
			}

			for(BuildConfigProperty p : properties) {
				// Only the first POWER_FORMAT_FILE property triggers the notification; the method returns
				// right after it.
				if(p.getKind() == BuildConfigProperty.POWER_FORMAT_FILE) {
					FIncrementalNotificationTracker.INSTANCE.addDirtyResource(getProject(), 
							new FDirtyScriptingEditorResource(FNotificationDirtyReason.TCL_FILE_RESTORED));
					// asyncExec queues the repaint on the display thread and returns at once, so
					// the restore thread does not wait on the UI.
					Display.getDefault().asyncExec(()->FWidgetFactory.INSTANCE.paint(false, FWidgetType.DB_OUT_OF_SYNC));
					return;
				}
			}
		}
	}

	/**
	 * User-visible long-running job holding the workspace build rule, so it cannot run at the same
	 * time as jobs holding a conflicting rule; it is tagged as a full build.
	 */
	private class RestoreJob extends Job {
		public RestoreJob() {
			super("Restoring project: " +fProject.getName());
			this.setUser(true);
			this.setPriority(Job.LONG);
			IWorkspace workspace= ResourcesPlugin.getWorkspace();
			ISchedulingRule rule = workspace.getRuleFactory().buildRule();
			this.setRule(rule);
			this.setProperty(DVTMixedLangBuilder.BUILD_KIND_QNAME,
					"FULL_BUILD");	
		}

		/**
		 * Belongs to the manual build, auto build and project restore families, so waiting on or
		 * cancelling any of them includes this job.
		 */
		@Override
		public boolean belongsTo(Object family) {
			// return true for perform build operations. Workspace operations can use this
			// very infrequently or not at all!
			return ResourcesPlugin.FAMILY_MANUAL_BUILD == family || ResourcesPlugin.FAMILY_AUTO_BUILD == family || FAMILY_PROJECT_RESTORE == family;
		}

		@Override
		protected IStatus run(IProgressMonitor monitor) {
			// While the job runs, any newly scheduled job whose name starts with CLOSE_PROJECT and
			// whose rule contains this project cancels the restore.
			JobChangeAdapter projectCloseListner = new JobChangeAdapter() {
				@Override
				public void scheduled(IJobChangeEvent event) {
					Job job = event.getJob();
					if (job == null) {
						return;
					}
					String name = job.getName();
					// Close project job name should always begin with "Close Project..." string
					if (name == null || !name.startsWith(CLOSE_PROJECT)) {
						return;
					}
					ISchedulingRule rule = job.getRule();
					if (rule == null) {
						return;
					}
					if (rule.contains(fProject)) {
						// Cancel user's project restore job
						RestoreJob.this.cancel();
					}
				}
			};
			try {
				// The listener is added first and removed in finally on every path.
				Job.getJobManager().addJobChangeListener(projectCloseListner);
				// A total of -1 marks the amount of work as unknown.
				monitor.beginTask("", -1);
				monitor.subTask("Load from dictionary");
				// Published to all natures so their restore and the mixed elaboration use this
				// monitor; cleared in finally.
				setBuildProgressMonitor(monitor);

				//wait for plugin to be started, otherwise many errors may appear when restoring all models
				while(!Utils.isPluginInitializationDone()) {
					Thread.sleep(100);
				}
				
				boolean updateMixedMode = false;
				// Objections are cleared in stages: PRE_RESTORE before the autolink restorer,
				// BUILD_START and RESTORE_START before natures load, and RESTORE_DONE in finally.
				ObjectionManager.getInstance().clear(Objection.PRE_RESTORE);
				new AutolinkWithoutLinksRestorer(fRfProjects, fProject).run();
				CompileWaiversUtil.getInstance().resetLastSelectedFile(fProject);

				ObjectionManager.getInstance().clear(Objection.BUILD_START);
				ObjectionManager.getInstance().clear(Objection.RESTORE_START);
				
				for (IRfSingleLangProject rfProject : fRfProjects.values()) {
					RfProjectState state = rfProject.getProjectState();
					
					// Only natures that passed the pre-restore checks are loaded, and each is
					// marked RESTORED before its restore call.
					if(state == RfProjectState.PRE_RESTORED) {
						rfProject.setProjectState(RfProjectState.RESTORED);
						rfProject.restore(monitor);
						updateMixedMode = true;
					}
				}

				// When nothing was restored, the mixed elaboration and full-build event are
				// skipped; finally still runs.
				if(!updateMixedMode) {
					return Status.OK_STATUS;
				}

				// Mixed restore
				restoreMixedLangProject(monitor);
				BuildEventManager.getInstance().notifyFullBuild(fProject);
			} catch (Exception e) {
				// Errors are only logged; the job still returns an OK status.
				DVTLogger.INSTANCE.logError(e);
			} finally {
				Job.getJobManager().removeJobChangeListener(projectCloseListner);
				// The reported reason depends only on whether the monitor was cancelled, not on
				// whether an exception occurred.
				DVTBuildCancelManager.INSTANCE.updateBuildStatus(monitor.isCanceled() ? IBuildDoneListener.BuildFinishReason.RESTORE_CANCEL : IBuildDoneListener.BuildFinishReason.RESTORE_SUCCES, fProject.getName());
				monitor.done();
				setBuildProgressMonitor(null);

				ObjectionManager.getInstance().clear(Objection.RESTORE_DONE);
			}
			return Status.OK_STATUS;
		}
	}
	
	/**
	 * Subclass hook; a false result makes restore mark every nature NOT_RESTORED.
	 */
	public abstract boolean tryToAcquireRestoreDbLocationLock();

	public void cleanIncrementalDeltaContainer() {
		// Asks each registered nature to clean its incremental delta container.
		for (IRfSingleLangProject rfProject : getSingleLangProjects()) {
			rfProject.cleanIncrementalDeltaContainer();
		}
	}
}
