/*
 * Resolves variable names shown in a debugger hover to interpreter values. A name is split into
 * dotted segments, and debuggerGetVariable walks them from a starting value, going into struct
 * members, object fields and array or associative-array elements. getHierarchicalVariableValue
 * first steps through the enclosing scopes recorded for the hovered element, resolving one segment
 * per scope. Index expressions that are not literals are themselves resolved through
 * indexElementMap, which recurses back into these methods. Most failed steps give null to the
 * caller.
 */
package ro.evvono.dvt.debug.core.intrp.model;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.List;
import java.util.Map;

import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.IValue;

import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.model.ELParamValueScope;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.DVTXVariableInfo;
import ro.evvono.dvt.interpreter.DVTXVariableType;
import ro.evvono.dvt.interpreter.IXArrayValues;
import ro.evvono.dvt.interpreter.IXThreadImpl;
import ro.evvono.dvt.interpreter.XArrayValueHolder;
import ro.evvono.dvt.interpreter.XMapValues;
import ro.evvono.dvt.interpreter.XThread;
import ro.evvono.dvt.interpreter.XUtils;
import ro.evvono.dvt.interpreter.XValueHolder;
import ro.evvono.dvt.model.reflection.IRfClockingBlockElement;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfListType;
import ro.evvono.dvt.model.reflection.IRfMethodElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfNamedElementAndScope;
import ro.evvono.dvt.model.reflection.IRfPackageElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.IRfSpecializedTypeElement;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTNumber;
import ro.evvono.dvt.utils.DVTStringUtil;

/**
 * Utility class for parsing and extracting information from expressions
 * presented by the hover tooltip.
 */
public class DVTDebugTooltipUtil {

	/**
	 * Each scope-stack entry consumes one name segment in order, and the element itself consumes
	 * the next one, so a stack of two entries needs at least three segments. Returns null as soon
	 * as a scope has no named element or a segment does not resolve.
	 */
	static IELParamValue getHierarchicalVariableValue(String name, IRfNamedElementAndScope namedElementAndScope,
			IHidEvaluator hidEvaluator, IIntrpEvaluator intrpEvaluator,
			Map<String, IRfNamedElementAndScope> indexElementMap) {
		if (namedElementAndScope == null || hidEvaluator == null) {
			return null;
		}
		IRfNamedElement element = namedElementAndScope.getIRfNamedElement();
		Deque<? extends IRfNamedElementAndScope> stack = namedElementAndScope.getElementAndScopeStack();
		if (element == null || stack == null) {
			return null;
		}
		// Works on a copy so that polling does not drain the stack held by namedElementAndScope.
		Deque<? extends IRfNamedElementAndScope> scopestack = new ArrayDeque<>(stack);
		IRfNamedElementAndScope ancestorScope = scopestack.poll();// this is the scope for first string
		IRfNamedElement ancestorNamedElement = ancestorScope.getIRfNamedElement();
		if (ancestorNamedElement == null) {
			return null;
		}

		String variables[] = DVTStringUtil.splitHierarhicalString(name);
		int i = 0;
		IELParamValue paramValue;
		String str = variables[i];
		// iterate for the scopestack, the first elements are ancestors, up to the field
		// like a.c.b , in the case of c.b: [ scope_a, scope_c ] ; [field_c, scope_b]
		// the a is not in the stack hence ancestor scope
		paramValue = debuggerGetVariable(hidEvaluator, str, ancestorNamedElement, intrpEvaluator, indexElementMap);
		// Stops early once a segment fails to resolve; the null then skips the final step too.
		while (!scopestack.isEmpty() && paramValue != null) {
			ancestorScope = scopestack.poll();
			ancestorNamedElement = ancestorScope.getIRfNamedElement();
			if (ancestorNamedElement == null) {
				return null;
			}
			i++;
			str = variables[i];
			paramValue = debuggerGetVariable(paramValue, str, ancestorNamedElement, intrpEvaluator, indexElementMap);
		}
		if (paramValue != null) {
			i++;
			str = variables[i];
			// Only this last lookup passes the hovered element, so it alone is matched against
			// that element.
			paramValue = debuggerGetVariable(paramValue, str, element, intrpEvaluator, indexElementMap);
		}
		return paramValue;
	}

