package ro.evvono.dvt.elaboration.core;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.buildconfig.ElaborationDebugZone;
import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.model.ELInstanceInContext;
import ro.evvono.dvt.elaboration.model.ELLiblist;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.ELWidthCheckContext;
import ro.evvono.dvt.elaboration.model.IELDesign;
import ro.evvono.dvt.elaboration.model.IELMemory;
import ro.evvono.dvt.model.BuildCancelException;
import ro.evvono.dvt.model.reflection.DVTImplicitConfiguration;
import ro.evvono.dvt.model.reflection.DummyInstance;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfBlockElement;
import ro.evvono.dvt.model.reflection.IRfConfiguration;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfLibraryElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.RfMixedLangProject;
import ro.evvono.dvt.model.reflection.RootDesignElement;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.test.TestHelper;
import ro.evvono.dvt.utils.XGlobalCache;

// Builds the elaboration memory model of a design.
public class ELManager {

	// Represents the design root element under which the elaboration is performed.
	private final RootDesignElement $root;

	// Represents the mixed language project for which the elaboration is performed.
	private final RfMixedLangProject mixedLangProject;

	/**
	 * Elaboration specializations recorded per design element.
	 */
	private ConcurrentHashMap<IRfNamedElement, ConcurrentHashMap<ELSpecializationWrapper, ELSpecializationWrapper>> specsPerElement;

	public final ELLogger logger;
	
	public final ELManagerState state;

	private final ELManagerConfiguration config;
	
	/**
	 * Timestamp passed down when collecting the bind instances of libraries.
	 */
	private long timestamp;

	private void recusiveResolveHidsPerDesign (IELDesign des, Thread currentThread) {
		// With markElabHidObjects set, the empty map makes internalResolveHids loop zero times.
		// The completion counter is still increased in its finally block.
		Map<ELSpecializationWrapper, ELSpecializationWrapper> specs = config.markElabHidObjects
				? Collections.emptyMap()
				: specsPerElement.get(des);
		internalResolveHids(des, specs, currentThread);
		
		// Generate blocks are visited depth first, after their enclosing design. Each block looks
		// up its own specializations.
		Collection<? extends IRfBlockElement> firstLevelGenerates
				= ((IRfDesignElement)des).getLocalGenerateBlocks();
		if (firstLevelGenerates == null)
			return;

		for (IRfBlockElement item : firstLevelGenerates)
			recusiveResolveHidsPerDesign(item, currentThread);
	}
	
	private void recursiveResolveOperatorsPerDesign (IELDesign des, Thread currentThread) {
		// Same rule as for HIDs: an empty map resolves nothing but still counts the design as
		// complete.
		Map<ELSpecializationWrapper, ELSpecializationWrapper> specs = config.markElabHidObjects
				? Collections.emptyMap()
				: specsPerElement.get(des);
		internalResolveOperators(des, specs, currentThread);
		
		Collection<? extends IRfBlockElement> firstLevelGenerates
				= ((IRfDesignElement)des).getLocalGenerateBlocks();
		if (firstLevelGenerates == null)
			return;

		for (IRfBlockElement item : firstLevelGenerates)
			recursiveResolveOperatorsPerDesign(item, currentThread);
	}
	
	private void recursiveResolveHidsAndOperatorsPerDesign (IELDesign des, Thread currentThread) {
		// An empty map here would skip the loop in internalResolveHidsAndOperators entirely. The
		// singleton EMPTY key makes it run exactly once, with firstSpec true.
		Map<ELSpecializationWrapper, ELSpecializationWrapper> specs = config.markElabHidObjects
				// a single empty specialization so that the HIDs still get resolved once
				? Collections.singletonMap(ELSpecializationWrapper.EMPTY, ELSpecializationWrapper.EMPTY)
				: specsPerElement.get(des);
		internalResolveHidsAndOperators(des, specs, currentThread);
		
		Collection<? extends IRfBlockElement> firstLevelGenerates
				= ((IRfDesignElement)des).getLocalGenerateBlocks();
		if (firstLevelGenerates == null)
			return;

		for (IRfBlockElement item : firstLevelGenerates)
			recursiveResolveHidsAndOperatorsPerDesign(item, currentThread);
	}
	
