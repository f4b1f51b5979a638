/*
 * Builder contract for turning elaborated UVM objects into a component model. It covers component
 * creation, connections, registers, factory overrides, config-database set and get calls, diagram
 * paths, cleanup, and a computed flag. Every method has a default that does nothing or returns
 * null or false, so implementations override only the steps they support.
 */
package ro.evvono.dvt.interpreter;

import java.util.List;
import java.util.Map;

import ro.evvono.dvt.model.reflection.GoToInfo;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;

public interface IXUVMElaborationBuilder {

	/**
	 * Returns null by default, which means no component is created for the given root, summary and
	 * parent.
	 */
	public default IXXVMComponent createComponent(IXVHComponent rootComponent, IXXVMComponent summaryComponent,
			IXVHComponent parentXvhComponent) {
		return null;
	}

	public default void computeConnections(Map<XValueHolder, IXVHComponent> allComponents) {
		// Do nothing by default
	}

	public default void deepCleanVerificationHierarchyElements() {
		// Do nothing by default
	}

	public default void deepCleanRegistersElements() {
		// Do nothing by default
	}

	public default void deepCleanXVMConfigDBElements() {
		// Do nothing by default
	}

	public default void computeUVMRegisters(String keyPrefix, IRfNamedElement componentElement,
			XValueHolderFactory defaultFactory, Map<XValueHolder, GoToInfo> allRegistersBlocksGoToInfos) {
		// Do nothing by default
	}

	public default void computeFactoryOverrides(List<IXXVMFactoryOverrideElement> allFactoryOverrides) {
		// Do nothing by default
	}

	public default void setRootComponentCHDDiagramPath(String lastSerializedModelReferenceName,
			String rootDiagramName, String lastSerializedModelFileFolderPath) {
		// Do nothing by default
	}

	public default void deepClean() {
		// Do nothing by default
	}

	public default void computeXVMConfigDBSetCalls(
			Map<XValueHolder, List<IXXVMConfigDBSetGetCallInfo>> xvmObsoleteResources,
			Map<XValueHolder, IXXVMConfigDBSetGetCallInfo> xvmAvailableResources,
			List<IXXVMConfigDBSetGetCallInfo> xvmUnassociatedGetters, XValueHolderFactory factory,
			IRfSingleLangProject rfSingleLangProject) {
		// Do nothing by default
	}

	/**
	 * Full-model entry point that receives every collection the separate compute methods take, in
	 * one call.
	 */
	public default void buildXModel(IXVHComponent rootComponent, XValueHolderFactory factory,
			List<IXXVMFactoryOverrideElement> allFactoryOverrides,
			Map<XValueHolder, IXVHComponent> allComponents, Map<XValueHolder, IXVHObject> allObjects, String packageName,
			IRfNamedElement selectedUVMPackageElement,
			Map<XValueHolder, GoToInfo> allRegistersBlocksGoToInfos,
			Map<XValueHolder, List<IXXVMConfigDBSetGetCallInfo>> xvmObsoleteResources,
			Map<XValueHolder, IXXVMConfigDBSetGetCallInfo> xvmAvailableResources,
			List<IXXVMConfigDBSetGetCallInfo> xvmUnassociatedGetters, IRfSingleLangProject rfSingleLangProject) {
		// Do nothing by default
	}

	/**
	 * With the defaults, isComputed stays false and resetIsComputed has nothing to clear, so the
	 * two should be overridden together.
	 */
	public default boolean isComputed() {
		return false;
	}

	public default void resetIsComputed() {
		// Do nothing by default
	}
}
