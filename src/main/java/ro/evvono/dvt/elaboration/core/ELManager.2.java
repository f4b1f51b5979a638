package ro.evvono.dvt.elaboration.core;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import org.eclipse.core.runtime.IProgressMonitor;
import ro.evvono.dvt.buildconfig.ElaborationDebugZone;
import ro.evvono.dvt.elaboration.ELConstants;
import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.model.ELInstanceInContext;
import ro.evvono.dvt.elaboration.model.IELDesign;
import ro.evvono.dvt.elaboration.model.IELMemory;
import ro.evvono.dvt.model.reflection.DummyInstance;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.ErrorDesignElement;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfLibraryElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfPackageElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.RfMixedLangProject;
import ro.evvono.dvt.model.reflection.RootDesignElement;
import ro.evvono.dvt.utils.XGlobalCache;

public class ELManager {

	private IELMemory mem;
	private final RootDesignElement $root;
	private final RfMixedLangProject mixedLangProject;
	public final ELLogger logger;

	private ELConstantsManager constantsManager;

	private void cleanIncrementalPackages(Set<IRfPackageElement> changedPackages) {
		if (changedPackages == null || changedPackages.isEmpty())
			return;
		
		// packages with semantic enable 3 also get their constants elaborated again
		
		for (IRfPackageElement elem : changedPackages) {
			if (elem.getSemanticEnableRaw() == 3) {
				cleanPackageInfo(elem);
				elem.elaborateConstants(this);
			} else {
				cleanPackageInfo(elem);
			}
		}
	}

	public void resolveChangedNonDesignsHidsAndOperators(Map<IRfNamedElement, IRfNamedElement> changedNonDesignElementScope,
			Map<IRfNamedElement, Map<ELSpecializationWrapper, ELSpecializationWrapper>> specsGroupedByScope) {
		if (changedNonDesignElementScope == null || changedNonDesignElementScope.isEmpty()
				|| specsGroupedByScope == null)
			return;
		for (Map.Entry<IRfNamedElement, IRfNamedElement> changedNonDesignEntry : changedNonDesignElementScope
				.entrySet()) {
			IRfNamedElement changedNondesignElement = changedNonDesignEntry.getKey();
			IRfNamedElement elaboratedScope = changedNonDesignEntry.getValue();
			changedNondesignElement.resolveHidsAndOperatorsAtIncremental(this, elaboratedScope,
					specsGroupedByScope.get(elaboratedScope));
		}
	}

	private void cleanPackageInfo(IRfPackageElement elem) {
		removeExternalConstants(elem);
		elem.cleanElaborationInfo();
	}
	