	private void internalResolveHids (IELDesign des,
			Map<ELSpecializationWrapper, ELSpecializationWrapper> specs, Thread currentThread)
	{
		// A null map means nothing was recorded for this element. Returning here, outside the try,
		// leaves the completion counter unchanged, unlike the empty-map case.
		if (specs == null)
			return;
		try {
			final byte semanticEnable = getSemanticEnableRaw();
			// firstSpec is true only for the first specialization, so the design can tell the
			// first pass apart from later passes over other contexts.
			boolean firstSpec = true;
			for (ELSpecializationWrapper spec : specs.keySet()) {
				// Every specialization starts from a freshly reset data type cache for this
				// thread.
				resetDataTypeCache(currentThread);
				des.resolveHidsFromElaboration(spec.getElabContext(this), true, firstSpec,
						semanticEnable);
				firstSpec = false;
			}
		} finally {
			// Runs even when resolution throws, so the counter counts designs that were attempted,
			// not only those that succeeded.
			state.increaseNofCompleteDesignsHidOps();
		}
	}

	private void internalResolveOperators (IELDesign des,
			Map<ELSpecializationWrapper, ELSpecializationWrapper> specs, Thread currentThread)
	{
		if (specs == null)
			return;
		try {
			final byte semanticEnable = getSemanticEnableRaw();
			for (ELSpecializationWrapper spec : specs.keySet()) {
				resetDataTypeCache(currentThread);
				des.resolveOperatorsFromElaboration(config.elabWidthCheckDisabled,
						config.elabWidthCheckFiltered,
						spec.getElabContext(this), true, semanticEnable);
			}
		} finally {
			state.increaseNofCompleteDesignsHidOps();
		}
	}

	private void internalResolveHidsAndOperators (IELDesign des,
			Map<ELSpecializationWrapper, ELSpecializationWrapper> specs, Thread currentThread)
	{
		if (specs == null)
			return;
		try {
			// A set whose iteration is random is not good for test comparisons.
			// So if we run in test mode we'll sort the set to have it in predictable order:
			Collection<ELSpecializationWrapper> keySet = specs.keySet();
			// Sorting happens only in functional test mode. Normal runs and performance tests keep
			// the map's own iteration order.
			if (TestHelper.isTestMode() && !TestHelper.isPerformanceTest()) {
				keySet = new ArrayList<>(keySet);
				// The compare is not complete but it should be good enough.
				Collections.sort((List<ELSpecializationWrapper>)keySet, (left, right) -> {
					// Specializations are ordered first by their elaboration context and then by
					// the lowest path recorded for each.
					int elabCtxCmp = left.spec.compareTo(right.spec);
					if (elabCtxCmp != 0)
						return elabCtxCmp;

					// The elaboration context may be the same while the paths differ,
					// so order by the lowest path of each context.

					ElementPath firstLeft = left.paths.stream().min(ElementPath::compareTo)
							.orElse(ElementPath.EMPTY_PATH);
					ElementPath firstRight = right.paths.stream().min(ElementPath::compareTo)
							.orElse(ElementPath.EMPTY_PATH);

					return firstLeft.compareTo(firstRight);
				});
			}
			final byte semanticEnable = getSemanticEnableRaw();
			boolean firstSpec = true;
			for (ELSpecializationWrapper spec : keySet) {
				resetDataTypeCache(currentThread);
				ELWidthCheckContext elabContext = spec.getElabContext(this);
				des.resolveHidsFromElaboration(elabContext, true, firstSpec, semanticEnable);

				// When markElabHidObjects is set, only HIDs are resolved. Operators are skipped
				// for every specialization.
				if (!config.markElabHidObjects) {
					des.resolveOperatorsFromElaboration(config.elabWidthCheckDisabled,
							config.elabWidthCheckFiltered,
							elabContext, true, semanticEnable);
				}
				firstSpec = false;
			}
		} finally {
			state.increaseNofCompleteDesignsHidOps();
		}
	}

