package ro.evvono.dvt.elaboration.core;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import org.eclipse.core.runtime.IProgressMonitor;
import ro.evvono.dvt.buildconfig.BuildConfigProperty;
import ro.evvono.dvt.buildconfig.ElaborationControl;
import ro.evvono.dvt.buildconfig.ElaborationDebugZone;
import ro.evvono.dvt.buildconfig.ElaborationExpressionControl;
import ro.evvono.dvt.buildconfig.FullChecksAndLibs;
import ro.evvono.dvt.buildconfig.MinTypMax;
import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.model.ELInstanceInContext;
import ro.evvono.dvt.elaboration.model.ELLiblist;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.IELDescription;
import ro.evvono.dvt.elaboration.model.IELDesign;
import ro.evvono.dvt.elaboration.model.IELMemory;
import ro.evvono.dvt.model.reflection.DVTPackageConfiguration;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.ErrorDesignElement;
import ro.evvono.dvt.model.reflection.IRfConfiguration;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.NotNull;
import ro.evvono.dvt.model.reflection.RfMixedLangProject;
import ro.evvono.dvt.model.reflection.RootDesignElement;
import ro.evvono.dvt.model.reflection.util.DesignUtils;
import ro.evvono.dvt.utils.OptimizedIdentityHashSet;

public class ELManager {

	private IELMemory mem;
	final private RootDesignElement $root;
	final private RfMixedLangProject mixedLangProject;
	private ConcurrentHashMap<IRfNamedElement, ConcurrentHashMap< ELSpecializationWrapper, ELSpecializationWrapper>> specsPerElement;
	private ConcurrentHashMap<IELDescription, Set< ELSpecializationWrapper>> specsPerInstance;
	private ConcurrentHashMap<ElementPath, ElementPath> deferredParamValues;
	private Set<IRfNamedElement> defferedResolutionScopes;
	public final ELLogger logger;
	public final ELManagerState state;
	final private ELManagerConfiguration config;
	private ELConstantsManager constantsManager;
	private ELBuildPhase buildPhase;
	private boolean allowSubInstanceCopies;

	
	/**
	 * Returns the instances in 'source' whose binding is one of the changed designs, sorted by
	 * hierarchy path when there is more than one. Side effect: each matched design and each
	 * matched instance's description is removed from the caller's remaining sets, so whatever is
	 * left there was not covered by this delta. An empty change list returns an immutable empty
	 * list.
	 */
	private List<ELInstance> computeIncrementalDelta(IELMemory source, List<IRfDesignElement> changedDesigns, 
			List<IRfInstanceElement> changedDescriptions, Set<IRfDesignElement> remainingDesigns, Set<IRfInstanceElement> remainingDescriptions) {
		if (changedDesigns.isEmpty()) {
			return Collections.emptyList();
		}
		if (changedDesigns.size() == 1) {
			return computeIncrementalDeltaForDesign(source, changedDesigns.get(0),
					changedDescriptions, remainingDesigns, remainingDescriptions);
		}
		List<ELInstance> result = new ArrayList<>(changedDesigns.size());
		// Keyed by identity, so a changed design only matches bindings that are the very same
		// object, not merely equal ones.
		Map<IRfNamedElement, List<ELInstance>> originalBindingMap = new IdentityHashMap<>();

		// first collect all original bindings that may be put in the delta
		source.visitBindings(new IELMemory.IELMemoryVisitor() {

			@Override
			public boolean visitBindings(ElementPath path, ELInstance original) {
				checkBuildCanceled();
				IRfInstanceElement originalDescription = original.getDescription();
				// Instances to bind whose description itself changed are left out here; they are
				// handled through the description path, not as part of a design delta.
				if (originalDescription.isInstanceToBind()) {
					// skip instances whose description has changed
					if (changedDescriptions.contains(originalDescription)) {
						return true;
					}
				}
				IRfNamedElement originalBinding = original.getBinding(false);
				List< ELInstance> instances = originalBindingMap.computeIfAbsent(originalBinding, key -> new ArrayList<>(4));
				instances.add(original);
				return true;
			}
		});

		if (originalBindingMap.isEmpty()) {
			return result;
		}

		for (IRfDesignElement changedDesign : changedDesigns) {
			List<ELInstance> instances = originalBindingMap.get(changedDesign);
			if (instances == null) {
				continue;
			}
			for (ELInstance instance : instances) {
				// A design is removed from the remaining set only when at least one instance binds
				// it; designs with no instance stay for the caller to handle.
				remainingDesigns.remove(changedDesign);
				remainingDescriptions.remove(instance.getDescription());
				result.add(instance);
			}
		}

		if (result.size() > 1) {
			// Sorting by hierarchy path makes the processing order depend on the hierarchy rather
			// than on the memory's visiting order.
			Collections.sort(result, (me, other) -> me.getHierarchyPath().compareTo(other.getHierarchyPath()));
		}
		return result;
	}
	