	/**
	 * Ends the incremental elaboration.
	 *
	 * Elaborated candidates that were not yet updated are updated in their
	 * context, then hids and operators are resolved for the changed designs
	 * and for the scopes of the changed non-design elements.
	 * 
	 * @param changedDesigns - relevant initial changed designs
	 * @param unelaboratedCandidates - relevant unelaborated instance candidates
	 * @param elaboratedCandidates - relevant elaborated instance candidates
	 * @param changedNonDesignElements - all changed non-design elements
	 * @param updatedElaboratedPaths - paths that were already updated
	 * @param monitor - progress monitor
	 */
	public void elaborateIncrementalEnd(List<IRfDesignElement> changedDesigns, Set<IRfNamedElement> unelaboratedCandidates,
			List<ELInstance> elaboratedCandidates, Set<IRfNamedElement> changedNonDesignElements,
			List<ElementPath> updatedElaboratedPaths, IProgressMonitor monitor) {
		if (changedDesigns == null) {
			return;
		}
		// Nothing is elaborated yet when memory holds no bindings, so there is nothing to update
		// incrementally.
		if (!mem.hasBindings()) {
			return;
		}
		try {
			// Identity semantics: designs are tracked by object reference, so two distinct design
			// objects that compare equal both stay in the set.
			Set<IRfDesignElement> changedElaborated = Collections.newSetFromMap(new IdentityHashMap<>());
			changedElaborated.addAll(changedDesigns);
			
			for (ELInstance candidate : elaboratedCandidates) {
				checkBuildCanceled();
				IRfDesignElement candidateDesign = (IRfDesignElement) candidate.getBinding(false);
				if (candidateDesign == null) {
					continue;
				}
				ElementPath candidateHierarchyPath = candidate.getHierarchyPath();
				// A design still waiting for its first elaboration is left out here, so it is
				// neither updated in context nor resolved twice.
				if (unelaboratedCandidates.contains(candidateDesign)) {
					continue; // design was not yet elaborated
				}
				// Candidates whose hierarchy path was already updated by bound instances or the
				// delta only need their hids and operators resolved, not another update.
				if (updatedElaboratedPaths.contains(candidateHierarchyPath)) {
					changedElaborated.add(candidateDesign); // design was just updated
					continue;
				}
				byte semanticEnable = candidateDesign.getSemanticEnableRaw();
				// Semantic enable level 3 skips both the in-context update and hid and operator
				// resolution for this candidate.
				if (semanticEnable == 3) {
					continue;
				}

				// The design is added before its context is computed, so its hids and operators
				// are resolved even when the context or the update fails below.
				changedElaborated.add(candidateDesign);
				ELInstance context = internalComputeIncrementalContext(candidate);
				if (context == null) {
					logger.debug(ElaborationDebugZone.INCREMENTAL, "Could not determine context for:",
							candidateHierarchyPath);
					continue;
				}
				
				IELMemory memorySegment = incrementalUpdateDesign(candidate, context, monitor);
				if (memorySegment == null) {
					logger.debug(ElaborationDebugZone.INCREMENTAL, "Could not update design for:",
							candidateHierarchyPath);
					continue;
				}
				
				// A successful update outside the normal delta changes memory, so it is flagged
				// dirty.
				setDirtyMemory(true);
				logger.debug(ElaborationDebugZone.INCREMENTAL, "Incremental design without update:", candidateDesign,
						"@", candidateHierarchyPath);
			}
			
			// Changed designs must be resolved before the non-design scopes, which are specialized
			// from the memory state that this step leaves behind.
			resolveChangedDesignsHidsAndOperators(changedElaborated);

			Map<IRfNamedElement, IRfNamedElement> changedNonDesignElementScope = new HashMap<>();
			Set<IRfScopeElement> visitedFieldScopes = new HashSet<>();
			Set<IRfDesignElement> changedElaboratedForNonDesignElements = new HashSet<>();
			List<IRfNamedElement> ignoredNonDesignElements = new ArrayList<>(); // elements without a named elaborated scope
			// calculating the affected entities
			for (IRfNamedElement changedNonDesignElement : changedNonDesignElements) {
				IRfScopeElement enclosingScope = changedNonDesignElement.getEnclosingScope();
				// skip fields whose enclosing scope was already handled
				if (changedNonDesignElement instanceof IRfFieldElement && visitedFieldScopes.contains(enclosingScope))
					continue;
				IRfScopeElement elaboratedScope = ELUtils.computeElaboratedScope(changedNonDesignElement);
				// Elements with no named elaborated scope have nothing to resolve against; they
				// are collected and later removed from the caller's set.
				if (!(elaboratedScope instanceof IRfNamedElement)) {
					ignoredNonDesignElements.add(changedNonDesignElement);
					continue;
				}
				changedNonDesignElementScope.put(changedNonDesignElement, (IRfNamedElement) elaboratedScope);
				if (elaboratedScope instanceof IRfDesignElement && !(elaboratedScope instanceof IRfLibraryElement)) {
					changedElaboratedForNonDesignElements.add((IRfDesignElement) elaboratedScope);
				} else if (changedNonDesignElement instanceof IRfFieldElement) {
					visitedFieldScopes.add(enclosingScope);
				}
			}

			// The argument set is changed in place, so the caller sees only the elements that got
			// a scope.
			changedNonDesignElements.removeAll(ignoredNonDesignElements);

			// The scope keys for library or non-design scopes are absent from this map, so those
			// entries get a null spec map.
			Map<IRfNamedElement, Map<ELSpecializationWrapper, ELSpecializationWrapper>> changedInstances = computeUniqueSpecs(
					changedElaboratedForNonDesignElements);
			resolveChangedNonDesignsHidsAndOperators(changedNonDesignElementScope, changedInstances);
		} finally {
			XGlobalCache.INSTANCE.clearCache();

			cleanWorking();
			cleanInstanceSupplierIncremental();
			
			setBuildPhase(ELBuildPhase.POST_ELABORATION);
		}
	}