	private void resolveHidsPerDesign (IELDesign des) {
		try {
			Thread currentThread = Thread.currentThread();
			// The cache is reset once before the recursion. The per-specialization loops reset it
			// again for each context.
			resetDataTypeCache(currentThread);
			recusiveResolveHidsPerDesign(des, currentThread);
		} catch (BuildCancelException e) {
			state.throwBuildCancelException();
		} catch (ElaborationCancelException e) {
			state.throwElaborationCancelException();
		} catch (Exception ex) {
			// Any other failure is turned into an elaboration cancel as well, and the exception is
			// also logged.
			state.throwElaborationCancelException();
			DVTLogger.INSTANCE.logError(ex);
		}
	}
	
	private void resolveOperatorsPerDesign (IELDesign des) {
		try {
			Thread currentThread = Thread.currentThread();
			resetDataTypeCache(currentThread);
			recursiveResolveOperatorsPerDesign(des, currentThread);
		} catch (BuildCancelException e) {
			state.throwBuildCancelException();
		} catch (ElaborationCancelException e) {
			state.throwElaborationCancelException();
		} catch (Exception ex) {
			state.throwElaborationCancelException();
			DVTLogger.INSTANCE.logError(ex);
		}
	}
	
	private void resolveHidsAndOperatorsPerDesign (IELDesign des) {
		try {
			Thread currentThread = Thread.currentThread();
			resetDataTypeCache(currentThread);
			recursiveResolveHidsAndOperatorsPerDesign(des, currentThread);
		} catch (BuildCancelException e) {
			state.throwBuildCancelException();
		} catch (ElaborationCancelException e) {
			state.throwElaborationCancelException();
		} catch (Exception ex) {
			state.throwElaborationCancelException();
			DVTLogger.INSTANCE.logError(ex);
		}
	}