	/**
	 * Returns true if given element scope stack is hierarchical variable.
	 * 
	 * @param elementScope
	 * 
	 */
	static boolean isHierarchicalVariable(IRfNamedElementAndScope elementScope) {
		// True when the first two levels of the scope stack (or the first level and the element)
		// form a parent and a member of that parent.
		if (elementScope == null) {
			return false;
		}
		Deque<? extends IRfNamedElementAndScope> stack = elementScope.getElementAndScopeStack();
		if (stack == null || stack.isEmpty()) {
			return false;
		}
		Deque<? extends IRfNamedElementAndScope> scopestack = new ArrayDeque<>(stack);
		IRfNamedElementAndScope ancestorScope = null;
		IRfNamedElement parentNamedElement = null;
		if (scopestack != null && !scopestack.isEmpty()) {
			// The outermost scope is taken as the parent; the next entry, or the element when
			// there is none, is the candidate child.
			ancestorScope = scopestack.pop(); // this is the scope for first elements
			parentNamedElement = ancestorScope.getIRfNamedElement();
		} else {
			return false;
		}
		IRfNamedElement namedElement = null;
		if (!scopestack.isEmpty()) {
			ancestorScope = scopestack.pop();
			namedElement = ancestorScope.getIRfNamedElement();
		} else {
			namedElement = elementScope.getIRfNamedElement();
		}
		// fix the parent and namedElement if the named element is a field that is
		// actually the top element in hierarchy
		if (namedElement instanceof IRfFieldElement) {
			IRfScopeElement potentialParent = namedElement.getEnclosingScope();
			if (potentialParent instanceof IRfDefElement) {
				parentNamedElement = ((IRfDefElement) potentialParent).getNamedElement();
			} else if (potentialParent instanceof IRfNamedElement) {
				parentNamedElement = (IRfNamedElement) potentialParent;
			}
		}
		// Package members are reached by plain name, so they do not count as hierarchical.
		if (parentNamedElement instanceof IRfPackageElement) {
			return false;
		}
		Collection<? extends IRfNamedElement> members = null;
		if (parentNamedElement instanceof IRfClockingBlockElement) {
			members = parentNamedElement.getMembers(true, false);
		}
		// For a field parent, membership is checked against the field's declared type, unwrapping
		// a list type to its element type; a specialized type is accepted without a member check.
		if (parentNamedElement instanceof IRfFieldElement) {
			IRfNamedElement parentNamedElementAssociatedType = ((IRfFieldElement) parentNamedElement)
					.getAssociatedType();
			if (parentNamedElementAssociatedType == null) {
				return false;
			}
			if (parentNamedElementAssociatedType instanceof IRfListType) {
				parentNamedElementAssociatedType = ((IRfListType) parentNamedElementAssociatedType)
						.getAssociatedType();
			}
			if (parentNamedElementAssociatedType instanceof IRfSpecializedTypeElement) {
				return true;
			}
			members = parentNamedElementAssociatedType.getMembers(true, false);
		} else {
			members = parentNamedElement.getMembers(true, false);
		}
		if (members == null || members.isEmpty()) {
			return false;
		}
		// Only a direct member of the parent makes the name hierarchical.
		if (members.contains(namedElement)) {
			return true;
		}
		return false;

	}

