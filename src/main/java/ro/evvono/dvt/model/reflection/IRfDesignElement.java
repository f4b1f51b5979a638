package ro.evvono.dvt.model.reflection;

import java.util.Collection;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.core.runtime.IProgressMonitor;

import ro.evvono.dvt.buildconfig.ElaborationDebugZone;
import ro.evvono.dvt.elaboration.core.ELBuildPhase;
import ro.evvono.dvt.elaboration.core.ELConstantsManager;
import ro.evvono.dvt.elaboration.core.ELInstance;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.elaboration.core.ELManagerConfiguration;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.IELMemory;
import ro.evvono.dvt.interpreter.XInstValueHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.HidImplicit;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorWrapper;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;

/**
 * Design unit such as a module, entity, package or class.
 */
public interface IRfDesignElement extends IRfNamedElement {

	/* Semantic analysis levels */
	byte ELAB_NO_CHECKS = 0x0;
	/**
	 * The levels are bit masks, and FULL (0x3) includes the REDUCED bit (0x1), so testing the 0x1
	 * bit matches both the reduced and full levels.
	 */
	byte ELAB_REDUCED_CHECKS = 0x1;
	byte ELAB_FULL_CHECKS = 0x3;

	IRfNamedElement.ElementKind getKind();


	// non-resolving instances are ok
	Collection<? extends IRfInstanceElement> getLocalInstances();


	Collection<? extends IRfInstanceElement> getLocalInstancesWithPrefix(String prefix, int prefixMatchType);


    Collection<? extends IRfBlockElement> getLocalGenerateBlocks();


	/**
	 * Returns all ports declared in the current design element. It doesn't take into consideration the ports from the parent element named "ports", that are used in the contained packages or modules.
	 * @return collection of ports declared in the current design element.
	 */
	List<? extends IRfPortElement> getLocalPorts();
	
	/**
	 * The same as {@link #getLocalPorts()}, but the aliases are removed (only the master port or the master 
	 * port alias is returned)
	 * 
	 */
	default List<? extends IRfPortElement> getLocalPortsNoAliases() {
		// Gives the plain port list unless an implementation removes aliases.
		return getLocalPorts();
	}


	/**
	 * Returns all ports declared and from the parent element named "ports", that are used in the contained packages or modules.
	 * Important: It checks the port name with the "prefix" according to the type specified in "prefixMatchType" 
	 */
	// in searches, allow for port maps
	List<? extends IRfPortElement> getPortsWithPrefix(String prefix, int prefixMatchType);


	/**
	 * Specific for Verilog.
	 * @return modport with the signature (<b>modport</b> prefix...) which begins with the given prefix
	 */
	default IRfModportElement getModportWithPrefix(String prefix, int prefixMatchType){
		return null;
	}


	Collection<? extends IRfFieldElement> getLocalSignals();


	/**
	 * Returns only the non-sequential statements inside an architecture (e.g. process, concurrent assignment, component instantiation, architecture) 
	 */
	Collection<? extends IRfActionBlockElement> getLocalActionBlocks();


	IRfPortElement getPortWithPrefix(String prefix, int prefixMatchType);


	IRfNamedElement getParameterWithPrefix(String fullGiPrefix, int prefixMatchType);


	IRfBlockElement getBlockWithPrefix(String fullGiPrefix, int prefixMatchType);

	/**
	 * Returns itself by default 
	 */
	@Deprecated
	default IRfDesignElement getResolvedElement() {
		// Gives the element itself, so calling it changes nothing unless it is overridden.
		return this;
	}


	default IRfDesignElement getArchitecture() { 
		return null;
	}


	default List<? extends IRfBlockElement> getArchitectures() { 
		return null;
	}

	
	/**
	 * Returns the raw "semantic enable" value
	 */
	default byte getSemanticEnableRaw() {
		// Elements that don't store a level get no semantic checks.
		return ELAB_NO_CHECKS; 
	}
	
	default void setSemanticEnable(byte enableField) {
	}
	default void addBindInstance(IRfInstanceElement bindStmt) {}
	
	
	/**
	 * Applies to design units (that may use default net type) and other elements which can use explicit default net type directive (for VLOG/SV) 
	 * @param element - the element from which to start the lookup in the parent hierarchy (for standalone element it is the element instself) 
	 * @return net type which can be either one of the standard type or 'none' 
	 */
	default String getDefaultNetType(IRfNamedElement element) { 
		// With no directive in effect, the net type is wire.
		return "wire"; 
	}


	@Override
	default HidImplicit[] getEffectiveTimescale() {
		return null;
	}

	/**
	 * Get the ports, parameters and declared variables which have default value connections.<br><br> 
	 * 
	 * @param operatorsCache - a cache holding one map for each scope which contains variable names as keys and their initial value assign operator expressions as values 
	 * @return a map holding unqualified variable names or variable full path as key and unqualified operator expressions or operator full path as value. 
	 * 
	 */
	default Map<String, HidOperatorWrapper> collectDefaultValueAssigns(boolean isRtlElaborated,
			boolean noElabOperators, ConcurrentHashMap<IRfNamedElement, Map<String, HidOperatorWrapper>> operatorsCache) {
		return null;
	}
	
	
	/**
	 * Performs all "local" elaboration operations on the current design element (entity, package, class, method etc.), 
	 * depending on the value of the "buildPhase" parameter.
	 * @param buildPhase - the elaboration phase
	 * @param elabConfiguration - the actual elaboration configuration
	 * @param constantsManager - the actual constants manager
	 * @param elaborationDebugZones - the current elaboration debug configuration 
	 * @param existingMonitor 
	 * @return the elaboration memory holding the new variable value declarations after the elaboration phase was performed (or partially performed).
	 */
	default IELMemory elaborateLocal(ELBuildPhase buildPhase, ELManagerConfiguration elabConfiguration,
			ELConstantsManager constantsManager, EnumSet<ElaborationDebugZone> elaborationDebugZones,
			IProgressMonitor existingMonitor) {
		// Both the configuration and the constants manager are needed to build the manager, so
		// nothing is elaborated without them.
		if(elabConfiguration == null || constantsManager == null) {
			return null;
		}
		
		// The mixed-language project parent comes from this project, so an element without a
		// project cannot be elaborated.
		IRfSingleLangProject rfProject = getRfProject();
		if (rfProject == null) {
			return null;
		}
		
		// A fresh manager with STANDARD memory is built on every call, so no elaboration state
		// carries over between calls.
		ELManager elaborationManager = new ELManager(rfProject.getMixedLangProjectParent(), IELMemory.ELMemoryType.STANDARD,
				buildPhase, elabConfiguration, constantsManager, elaborationDebugZones);

		// Hands off to the manager with this element as the root of the local elaboration.
		return elaborationManager.elaborateLocal(this, existingMonitor);
	}

	
	
	/**
	 * Elaborates the constants of the inner scopes of the current design element.
	 */
	default void elaborateInnerScopesConstans(ELParamValues paramValues, 
			ELInstance elabInstance, ELManager elabManager) {
		}
	

	/**
	 * @return true for a design declared without a parameter port list, whose parameters can then
	 *         be overridden as if they were in one
	 */
	default boolean hasMissingParameterPortList() {
		return false;
	}

	default boolean hasDirectiveTimeprecision() {
		return false;
	}
	
	
	default boolean hasDirectiveTimeunit() {
		return false;
	}
	
	default void xCollectClockingEqAssigns(List<IHidOperator> equalAssignOperators, 
			XInstValueHolder instValueHolder, IHidEvaluationGuardian evalGuardian) {
	}
}
