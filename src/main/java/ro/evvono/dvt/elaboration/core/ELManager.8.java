package ro.evvono.dvt.elaboration.core;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.AbstractExecutorService;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import org.eclipse.core.runtime.IProgressMonitor;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.ElaborationDebugZone;
import ro.evvono.dvt.elaboration.model.ELEnumTypeWrapper;
import ro.evvono.dvt.elaboration.model.ELInstanceInContext;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.IELDescription;
import ro.evvono.dvt.memorymonitor.MemoryMonitor;
import ro.evvono.dvt.memorymonitor.MemoryMonitorState;
import ro.evvono.dvt.model.BuildCancelException;
import ro.evvono.dvt.model.floatingwidgets.FIncrementalNotificationFixer;
import ro.evvono.dvt.model.floatingwidgets.FIncrementalNotificationTracker;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfElementFilter;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.MaxSizeReachedException;
import ro.evvono.dvt.model.reflection.RfMixedLangProject;
import ro.evvono.dvt.model.reflection.RootDesignElement;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTStringUtil;

public class ELManager {
	
	/****************************************************************
	 *************************** CORE STUFF **************************
	 ****************************************************************/

	/*
	Asteapta sa termine toate thread-urile executorului pentru operatori si hid-uri.
	*/

	private void waitForHidOpsExecutor(boolean resolveHids) {
		try {

			if (executor == null)
				return; // ??? how can that happen? some buildcancel things?

			
			String nofThreadsText = config.maxNofRecursionThreads + " " + (config.maxNofRecursionThreads == 1 ? "thread" : "threads");
			logger.debug(ElaborationDebugZone.STATS, (resolveHids ? "Hids" : "Operators") + " executor is working on " + nofThreadsText + "...");
			int nofCheck = 20;
			// Polls until every design queued for hids/operators has completed, or until a cancel
			// is recorded in state, in which case the loop exits early.
			while (hidOpsExecutorIsWorking()) {
				// buildcanceled... de cancel executoru sa termine mai repede
				try {
					// A cancel does not abort the wait directly; it is recorded in state so the
					// working check turns false and the executor is drained below before the
					// exception is rethrown.
					checkBuildCanceled(false, nofCheck);
				} catch (BuildCancelException e) {
					state.throwBuildCancelException();
				}
				delay(50);
			}
			// Only stops new submissions; tasks already running keep going, hence the second wait
			// loop.
			executor.shutdown();
			
			// astept ca toate thread-urile sa se termine
			while (executor.isTerminated() == false) {
				// buildcanceled... de cancel executoru sa termine mai repede
				try {
					checkBuildCanceled(false, nofCheck);
				} catch (BuildCancelException e) {
					state.throwBuildCancelException();
					// On a cancel while draining, running tasks are interrupted so termination
					// comes sooner.
					executor.shutdownNow();
				}
				delay(50);
			}
			logger.debug(ElaborationDebugZone.STATS, (resolveHids ? "Hids" : "Operators") + " executor has finished.");
			
			// abort...
			if (state.hasBuildCancelException())
				throw new BuildCancelException();
			if(state.hasElaborationCancelException()) 
				throw new ElaborationCancelException();
		} finally {
			// curat dupa mine
			executor = null;
		}
	}

	private boolean hidOpsExecutorIsWorking() {
		if (state.hasElaborationCancelException() == false && state.hasBuildCancelException() == false) { // hmmm state.sunt foarte multe chestii denumite canceled. avem building-canceled, buildcancelexception, cancelException

			// Work is pending while fewer designs are complete than were queued.
			if (state.getNofDesignsHidOps() > state.getNofCompleteDesignsHidOps()) {
				return true;
			}
		}
		return false;
	}

	
	/****************************************************************
	 ********************** INSTANCES CACHING STUFF **********************
	 ****************************************************************/
	
	private ConcurrentHashMap<IRfNamedElement, ConcurrentHashMap<ELSpecializationWrapper, ELSpecializationWrapper>> specsPerElement; // per string -> specWrapper  -- nofWhens + 1 SpecializationWrapper per string
	private ConcurrentHashMap<IELDescription, Set<ELSpecializationWrapper>> specsPerInstance; // per instance -> maps.size()+1
	private ConcurrentHashMap<IRfNamedElement, ELEnumTypeWrapper> enumTypeWrapperCache;
	private ConcurrentHashMap<ElementPath, ElementPath> deferredParamValues;
	private Set<IRfNamedElement> defferedResolutionScopes;
	private Function<ElementPath, ELInstance> instanceSupplierIncremental;
	