	private void validateCandidates(Set<IRfNamedElement> unelaboratedCandidates) {
		if (unelaboratedCandidates.isEmpty()) {
			return;
		}
		mem.visitBindings(new IELMemory.IELMemoryVisitor() {
			@Override
			public boolean visitBindings(ElementPath path, ELInstance instance) {
				// Returning false stops the visit early once every candidate has been seen in
				// memory.
				if (unelaboratedCandidates.isEmpty()) {
					return false;
				}
				IRfNamedElement binding = instance.getBinding(false);
				unelaboratedCandidates.remove(binding);
				return true;
			}
		});

		// validate remaining unelaborated design instances
		for (IRfNamedElement unelaboratedDesign : unelaboratedCandidates) {
			if (unelaboratedDesign instanceof IELDesign) {
				((IELDesign) unelaboratedDesign).cleanElaborationInfo();
			}
		}
	}
	
	private void resolveChangedDesignsHidsAndOperators(Collection<IRfDesignElement> changedDesigns) {
		if (changedDesigns == null || changedDesigns.isEmpty()) {
			return;
		}
		for (IRfDesignElement changedDesign : changedDesigns) {
			resolveHidsAndOperatorsStep(changedDesign, mixedLangProject.isLinting());
		}
	}

	/**
	 * Pre-elaborates the binds of the changed descriptions and updates the
	 * instances found through the elaborated binds.
	 * 
	 * @param changedDescriptions - changed descriptions
	 */
	private void resolveBoundInstancesIncremental(List<IRfInstanceElement> changedDescriptions,
			List<ElementPath> updatedElaboratedPaths, Set<IRfNamedElement> unelaboratedCandidates,
			List<ELInstance> elaboratedCandidates, IProgressMonitor monitor) {

		// The counter starts at 1 and is post-incremented, so 200 binds are pre-elaborated; the
		// 201st marks memory dirty and stops.
		int limit = 1;
		// past the limit the memory is marked dirty instead
		for (IRfInstanceElement changedDescription : changedDescriptions) {
			if (changedDescription.isInstanceToBind()) {
				if (limit++ > 200) {
					setDirtyMemory(true);
					break;
				}
				IRfNamedElement enclosingScope = (IRfNamedElement) changedDescription.getEnclosingScope();
				preElaborateBind(changedDescription, enclosingScope);
			}
		}
		/*
		 * Follow this path only if hasElaboratedBinds() || hasPotentialBinds()
		 */
		if (hasPotentialBinds() || hasElaboratedBinds()) {
			mem.visitBindings(new IELMemory.IELMemoryVisitor() {
				@Override
				public boolean visitBindings(ElementPath path, ELInstance instance) {
					// Elaborated binds are recomputed for every instance in memory before the new
					// bound tops are searched.
					ELResolver.computeElaboratedBinds(instance, null, ELManager.this);
					return true;
				}
			});

			// update each of the new bound tops
			List<ELInstanceInContext> newTops = new ArrayList<>(4);
			ELResolver.findBoundInstancesNew(newTops, true, this);
			for (ELInstanceInContext instanceInContext : newTops) {
				internalResolveBoundInstancesIncremental(instanceInContext, updatedElaboratedPaths, unelaboratedCandidates, elaboratedCandidates, monitor);
			}
		}
	}

	private void internalResolveBoundInstancesIncremental(ELInstanceInContext instanceInContext,
			List<ElementPath> updatedElaboratedPaths, Set<IRfNamedElement> unelaboratedCandidates, List<ELInstance> elaboratedCandidates,
			IProgressMonitor monitor) {
		ELInstance boundInstance = instanceInContext.instance;
		ElementPath boundPath = boundInstance.getHierarchyPath();
		IELMemory memorySegment = incrementalUpdateDesign(boundInstance, instanceInContext.context, monitor);
		if (memorySegment == null) {
			logger.debug(ElaborationDebugZone.INCREMENTAL, "Could not update design for bound instance:", boundPath);
			return;
		}
		// The path is recorded even if the rest of the merge adds nothing, so
		// elaborateIncrementalEnd treats it as just updated.
		updatedElaboratedPaths.add(boundPath);
		ELInstance originalBound = mem.instanceFor(boundPath);
		// A bound top with no instance at its path is new, and its whole segment is copied in; an
		// existing one is overridden and its stale generates are pruned.
		if (originalBound == null) {
			logger.debug(ElaborationDebugZone.INCREMENTAL, "Added bound instance:", boundPath);
			memorySegment.visitBindings(new IELMemory.IELMemoryVisitor() {
				@Override
				public boolean visitBindings(ElementPath path, ELInstance instance) {
					internalCollectCandidateInstance(elaboratedCandidates, instance);
					mem.put(path, instance);
					return true;
				}
			});
		} else {
			logger.debug(ElaborationDebugZone.INCREMENTAL, "Overridden bound instance:", boundPath);
			overrideMemory(mem, memorySegment, unelaboratedCandidates, elaboratedCandidates);
			// remove instances from 'old' generates that are not present in 'mem'
			pruneObsoleteGenerates(mem, memorySegment, unelaboratedCandidates);
		}
	}