	/**
	 * Single-design variant of computeIncrementalDelta, with the same filtering and the same side
	 * effects on the remaining sets but no sorting.
	 */
	private List<ELInstance> computeIncrementalDeltaForDesign(IELMemory source, IRfDesignElement changedDesign,
			List<IRfInstanceElement> changedDescriptions, Set<IRfDesignElement> remainingDesigns,
			Set<IRfInstanceElement> remainingDescriptions) {
		List<ELInstance> result = new ArrayList<>(4);

		source.visitBindings(new IELMemory.IELMemoryVisitor() {

			@Override
			public boolean visitBindings(ElementPath path, ELInstance original) {
				checkBuildCanceled();
				IRfInstanceElement originalDescription = original.getDescription();
				if (originalDescription.isInstanceToBind()) {
					// skip instances whose description has changed
					if (changedDescriptions.contains(originalDescription)) {
						return true;
					}
				}
				IRfNamedElement originalBinding = original.getBinding(false);
				// Identity comparison, consistent with the identity map used for several designs.
				if (changedDesign == originalBinding) {
					// keep visiting: other instances may bind the same design
					remainingDesigns.remove(originalBinding);
					remainingDescriptions.remove(originalDescription);
					result.add(original);
					return true;
				}
				return true;
			}
		});
		return result;
	}

	/**
	 * Builds an incremental problem for the provided instance and elaborates it with a new incremental manager.
	 */
	private IELMemory incrementalUpdateDescription(ELInstance original, ELInstance context, IProgressMonitor monitor) {

		ElementPath originalHierarchyPath = original.getHierarchyPath();
		ELInstance copy = ELInstance.copyOf(original, originalHierarchyPath, false);
		// following fields must be cleared to mark that still not computed in this context

		copy.setBinding(null);
		copy.setElaborationRule(null);
		copy.setElaborationLiblist(null);

		// One-element array used as an out-parameter filled by
		// computeVisitedAndDepthFromElementPath; it stays -1 if nothing sets it.
		int[] depth = {-1};
		Set<IRfNamedElement> visited = new OptimizedIdentityHashSet<>();
		ELUtils.computeVisitedAndDepthFromElementPath(originalHierarchyPath, visited, depth, mem);

		ELInstanceInContext copyInContext = ELInstanceInContext.of(copy, context, visited, depth[0], false);

		// A description update limits depth to the copy's own depth, while a design update allows
		// one level more, so the design's children are elaborated.
		ELManagerConfiguration updateConfig = ELManagerConfiguration.newUpdateConfig(config, copyInContext.depth);

		EnumSet<ElaborationDebugZone> debugZones = state.debugZones != null && state.debugZones.contains(ElaborationDebugZone.EVAL)
				? EnumSet.of(ElaborationDebugZone.EVAL) : EnumSet.noneOf(ElaborationDebugZone.class);
		ELManager manager = new ELManager(mixedLangProject, IELMemory.ELMemoryType.STANDARD, ELBuildPhase.ELABORATION_MAIN, 
				updateConfig, constantsManager, debugZones);
		// The sub-manager reads existing instances from this manager's memory. It also shares the
		// specialization and deferral maps, so its results accumulate into this manager's state.
		manager.setInstanceSupplierIncremental(mem::instanceFor);
		manager.setAccumulatingIncremental(specsPerElement, specsPerInstance, deferredParamValues, defferedResolutionScopes);
		return manager.elaborateStep(copyInContext, monitor);
	}