	ConcurrentHashMap<IRfNamedElement, ConcurrentHashMap<ELSpecializationWrapper, ELSpecializationWrapper> > getCachedSpecsPerElement() {
		return this.specsPerElement;
	}

	ConcurrentHashMap<IELDescription, Set<ELSpecializationWrapper>> getCachedSpecsPerInstance() {
		return this.specsPerInstance;
	}
	
	/*
	 ************** BUILD CANCELED STUFF **************  
	 */
	
	private int nofBuildCanceledQueries;
	private boolean cachedBuildCanceled;
	private IProgressMonitor progressMonitor;
	private final RfMixedLangProject mixedLangProject;

	
	public void checkBuildCanceled() throws ro.evvono.dvt.model.BuildCancelException {
		// Public entry point samples the monitor only once every 5000 calls.
		checkBuildCanceled(false, 5000);
	}

	void checkBuildCanceled(boolean force, int nofCheck) throws ro.evvono.dvt.model.BuildCancelException {
		
		// The progress monitor is consulted only every nofCheck calls (or when forced) to keep
		// this cheap; between queries the cached answer is reused. With nofCheck 20 and the
		// counter starting at 0, the first call and every 20th after it query the monitor.
		if((force || nofBuildCanceledQueries % nofCheck == 0) && progressMonitor != null) {
			cachedBuildCanceled = progressMonitor.isCanceled();
			// An incremental update of this project that was canceled also counts as a build
			// cancel.
			if(FIncrementalNotificationTracker.INSTANCE.isUpdating(mixedLangProject.getProject()) && FIncrementalNotificationFixer.INSTANCE.isCanceled()) {
				cachedBuildCanceled = true;
			}
		}
		
		// Checked on every call, not just on sampled ones.
		if (mixedLangProject.hasCanceledGUITimer()) {
			cachedBuildCanceled = true;
		}
		
		nofBuildCanceledQueries++;
		

	
		// Memory in error state aborts the build regardless of the cancel flag and without caching
		// it.
		if (MemoryMonitorState.ERROR.equals(MemoryMonitor.getInstance().getMonitorState())) {
			throw new BuildCancelException();
		}
		
		// Once set, the cached flag stays true, so every later call throws as well.
		if (cachedBuildCanceled) {
			throw new ro.evvono.dvt.model.BuildCancelException();
		}
	}

	/*
	 ************** ROOT/TOP DESIGNS STUFF **************  
	 */
	
	private final RootDesignElement $root;

	/**
	 * Collects top designs whose names match the prefix; a null prefix accepts every top design.
	 */
	public void getTopDesignsWithPrefix(Collection<IRfNamedElement> result, String prefix, int matchType, IRfElementFilter elementFilter) throws MaxSizeReachedException {
		Collection<? extends IRfInstanceElement> topInstances = $root.getLocalInstances();
		if(topInstances != null && !topInstances.isEmpty()) {
			for(IRfInstanceElement topInstance : topInstances) {
				IRfNamedElement topDesign = topInstance.getGenericDesign(null);
				if (topDesign != null &&
						topDesign instanceof IRfDesignElement &&
						(prefix == null || DVTStringUtil.regionMatches(topDesign.getName(), prefix,
						matchType))) {
					result.add(topDesign);
					// Throws as soon as the filter limit is reached; equality is used, so a result
					// collection already larger than the limit is not caught here.
					if (elementFilter.resultMaxSize() == result.size()) {
						throw new MaxSizeReachedException();
					}
				}
			}
		}
	}
	

