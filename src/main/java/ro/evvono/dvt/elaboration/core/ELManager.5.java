package ro.evvono.dvt.elaboration.core;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;
import java.util.concurrent.AbstractExecutorService;
import java.util.concurrent.ConcurrentHashMap;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.ElaborationControl;
import ro.evvono.dvt.buildconfig.ElaborationDebugZone;
import ro.evvono.dvt.buildconfig.FullChecksKind;
import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants;
import ro.evvono.dvt.elaboration.ELConstants;
import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.model.ELInstanceInContext;
import ro.evvono.dvt.elaboration.model.IELDescription;
import ro.evvono.dvt.elaboration.model.IELDesign;
import ro.evvono.dvt.elaboration.model.IELMemory;
import ro.evvono.dvt.model.reflection.DVTPackageConfiguration;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.ErrorDesignElement;
import ro.evvono.dvt.model.reflection.IRfBlockElement;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfLibraryElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfPackageElement;
import ro.evvono.dvt.model.reflection.RfMixedLangProject;
import ro.evvono.dvt.model.reflection.semantic.extension.IDataType;
import ro.evvono.dvt.model.reflection.util.DesignUtils;
import ro.evvono.dvt.test.TestHelper;

public class ELManager {

	/**
	 * Configuration and options.
	 */
	private final ELManagerConfiguration config;

	/***** Inputs ****************/

	/**
	 * The mixed lang project.
	 */
	private final RfMixedLangProject mixedLangProject;

	/**
	 * Used to store various memories
	 */
	private IELMemory mem;

	/**
	 * Paths of the sub-instance copies that need special treatment.
	 */
	private List<ElementPath> subInstanceCopiesCache;

	/**
	 * Specializations per design, used in Resolve HIDs and Operators.
	 */
	private ConcurrentHashMap<IRfNamedElement, ConcurrentHashMap<ELSpecializationWrapper, ELSpecializationWrapper>> specsPerElement;

	/**
	 * Used in Resolve HIDs and Operators, cleared after the specializations are counted.
	 */
	private ConcurrentHashMap<IELDescription, Set<ELSpecializationWrapper>> specsPerInstance;

	public final ELLogger logger;

	public final ELManagerState state;

	private boolean isSinglePass;

	private boolean allowSubInstanceCopies;

	/**
	 * Executor used for the multi-threaded HID and operator checks.
	 */
	private AbstractExecutorService executor;

