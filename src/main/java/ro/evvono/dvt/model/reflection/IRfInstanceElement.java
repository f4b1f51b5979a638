/*
 * Instantiation of a design inside another design. It maps the instance to its generic design, to
 * its specialized in-context design for a given instance path, and to the design it instantiates.
 * It also carries generic maps, bind-statement targeting and interface port connections. Most of
 * these are defaults that return null or false, so only implementers that support a feature
 * override them. computeInstanceFullName delegates to DesignUtils.
 */
package ro.evvono.dvt.model.reflection;

import java.util.Collection;
import java.util.Map;

import ro.evvono.dvt.elaboration.core.ELInterfacePortInstance;
import ro.evvono.dvt.elaboration.model.ELParamValuesHidEvaluator;
import ro.evvono.dvt.elaboration.model.IELDescription;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.util.DesignUtils;
import ro.evvono.dvt.optimized.collections.ListContainer;

public interface IRfInstanceElement extends IRfNamedElement, IRfAssociatedTypeElement, IELDescription{
	IRfNamedElement.ElementKind getKind();


	/**
	 * Unlike getSpecializedDesign, this takes a scope path rather than the current instance path.
	 */
	IRfNamedElement getGenericDesign(ElementPath scopePath);


	/**
	 * Returns the specialized instance designs (in-context)
	 */
	IRfNamedElement getSpecializedDesign(ElementPath currentInstancePath);

	
	/**
	 * Returns the instantiated design bound to this component
	 * Can return null
	 */
	default IRfDesignElement computeComponentBinding(IRfDesignElement instantiatedModuleElement) {
		return null;	
	}

	
	/**
	 * Returns the instantiated design
	 */
	IRfDesignElement getInstantiatedDesign();
	

	/**
	 * Called before elaboration.
	 * In VHDL, returns the design that needs to be elaborated.
	 * In Verilog, highly similar with <b>getInstantiatedDesign()</b> above
	 */
	default IRfDesignElement getVHDLPreElaborationDesign() {
		return null;
	}
	

	default void setLocalResolvedGenericMap(Map<String, IRfNamedElement> localGenericMap) {
	}
	

	default Map<String, IRfNamedElement> getLocalResolvedGenericMap(boolean noErrors) {
		return null;
	}


	/**
	 * DesignUtils computes the full hierarchical name from this instance, so implementers share
	 * one naming scheme unless they override this method.
	 */
	default ElementPath computeInstanceFullName() {
		return DesignUtils.computeInstanceFullName(this);
	}
	

	default boolean isInstanceToBind() {
		return false;
	}


	default IRfNamedElement getBindInstanceScope() {
		return null;
	}
	

	default void setBindInstanceScope(IRfNamedElement bindScope) {
	}


	default Collection<? extends String> getTargetInstanceLastSegmentNameSet() {
		return null;
	}


	default String getTargetScope() {
		return null;
	}


	/**
	 * The default reports no match for any arguments; bind-capable instances must override it to
	 * compare the type, the full path and the last segment name.
	 */
	default boolean isTargetInstance(boolean looseInstanceNameCheck, String targetInstanceType, 
			ElementPath fullInstancePath, String targetInstanceLastSegmentName) {
		return false;
	}
	default boolean isPotentialInstanceHolderBind() {
		return false;
	}
	

	default IRfPredefinedGate getPredefinedGate() {
		return null;
	}

	
	default boolean isArray() {
		return false;
	}
	
	
	/**
	 * The default returns no supplier for the given interface port and connection values.
	 */
	default ELInterfacePortInstance.InterfacePortInstanceSupplier computeInterfacePortConnection(IRfPortElement interfacePort, ListContainer<IHidObject> connectionValues, 
			ELParamValuesHidEvaluator paramEvaluator) {
		return null;
	}
}
