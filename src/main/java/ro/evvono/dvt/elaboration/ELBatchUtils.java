package ro.evvono.dvt.elaboration;

import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.elaboration.core.ELInstance;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.IELMemory;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.util.DesignUtils;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.pathmanager.DesignPathManager;

/**
 * Utility methods for looking up elaborated parameter and constant values.
 */
public final class ELBatchUtils implements ELConstants {

	private ELBatchUtils() {
	}

	/**
	 * Obtains the value of a given parameter, at an editor offset.
	 * 
	 * @param param the parameter to be evaluated
	 * @param scope the relative scope for the expression
	 * @param manager the manager from which we need to extract the parameter
	 * @param textEditor the editor to consider
	 * @param offset the offset in the editor that will be used for the instance path look-up
	 * @return the parameter involved value or null
	 */
	public static final IELParamValue getParameterValue(IRfFieldElement param, IRfScopeElement scope, ELManager manager, ITextEditor textEditor, int offset) {
		if (manager == null) {
			return null;
		}

		if (param == null) {
			return null;
		}

		if (offset < 0) {
			return null;
		}

		IELMemory memory = manager.getMemory();

		if (memory == null) {
			return null;
		}

		if (!(textEditor instanceof DVTEditor)) {
			return null;
		}

		/* 1. compute the element path */
		ElementPath pathFromManager = DesignPathManager.getInstance().
				getPathFor((DVTEditor) textEditor,
						offset, param,
						scope, true,
						false, true);

		if (pathFromManager == null)
			return null;
		
		// The frozen path is a sentinel compared by identity, and no value lookup is attempted for
		// it.
		if (pathFromManager == DesignPathManager.FROZEN_MANAGER_EL_PATH) {
			return null;
		}
		
		/*
		 * 2. search in the hierarchical memory for the parameter value, using the computed path
		 */
		return getParameterValueFromPath(param, memory,	pathFromManager);
	}

	/**
	 * Walks the path upward from the given instance until it reaches the instance bound to the
	 * parameter's enclosing scope. Returns that instance's value, UNDEFINED_VALUE if the instance
	 * has no value for the name, or null when no bound instance is reached.
	 */
	public static IELParamValue getParameterValueFromPath(IRfFieldElement param, IELMemory memory, ElementPath path) {
		/* get the parameter name */
		String paramName = param.getName();
		IRfScopeElement enclosingScope = param.getEnclosingScope();
		// An enum name's enclosing scope is the enum declaration. The search therefore starts one
		// scope further up.
		if (ELUtils.isVLOGEnumName(param)) {
			if (enclosingScope != null)
				enclosingScope = enclosingScope.getEnclosingScope();
		}

		/*
		 * VHDL architectures are matched by their implementation binding, everything
		 * else by the interface binding
		 */
		boolean bindToInterfaces = (DesignUtils.getDesignKind(enclosingScope)
				!= IRfNamedElement.ElementKind.VHDL_ARCHITECTURE);

		/*
		 * conditions for finding the elaboration instance that will offer the parameter
		 * value, following the path
		 * 
		 * 1. the given instance has the binding equal to the enclosing scope (either
		 * an interface or an implementation);
		 * 
		 * 2. if the given instance is not a block, the name is not visible further up
		 * and the search stops here
		 */
		while (path != null && !path.isEmpty()) {
			// Without a memory instance for this path nothing more can be resolved. The method
			// then returns null, not UNDEFINED_VALUE.
			ELInstance elInstance = memory.instanceFor(path);

			if (elInstance == null) {
				break;
			}

			IRfNamedElement binding = elInstance.getBinding(bindToInterfaces);

			// Scopes are compared by identity, so the binding must be the same element object as
			// the enclosing scope.
			if (binding == enclosingScope) {
				/* the param or the local param may be found here */
				ELParamValues paramValues = elInstance.getParamValues();
				if (paramValues != null) {
					IELParamValue value = paramValues.getValueDirectly(paramName);
					if (value != null) {
						return value;
					}
				}

				/* unevaluated value */
				return IELParamValue.UNDEFINED_VALUE;
			}

			if (elInstance.isBlock()) {
				/* let's move upper in the hierarchy: $root.instance */
				path = ElementPath.upperPathOf(path);
			} else {
				/* no other values can be found, the name is not visible here */
				break;
			}
		}

		/* unresolved param value */
		return null;
	}