	/**
	 * Detect failed copies of Sub-Instances.
	 * If detected, try to elaborate the sub-instance tree without resolving the binding.
	 * If other copies are detected, then recurrence, else remove the copies in specializations.
	 */
	private void resolveSubInstanceCopies() {

		checkBuildCanceled(true, 20);

		// no mem
		if (mem == null || !mem.hasBindings()) {
			return;
		}

		// no copies
		if (subInstanceCopiesCache == null || subInstanceCopiesCache.isEmpty()) {
			return;
		}

		// Check subinstance copies: they need special treatment
		// if you find a copy of sub-instance, take digest from original source
		Deque<ElementPath> work = new ArrayDeque<>(subInstanceCopiesCache);

		while (!work.isEmpty()) {
			checkBuildCanceled();
			ElementPath copyPath = work.pop();

			// not found
			ELInstance copyInstance = mem.instanceFor(copyPath);
			if (copyInstance == null) {
				logger.debug(ElaborationDebugZone.SUBINSTANCE_COPIES, "Copy target path not found:", copyPath);
				continue;
			}

			// original binding not found
			IRfNamedElement copyBinding = copyInstance.getBinding(false);
			if (!(copyBinding instanceof ErrorDesignElement.SubInstanceCopyDesignElement)) {
				logger.debug(ElaborationDebugZone.SUBINSTANCE_COPIES, "Could not retrieve original path of:", copyPath);
				continue;
			}

			// try to retrieve original binding
			ElementPath originalPath = ((ErrorDesignElement.SubInstanceCopyDesignElement) copyBinding).getOriginalPath();
			ELInstance originalInstance = mem.instanceFor(originalPath);
			if (originalInstance == null) {
				logger.debug(ElaborationDebugZone.SUBINSTANCE_COPIES, "Original target path not found:", originalPath);
				continue;
			}

			IRfInstanceElement newInstanceDescription = copyInstance.getDescription();
			ELInstance newInstance = ELInstance.copyOf(originalInstance, newInstanceDescription, copyPath, true);

			// Get the changes
			Map<ElementPath, ELInstance> changes = new HashMap<>();

			// Set the instance supplier
			setInstanceSupplierIncremental(changes::get);

			if (ELUtils.hasValidBinding(newInstance)) {
				ELResolver.computeElaboratedBinds(newInstance, null, this);
			}

			// get subhierarchy - need relative paths
			Map<ElementPath, ELInstance> originalSubtree = mem.subtreeOf(originalPath, false);

			if (originalSubtree != null && !originalSubtree.isEmpty()) {

				// new root has binding of the new instance
				IRfNamedElement newTopBinding = newInstance.getBinding(false);
				int originalPathLength = originalPath.length();

				for (Map.Entry<ElementPath, ELInstance> entry : originalSubtree.entrySet()) {
					ElementPath subInstancePath = entry.getKey();
					ELInstance subInstance = entry.getValue();

					// update statistics
					// initialized and computed
					state.increaseNofInstances();
					state.increaseNofOptimizedInstances();
					state.increaseNofCompleteInstances();

					ElementPath newSubInstancePath = ElementPath.usePrefix(copyPath, subInstancePath,
							originalPathLength);
					ELInstance newSubInstance = ELInstance.copyOf(subInstance, newSubInstancePath, true);

					// need to decide if new one is recurrence
					// (same binding & number of instances it contains > max recurrence)
					if (isSubInstanceCopyRecurrence(newSubInstance, newTopBinding)) {
						// set the instance binding as recurrence
						newInstance.setBinding(ELUtils.getValidDesign(ELConstants.RECURRENCE_INSTANCE_TYPE));
						changes.clear();

						// report message in the case declaration exists
						IRfDefElement declaration = newInstanceDescription.getDeclaration();
						if (declaration != null) {
							String assocTypeName = newInstanceDescription.getAssociatedTypeName();
							IDataType dataType = newInstanceDescription.getDataType();
							int offsetStart = dataType != null ? dataType.getOffset() : declaration.getStartOffset();
							int offsetEnd = offsetStart + assocTypeName.length();
							int line = declaration.getStartLine();

							Map<String, Object> attributes = new HashMap<>(4);
							attributes.put("QUICKFIX_ELEMENT_NAME", assocTypeName);
							attributes.put("QUICKFIX_KIND", 54);

							// report problem
							reportProblem(ElaborationDebugZone.FIRST_PASS, true,
									"RECURRENCE_DETECTED: Recurrence detected for instance type ''{0}''",
									newInstanceDescription, declaration, offsetStart, offsetEnd, line, attributes,
									newSubInstancePath,
									assocTypeName);
						}
						break;
					}

					// need to decide if is a copy of new sub-instance
					IELDesign newSubInstanceBinding = (IELDesign) newSubInstance.getBinding(false);
					if (newSubInstanceBinding instanceof ErrorDesignElement.SubInstanceCopyDesignElement) {
						// add the newSubInstance Path in work
						// but proceed with the algorithm for the real subinstance
						logger.debug(ElaborationDebugZone.SUBINSTANCE_COPIES, "SubInstance copy detected:",
								newSubInstancePath);

						// added in change
						changes.put(newSubInstancePath, newSubInstance);
						work.add(newSubInstancePath);

						ElementPath originalSubInstancePath = ((ErrorDesignElement.SubInstanceCopyDesignElement) newSubInstanceBinding).getOriginalPath();
						ELInstance originalSubInstance = mem.instanceFor(originalSubInstancePath);
						if (originalSubInstance == null) {
							logger.debug(ElaborationDebugZone.SUBINSTANCE_COPIES, "Original target path not found:",
									originalSubInstancePath);
							continue;
						}

						// compute bind if valid
						if (ELUtils.hasValidBinding(originalSubInstance)) {
							IRfInstanceElement newSubInstanceDescription = newSubInstance.getDescription();
							ELInstance validNewSubInstance = ELInstance.copyOf(originalSubInstance, newSubInstanceDescription,
									newSubInstancePath, true);
							ELResolver.computeElaboratedBinds(validNewSubInstance, null, this);
						}
						continue;
					}

					// else is new sub-instance (not copy)
					// check bind directive
					if (ELUtils.hasValidBinding(newSubInstance)) {
						// update statistics
						state.increaseNofResolvedInstances();
						ELResolver.computeElaboratedBinds(newSubInstance, null, this);
					}
					changes.put(newSubInstancePath, newSubInstance);
				}
			}

			copyInstance.setSpecialization(newInstance.getSpecialization());

			// update changes in the memory
			for (ELInstance newSubInstance : changes.values()) {
				storeInstanceAndParamValues(newSubInstance);
			}
		}
	}

