/*
 * Declares the hooks that elaboration calls on an instance description: resolving and checking
 * port connections, taking and checking parameter overrides, elaborating bindings, bind targets
 * and array ranges, and recording specializations. getParameterOverrides is the only abstract
 * method, and every other method defaults to an empty map, null, false or no action.
 * Specialization records live in a concurrent map that the caller supplies and that is keyed by
 * the description itself, so every caller passing the same map shares one set per description.
 */
package ro.evvono.dvt.elaboration.model;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.elaboration.core.ELSpecializationWrapper;
import ro.evvono.dvt.model.reflection.BaseConfigInfo;
import ro.evvono.dvt.model.reflection.BindingRuleWrapper;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfConfigurationRule;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfLibraryElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfPortElement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorWrapper;

public interface IELDescription {
	
	/**
	 * Resolve the hid connections from design elements that have a static description for an instance (modules, VHDL components, configurations).
	 */
	default Map<IRfPortElement, HidOperator> getPortConnections(
			List<HidOperatorWrapper> list, IRfDesignElement instanceType,
			ELWidthCheckContext portConnectionCtx) {
		// An empty map, not null, so callers can iterate the result directly.
		return Collections.emptyMap();
	}
	
	/**
	 * Checks the port connections; the default performs no width check.
	 */
	default void checkPortConnections(List<HidOperatorWrapper> list, IRfDesignElement binding, ELWidthCheckContext portConnectionCtx, boolean dumpStacktrace, 
			boolean isIrunRNMTech, boolean elabWidthCheckDisabled, boolean elabWidthCheckFiltered, BaseConfigInfo configInfo) {}
	
	/**
	 * Must be implemented. The other methods here have defaults.
	 */
	Map<String, HidOperatorWrapper> getParameterOverrides(IRfDesignElement binding, Map<String, IRfNamedElement> paramNames, boolean cancelOnError,
			ConcurrentHashMap<IRfNamedElement, ConcurrentHashMap<IRfInstanceElement, List<HidOperatorWrapper>>> parameterKeyScopesMap);
	
	/**
	 * Check parameter values; the default performs no check.
	 * @param paramNameValue    (overrides)
	 * @param paramNameType     (parameters)
	 * @param paramDefaultNames (constants)
	 */
	default void checkParameterOverrides(Map<String, HidOperatorWrapper> paramNameValue,
			Map<String, IRfNamedElement> paramNameType, Map<String, IRfNamedElement> paramDefaultNames, IRfDesignElement binding,
			ELWidthCheckContext genericCtx, boolean dumpStacktrace, boolean isIrunRNMTech, boolean elabWidthCheckDisabled, boolean elabWidthCheckFiltered,
			BaseConfigInfo configInfo) {}
	
	/**
	 * Elaborates the binding types: library.cell, liblist, use
	 */
	default BindingRuleWrapper elaborateBinding(String instanceName, ElementPath instancePath, List<IRfLibraryElement> cellLibraryList, boolean useDefaultLiblist, 
			List<IRfLibraryElement> configDefaultLiblist, IRfLibraryElement parentCellLibrary,  boolean ignoreCase) {
		
		// The default yields null, so callers must expect no binding rule.
		return null;
	}
	
	/**
	 * Null, not an empty list, is the default here and in elaborateArrayRange.
	 */
	default List<ELBindElementPath> preElaborateBindTargetPaths() {
		return null;
	}
	
	default List<ELDimension> elaborateArrayRange(ELParamValues values, ELManager manager) {
		return null;
	}
	
	default boolean hasSpecialization(ELSpecializationWrapper spec, 
			ConcurrentHashMap<IELDescription, Set<ELSpecializationWrapper>> specializationsMap) {
		// Membership uses the wrapper's equals and hashCode. A description with no set yet reports
		// false.
		Set<ELSpecializationWrapper> specs = specializationsMap.get(this);
		if(specs!=null && specs.contains(spec)) {
			return true;
		}
		return false;
	}

	default boolean addSpecialization(ELSpecializationWrapper spec, 
			ConcurrentHashMap<IELDescription, Set<ELSpecializationWrapper>> specsMap) {
		// computeIfAbsent creates the concurrent-backed set atomically, so threads adding the
		// first specializations for one description share a single set. add returns false when an
		// equal spec is already present, e.g. a second add of an equal wrapper returns false.
		Set<ELSpecializationWrapper> get = specsMap.computeIfAbsent(this, k -> Collections.newSetFromMap(new ConcurrentHashMap<>()));
		return get.add(spec);
	}

	default void resolveBindLocalHids() {}
	
	default void setDependencies(IRfNamedElement design, IRfConfigurationRule elabRule) {}
	
	default void setParentScope(IRfNamedElement design) {}
	
	default void cleanPreElabTransientType() {}

	default boolean isDelayedUDPInstance() { return false; }

	default void adjustDelayedUDPInstance(IRfNamedElement binding) {}
}