	/**
	 * Updates the delta incrementally.
	 * Past the update limit the memory is marked dirty and the update stops.
	 * 
	 * @param delta - elements to be updated
	 * @param changedDesigns - changed designs (original)
	 * @param changedDescriptions - changed descriptions (original)
	 * @param remainingDesigns - remaining designs (used to minimize possible duplications)
	 * @param remainingDescriptions - remaining descriptions (used to minimize possible duplications)
	 */
	private List<IELMemory> updateIncrementalDelta(List<ELInstance> delta, List<IRfDesignElement> changedDesigns,
			List<IRfInstanceElement> changedDescriptions, Set<IRfDesignElement> remainingDesigns,
			Set<IRfInstanceElement> remainingDescriptions, List<ElementPath> updatedElaboratedPaths,
			Set<IRfNamedElement> unelaboratedCandidates, List<ELInstance> elaboratedCandidates,
			IProgressMonitor monitor) {
		if (delta.isEmpty()) {
			return Collections.emptyList();
		}
		List<IELMemory> updatedMemorySegments = new ArrayList<>(delta.size());
		// Deltas found from several segments can repeat a path; each path is processed at most
		// once.
		Set<ElementPath> visitedPaths = new HashSet<>();
		Queue<ELInstance> work = new ArrayDeque<>(delta);
		int limit = 1;
		while (!work.isEmpty()) {
			checkBuildCanceled();
			ELInstance original = work.poll();
			ElementPath originalPath = original.getHierarchyPath();
			
			// do not proceed if this path was already traversed
			if (visitedPaths.contains(originalPath)) {
				continue;
			}
			visitedPaths.add(originalPath);
			
			// limit the number of total updates
			if (limit++ > 200) {
				setDirtyMemory(true);
				break;
			}
			
			// check if there is an instance existing under the above path
			ELInstance existing = mem.instanceFor(originalPath);
			// The delta instance may be a stale copy; memory lookup is by reference, and only the
			// instance actually stored at the path may be updated.
			if (existing != original) {
				// a different instance exists under this path
				if (existing != null) {
					IRfNamedElement existingBinding = existing.getBinding(false);
					for (IRfDesignElement changedDesign : changedDesigns) {
						if (changedDesign == existingBinding) {
							// prefer the one in the elaborated tree for the deltas
							original = existing;
							// The design is removed from both remaining sets so that
							// cleanIncrementalObsolete does not handle it again.
							remainingDesigns.remove(existingBinding);
							remainingDescriptions.remove(existingBinding);
							break;
						}
					}
				}
				if (existing != original) {
					// the instance is not in the elaborated tree, so its update is skipped
					logger.debug(ElaborationDebugZone.INCREMENTAL, "Could not find design:", originalPath);
					continue;
				}
			}
			
			logger.debug(ElaborationDebugZone.INCREMENTAL, "Incremental design:", original.getBinding(false), "@",
					originalPath);
			
			// obtain the correct context
			ELInstance context = internalComputeIncrementalContext(original);
			// Without a context the instance cannot be re-elaborated, so memory is flagged dirty
			// instead.
			if (context == null) {
				setDirtyMemory(true);
				logger.debug(ElaborationDebugZone.INCREMENTAL, "Could not determine context for:", originalPath);
				continue;
			}
			
			IELMemory memorySegment = incrementalUpdateDesign(original, context, monitor);
			if (memorySegment == null) {
				logger.debug(ElaborationDebugZone.INCREMENTAL, "Could not update design for:", originalPath);
				continue;
			}

			updatedElaboratedPaths.add(originalPath);
			updatedMemorySegments.add(memorySegment);
			// Override comes before pruning, so pruning compares against memory that already holds
			// the new segment.
			overrideMemory(mem, memorySegment, unelaboratedCandidates, elaboratedCandidates);
			// remove instances from 'old' generates that are not present in 'mem'
			pruneObsoleteGenerates(mem, memorySegment, unelaboratedCandidates);
			// Updating a segment can expose more changed designs or descriptions below it; those
			// are queued breadth-first.
			List<ELInstance> newDelta = computeIncrementalDelta(memorySegment, changedDesigns, changedDescriptions,
					remainingDesigns, remainingDescriptions);
			work.addAll(newDelta);
		}
		return updatedMemorySegments;
	}
	