	/**
	 * Checks if a subinstance that is part of a copied element will produce a recurrence or not.
	 * 
	 * @param newSubInstance copy of the original instance (with the copy path)
	 * @param newTopBinding design element of the new copied subtree
	 * @return <code>true</code> if will produce a recurrence, <code>false</code> otherwise
	 */
	private boolean isSubInstanceCopyRecurrence(ELInstance newSubInstance, IRfNamedElement newTopBinding) {
		IELDesign newSubInstanceBinding = (IELDesign) newSubInstance.getBinding(false);
		if (newSubInstanceBinding instanceof ErrorDesignElement.SubInstanceCopyDesignElement) {
			// take binding from original instance that is copied
			ElementPath originalSubInstancePath = ((ErrorDesignElement.SubInstanceCopyDesignElement) newSubInstanceBinding).getOriginalPath();
			ELInstance originalSubInstance = mem.instanceFor(originalSubInstancePath);
			if (originalSubInstance == null) {
				logger.debug(ElaborationDebugZone.SUBINSTANCE_COPIES, "Original target subpath not found:",
						originalSubInstancePath);
				return true;
			}
			newSubInstanceBinding = (IELDesign) originalSubInstance.getBinding(false);
		}

		ElementPath newSubInstancePath = newSubInstance.getHierarchyPath();
		if (newSubInstanceBinding == newTopBinding
				&& ELCore.testRecurrenceDepth(newSubInstance.getDescription(), newSubInstanceBinding,
						newSubInstancePath, this)) {
			logger.debug(ElaborationDebugZone.SUBINSTANCE_COPIES, "Recurrence detected:", newSubInstancePath);
			return true;
		}
		return false;
	}

	/**
	 * The bind directive needs a second pass for entire design. After we try to resolve the lower hierarchy.
	 * 
	 * @param tops the top
	 * @param incremental if is incremental or not
	 */
	private void resolveBoundInstances(List<ELInstanceInContext> tops, boolean incremental) {

		checkBuildCanceled(true, 20);

		// no need for binds
		if (!hasElaboratedBinds()) {
			return;
		}

		final int maxNofBindsPasses = getMaxNofBindsPasses();
		if (maxNofBindsPasses <= 0) {
			logger.debug(ElaborationDebugZone.BINDS_PASS,
					new StringBuilder().append("\nBind directives are not resolved for +").append(
							IBuildConfigParserConstants.Directive.ELABORATION_MAX_NOF_RESOLVE_BINDS_PASSES.toString()).append(
									"+").append(maxNofBindsPasses).toString());
			return;
		}

		// no mem
		if (mem == null || !mem.hasBindings()) {
			return;
		}

		int passCount = 0;
		isSinglePass = false;
		allowSubInstanceCopies = false;

		for (; passCount < maxNofBindsPasses; passCount++) {

			checkBuildCanceled(true, 20);

			logger.debug(ElaborationDebugZone.BINDS_PASS, "\nSTART BIND PASS", passCount);

			// needed to fill the specializations 
			List<ELInstanceInContext> newTops = new ArrayList<>(4);
			ELResolver.findBoundInstancesNew(newTops, incremental, this);

			logger.debug(ElaborationDebugZone.BINDS_PASS, "\nEND BIND PASS", passCount);

			if (newTops.isEmpty()) {
				break;
			}

			for (ELInstanceInContext newTop : newTops) {
				resolve(Collections.singleton(newTop), this);
			}
		}

		if (passCount >= maxNofBindsPasses) {
			reportProblemForElement(ElaborationDebugZone.BINDS_PASS, true,
					"INVALID_BINDS: Failed to resolve all the bind directives in {0} tries",
					tops.iterator().next().instance.getBinding(false), null, config.maxNofBindsPasses);
		}
	}

