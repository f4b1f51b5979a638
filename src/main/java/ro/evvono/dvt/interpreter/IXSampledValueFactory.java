/*
 * Registers and collects sampled values for assertion evaluation. Its one concrete piece of logic
 * is registerPreponedValue, which turns a hierarchical reference used in an assertion into a
 * preponed variable. It does this by evaluating either the reference itself or one of its ancestor
 * references to reach a value-holder scope, then calling registerPreponedVar on the factory.
 * Reference kinds it does not handle are skipped, and when no scope can be resolved it logs an
 * error carrying one of three id codes.
 */
package ro.evvono.dvt.interpreter;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.model.ELParamValueScope;
import ro.evvono.dvt.model.reflection.IRfAssertExpectElement;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfLibraryElement;
import ro.evvono.dvt.model.reflection.IRfMethodElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfPackageElement;
import ro.evvono.dvt.model.reflection.IRfPropertySequence;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.IRfTypeAliasElement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidAccessArgs;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidImplicit;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidImplicitConstants;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;

public interface IXSampledValueFactory {
	
	/**
	 * Shared implicit number literal "1", built once through the default builders and typed as a
	 * number implicit.
	 */
	public static final IHidImplicit IMPLICIT_ONE = HidUtils.DEFAULT_BUILDERS.buildImplicit("1", IHidImplicitConstants.ImplicitType.QUA_NUMBER.id);
	
	public void registerSampleInitValue(IHidAccessArgs accessArgs, IRfNamedElement namedElement, IHidEvaluator hidEvaluator);
	
	public void registerSampleInitValue(IHidAccessArgs accessArgs, IRfAssertExpectElement namedElement, IHidEvaluator hidEvaluator, IHidOperator operator);

	public void forkSamplingEvents();

	public void collectSampledValues(XInstValueHolder gvh);

	/**
	 * Used for SVA - Register sampling elements 
	 */
	public default void registerPreponedValue(IHid optHid, XValueHolder instValueHolder) {
		// The early returns below compare against the resolved element, while the climb further
		// down reads each hid's own getElement.
		IRfNamedElement hidResolvedElement = HidUtils.getResolvedElement(optHid);
		
		// Fields that are variables or constants need no preponed registration, so they return
		// with nothing recorded.
		if(hidResolvedElement instanceof IRfFieldElement 
				&& (((IRfFieldElement)hidResolvedElement).isVariable() 
						|| ELUtils.isVLOGConstant(hidResolvedElement))
				) {
			return;
		}
		if(hidResolvedElement instanceof IRfMethodElement 
				|| (hidResolvedElement instanceof IRfTypeAliasElement)) {
			return;
		}
		// Fields whose enclosing scope is a property sequence are skipped as well.
		if(hidResolvedElement instanceof IRfFieldElement 
				&& hidResolvedElement.getEnclosingScope() instanceof IRfPropertySequence) {
			return;
		}
		XValueHolderFactory factory = instValueHolder.getFactory();
		// The guardian is requested with force=false and passed to every evaluation in this
		// method.
		IHidEvaluationGuardian evaluationGuardian = factory.getEvaluationGuardian(false);
		
		// Static members are registered under the hid's own name, in the scope the evaluation
		// resolves to, and no climbing is done.
		if(hidResolvedElement.xIsStaticMember()) {
			// evaluate to get the scope and name to be used promoted in the assertion scope 
			ELParamValueScope result = ELUtils.evaluate(optHid, instValueHolder, null, evaluationGuardian);
			IHidEvaluator staticScope = XUtils.getScope(result);
			
			factory.registerPreponedVar((XValueHolder) staticScope, optHid.getName());
		} else {
			// evaluate to get the hierarchical reference to be used promoted in the assertion scope 
			IHid parentHid = optHid;
			IRfScopeElement enclosingScope = null;
			// climb up the hid until its element is enclosed by a design, package or library
			do {
				IRfNamedElement parentHidResolvedElement = parentHid.getElement();
				enclosingScope = parentHidResolvedElement.getEnclosingScope();
			} while(!(enclosingScope instanceof IRfDesignElement) 
					&& !(enclosingScope instanceof IRfPackageElement)
					&& !(enclosingScope instanceof IRfLibraryElement)
					&& (parentHid = parentHid.getParentHid()) != null);
			
			// A null parentHid means no ancestor reached a design, package or library, which is
			// reported as id 001.
			if(parentHid != null && enclosingScope != null) {
				
				ELParamValueScope result = ELUtils.evaluate(parentHid, instValueHolder, null, evaluationGuardian);
				IHidEvaluator evaluator = XUtils.getScope(result);
				
				if(evaluator instanceof XValueHolder ) {
					XValueHolder valueHolder = (XValueHolder) evaluator;
					
					XValueHolder scope2;
					// Package and library members use the evaluated holder itself, while
					// design-enclosed references use its instance scope. In the a.b.c example, "a"
					// is registered in a's instance scope.
					if((enclosingScope instanceof IRfPackageElement) 
							|| (enclosingScope instanceof IRfLibraryElement)
					) {
						scope2 = valueHolder;
					} else {
						scope2 = valueHolder.getInstanceScope();
					}
					// getInstanceScope can yield null, which is reported as id 003 and nothing is
					// registered.
					if(scope2 == null) {
						factory.logError("Fail to register preponed value of '" + optHid + "' in scope of '" + instValueHolder + "' (id:003)");
						return;
					}
					// The registered name is that of the ancestor hid the climb stopped on, not
					// the original hid.
					factory.registerPreponedVar(scope2, parentHid.getName());
				} else {
					// Evaluation results that are not XValueHolder instances cannot act as a
					// registration scope, which is reported as id 002.
					factory.logError("Fail to register preponed value of '" + optHid + "' in scope of '" + instValueHolder + "' (id:002)");
					return;
				}
			} else {
				factory.logError("Fail to register preponed value of '" + optHid + "' in scope of '" + instValueHolder + "' (id:001)");
				return;
			}
		}
	}

	/**
	 * System function names matched by exact string, including the leading dollar sign.
	 */
	public static final Set<String> SAMPLED_VALUE_FUNCTION_NAMES = new HashSet<String>(Arrays.asList(new String[] {"$stable", "$rose", "$fell", "$changed", "$past", "$sampled"}));
	
}