	/**
	 * Prefers the evaluator's active thread and falls back to the thread of the value holder's
	 * factory; without an interpreter debug thread nothing is evaluated.
	 */
	public static IELParamValue debuggerGetVariable(IHidEvaluator hidEvaluator, String variableName,
			IRfNamedElement element, IIntrpEvaluator intrpEvaluator,
			Map<String, IRfNamedElementAndScope> indexElementMap) {
		IntrpDebugThread thread = intrpEvaluator.getActiveThread();
		if (thread == null) {
			if (hidEvaluator instanceof XValueHolder) {
				XValueHolder valueHolder = (XValueHolder) hidEvaluator;
				XThread activeThread = valueHolder.getFactory().getActiveThread();
				IXThreadImpl threadImpl = activeThread.getXThreadDefinition().getXThreadImpl();
				if (threadImpl instanceof IntrpDebugThread) {
					thread = (IntrpDebugThread) threadImpl;
				} else {
					return null;
				}
			}
		}
		if (thread == null) {
			return null;
		}
		// The flag is saved and restored in finally, so the nested calls made for index
		// expressions hand the caller's setting back instead of clearing it.
		boolean oldEvaluatingDebugExpression = thread.isEvaluatingDebugExpression();
		thread.setEvaluatingDebugExpression(true);
		try {
			// Names beginning with $ are not resolved.
			if (variableName == null || variableName.startsWith("$")) {
				return null;
			}
			String variables[] = DVTStringUtil.splitHierarhicalString(variableName);
			if (!(hidEvaluator instanceof IELParamValue)) {
				return null;
			}
			IELParamValue variableScope = (IELParamValue) hidEvaluator;
			String variable;
			for (int i = 0; i < variables.length; i++) {
				variable = variables[i];
				// Numeric values are searched for a member with this name; when none matches,
				// getStructValue returns the same value, so the walk keeps its current scope.
				if (variableScope instanceof ELParamValues.ParamValueNumber) {
					variableScope = getStructValue(variableScope, variable);
					continue;
				} else if (!(variableScope instanceof XValueHolder)) {
					return null;
				}
				List<String> indices = DVTStringUtil.extractArrayIndices(variable);
				if (indices == null) {
					// The element is passed only for the last segment, so it constrains only the
					// final lookup.
					ELParamValueScope value = ((XValueHolder) variableScope).getValueImpl(variable,
							i == variables.length - 1 ? element : null, false, false, false, null);
					if (ELUtils.isUnsuccessfulEval(value)) {
						return null;
					}
					XValueHolder refValueHolder = ((XValueHolder) variableScope).getRefValueHolder();
					if (refValueHolder != null) {
						variableScope = refValueHolder;
					}
					variableScope = XUtils.getValue(value);
				} else {
					// The text before the first '[' is the base name, for example mem from mem[3];
					// the indices are applied to its value afterwards.
					variable = variable.substring(0, variable.indexOf("["));
					ELParamValueScope value = ((XValueHolder) variableScope).getValueImpl(variable,
							i == variables.length - 1 ? element : null, false, false, false, null);
					if (ELUtils.isUnsuccessfulEval(value)) {
						return null;
					}
					IELParamValue v = XUtils.getValue(value);
					variableScope = v;
					variableScope = getValueAtIndices(hidEvaluator, intrpEvaluator, indexElementMap, variableScope,
							indices);
					if (variableScope == null) {
						return null;
					}
				}
			}

			// A name that resolves to a method yields no value to show.
			if (variableScope.getElement() instanceof IRfMethodElement) {
				return null;
			}
			return variableScope;
		} catch (Exception e) {
			// Any failure during the walk is logged and reported as null.
			DVTLogger.INSTANCE.logError(e);
		} finally {
			thread.setEvaluatingDebugExpression(oldEvaluatingDebugExpression);
		}
		return null;
	}

	/**
	 * Looks the member up with a key built from the name and NO_TYPE, and returns the struct
	 * itself when no entry matches.
	 */
	private static IELParamValue getStructValue(IELParamValue variableScope, String variable) {
		ELParamValues.ParamValueNumber valueNumber = (ELParamValues.ParamValueNumber) variableScope;
		Map<DVTXVariableInfo, IELParamValue> variables = valueNumber.debuggerGetVariables(false);
		DVTXVariableInfo key = new DVTXVariableInfo(variable, DVTXVariableType.NO_TYPE);
		IELParamValue value = variables.get(key);
		if (value == null) {
			return variableScope;
		}
		return value;
	}