	private IELMemory incrementalUpdateDesign(ELInstance original, ELInstance context, IProgressMonitor monitor) {

		ElementPath originalHierarchyPath = original.getHierarchyPath();
		ELInstance copy = ELInstance.copyOf(original, originalHierarchyPath, false);

		// Unlike a description update, the binding is kept and the liblist and children rules are
		// recomputed from the original configuration. Top instances take their rules from the
		// configuration, other instances from their elaboration rule.
		copy.setElaborationLiblist(ELUtils.computeLiblist(context, original.getElaborationConfig()));
		copy.setElaborationChildrenRules(original.isTop()
				? ELUtils.computeChildrenRulesFromConfig(original.getElaborationConfig(), null)
				: ELUtils.computeChildrenRulesFromConfigRule(original.getElaborationRule()));
		copy.setBinding((IELDesign) copy.getBinding(false));

		int[] parentDepth = {-1};
		Set<IRfNamedElement> visited = new OptimizedIdentityHashSet<>();
		ELUtils.computeVisitedAndDepthFromElementPath(originalHierarchyPath, visited, parentDepth, mem);

		ELInstanceInContext copyInContext = ELInstanceInContext.of(copy, context, visited, parentDepth[0], false);

		ELManagerConfiguration updateConfig = ELManagerConfiguration.newUpdateConfig(config, copyInContext.depth + 1);

		EnumSet<ElaborationDebugZone> debugZones = state.debugZones != null && state.debugZones.contains(ElaborationDebugZone.EVAL)
				? EnumSet.of(ElaborationDebugZone.EVAL) : EnumSet.noneOf(ElaborationDebugZone.class);		
		ELManager manager = new ELManager(mixedLangProject, IELMemory.ELMemoryType.STANDARD, ELBuildPhase.ELABORATION_MAIN, 
				updateConfig, constantsManager, debugZones);
		manager.setInstanceSupplierIncremental(mem::instanceFor);
		manager.setAccumulatingIncremental(specsPerElement, specsPerInstance, deferredParamValues, defferedResolutionScopes);

		return manager.elaborateStep(copyInContext, monitor);
	}

	/**
	 * Builds the parent context in which an original instance can be re-elaborated. Returns null
	 * when there is no configuration, the path is empty, no liblist is found, or the parent is not
	 * in memory.
	 */
	private ELInstance internalComputeIncrementalContext(ELInstance original) {

		IRfConfiguration config = original.getElaborationConfig();
		if (config == null) {
			return null;
		}
		ElementPath hierarchyPath = original.getHierarchyPath();
		if (hierarchyPath.length() <= 0) {
			return null;
		}
		ELLiblist liblist = ELUtils.computeLiblist(config, getMixedLangProjectParent());
		if (liblist == null) {
			return null;
		}

		// A path of length one means the instance sits directly under the root, so the root itself
		// serves as context.
		if (hierarchyPath.length() == 1) {
			// the original is a top instance: prepare the root
			ELInstance rootInstance = ELInstance.rootFor(getRoot(), null, config);
			rootInstance.setElaborationLiblist(liblist);
			rootInstance.setElaborationChildrenRules(ELUtils.computeChildrenRulesFromConfig(config, null));
			return rootInstance;
		}

		ElementPath parentPath = ElementPath.upperPathOf(hierarchyPath);
		ELInstance parentInstance = memInstanceFor(parentPath);
		if (parentInstance == null) {
			return null;
		}
		// The parent copy gets a specialization built from the parameter values of its block
		// ancestors, so children see the same values as in the full elaboration.
		ELParamValues parentParamValues = ELUtils.collectParamValuesFromBlockAncestors(parentPath, this);

		ELInstance parentCopy = ELInstance.copyOf(parentInstance, parentInstance.getHierarchyPath(), false);
		ELSpecialization parentSpec = ELSpecialization.packedOf((IELDesign) parentInstance.getBinding(false), parentParamValues);
		parentCopy.setSpecialization(parentSpec);
		parentCopy.setElaborationLiblist(liblist);
		parentCopy.setElaborationChildrenRules(ELUtils
				.computeChildrenRulesFromConfigRule(original.getElaborationRule()));
		return parentCopy;
	}
	
