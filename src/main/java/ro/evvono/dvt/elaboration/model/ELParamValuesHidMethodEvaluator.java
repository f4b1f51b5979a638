/*
 * Extends the Hid evaluator with a stack of value containers, one per nested block scope entered
 * inside a method. The head of the stack is the innermost scope, and name lookups search from it
 * outward to the method-level container at the bottom. pushScope and popScope must be called in
 * pairs, and each pushes or pops exactly one container. Block scopes start from a copy of their
 * elaborated constants, taken from a specialization, a design instance or the manager.
 */
package ro.evvono.dvt.elaboration.model;

import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Deque;
import java.util.Iterator;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.elaboration.core.ELInstance;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfCompositeTypeElement;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfInnerConstantsHolderElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.IRfSpecializedTypeElement;

/**
 * Hid method evaluator which handle dynamic stack for constants in VLOG function/task
 *
 */
public class ELParamValuesHidMethodEvaluator extends ELParamValuesHidEvaluator {

	/** The value stack for scopes */
	private Deque<ELParamValues> valueStack;

	/** The method scope */
	private IRfNamedElement enclosingMethodScope;

	/**
	 * Create a new hid evaluator for constants in a VLOG method
	 *
	 * @param enclosingMethodScope the direct method
	 * @param context              scoped context
	 * @param hierarchyPath        the hierarchy path for this elaboration context
	 */
	public ELParamValuesHidMethodEvaluator(IRfNamedElement enclosingMethodScope, ELParamValues context, ElementPath hierarchyPath, ELManager manager) {
		// The base container stays null; all four container accessors are overridden to read the
		// stack.
		super(enclosingMethodScope, null, hierarchyPath, manager);
		this.enclosingMethodScope = enclosingMethodScope;
		valueStack = new ArrayDeque<>();
		// The bottom container is the given context, or a fresh one when none is passed.
		valueStack.push((context != null) ? context : ELParamValues.create(enclosingMethodScope.getLanguageKind() == LanguageKind.VLOG));
	}

	public IRfNamedElement getEnclosingMethodScope() {
		return enclosingMethodScope;
	}

	@Override
	public ELParamValues getValueContainer(String name) {
		// ArrayDeque iterates from head to tail and push adds at the head, so the innermost scope
		// holding the name wins. Null means no scope holds it.
		for (Iterator<ELParamValues> iterator = valueStack.iterator(); iterator.hasNext();) {
			ELParamValues valueInStack = iterator.next();
			IELParamValue value = valueInStack.getValueDirectly(name);
			if (value != null) {
				return valueInStack;
			}
		}
		return null;
	}

	@Override
	public ELParamValues getLastValueContainer() {
		// The head is the innermost scope, while peekLast returns the method-level container at
		// the bottom.
		return valueStack.peek();
	}

	@Override
	public ELParamValues getFirstValueContainer() {
		return valueStack.peekLast();
	}

	@Override
	public Collection<ELParamValues> getValueContainers() {
		return valueStack;
	}

	@Override
	public void pushScope(IRfNamedElement scope) {
		// The method's owner is found by climbing past composite types. It decides where block
		// constants come from.
		IRfScopeElement methodParent = enclosingMethodScope;
		while (methodParent instanceof IRfCompositeTypeElement) {
			methodParent = methodParent.getEnclosingScope();
		}
		this.scope = scope;
		if (scope instanceof IRfInnerConstantsHolderElement) {
			IRfInnerConstantsHolderElement blockReference = (IRfInnerConstantsHolderElement) scope;
			if (methodParent instanceof IRfSpecializedTypeElement) {
				IRfSpecializedTypeElement referencedSpecialization = (IRfSpecializedTypeElement) methodParent;
				// A copy is pushed so values written during method evaluation land in the copy,
				// not in the specialization's stored values.
				valueStack.push(referencedSpecialization.getInnerScopeElabConstantValues(blockReference).copy());

			} else if (methodParent instanceof IRfDesignElement) {
				// Inside a design element, the constants come from the instance elaborated at this
				// hierarchy path; without one the scope starts empty.
				ELInstance elabInstance = getManager().getMemory().instanceFor(hierarchyPath);
				valueStack
						.push(elabInstance != null
								? elabInstance.getSpecialization().getInnerScopeElabConstantValues(blockReference).copy()
								: ELParamValues.create(scope.getLanguageKind() == LanguageKind.VLOG));
			} else {
				ELParamValues constantValues = getManager().getExternalConstants(blockReference);
				valueStack.push(constantValues != null ? constantValues.copy() : ELParamValues.create(scope.getLanguageKind() == LanguageKind.VLOG));
			}
		} else {
			// INFO push a dummy one
			valueStack.push(ELParamValues.create(scope.getLanguageKind() == LanguageKind.VLOG));
		}
	}

	@Override
	public void popScope() {
		// The scope moves to the enclosing scope of the current one rather than to a saved
		// previous value, and pop throws on an empty stack.
		this.scope = (IRfNamedElement) scope.getEnclosingScope();
		valueStack.pop();
	}
} // end class