	/**
	 * Returns the first top design with exactly this name, or null when id is null or nothing
	 * matches.
	 */
	public IRfDesignElement getTopDesign(String id) {
		if (null == id) {
			return null;
		}
		Collection<? extends IRfInstanceElement> topInstances = $root.getLocalInstances();
		if(topInstances != null && !topInstances.isEmpty()) {
			for(IRfInstanceElement topInstance : topInstances) {
				IRfNamedElement topDesign = topInstance.getGenericDesign(null);
				if (topDesign != null &&
						topDesign instanceof IRfDesignElement &&
						id.equals(topDesign.getName())) {
					return (IRfDesignElement) topDesign;
				}
			}
		}
		return null;
	}
	
	
	/**
	 * Returns null, not an empty list, when the root has no top instances; may return an empty
	 * list if none qualify.
	 */
	public List<IRfDesignElement> getTopDesigns(boolean allowEncrypted) {
		Collection<? extends IRfInstanceElement> topInstances = $root.getLocalInstances();
		if(topInstances != null && !topInstances.isEmpty()) {
			List<IRfDesignElement> topDesigns = new ArrayList<IRfDesignElement>(topInstances.size());
			for(IRfInstanceElement topInstance : topInstances) {
				IRfNamedElement topDesign = topInstance.getGenericDesign(null);
				if(topDesign != null && topDesign instanceof IRfDesignElement && (allowEncrypted || !topDesign.isInsideEncrypted())) {
					topDesigns.add((IRfDesignElement) topDesign);
				}
			}
			return topDesigns;
		}
		return null;
	}
	
	
	public final ELManagerState state;
	private final ELManagerConfiguration config;
	
	
	int getMaxNofBindsPasses() {
		return config.maxNofBindsPasses;
	}

	public int getLoopBlockCutoff() {
		return config.loopBlockCutoff;
	}

	public int getLoopStatementCutoff() {
		return config.loopStatementCutoff;
	}

	int getMaxDepth() {
		return config.maxDepth;
	}
	
	boolean shouldTriggerElabError() {
		return config.triggerElabError;
	}
	
	public byte getSemanticEnableRaw() {
		return config.semanticEnable;
	}
	
	public boolean getSemanticShowAliasName() {
		return config.semanticShowAliasName;
	}
	
	
	
	
	private boolean hasDirtyMemory;
	
	public void setDirtyMemory(boolean value) {
		// Sticky flag: once set to true it cannot be cleared through this setter.
		hasDirtyMemory |= value;
	}
	
	public boolean hasDirtyMemory() {
		return hasDirtyMemory;
	}
	
	public boolean hasSimRelevantProblems() {
		return state.hasSimRelevantProblems();
	}

	public final ELLogger logger;
	
	/// External constant values.
	
	private ELConstantsManager constantsManager;
	
	public void addExternalConstants(IRfNamedElement scope, ELParamValues values) {
		constantsManager.addExternalConstants(scope, values);
	}
	
	public void removeExternalConstants(IRfNamedElement scope) {
		constantsManager.removeExternalConstants(scope);
	}
	
	public ELParamValues getExternalConstants(IRfNamedElement scope) {
		return constantsManager.getExternalConstants(scope);
	}
	
	public void addEnumTypeWrapper(IRfNamedElement element, ELEnumTypeWrapper enumType) {
		// The first wrapper registered for an element wins; later ones are ignored.
		enumTypeWrapperCache.putIfAbsent(element, enumType);
	}
	
	public ELEnumTypeWrapper getEnumTypeWrapper(IRfNamedElement element) {
		return enumTypeWrapperCache.get(element);
	}
	
	void setInstanceSupplierIncremental(Function<ElementPath, ELInstance> supplier) {
		instanceSupplierIncremental = supplier;
	}
	