	/**
	 * Incremental update of 'destination' from 'source'.
	 * @param destination
	 * @param source
	 * @param unelaboratedCandidates
	 * @param elaboratedCandidates
	 */
	private void overrideMemory(final IELMemory destination, final IELMemory source, 
			final Set<IRfNamedElement> unelaboratedCandidates, final List<ELInstance> elaboratedCandidates) {
		if (destination == null || source == null || ! source.hasBindings()) {
			return;
		}
		//
		// If prev and next are not the same, then:
		// remove prev instance subtree and insert next instance recursively 
		// if there is a 'design element' it must be added to unelaboratedCandidates
		// if there is an 'elaboratable instance' it must be added to elaboratedCandidates
		//
		source.visitBindings(new IELMemory.IELMemoryVisitor() {

			@Override
			public boolean visitBindings(ElementPath path, ELInstance instance) {
				ELInstance prev = destination.instanceFor(path);
				// A full deepEquals match means nothing changed. A match on values only means the
				// existing subtree can be kept and only the instance replaced. Otherwise the old
				// subtree is dropped and its designs become candidates for re-elaboration.
				boolean isEquals = instance.deepEquals(prev, false);
				if (isEquals) {
					// instances are equal. No action.
					return true;
				}
				
				// two instances are different then remove subtree from prev and insert new subtree at same position
				// and collect all elements having a binding in the elaboration database;
				boolean isEqualsOnlyValues = instance.deepEquals(prev, true);
				if (! isEqualsOnlyValues) {
					internalRemoveSubTreeInclusive(destination, prev, path, unelaboratedCandidates);
					// Memory is marked dirty only when a subtree was actually removed.
					setDirtyMemory(true);
				}

				destination.put(path, instance);
				internalCollectCandidateInstance(elaboratedCandidates, instance);
				return true;
			}
		});
	}

	/**
	 * Removes generate blocks that existed under the updated parent in 'destination' but are gone
	 * from 'source'. It checks direct child blocks, plus deeper blocks whose enclosing scope
	 * belongs to a kept generate.
	 */
	private void pruneObsoleteGenerates(final IELMemory destination, final IELMemory source,
			final Set<IRfNamedElement> unelaboratedCandidates) {

		ELInstance parentInstance = source.getFirstInstance();
		if (parentInstance == null) {
			return;
		}
		ElementPath parentPath = parentInstance.getHierarchyPath();
		Map<ElementPath, ELInstance> subtree = destination.subtreeOf(parentPath, false);
		if (subtree == null) {
			return;
		}
		int parentPathLength = parentPath.length();
		List<ElementPath> obsoleteGenerates = new ArrayList<>(2);
		Set<IRfNamedElement> prevGenerates = Collections.newSetFromMap(new IdentityHashMap<>());

		// check all 2nd level prev instances, if the corresponding generate instances are still present in next
		for (Map.Entry<ElementPath, ELInstance> subTreeEntry : subtree.entrySet()) {
			ELInstance subInstance = subTreeEntry.getValue();
			IRfNamedElement subInstanceBinding = subInstance.getBinding(false);
			if (! DesignUtils.isBlock(subInstanceBinding)) {
				// we are interested only in block
				continue;
			}
			ElementPath subInstancePath = subTreeEntry.getKey();
			IRfInstanceElement subInstanceDescription = subInstance.getDescription();
			IRfScopeElement subInstanceEnclosing = subInstanceDescription.getEnclosingScope();
			// Deeper blocks are only examined when their enclosing scope was already recorded as a
			// kept generate. This relies on the subtree map yielding outer blocks before inner
			// ones.
			if (subInstancePath.length() != parentPathLength + 1) {
				if (! prevGenerates.contains(subInstanceEnclosing)) {
					continue;
				}
			}
			
			// is a 2nd level generate or has as parent a 2nd level generate
			if (source.instanceFor(subInstancePath) == null) {
				// the 2 level generate is no more found in 'next'
				obsoleteGenerates.add(subInstancePath);
			} else {
				prevGenerates.add(subInstanceBinding);
			}
		}

		// Removal is deferred until after the loop so the subtree map is not changed while it is
		// being iterated.
		for (ElementPath obsoletePath : obsoleteGenerates) {
			internalRemoveSubTreeInclusive(destination, destination.instanceFor(obsoletePath), obsoletePath, unelaboratedCandidates);
		}
	}

	private void internalRemoveSubTreeInclusive(IELMemory destination, ELInstance obsolete, ElementPath obsoletePath, 
			Set<IRfNamedElement> unelaboratedCandidates) {
		if (obsolete == null) {
			return;
		}
		// The designs of every instance in the subtree are collected before the subtree is
		// cleared; after clearing they could no longer be reached.
		Map<ElementPath, ELInstance> obsoleteSubTree = destination.subtreeOf(obsoletePath, false);
		for (ELInstance subInstance : obsoleteSubTree.values()) {
			internalCollectCandidateDesign(unelaboratedCandidates, subInstance);
		}
		obsoleteSubTree.clear();
		internalCollectCandidateDesign(unelaboratedCandidates, obsolete);
		// The subtree map excludes the root itself, which is removed separately here.
		destination.remove(obsoletePath);
		logger.debug(ElaborationDebugZone.INCREMENTAL, "Removed instance and subtree:", obsoletePath);		
	}