	/**
	 * Builds the memory for the given design elaborated as a top.
	 *
	 * @param topEntity
	 *            The design to elaborate as top.
	 */
	public IELMemory elaborateLocal (IRfDesignElement topEntity, IProgressMonitor progressMonitor) {
		// A null top returns before anything is added to the root or the working state.
		if (topEntity == null) {
			return null;
		}
		IRfConfiguration dummyConfig = new DVTImplicitConfiguration("DEFAULT_CONFIG", null,
				Collections.singletonList(topEntity)) {
			private static final long serialVersionUID = 1L;

			private List<IRfLibraryElement> defaultLiblist;

			@Override
			public void init() {
				defaultLiblist = mixedLangProject.getAllLibraries();
			}

			@Override
			public List<IRfLibraryElement> getDefaultLiblist() {
				return defaultLiblist;
			}
			
			@Override
			public IRfSingleLangProject getRfProject() {
				return getRfProject();
			}

			@Override
			public boolean isDummyConfig() {
				return true;
			}
		};
		
		// The binding may resolve to a parent of topEntity instead of topEntity itself. Anything
		// that is not an IELDesign cannot be elaborated, so the method returns null before any top
		// instance is added.
		final IRfDesignElement parentOrThis = ELUtils.computeBindingFromConfig(dummyConfig, topEntity, null);
		if (!(parentOrThis instanceof IELDesign))
			return null;
		ELLiblist liblist = ELUtils.computeLiblist(dummyConfig, mixedLangProject);
		final ELInstance topContext = ELInstance.rootFor($root, liblist, dummyConfig);
		// computeTop also registers a DummyInstance as a top under $root. This side effect stays
		// even if the elaboration below fails.
		ELInstanceInContext top = ELManager.computeTop(topEntity.getName(), parentOrThis, $root,
				dummyConfig, topContext, liblist, this);
		try {
			// Working state is cleared before the run and again in the finally block, so no run
			// sees or leaves behind leftovers.
			cleanWorking();
			
			initMonitor(progressMonitor);

			try {
				initExecutor();
				resolve(Collections.singletonList(top), this);
			} finally {
				// The executor is waited on even when resolve throws, so no task still runs while
				// HIDs are resolved or while cleanup happens.
				waitForExecutor();
			}
			
			// HIDs and operators are resolved only after every instance has been elaborated, and
			// only for the bound design and its generate blocks.
			resolveHidsAndOperatorsStep(parentOrThis, mixedLangProject.isLinting());
			return getMemory();
		} catch (BuildCancelException ex) {
			// A build cancel propagates to the caller. An elaboration cancel or any other failure
			// ends with a null memory instead.
			throw ex;
		} catch (ElaborationCancelException e) {
			DVTLogger.INSTANCE.logError("Canceled elaboration");
			return null;
		} catch (Exception ex) {
			DVTLogger.INSTANCE.logError(ex);
			return null;
		} finally {
			// Cleanup runs for success, cancel and failure alike. The build phase is set to
			// POST_ELABORATION last.
			sanitizePhase();
			// Make sure no IRfInstanceElement instances are left accumulated inside the cache.
			XGlobalCache.INSTANCE.clearCache();

			cleanWorking();
			
			cleanInstanceSupplierIncremental();
			
			setBuildPhase(ELBuildPhase.POST_ELABORATION);
		}
	}

	/**
	 * Builds the memory by elaborating the given instance.
	 *
	 * @param instance
	 *            The instance in context to elaborate.
	 */
	private IELMemory elaborateStep (ELInstanceInContext instance, IProgressMonitor progressMonitor) {
		try {
			// Unlike elaborateLocal, this step clears only the elaboration working state and does
			// not resolve HIDs or operators.
			cleanElabWorking();

			initMonitor(progressMonitor);

			try {
				initExecutor();
				resolve(Collections.singletonList(instance), this);
			} finally {
				waitForExecutor();
			}

			return getMemory();
		} catch (BuildCancelException ex) {
			throw ex;
		} catch (ElaborationCancelException e) {
			DVTLogger.INSTANCE.logError("Canceled elaboration");
			return null;
		} catch (Exception ex) {
			DVTLogger.INSTANCE.logError(ex);
			return null;
		} finally {
			sanitizePhase();
			// Make sure no IRfInstanceElement instances are left accumulated inside the cache.
			XGlobalCache.INSTANCE.clearCache();

			cleanElabWorking();

			cleanInstanceSupplierIncremental();

			setBuildPhase(ELBuildPhase.POST_ELABORATION);
		}
	}

	private void internalReportTopsToConsole (boolean reportTops, boolean hasNoMinusTopDirective,
			List<String> topsAndEnclosing)
	{
		if (!reportTops || topsAndEnclosing.isEmpty())
			return;

		StringJoiner sj = new StringJoiner(", ");

		for (int i = 0; i < topsAndEnclosing.size(); i++) {
			// Indices 0 to 10 are listed, so at most 11 names reach the console. With 15
			// candidates the line shows the first 11 names followed by "...".
			if (i > 10) {
				// limit the listed modules, too many would overload the console
				sj.add("...");
				break;
			}
			sj.add(topsAndEnclosing.get(i));
		}

		// The label depends on whether the tops were given explicitly or are only candidates.
		String res = hasNoMinusTopDirective
				? "*** Top design candidates: "
				: "*** Top designs: ";

		logger.printToConsole(res + sj.toString());
	}