	boolean hasInstanceSupplierIncremental() {
		if (instanceSupplierIncremental != null) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Replaces the caches with caller-owned maps so results accumulate across incremental runs;
	 * the caller and this manager then share them.
	 */
	void setAccumulatingIncremental(ConcurrentHashMap<IRfNamedElement, ConcurrentHashMap<ELSpecializationWrapper, ELSpecializationWrapper>> specsPerElement,
									ConcurrentHashMap<IELDescription, Set<ELSpecializationWrapper>> specsPerInstance,
									ConcurrentHashMap<ElementPath, ElementPath> deferredParamValues,
									Set<IRfNamedElement> defferedResolutionScopes) {
		this.specsPerElement = specsPerElement;
		this.specsPerInstance = specsPerInstance;
		this.deferredParamValues = deferredParamValues;
		this.defferedResolutionScopes = defferedResolutionScopes;
	}
	
	/**
	 * An interrupt is swallowed and the interrupt status is not restored, so the polling loops
	 * simply continue.
	 */
	private static void delay(long waitTimeMillis) {
		try {
			java.lang.Thread.sleep(waitTimeMillis);
		} catch (InterruptedException e) {
			//
		}
	}

	private AbstractExecutorService executor;

	/*
	 * Asteapta toate instantele sa se termine.
	 */
	private void waitForExecutor() {
		try {

			if (executor == null)
				return; // ??? how can that happen? some buildcancel things?

			
			String nofThreadsText = config.maxNofRecursionThreads + " " + (config.maxNofRecursionThreads == 1 ? "thread" : "threads");
			logger.debug(ElaborationDebugZone.STATS, "Main executor is working on " + nofThreadsText + "...");
			int nofCheck = 20;
			// Polls until all submitted instances are complete or a cancel is recorded in state.
			while (executorIsWorking()) {
				// buildcanceled... de cancel executoru sa termine mai repede
				try {
					checkBuildCanceled(false, nofCheck);
				} catch (BuildCancelException e) {
					state.throwBuildCancelException();
				}
				delay(50);
			}
			// Only stops new submissions; running tasks finish in the loop below.
			executor.shutdown();
			
			// astept ca toate thread-urile sa se termine
			while (executor.isTerminated() == false) {
				// buildcanceled... de cancel executoru sa termine mai repede
				try {
					checkBuildCanceled(false, nofCheck);
				} catch (BuildCancelException e) {
					state.throwBuildCancelException();
					// On a cancel while draining, running tasks are interrupted.
					executor.shutdownNow();
				}
				delay(50);
			}
			logger.debug(ElaborationDebugZone.STATS, "Main executor has finished.");
			
			// abort...
			if (state.hasBuildCancelException())
				throw new BuildCancelException();
			if(state.hasElaborationCancelException()) 
				throw new ElaborationCancelException();
		} finally {
			// curat dupa mine
			executor = null;
		}
	}

	private boolean executorIsWorking() {
		if (state.hasElaborationCancelException() == false && state.hasBuildCancelException() == false) { // hmmm state.sunt foarte multe chestii denumite canceled. avem building-canceled, buildcancelexception, cancelException

			// Work is pending while fewer instances are complete than were created.
			if (state.getNofInstances() > state.getNofCompleteInstances()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns false only when there is nothing to resolve; when executor tasks are submitted it
	 * returns without waiting for them.
	 */
	boolean recursion(List<ELInstanceInContext> newTopInstances) {

		// recursive pe noii copii
		final int workSize = newTopInstances != null ? newTopInstances.size() : 0;
		if (workSize == 0)
			return false;

		// Runs on the calling thread when there is one item, no executor, or fewer than two
		// threads configured; this path resolves synchronously and never touches the executor, so
		// callers need not wait afterwards.
		if (config.maxNofRecursionThreads < 2 || (executor == null) || workSize == 1) {
			checkBuildCanceled();
			// abort...
			if (state.hasBuildCancelException())
				throw new BuildCancelException();
			if(state.hasElaborationCancelException()) 
				throw new ElaborationCancelException();
			
			// rulez in thread-ul curent
			logger.debug(ElaborationDebugZone.STATS, "Resolving", workSize, "generate(s) in chunks of", workSize, "on", config.maxNofRecursionThreads, "thread(s)");
			resolve(newTopInstances, this);
			return true;
		}

		// altfel, daca am mai multe instante, fac chunks si le dau pe rand thread-urilor
		int chunkSize = workSize / config.maxNofRecursionThreads;
		if (workSize % config.maxNofRecursionThreads > 0)
			chunkSize++;
		// Copied into an effectively final local so the lambda below can capture it.
		int finalChunkSize = chunkSize;
		logger.debug(ElaborationDebugZone.STATS, "Resolving", workSize, "generate(s) in chunks of", finalChunkSize, "on", config.maxNofRecursionThreads, "thread(s)");

		for (int i = 0; i < workSize; i += chunkSize) {
			checkBuildCanceled();
			// abort...
			if(state.hasBuildCancelException())
				throw new BuildCancelException();
			if(state.hasElaborationCancelException()) 
				throw new ElaborationCancelException();

			// note: i < workSize anyway
			final int index = i;
			Runnable worker = () -> {
				// The upper bound is clamped to workSize because the last chunk may be shorter;
				// each worker sees a view of the caller's list, so that list must not be
				// structurally changed until the executor finishes.
				List<ELInstanceInContext> sublist = newTopInstances.subList(index, Math.min(index + finalChunkSize, workSize));
				resolve(sublist, this);
			};
			executor.execute(worker);
		}
		return true;
	}

	
	/**
	 * @return the VLOG rf-project that is directly under verification.
	 */
	public IRfSingleLangProject getStartingVLOGProject() {
	
		return getSingleLangProjectParent(LanguageKind.VLOG);
		
	}

	/**
	 * @return the VHDL rf-project that is directly under verification.
	 */
	public IRfSingleLangProject getStartingVHDLProject() {
	
		return getSingleLangProjectParent(LanguageKind.VHDL);
		
	}
	
	/**
	 * Reports at the label of the element's declaration, spanning the element's name length;
	 * problems are dropped when elaboration errors are off, elaboration is not permanent, the zone
	 * limit is hit, or the source is unnamed, undeclared, encrypted or has no project.
	 */
	public void reportProblemForElement(ElaborationDebugZone zone, boolean isSimRelevant, String pattern,
			IRfNamedElement source, ElementPath hierarchyPath, Object... arguments) {

		try {
			
			if (zone == null) {
				throw new IllegalArgumentException("Elaboration debug zone cannot be null");
			}

			if (!shouldTriggerElabError()) {
				return;
			}
			if (!isPermanentElaboration()) {
				return;
			}
			// Returns before any other filtering, so dropped problems still count against the zone
			// limit only if checkNofProblemsLimit counts them itself.
			if (state.checkNofProblemsLimit(zone, config.maxNofProblemsPerZone)){
				return;
			}
			
			if (source == null || source.getName() == null) {
				return;
			}
					
			IRfDefElement declaration = source.getDeclaration();
			if (declaration == null || declaration.isInsideEncrypted()) {
				return;
			}
			
			IRfSingleLangProject rfProject = source.getRfProject();
			if (rfProject == null) {
				return;
			}
			
			int offsetStart = declaration.getLabelStartOffset();
			int offsetEnd = offsetStart + source.getName().length();
			int line = declaration.getLabelStartLine();
			
			StringBuilder mb = new StringBuilder();
			mb.append(pattern);
			if (hierarchyPath != null && config.appendHierarchyPathInProblemMessage) {
				mb.append("[").append(hierarchyPath.toString()).append("]");
			}
			
			rfProject.addSemanticError(getElaborationProblemSeverity(), mb.toString(), source.getLibPkgScope(), offsetStart, offsetEnd, null, line, declaration.getParserPath(), arguments);
		} catch (Exception ex) {
			DVTLogger.INSTANCE.logError(ex);
		} finally {
			// Runs in finally, so the sim-relevant flag is set even when the problem is filtered
			// out or reporting fails.
			if (isSimRelevant) {
				state.setHasSimRelevantProblems();
			}
		}
		
	}
	
	public void reportProblem(ElaborationDebugZone zone, boolean isSimRelevant, String pattern, IRfNamedElement source,
		IRfDefElement declaration, int offsetStart, int offsetEnd, int line, Map<String, Object> attributes, ElementPath hierarchyPath, Object... arguments) {
		
		reportProblem(getElaborationProblemSeverity(), zone, isSimRelevant, pattern, source, declaration, offsetStart, offsetEnd, line, attributes, hierarchyPath, arguments); 
	
	}

	/**
	 * Unlike reportProblemForElement, offsets, line and problem type come from the caller instead
	 * of the declaration's label.
	 */
	public void reportProblem(int problemType, ElaborationDebugZone zone, boolean isSimRelevant, String pattern, IRfNamedElement source,
			IRfDefElement declaration, int offsetStart, int offsetEnd, int line, Map<String, Object> attributes, ElementPath hierarchyPath, Object... arguments) {
		try {
			
			if (zone == null) {
				throw new IllegalArgumentException("Elaboration debug zone cannot be null");
			}
			
		
			if (!shouldTriggerElabError()) {
				return;
			}
			if (!isPermanentElaboration()) {
				return;
			}
			if (state.checkNofProblemsLimit(zone, config.maxNofProblemsPerZone)){
				return;
			}
			if (source == null || declaration == null) {
				return;
			}
			
			if (declaration.isInsideEncrypted()) {
				return;
			}
			
			IRfSingleLangProject rfProject = source.getRfProject();
			if (rfProject == null) {
				return;
			}
			
			StringBuilder mb = new StringBuilder();
			mb.append(pattern);
			if (hierarchyPath != null && config.appendHierarchyPathInProblemMessage) {
				mb.append("[").append(hierarchyPath.toString()).append("]");
			}
			
			rfProject.addSemanticError(problemType, mb.toString(), source.getLibPkgScope(), offsetStart, offsetEnd, attributes, line, declaration.getParserPath(), arguments);
		} catch (Exception ex) {
			DVTLogger.INSTANCE.logError(ex);
		} finally {
			// Set even when the problem was suppressed or reporting failed.
			if (isSimRelevant) {
				state.setHasSimRelevantProblems();
			}
		}
		
	}

}
