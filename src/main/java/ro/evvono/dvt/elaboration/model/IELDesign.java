/*
 * Adds elaboration hooks to a named design element: resolving hierarchical identifiers and
 * operators under a width-check context, elaborating block parameters, collecting defparams,
 * tracking elaboration flags and storing unique specializations. Every method has a default that
 * does nothing or returns null or false. Specializations are kept in a caller-owned concurrent map
 * from each design to a map of canonical wrappers.
 */
package ro.evvono.dvt.elaboration.model;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.elaboration.core.ELSpecializationWrapper;
import ro.evvono.dvt.model.BuildCancelException;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorWrapper;

public interface IELDesign extends IRfNamedElement {
	
	/**
	 * Distinct bits, 1 and 2, so the flags can be combined in one byte mask, e.g. 3 for both. The
	 * default hasElaborationFlag still returns false for any mask.
	 */
	byte ELAB_LOCAL_HIDS_DONE = 1;
	byte ELAB_IMPORTED_PACKAGES =  2;
	
	default void resolveHidsFromElaboration(ELWidthCheckContext ctx, 
			boolean dumpStacktrace, boolean resolveLocals, byte exceptionMask) throws BuildCancelException {}
	
	default void resolveOperatorsFromElaboration(boolean elabWidthCheckDisabled, boolean elabWidthCheckFiltered,
			ELWidthCheckContext ctx, boolean dumpStacktrace,  byte exceptionMask) throws BuildCancelException {}
	
	default List<IRfInstanceElement> elaborateBlockParameters(ELParamValues values, ElementPath hierarchyPath, ELManager manager) {
		return null;
	}
	
	default List<HidOperatorWrapper> collectDefparams(boolean validate,
			ConcurrentHashMap<IRfNamedElement, List<HidOperatorWrapper>> ctm) {
		return null;
	}

	default void cleanElaborationInfo() {}

	default void setElaborationFlag(byte exceptionMask) {}

	default boolean hasElaborationFlag(byte exceptionMask) {
		return false;
	}
	
	default boolean hasDefparams() {
		return false;
	}
	
	default void setHasDefparams() {}
	
	default ELSpecializationWrapper getSpecialization(ELSpecializationWrapper spec, 
			ConcurrentHashMap<IRfNamedElement, ConcurrentHashMap<ELSpecializationWrapper, ELSpecializationWrapper>> specializationsMap) {
		// Returns the stored wrapper equal to spec, which may be a different object, or null when
		// this design has none.
		Map<ELSpecializationWrapper, ELSpecializationWrapper> map = specializationsMap.get(this);
		return map != null ? map.get(spec) : null;
	}
	
	default ELSpecializationWrapper putIfAbsentSpecialization(ELSpecializationWrapper spec, 
			ConcurrentHashMap<IRfNamedElement, ConcurrentHashMap<ELSpecializationWrapper, ELSpecializationWrapper>> specializationsMap) {
		Map<ELSpecializationWrapper, ELSpecializationWrapper> map = specializationsMap.computeIfAbsent(this, k -> new ConcurrentHashMap<>());
		// spec is both key and value, so the first wrapper stored becomes canonical. A later equal
		// wrapper only adds its paths to it, and the canonical one is returned. A null result
		// means spec itself was just stored.
		ELSpecializationWrapper existingOrNull = map.putIfAbsent(spec, spec);
		if (existingOrNull != null) {
			existingOrNull.addPaths(spec.paths);
			return existingOrNull;
		}

		return null;
	}
}