	/**
	 * Add a top instance for {@code binding} under the root.
	 *
	 * @param name
	 *            The name of the top instance
	 * @param binding
	 *            The design bound to the top instance
	 * @param topContext
	 *            The top-most context
	 */
	private static ELInstanceInContext computeTop (String name, IRfDesignElement binding,
			RootDesignElement root, IRfConfiguration dummyConfig, ELInstance topContext,
			ELLiblist liblist, ELManager manager)
	{
		DummyInstance topDesign = DummyInstance.of(name, binding);
		root.addTopInstance(topDesign);
		// The top path starts from a null parent, so it consists of the name alone.
		ELInstance top = ELInstance.of(topDesign,
				ELUtils.appendToPath(null, name),
				ELUtils.getValidDesign(binding),
				dummyConfig, liblist, null,
				ELUtils.computeChildrenRulesFromConfig(dummyConfig, null),
				manager);
		return ELInstanceInContext.ofTop(top, topContext);
	}

	private void collectUniqueLibraries (List<IRfLibraryElement> collect,
			ELLiblist liblist, Set<IRfLibraryElement> visitedLibs)
	{
		// A missing liblist or missing content adds nothing.
		if (liblist == null || liblist.content == null)
			return;

		for (IRfLibraryElement liblistItem : liblist.content) {
			// visitedLibs is shared across calls, so a library keeps its first-seen position and
			// is collected once even if it appears in several liblists.
			if (visitedLibs.contains(liblistItem))
				continue;
			visitedLibs.add(liblistItem);
			collect.add(liblistItem);
		}
	}

	private void preElaborateBuildConfigDefparams (IProject project) {
		Map<ElementPath, ELBuildConfigOverriddenParameter> bcDefparams
				= BuildConfigManager.getBuildConfigOverriddenParameters(project);

		for (Map.Entry<ElementPath, ELBuildConfigOverriddenParameter> defparamEntry : bcDefparams.entrySet()) {
			ElementPath absolutePath = defparamEntry.getKey();
			ELBuildConfigOverriddenParameter overriddenParameter = defparamEntry.getValue();

			// The last segment is the parameter name and the rest is the owner's path. For
			// segments top, u1, WIDTH, the value WIDTH is recorded for top.u1.
			String paramName = absolutePath.lastSegment();
			ElementPath absolutePathNoLastSegment = absolutePath.removeLastSegment();

			addBuildConfigDefparamValue(absolutePathNoLastSegment,
					new ELParamValues.BuildConfigParamKeyValueLocationTuple(paramName, overriddenParameter.value,
							absolutePath, overriddenParameter.offset, overriddenParameter.parserPath));
		}
	}

	private void preElaborateAllBinds (Collection<IRfLibraryElement> uniqueLibraries) {
		// A null or empty collection does nothing, and the timestamp is not used.
		if (uniqueLibraries == null || uniqueLibraries.isEmpty())
			return;
		
		// The bind declarations reside in the enclosing library, while the bound
		// instances are pre-elaborated from there.
		for (IRfLibraryElement lib : uniqueLibraries) {
			Map<IRfNamedElement, List<IRfInstanceElement>> allBinds = lib.collectAllBindInstances(timestamp);
			// Libraries without bind instances are skipped.
			if (allBinds == null || allBinds.isEmpty())
				continue;
			for (Map.Entry<IRfNamedElement, List<IRfInstanceElement>> bindEntry : allBinds.entrySet()) {
				IRfNamedElement definitionScope = bindEntry.getKey();
				for (IRfInstanceElement potential : bindEntry.getValue()) {
					// Each bound instance is pre-elaborated against the scope in which its bind
					// declaration was found.
					logger.debug(ElaborationDebugZone.BINDS_PASS, "Found bound instance:", potential.getNameAndEnclosing());
					preElaborateBind(potential, definitionScope);
					// Clear the dependencies so that they get reconstructed during elaboration.
					potential.setDependencies(null, null);
				}
			}
		}
	}
	

}