	/**
	 * Elaborates the constants from the top packages in the project
	 * 
	 * @param packageConfigurations
	 */
	private void resolveTopPackages(List<DVTPackageConfiguration> packageConfigurations) {
		if ((packageConfigurations == null) || packageConfigurations.isEmpty()) {
			return;
		}

		for (DVTPackageConfiguration packageConfiguration : packageConfigurations) {
			IRfPackageElement pkg = packageConfiguration.getPackage();
			if (pkg == null) {
				continue;
			}

			pkg.elaborateConstants(this);
		}
	}

	/**
	 * Search if the project has any defparam that affect the hierarchy
	 * 
	 * @return true if any defparam is found, else false
	 */
	private boolean internalFindAnyDefparam() {
		List<IRfLibraryElement> libs = mixedLangProject.getAllLibraries();
		if ((libs == null) || libs.isEmpty()) {
			return false;
		}

		for (IRfLibraryElement lib : libs) {
			// search only on Verilog libraries
			if (lib.getLanguageKind() != LanguageKind.VLOG) {
				continue;
			}

			List<? extends IRfDesignElement> locals = lib.getDesignsWithPrefix("", 2);
			if ((locals == null) || locals.isEmpty()) {
				continue;
			}

			for (IRfDesignElement local : locals) {
				if (local instanceof IELDesign && ((IELDesign) local).hasDefparams()) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Prints used control set in debug console
	 */
	private void internalPrintConfigControl() {
		if (config.controlSet.isEmpty()) {
			return;
		}

		StringJoiner sj = new StringJoiner(", ");
		for (ElaborationControl control : config.controlSet) {
			sj.add(control.toString());
		}

		logger.debug(ElaborationDebugZone.STATS, "Control:", sj.toString());
	}



	/**
	 * Resolve the HIDs and Operators if necessary
	 */
	private void resolveHidsAndOperators() {

		// for statistics
		state.increaseDesignSpecsCount(specsPerElement);
		state.increaseInstanceSpecsCount(specsPerInstance);

		// free memory
		specsPerInstance.clear();

		if (!isPermanentElaboration()) {
			return;
		}

		checkBuildCanceled(true, 20);

		boolean isLinting = mixedLangProject.isLinting();
		FullChecksKind kind = config.fullChecksKind.getFullChecksKind(isLinting);
		// check for manual corner cases to avoid the loop
		if (kind == FullChecksKind.OFF) {
			return;
		}
		state.increaseNofDesignHidOps(specsPerElement.size());
		state.resetNofCompleteDesignsHidOps();
		Map<String, Set<String>> onlyLibAndPkgNames = config.fullChecksKind.getLibraryAndPackageNames(isLinting);

		try {
			// init
			initExecutor();
			resolveHidsAndOperators(config.maxNofRecursionThreads, kind, onlyLibAndPkgNames);

		} finally {

			// shutdown and wait
			waitForHidOpsExecutor(false);
		}
	}

	/**
	 * Resolve all the HIDs with specializations
	 * 
	 * @param nofThreads to use
	 * @param kind to check
	 * @param onlyLibAndPkgNames the value
	 */
	private void resolveHids(int nofThreads, FullChecksKind kind, Map<String, Set<String>> onlyLibAndPkgNames) {

		initDataTypeCache();

		for (Map.Entry<IRfNamedElement, ConcurrentHashMap<ELSpecializationWrapper, ELSpecializationWrapper>> entry : specsPerElement.entrySet()) {

			IRfNamedElement design = entry.getKey();
			Map<ELSpecializationWrapper, ELSpecializationWrapper> specs = entry.getValue();

			if (specs == null || specs.isEmpty()) {
				recusiveIncreaseNofCompletePerDesign((IELDesign) design);
				continue;
			}

			IRfNamedElement.ElementKind designKind = DesignUtils.getDesignKind(design);
			// for generates we only need to check on the place where they are
			// instantiated
			if (designKind == IRfNamedElement.ElementKind.VLOG_GENERATE) {
				continue;
			}

			// check if architecture and must be skipped
			if (designKind == IRfNamedElement.ElementKind.VHDL_ARCHITECTURE) {
				// still needed for meters only
				state.increaseNofCompleteDesignsHidOps();
				continue;
			}

			// check by library name
			if (onlyLibAndPkgNames != null) {
				IRfLibraryElement library = design.getEnclosingLibrary();
				if (library != null) {
					String libraryName = library.getName();
					if (kind == FullChecksKind.LIBS && !onlyLibAndPkgNames.containsKey(libraryName)) {
						recusiveIncreaseNofCompletePerDesign((IELDesign) design);
						continue;
					}
					if (kind == FullChecksKind.NOT_LIBS && onlyLibAndPkgNames.containsKey(libraryName)) {
						recusiveIncreaseNofCompletePerDesign((IELDesign) design);
						continue;
					}
				}
			}


			// do the check
			final Runnable worker = () -> resolveHidsPerDesign((IELDesign) design);
			if (nofThreads < 2) {
				worker.run();
			} else {
				executor.execute(worker);
			}
		}
	}

	/**
	 * Resolve all the Operators with constant specializations
	 * 
	 * @param nofThreads to use
	 * @param kind to check
	 * @param onlyLibAndPkgNames the value
	 */
	private void resolveOperators(int nofThreads, FullChecksKind kind, Map<String, Set<String>> onlyLibAndPkgNames) {

		initDataTypeCache();

		for (Map.Entry<IRfNamedElement, ConcurrentHashMap<ELSpecializationWrapper, ELSpecializationWrapper>> entry : specsPerElement.entrySet()) {

			IRfNamedElement design = entry.getKey();
			Map<ELSpecializationWrapper, ELSpecializationWrapper> specs = entry.getValue();

			if (specs == null || specs.isEmpty()) {
				recusiveIncreaseNofCompletePerDesign((IELDesign) design);
				continue;
			}

			IRfNamedElement.ElementKind designKind = DesignUtils.getDesignKind(design);
			// for generates we only need to check on the place where they are
			// instantiated
			if (designKind == IRfNamedElement.ElementKind.VLOG_GENERATE) {
				continue;
			}

			// check if architecture and must be skipped
			if (designKind == IRfNamedElement.ElementKind.VHDL_ARCHITECTURE) {
				// still needed for meters only
				state.increaseNofCompleteDesignsHidOps();
				continue;
			}

			// check by library name
			if (onlyLibAndPkgNames != null) {
				IRfLibraryElement library = design.getEnclosingLibrary();
				if (library != null) {
					String libraryName = library.getName();
					if (kind == FullChecksKind.LIBS && !onlyLibAndPkgNames.containsKey(libraryName)) {
						recusiveIncreaseNofCompletePerDesign((IELDesign) design);
						continue;
					}
					if (kind == FullChecksKind.NOT_LIBS && onlyLibAndPkgNames.containsKey(libraryName)) {
						recusiveIncreaseNofCompletePerDesign((IELDesign) design);
						continue;
					}
				}
			}


			// do the check
			final Runnable worker = () -> resolveOperatorsPerDesign((IELDesign) design);
			if (nofThreads < 2) {
				worker.run();
			} else {
				executor.execute(worker);
			}
		}
	}


	/**
	 * Resolve the HIDs Operators and inside LHANs
	 * 
	 * @param nofThreads to use
	 * @param kind to check
	 * @param onlyLibAndPkgNames the value
	 */
	private void resolveHidsAndOperators(int nofThreads, FullChecksKind kind,
			Map<String, Set<String>> onlyLibAndPkgNames) {

		initDataTypeCache();

		Collection<Map.Entry<IRfNamedElement, ConcurrentHashMap<ELSpecializationWrapper, ELSpecializationWrapper>>> entrySet = specsPerElement.entrySet();
		if (TestHelper.isTestMode() && !TestHelper.isPerformanceTest()) {
			entrySet = new ArrayList<>(entrySet);
			Collections.sort((List<Map.Entry<IRfNamedElement, ConcurrentHashMap<ELSpecializationWrapper, ELSpecializationWrapper>>>) entrySet, (me, other) -> {
				IRfNamedElement mKey = me.getKey();
				IRfNamedElement otherKey = other.getKey();
				return mKey.getName().compareTo(otherKey.getName());
			});
		}

		for (Map.Entry<IRfNamedElement, ConcurrentHashMap<ELSpecializationWrapper, ELSpecializationWrapper>> entry : entrySet) {

			IRfNamedElement design = entry.getKey();
			Map<ELSpecializationWrapper, ELSpecializationWrapper> specs = entry.getValue();

			if (specs == null || specs.isEmpty()) {
				recusiveIncreaseNofCompletePerDesign((IELDesign) design);
				continue;
			}

			IRfNamedElement.ElementKind designKind = DesignUtils.getDesignKind(design);
			// for generates we only need to check on the place where they are
			// instantiated
			if (designKind == IRfNamedElement.ElementKind.VLOG_GENERATE) {
				continue;
			}

			// check if architecture and must be skipped
			if (designKind == IRfNamedElement.ElementKind.VHDL_ARCHITECTURE) {
				// still needed for meters only
				state.increaseNofCompleteDesignsHidOps();
				continue;
			}

			// check by library name
			if (onlyLibAndPkgNames != null) {
				IRfLibraryElement library = design.getEnclosingLibrary();
				if (library != null) {
					String libraryName = library.getName();
					if (kind == FullChecksKind.LIBS && !onlyLibAndPkgNames.containsKey(libraryName)) {
						recusiveIncreaseNofCompletePerDesign((IELDesign) design);
						continue;
					}
					if (kind == FullChecksKind.NOT_LIBS && onlyLibAndPkgNames.containsKey(libraryName)) {
						recusiveIncreaseNofCompletePerDesign((IELDesign) design);
						continue;
					}
				}
			}

			final Runnable worker = () -> resolveHidsAndOperatorsPerDesign((IELDesign) design);
			if (nofThreads < 2) {
				worker.run();
			} else {
				executor.execute(worker);
			}
		}
	}

	/**
	 * Recursively increase number of complete design HIDs per design, include generate blocks.
	 * 
	 * @param design the design or block element
	 */
	private void recusiveIncreaseNofCompletePerDesign(IELDesign design) {
		if (specsPerElement.containsKey(design)) {
			state.increaseNofCompleteDesignsHidOps();
		}

		Collection<? extends IRfBlockElement> firstLevelGenerates = ((IRfDesignElement) design).getLocalGenerateBlocks();
		if (firstLevelGenerates == null) {
			return;
		}

		for (IRfBlockElement firstLevelGenerate : firstLevelGenerates) {
			recusiveIncreaseNofCompletePerDesign(firstLevelGenerate);
		}
	}

	/**
	 * Resolve the HID and the Operator for current design
	 * 
	 * @param design the top design to process
	 * @param isLintingEnabled
	 */
	private void resolveHidsAndOperatorsStep(IRfNamedElement design, boolean isLintingEnabled) {

		// for statistics
		state.increaseDesignSpecsCount(specsPerElement);
		state.increaseInstanceSpecsCount(specsPerInstance);

		// free memory
		specsPerInstance.clear();

		if (!isPermanentElaboration()) {
			return;
		}

		checkBuildCanceled(false, 20);

		Map<ELSpecializationWrapper, ELSpecializationWrapper> specs = specsPerElement.get(design);
		if (specs != null && !specs.isEmpty()) {
			FullChecksKind kind = config.fullChecksKind.getFullChecksKind(isLintingEnabled);
			if (kind == FullChecksKind.OFF) {
				return;
			}

			final Map<String, Set<String>> onlyLibAndPkgNames = config.fullChecksKind.getLibraryAndPackageNames(
					isLintingEnabled);
			if (onlyLibAndPkgNames != null) {
				IRfLibraryElement library = design.getEnclosingLibrary();
				if (library == null) {
					return;
				}

				String libraryName = library.getName();
				if (kind == FullChecksKind.LIBS && !onlyLibAndPkgNames.containsKey(libraryName)) {
					return;
				}
				if (kind == FullChecksKind.NOT_LIBS && onlyLibAndPkgNames.containsKey(libraryName)) {
					return;
				}
			}

			initDataTypeCache();
			resolveHidsAndOperatorsPerDesign((IELDesign) design);
		}
	}

}