	/**
	 * Removes obsolete top level dummy instances and instances with obsolete
	 * descriptions, and updates obsolete or unresolved bindings that were not
	 * covered by the updated memory segments.
	 * 
	 * @param changedDesignNames - name of the changed designs
	 * @param remainingDesigns - designs that were not yet referenced
	 * @param remainingDescriptions - descriptions that were not yet referenced
	 * @param hasRemovedDescriptions flag describing if removed descriptions where computed
	 * @param updatedMemorySegments - memory segments that were already updated
	 * @param unelaboratedCandidates - candidates to be elaborated
	 * @param elaboratedCandidates - elaborated instance candidates
	 * @param monitor - progress monitor
	 */
	private void cleanIncrementalObsolete(Set<String> changedDesignNames, Set<IRfDesignElement> remainingDesigns, 
			Set<IRfInstanceElement> remainingDescriptions, boolean hasRemovedDescriptions,
			List<IELMemory> updatedMemorySegments, Set<IRfNamedElement> unelaboratedCandidates,
			List<ELInstance> elaboratedCandidates, IProgressMonitor monitor) {
		
		// Obsolete dummy tops are handled before the early return, so they are removed even when
		// no designs or descriptions remain.
		if ($root != null && $root.getLocalInstances() != null) {
			/*
			 * Handle elimination of dummy top level elements that became obsolete.
			 */
			for (IRfInstanceElement topInstance : $root.getLocalInstances()) {
				if (topInstance instanceof DummyInstance && isObsoleteDescription(topInstance)) {
					ElementPath obsoletePath = ELUtils.appendToPath(null, topInstance.getName());
					internalRemoveSubTreeInclusive(mem, mem.instanceFor(obsoletePath), obsoletePath, unelaboratedCandidates);
					setDirtyMemory(true);
					// The top is removed only after its subtree, which is found through memory at
					// the top's path.
					$root.removeTopInstance((DummyInstance) topInstance);
				}
			}
		}

		/*
		 * Nothing left to handle
		 */
		if (remainingDesigns.isEmpty() && remainingDescriptions.isEmpty() && !hasRemovedDescriptions) {
			return;
		}

		Set<ELInstance> obsoleteDescriptions = new LinkedHashSet<>();
		Set<ELInstance> obsoleteBindings = new LinkedHashSet<>();
		Set<ELInstance> unresolvedBindings = new LinkedHashSet<>();
		final boolean hasRemainingDesigns = !remainingDesigns.isEmpty();
		final boolean hasRemainingDescriptions = !remainingDescriptions.isEmpty();

		/*
		 * Collect obsolete descriptions, obsolete bindings and unresolved bindings.
		 */
		mem.visitBindings(new IELMemory.IELMemoryVisitor() {
			@Override
			public boolean visitBindings(ElementPath path, ELInstance original) {
				ELManager.this.checkBuildCanceled();
				IRfInstanceElement originalDescription = original.getDescription();
				IRfNamedElement originalBinding = original.getBinding(false);
				// The checks are exclusive and ordered: an obsolete description wins over an
				// obsolete binding, which wins over an unresolved binding.
				if (hasRemovedDescriptions && !(originalDescription instanceof DummyInstance)
						&& isObsoleteDescription(originalDescription)) {
					obsoleteDescriptions.add(original);
					logger.debug(ElaborationDebugZone.INCREMENTAL, "Found obsolete description:",
							original.getHierarchyPath());
					return true;
				}
				if (hasRemainingDescriptions && !(originalDescription instanceof DummyInstance)
						&& !(originalBinding instanceof ErrorDesignElement) && isObsoleteBinding(originalBinding)) {
					obsoleteBindings.add(original);
					logger.debug(ElaborationDebugZone.INCREMENTAL, "Found obsolete binding:",
							original.getHierarchyPath());
					return true;
				}
				// An unresolved binding is retried only if its type name matches a changed design,
				// since such a design may now resolve it.
				if (hasRemainingDesigns && originalBinding == ELConstants.UNRESOLVED_INSTANCE_TYPE
						&& changedDesignNames.contains(originalDescription.getAssociatedTypeName())) {
					obsoleteBindings.add(original);
					unresolvedBindings.add(original);
					logger.debug(ElaborationDebugZone.INCREMENTAL, "Found unresolved binding:",
							original.getHierarchyPath());
					return true;
				}
				return true;
			}
		});
		for (ELInstance obsolete : obsoleteDescriptions) {
			checkBuildCanceled();
			ElementPath obsoletePath = obsolete.getHierarchyPath();
			setDirtyMemory(true);
			internalRemoveSubTreeInclusive(mem, obsolete, obsoletePath, unelaboratedCandidates);
		}
		for (ELInstance existing : obsoleteBindings) {
			checkBuildCanceled();
			ElementPath obsoletePath = existing.getHierarchyPath();
			// skip bindings already covered by an updated memory segment
			boolean isAlreadyUpdated = false;
			// A segment that already contains this path was rebuilt during the delta update, so
			// updating it again would be redundant.
			for (IELMemory updatedMemory : updatedMemorySegments) {
				if (updatedMemory.instanceFor(obsoletePath) != null) {
					isAlreadyUpdated = true;
					break;
				}
			}
			if (isAlreadyUpdated) {
				continue;
			}
			ELInstance context = internalComputeIncrementalContext(existing);
			if (context == null) {
				logger.debug(ElaborationDebugZone.INCREMENTAL, "Could not determine context for:", obsoletePath);
				continue;
			}
			IELMemory memorySegment = incrementalUpdateDescription(existing, context, monitor);
			if (memorySegment != null) {
				// Only formerly unresolved bindings add their new instances to the elaborated
				// candidates; other rebinds pass null.
				overrideMemory(mem, memorySegment, unelaboratedCandidates,
						unresolvedBindings.contains(existing) ? elaboratedCandidates : null);
			}
			logger.debug(ElaborationDebugZone.INCREMENTAL, "Updated binding:", obsoletePath);
		}
	}