	/**
	 * Collects the designs bound by the given non-block instance.
	 */
	private void internalCollectCandidateDesign(Collection<IRfNamedElement> candidates, ELInstance instance) {
		// Blocks are never collected, and error designs are excluded because there is nothing to
		// elaborate for them.
		if ((candidates == null) || (instance == null) || instance.isBlock()) {
			return;
		}
		IRfNamedElement binding = instance.getBinding(false);
		if ((binding instanceof IELDesign) && ! (binding instanceof ErrorDesignElement)) {
			candidates.add(binding);
		}
	}

	private void internalCollectCandidateInstance(Collection<ELInstance> candidates, ELInstance instance) {
		if ((candidates == null) || (instance == null)) {
			return;
		}
		IRfNamedElement binding = instance.getBinding(false);
		// Only instances bound to real, non-block designs count as elaborated candidates.
		if ((binding instanceof IELDesign) && !(binding instanceof ErrorDesignElement) && !DesignUtils.isBlock(binding)) {
			candidates.add(instance);
		}
	}

	public Set<ElaborationExpressionControl> getExpressionControl() {
		return config.expressionControl;
	}

	public Set<String> getExpressionOperatorControl() {
		return config.expressionOperatorControl;
	}

	public boolean isMethodEvalDisabled() {
		return config.methodEvalDisabled;
	}

	public boolean skipLongExpressions() {
		return config.skipLongExpressions;
	}

	public boolean isElabWidthCheckDisabled() {
		return config.elabWidthCheckDisabled;
	}

	public boolean isElabWidthCheckFiltered() {
		return config.elabWidthCheckFiltered;
	}

	public boolean markElabHidObjects() {
		return config.markElabHidObjects;
	}

	/**
	 * When a modules filter is set it decides alone and the paths filter is never consulted. A
	 * binding without a declaration is never black-boxed by path.
	 */
	boolean bboxBinding(IRfNamedElement binding) {
		if (binding == null) {
			return false;
		}
		if (config.bboxModulesFilter != null) {
			return config.bboxModulesFilter.apply(binding.getName());
		}
		if (config.bboxPathsFilter != null) {
			IRfDefElement declaration = binding.getDeclaration();
			if (declaration == null) {
				return false;
			}
			return config.bboxPathsFilter.apply(declaration.getParserPath());
		}
		return false;
	}