	/**
	 * Obtains the value of a given parameter, at an editor offset or inside the constants cache.
	 * 
	 * @param param the parameter to be evaluated
	 * @param scope the relative scope for the expression
	 * @param manager the manager from which we need to extract the parameter
	 * @param textEditor the editor to consider
	 * @param offset the offset in the editor that will be used for the instance path look-up
	 * @return the parameter or constant value, or null
	 */
	public static final IELParamValue getParameterOrConstantValue(IRfFieldElement param, IRfScopeElement scope, ELManager manager, ITextEditor textEditor, int offset) {
		// If the instance lookup fails, falls back to the manager's external constants for the
		// parameter's enclosing scope. A missing entry there gives UNDEFINED_VALUE. When no
		// constants set exists, the result stays null.
		if (param == null || manager == null) {
			return null;
		}

		/* try to compute the parameter value */
		IELParamValue actualValue = getParameterValue(param, scope, manager, textEditor, offset);

		if (actualValue != null) {
			return actualValue;
		}

		/* within design contexts, we should start search with the parent */
		IRfScopeElement searchScope = param.getEnclosingScope();

		/* within an enum declaration the search is one scope upper */
		if (ELUtils.isVLOGEnumName(param)) {
			if (searchScope != null) {
				searchScope = searchScope.getEnclosingScope();
			}
		}

		if (searchScope == null) {
			return null;
		}

		/* try to compute the constant value */
		ELParamValues externalConstants = manager.getExternalConstants((IRfNamedElement) searchScope);
		// A null result means no constants are known for this scope, so the method returns null
		// rather than UNDEFINED_VALUE.
		if (externalConstants != null) {
			actualValue = externalConstants.getValueDirectly(param.getName());
			if (actualValue == null) {
				actualValue = IELParamValue.UNDEFINED_VALUE;
			}
		}

		return actualValue;
	}

	/**
	 * Obtains the value of a given parameter, at an editor offset or inside the constants cache. Same as {@link #getParameterOrConstantValue(IRfFieldElement, IRfScopeElement, ELManager, ITextEditor, int)} but providing the path instead of
	 * a texteditor and an offset.
	 * 
	 * @param param the parameter to be evaluated
	 * @param manager the manager from which we need to extract the parameter
	 * @param path the path that will be used for the instance path look-up
	 * @return the parameter or constant value, or null
	 */
	public static final IELParamValue getParameterOrConstantValue(IRfFieldElement param, ELManager manager, ElementPath path) {
		// Same fallback as the editor-based overload, but the path is supplied directly.
		// getMemory() is passed on without a null check.
		if (param == null || manager == null) {
			return null;
		}
		
		/* try to compute the parameter value */
		IELParamValue actualValue = getParameterValueFromPath(param, manager.getMemory(), path);

		if (actualValue != null) {
			return actualValue;
		}

		/* within design contexts, we should start search with the parent */
		IRfScopeElement searchScope = param.getEnclosingScope();

		/* within an enum declaration the search is one scope upper */
		if (ELUtils.isVLOGEnumName(param)) {
			if (searchScope != null) {
				searchScope = searchScope.getEnclosingScope();
			}
		}

		if (searchScope == null) {
			return null;
		}

		/* try to compute the constant value */
		ELParamValues externalConstants = manager.getExternalConstants((IRfNamedElement) searchScope);
		if (externalConstants != null) {
			actualValue = externalConstants.getValueDirectly(param.getName());
			if (actualValue == null) {
				actualValue = IELParamValue.UNDEFINED_VALUE;
			}
		}

		return actualValue;
	}
}