	public void cleanPotentialDefParams(ElementPath hierarchyPath) {
		constantsManager.cleanPotentialDefparam(hierarchyPath);
	}

	private static boolean isObsoleteDescription(IRfInstanceElement description) {
		// a description without definitions is obsolete
		return description.hasNoDefs(true);
	}

	private static boolean isObsoleteBinding(IRfNamedElement binding) {
		// a non-predefined binding without definitions is obsolete
		if (binding.hasNoDefs(true) && !binding.isPredefined()) {
			return true;
		}
		return false;
	}

	private Map<IRfNamedElement, Map<ELSpecializationWrapper, ELSpecializationWrapper>> computeUniqueSpecs(Set<IRfDesignElement> changedDesigns) {
		if (changedDesigns.isEmpty()) {
			return Collections.emptyMap();
		}

		Map<IRfNamedElement, Map<ELSpecializationWrapper, ELSpecializationWrapper>> uniqueSpecsPerDesign = new LinkedHashMap<>();

		mem.visitBindings(new IELMemory.IELMemoryVisitor() {

			@Override
			public boolean visitBindings(ElementPath path, ELInstance original) {
				ELManager.this.checkBuildCanceled();
				IRfNamedElement originalBinding = original.getBinding(false);
				if (changedDesigns.contains(originalBinding)) {
					ELSpecializationWrapper spec = ELSpecializationWrapper.of(original.getSpecialization(), original.getDescription(),
							ELUtils.isVHDL(original.getDescription()), original.getHierarchyPath());
					Map<ELSpecializationWrapper, ELSpecializationWrapper> specs = uniqueSpecsPerDesign.computeIfAbsent(originalBinding, key -> new LinkedHashMap<>());
					// Specializations that compare equal share one wrapper, which collects every
					// hierarchy path using that specialization.
					ELSpecializationWrapper	existingOrNull = specs.putIfAbsent(spec, spec);
					if (existingOrNull != null) {
						existingOrNull.addPaths(spec.paths);
					}
				}
				return true;
			}
		});
		return uniqueSpecsPerDesign;

	}
}