	boolean bboxHierarchyPath(ElementPath hierarchicalPath) {
		if (config.bboxInstancesFilter != null) {
			if (config.bboxInstancesFilter.apply(hierarchicalPath)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Same precedence as bboxBinding: the modules filter wins over the paths filter.
	 */
	boolean skipBinding(IRfNamedElement binding) {
		if (binding == null) {
			return false;
		}
		if (config.skipModulesFilter != null) {
			return config.skipModulesFilter.apply(binding.getName());
		}
		if (config.skipPathsFilter != null) {
			IRfDefElement declaration = binding.getDeclaration();
			if (declaration == null) {
				return false;
			}
			return config.skipPathsFilter.apply(declaration.getParserPath());
		}
		return false;
	}

	boolean skipHierarchyPath(ElementPath hierarchicalPath) {
		if (config.skipInstancesFilter != null) {
			if (config.skipInstancesFilter.apply(hierarchicalPath)) {
				return true;
			}
		}
		return false;
	}

	boolean skipDefparams() {
		return config.skipDefparams;
	}

	public boolean isLocalElaboration() {
		if (buildPhase == ELBuildPhase.NONE) {
			return true;
		}
		return false;
	}

	/**
	 * Elaboration performed in a build scenario (main or sanitize phase).
	 * @see #isPermanentAfterElaboration()
	 */
	public boolean isPermanentElaboration() {
		if (buildPhase == ELBuildPhase.ELABORATION_MAIN || buildPhase == ELBuildPhase.ELABORATION_SANITIZE) {
			return true;
		}
		return false;
	}

	public boolean isSanitizePhase() {
		if (buildPhase == ELBuildPhase.ELABORATION_SANITIZE) {
			return true;
		}
		return false;
	}

	/**
	 * Post elaboration phase, performed after the elaboration.
	 * @see #isPermanentElaboration()
	 */
	public boolean isPermanentAfterElaboration() {
		if (buildPhase == ELBuildPhase.POST_ELABORATION) {
			return true;
		}
		return false;
	}

	/**
	 * Sets the build phase of this manager.
	 *
	 * @param phase
	 */
	void setBuildPhase(ELBuildPhase phase) {
		buildPhase = phase;
	}

	public boolean isControlEachGenerateBlockOnce() {
		return config.controlSet.contains(ElaborationControl.EACH_GENERATE_BLOCK_ONCE);
	}

	boolean isControlNoGenerateBlocks() {
		return config.controlSet.contains(ElaborationControl.NO_GENERATE_BLOCKS);
	}

	public boolean isControlNoParamEval() {
		return config.controlSet.contains(ElaborationControl.NO_PARAM_EVAL);
	}

	boolean isControlEachSpecOnce() {
		return config.controlSet.contains(ElaborationControl.EACH_SPEC_ONCE);
	}

	public MinTypMax getMinTypMaxSelection() {
		return config.minTypMaxSelection;
	}

	boolean allowSubInstanceCopies() {
		return allowSubInstanceCopies;
	}

	public FullChecksAndLibs getFullChecksAndLibs() {
		return config.fullChecksKind;
	}

	public RootDesignElement getRoot() {
		return $root;
	}

	/**
	 * The elaboration memory.
	 */
	@NotNull
	public IELMemory getMemory() {
		return mem;
	}

	/**
	 * Drops configurations that are not valid tops or that have no design tops.
	 */
	private static List<IRfConfiguration> getValidDesignTopConfigurations(List<IRfConfiguration> candidates) {
		if (candidates == null) {
			return Collections.emptyList();
		}
		List<IRfConfiguration> result = new ArrayList<>();
		for (IRfConfiguration configuration : candidates) {
			if (! ELUtils.isValidTopConfig(configuration)) {
				continue;
			}
			Collection<IRfDesignElement> topDesigns = configuration.getDesignTops();
			if (topDesigns == null || topDesigns.isEmpty()) {
				continue;
			}
			result.add(configuration);
		}
		return result;
	}

	/**
	 * Keeps only valid package configurations; design tops are not required here.
	 */
	private static List<IRfConfiguration> getValidPackageTopConfigurations(List<IRfConfiguration> candidates) {
		if (candidates == null) {
			return Collections.emptyList();
		}
		List<IRfConfiguration> result = new ArrayList<>();
		for (IRfConfiguration configuration : candidates) {
			if (! ELUtils.isValidTopConfig(configuration)) {
				continue;
			}
			if (! (configuration instanceof DVTPackageConfiguration)) {
				continue;
			}
			result.add(configuration);
		}
		return result;
	}

	/**
	 * Computes the top configurations for the given top properties.
	 */
	@NotNull
	public List<IRfConfiguration> computeConfigurations(List<BuildConfigProperty> topProperties,
			boolean reportToConsole, boolean computeImplicitConfig) {

		// Without top properties, either nothing or the implicit configuration is returned,
		// depending on computeImplicitConfig.
		if ((topProperties == null) || topProperties.isEmpty()) {
			if (!computeImplicitConfig) {
				return Collections.emptyList();
			}
			List<IRfConfiguration> implicitConfigurations = computeNoTopImplicitConfiguration();
			return implicitConfigurations;
		}
		List<IRfConfiguration> topConfigurations = mixedLangProject.resolveBuildConfigTopProperties(topProperties, reportToConsole);

		List<IRfConfiguration> validTopConfigurations = getValidDesignTopConfigurations(topConfigurations);
		// Package configurations are still appended below, even when the design tops were replaced
		// by the implicit configuration.
		if ((validTopConfigurations == null) || validTopConfigurations.isEmpty()) {
			// invalid design tops are ignored and, if allowed, replaced with an implicit configuration
			validTopConfigurations = ! computeImplicitConfig ? Collections.<IRfConfiguration>emptyList() :
				computeNoTopImplicitConfiguration();
		}

		List<IRfConfiguration> validPackageTopConfigurations = getValidPackageTopConfigurations(topConfigurations);
		if ((validPackageTopConfigurations != null) && !validPackageTopConfigurations.isEmpty()) {
			// Copied before appending because the list may be an immutable empty list.
			validTopConfigurations = new ArrayList<>(validTopConfigurations);
			validTopConfigurations.addAll(validPackageTopConfigurations);
		}
		return validTopConfigurations;
	}
}