	/**
	 * Applies the indices left to right, and each step needs the current value to be an array
	 * holder. A literal is parsed as a Verilog integer. Any other index is resolved as a variable,
	 * and its displayed value is parsed; if that text is not an integer, the resolved value is
	 * used as a key into an associative array.
	 */
	private static IELParamValue getValueAtIndices(IHidEvaluator hidEvaluator, IIntrpEvaluator intrpEvaluator,
			Map<String, IRfNamedElementAndScope> indexElementMap, IELParamValue variableScope, List<String> indices)
			throws DebugException {
		for (String index : indices) {
			if (!(variableScope instanceof XArrayValueHolder)) {
				return null;
			}
			DVTNumber convertedNumber = ELUtils.parseIntegerNumberVLOG(index, null, null);
			if (convertedNumber != null) {
				int arrayIndex = convertedNumber.intValue();
				variableScope = getArrayItemScope(variableScope, arrayIndex);
				if (variableScope == null) {
					return null;
				}
			} else {
				// With no entry in the map the scope is null, isHierarchicalVariable gives false,
				// and the index is looked up as a plain name.
				IRfNamedElementAndScope namedElementScope = indexElementMap.get(index);
				IELParamValue indexValue = null;
				if (isHierarchicalVariable(namedElementScope)) {
					indexValue = getHierarchicalVariableValue(index, namedElementScope, hidEvaluator, intrpEvaluator,
							indexElementMap);
				} else {
					// No element is passed, so the index name is looked up without an element
					// constraint.
					indexValue = debuggerGetVariable(hidEvaluator, index, null, intrpEvaluator, indexElementMap);
				}
				if (indexValue == null) {
					return null;
				}
				IntrpVariable variable = (IntrpVariable) intrpEvaluator.getVariable(hidEvaluator, index, indexValue,
						DVTXVariableType.NO_TYPE);
				IValue iValue = variable.getValue();
				convertedNumber = ELUtils.parseIntegerNumberVLOG(iValue.getValueString(), null, null);
				if (convertedNumber != null) {
					int arrayIndex = convertedNumber.intValue();
					variableScope = getArrayItemScope(variableScope, arrayIndex);
					if (variableScope == null) {
						return null;
					}
				} else {
					// Continuing leaves the current value unchanged and moves on to the next
					// index.
					if (!(variableScope instanceof XArrayValueHolder)) {
						continue;
					}
					IXArrayValues arrayValues = ((XArrayValueHolder) variableScope).getArrayValues();
					if (!(arrayValues instanceof XMapValues)) {
						continue;
					}
					variableScope = ((XMapValues) arrayValues).get(indexValue,
							hidEvaluator.getCachedSimGuardian(true));
				}
			}
		}
		return variableScope;
	}

	/**
	 * Non-array values are returned unchanged.
	 */
	public static IELParamValue getArrayItemScope(IELParamValue variableScope, int index) {
		if (!(variableScope instanceof XArrayValueHolder)) {
			return variableScope;
		}

		Map<DVTXVariableInfo, IELParamValue> arrayValues = variableScope.debuggerGetVariables(false);
		List<Map.Entry<DVTXVariableInfo, IELParamValue>> entryList = new ArrayList<>(arrayValues.entrySet());
		// When entries are slice holders, the slice with lower bound at or below the index and
		// upper bound above it is used. For example, with slices 0 to 100 and 100 to 200, index
		// 150 picks the second slice at position 50. Returns null when no slice covers the index.
		if (!entryList.isEmpty()
				&& entryList.get(0).getValue() instanceof ELParamValues.ParamValueNumber.ArraySliceHolder) {
			// Search for item in array slice.
			for (Map.Entry<DVTXVariableInfo, IELParamValue> entry : entryList) {
				ELParamValues.ParamValueNumber.ArraySliceHolder sliceHolder = (ELParamValues.ParamValueNumber.ArraySliceHolder) entry
						.getValue();
				if (index >= sliceHolder.getLowerBound() && index < sliceHolder.getUpperBound()) {
					Map<DVTXVariableInfo, IELParamValue> sliceItems = sliceHolder.debuggerGetVariables(false);
					index = index - sliceHolder.getLowerBound();
					List<Map.Entry<DVTXVariableInfo, IELParamValue>> sliceItemList = new ArrayList<>(
							sliceItems.entrySet());
					Map.Entry<DVTXVariableInfo, IELParamValue> item = sliceItemList.get(index);
					return item.getValue();
				}
			}
			return null;
		} else {
			if (arrayValues == null || arrayValues.isEmpty()) {
				return null;
			}
			// Otherwise the index is a position in the map's entry order. A position past the size
			// gives null, and a position equal to the size returns the array itself.
			if (index > arrayValues.size()) {
				return null;
			}
			if (index == arrayValues.size()) {
				return variableScope;
			}

			variableScope = entryList.get(index).getValue();
			if (!(variableScope instanceof XValueHolder)) {
				return variableScope;
			}
			// A reference holder is replaced by the holder it refers to.
			XValueHolder refValueHolder = ((XValueHolder) variableScope).getRefValueHolder();
			if (refValueHolder != null) {
				variableScope = refValueHolder;
			}
			return variableScope;
		}
	}

}
