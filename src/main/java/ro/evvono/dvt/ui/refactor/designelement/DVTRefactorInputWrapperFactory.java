package ro.evvono.dvt.ui.refactor.designelement;

import java.util.List;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.ui.refactor.connect.RefactorInputWrapper;

/**
 * Factory responsible for creating the various wrappers needed for forwarding
 * connections
 */
public class DVTRefactorInputWrapperFactory {
	/**
	 * Makes a wrapper for operations done to an instance
	 * 
	 * @param path
	 *            the path of the element that is forwarded through each module
	 * @param isOutputPath
	 *            specifies its role (if is input or output)
	 * @param isInitialElement
	 * @param instance
	 * @param portName
	 *            the new port name on the affected instance
	 * @param signalName
	 *            the new signal name on the affected instance
	 * @param portDirection
	 *            the new port direction on the affected instance
	 * @param signalType
	 *            the new signal type on the affected instance
	 * @param signalWidth
	 *            the new signal width on the affected instance
	 * @param isInsideBlock
	 *            true if the instance is inside a block
	 * @return the wrapper object needed to perform this change
	 */
	public RefactorInputWrapper makeInstancePortConnectionChangeWrapper(String[] path, boolean isOutputPath,
			boolean isInitialElement, IRfNamedElement instance, String portName, String signalName,
			String portDirection, String signalType, String signalWidth, boolean isInsideBlock) {
		// Port connection on an instance with no default value; the parameter order differs from
		// this method's, as signalName goes after signalType.
		return new RefactorInputWrapper(RefactorDesignElementOperation.ADD_PORT, instance, path, isOutputPath,
				portName, portDirection, signalType, signalName, signalWidth, "", isInsideBlock,
				isInitialElement);
	}

	/**
	 * Makes a wrapper for operations done to a module
	 * 
	 * @param path
	 *            the path of the element that is forwarded through each module
	 * @param isOutputPath
	 *            specifies its role (if is input or output)
	 * @param initialGate
	 * @param module
	 *            the affected module
	 * @param portName
	 *            the new port to be added
	 * @param portDirection
	 *            the new port direction
	 * @param signalType
	 *            the new port type
	 * @param signalWidth
	 *            the new port width
	 * @return the wrapper object needed to perform this change
	 */
	public RefactorInputWrapper makeDesignElementPortChangeWrapper(String[] path, boolean isOutputPath,
			boolean initialGate, IRfNamedElement module, String portName, String portDirection, String signalType,
			String signalWidth) {
		// Design elements get no signal name and are never marked inside a block.
		return new RefactorInputWrapper(RefactorDesignElementOperation.ADD_PORT, module, path, isOutputPath,
				portName, portDirection, signalType, "", signalWidth, "", false, initialGate);
	}

	/**
	 * Makes a wrapper for a forward operation for an instance forward port
	 * 
	 * @param path
	 *            the path of the element that is forwarded through each module
	 * @param isOutputPath
	 *            specifies its role (if is input or output)
	 * @param isInitialElement
	 * @param instance
	 * @param portName
	 *            the new port name on the affected instance
	 * @param signalName
	 *            the new signal name on the affected instance
	 * @param portDirection
	 *            the new port direction on the affected instance
	 * @param signalType
	 *            the new signal type on the affected instance
	 * @param signalWidth
	 *            the new signal width on the affected instance
	 * @param isInsideBlock
	 *            true if the instance is inside a block
	 * @return the wrapper object needed to perform this change
	 */
	public RefactorInputWrapper makeInstanceForwardPortConnectionChangeWrapper(String[] path, boolean isOutputPath,
			boolean isInitialElement, IRfNamedElement instance, String portName, String signalName,
			String portDirection, String signalType, String signalWidth, boolean isInsideBlock) {
		// Same fields as an instance port change, but the operation forwards existing connections
		// toward the ancestors.
		return new RefactorInputWrapper(RefactorDesignElementOperation.FORWARD_PORT_CONNECTIONS, instance, path,
				isOutputPath, portName, portDirection, signalType, signalName, signalWidth, "", isInsideBlock,
				isInitialElement);
	}

	/**
	 * Generate a wrapper for adding a new generic
	 * 
	 * @param path
	 *            the path of the element that is connected
	 * @param isOutputPath
	 *            specifies its role (if is input or output)
	 * @param module
	 *            the changed module
	 * @param genericName
	 *            the new generic name
	 * @param genericType
	 *            the new generic type
	 * @param genericWidth
	 *            the new generic width
	 * @param genericDefaultValue
	 * 
	 * @return the wrapper object needed to perform this change
	 */
	public RefactorInputWrapper makeDesignElementGenericChangeWrapper(String[] path, boolean isOutputPath,
			IRfNamedElement module, String genericName, String genericType, String genericWidth,
			String genericDefaultValue) {
		// Generics have no direction, signal name or block flag, and are never the initial
		// element.
		return new RefactorInputWrapper(RefactorDesignElementOperation.ADD_GENERIC, module, path, isOutputPath,
				genericName, "", genericType, "", genericWidth, genericDefaultValue, false, false);
	}

	/**
	 * Makes a wrapper for connecting an instance parameter
	 * 
	 * @param path
	 *            the path of the element that is connected
	 * @param isOutputPath
	 *            specifies its role (if is output of the wrapper)
	 * @param isInitialElement
	 * @param instance
	 *            The instance that receive the new parameter
	 * @param parameterName
	 *            the new parameter name on the affected instance
	 * @param parameterType
	 *            the new parameter type on the affected instance
	 * @param parameterWidth
	 *            the new parameter width on the affected instance
	 * @param connectionValue
	 * @param genericDefaultValue
	 * @param isInsideBlock
	 *            true if the instance is inside a block
	 * @return the wrapper object needed to perform this change
	 */
	public RefactorInputWrapper makeInstanceParameterConnectionChangeWrapper(String[] path, boolean isOutputPath,
			boolean isInitialElement, IRfNamedElement instance, String parameterName, String parameterType,
			String parameterWidth, String connectionValue, String genericDefaultValue,
			boolean isInsideBlock) {
		// connectionValue fills the signal-name slot; it shares ADD_GENERIC with module generics
		// and differs only in the target and block flag.
		return new RefactorInputWrapper(RefactorDesignElementOperation.ADD_GENERIC, instance, path, isOutputPath,
				parameterName, "", parameterType, connectionValue, parameterWidth, genericDefaultValue,
				isInsideBlock, isInitialElement);
	}

	/**
	 * Matches by reference identity, not equals; returns the first match, or null if none.
	 */
	public RefactorInputWrapper getChangeWithTarget(List<RefactorInputWrapper> elementsConnection,
			IRfNamedElement targetElement) {
		for (RefactorInputWrapper change : elementsConnection) {
			IRfNamedElement targetElement2 = change.getTargetElement();
			if (targetElement2 == targetElement)
				return change;
		}
		return null;
	}

}
