package ro.evvono.dvt.model.reflection.assertion;

import java.util.List;

import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.model.ELParamValueScope;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.IXSampledValueFactory;
import ro.evvono.dvt.interpreter.XNamedElement;
import ro.evvono.dvt.interpreter.XPropertySequenceCallValueHolder;
import ro.evvono.dvt.interpreter.XUtils;
import ro.evvono.dvt.interpreter.XValueHolder;
import ro.evvono.dvt.interpreter.XValueHolderFactory;
import ro.evvono.dvt.model.reflection.IRfLibraryElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfPackageElement;
import ro.evvono.dvt.model.reflection.IRfPropertySequence;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidAccess;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.UnknownHidObjectEvaluationException;

/**
 * 
 * State which enters (start qualifier) or leaves (end qualifier) a property/sequence call instance.
 * 
 */
public class AssertTMPropertySequenceCallState extends AssertTMStateExecute {

    private final IRfPropertySequence propertySequence;
    private final IHidObject propertyCall;
    private final HidOperator propSeqSpecOperator;
    private final IHidEvaluator assertInstanceEvaluator;
    private final List<HidOperator> declarationOpeartors;

    /**
     * Compute the enclosing static evaluator for given Hid object and its specified namespace.
     * 
     * @param propertyCall
     *            source property/sequence call
     * @param propertySequence
     *            namespace of property/sequence call
     * @param evaluator
     *            current evaluator.
     * @param checkEnclosing
     *            if <code>true</code> it means that evaluator contains seqInstance but object was instantiated in that
     *            seqInstance from upper level. This case is usual when running calls in arguments and possibly recursive
     * @return static evaluator
     */
    public static IHidEvaluator computeEnclosingStaticEvaluator(IHidObject propertyCall, IRfPropertySequence propertySequence, IHidEvaluator evaluator, boolean checkEnclosing) {
        // For an access, the parent Hid is used to resolve the evaluator; a plain object is cast
        // to Hid.
        Hid parentHid = propertyCall instanceof HidAccess
                ? ((HidAccess) propertyCall).getParentHid() : (Hid) propertyCall;

        // find the correct evaluator.
        // Since object has a parent access, use it to find the correct evaluator
        IHidEvaluationGuardian guardian = evaluator.getCachedSimGuardian(false);
        HidAccess parentAccess = parentHid.getParentAccess();
        // A linked Hid is resolved by evaluating its parent access and taking that value as
        // evaluator.
        if (parentAccess != null) {
            ELParamValueScope parentValuesScope = ELUtils.evaluate(parentAccess, evaluator, null, guardian);
            return XUtils.getValue(parentValuesScope);
        }
        // not a linked hid ...
        XValueHolderFactory factory = guardian.getFactory();

        // use seq_instance surroundings evaluator
        IRfScopeElement enclosingScope = propertySequence.getEnclosingScope(factory.getVlogContributor()
                .getPropertySequenceScopes());

        // Package or library scopes need no runtime instance, so a new static value holder over
        // the scope is used each call.
        if (enclosingScope instanceof IRfPackageElement || enclosingScope instanceof IRfLibraryElement) {
            // seq_instance is in a package or library, use its static evaluator to evaluate
            // NOTE: maybe should cache it
            return factory.createStaticValueHolder(XNamedElement.create((IRfNamedElement) enclosingScope, null));
        }
        // Without checkEnclosing the current evaluator is taken as already right.
        if (!checkEnclosing) {
            return evaluator;
        }

        IHidEvaluator enclosingScopeEvaluator = evaluator;
        IHidEvaluator currentEvaluator;
        XValueHolder valueHolder;
        // Walks up the enclosing values until one whose named element is the enclosing scope; ends
        // early at the first evaluator that is not a value holder.
        do {
            currentEvaluator = enclosingScopeEvaluator;
            if (currentEvaluator instanceof XValueHolder == false) {
                // enclosing evaluator is not a value holder .. this is a fail case,
                // fix it at caller by instantiate the seq_instance in its enclosing scope
                return enclosingScopeEvaluator;
            }
            valueHolder = (XValueHolder) currentEvaluator;
            // Compared by identity with the scope element.
            if (enclosingScope == enclosingScopeEvaluator.getNamedElement()) {
                // FOUND the evaluator with the seq_instance enclosing scope IN THE EVALUATOR HIERARCHY
                return enclosingScopeEvaluator;
            }
            enclosingScopeEvaluator = valueHolder.getEnclosingValue();
        } while (true);
    }

    /**
     * Create a new instance of {@link AssertTMPropertySequenceCallState}
     * 
     * @param propertyCall
     *            {@link Hid} or {@link HidAccess} of the property/sequence call
     * @param propSeqSpecOp
     *            operator of the property/sequence call
     * @param staticEvaluator
     *            evaluator of the assert instance
     * @param declartionOperators
     *            operators evaluated when entering the property/sequence call instance
     * @param kind
     *            state kind
     * @param assertTM
     *            corresponding ASSert TM object where this state is registered
     */
    public AssertTMPropertySequenceCallState(IHidObject propertyCall, //
            HidOperator propSeqSpecOp, IHidEvaluator staticEvaluator, List<HidOperator> declartionOperators, //
            AssertStateKind kind, AssertTM assertTM) {
        super(kind, propSeqSpecOp, assertTM);
        this.propertyCall = propertyCall;
        propertySequence = HidUtils.getPropertySequenceElement(propertyCall);
        this.propSeqSpecOperator = propSeqSpecOp;
        declarationOpeartors = declartionOperators;
        assertInstanceEvaluator = staticEvaluator;
    }

    /*
     * (non-Javadoc)
     * 
     * @see ro.evvono.dvt.model.reflection.assertion.AssertTMStateExecute#execute(ro.evvono.dvt.model.reflection.assertion.
     * AssertTMCursor)
     */
    @Override
    public IHidObject execute(AssertTMCursor cursor) {
        // START is checked first, so a state with both qualifiers only starts the call.
        if (hasQualifier(AssertTMStateQualifier.AssertQualifierCache.PROP_SEQ_START)) {
            return startPropSeqCall(cursor);
        }
        if (hasQualifier(AssertTMStateQualifier.AssertQualifierCache.PROP_SEQ_END)) {
            return endPropSeqCall(cursor);
        }

        // A state with neither qualifier cannot be evaluated.
        throw new UnknownHidObjectEvaluationException(propSeqSpecOperator, //
                " Unknown evaluation of SVA state '" + this + "'");
    }

    /**
     * Start a property/seqence instance by executing the {@link #declarationOpeartors}
     * 
     * @param cursor
     * @return the implicit one on success, <code>null</code> if an operator fails to evaluate
     */
    private IHidObject startPropSeqCall(AssertTMCursor cursor) {
        IHidEvaluationGuardian guardian = cursor.xThread.getHidEvaluationGuardian();
        XValueHolderFactory factory = guardian.getFactory();

        // checkEnclosing is false, so when no parent access and no package or library scope apply,
        // the assert instance evaluator is used as it is.
        IHidEvaluator enclosingEvaluator = computeEnclosingStaticEvaluator(propertyCall, propertySequence,
                assertInstanceEvaluator, false);
        // The new evaluator is built over the property/sequence element with the enclosing
        // evaluator as its parent value.
        XPropertySequenceCallValueHolder propSeqSpecEvaluator = (XPropertySequenceCallValueHolder) //
        factory.createValueHolder(//
                XNamedElement.create(propertySequence, enclosingEvaluator, false, false), //
                (IELParamValue) enclosingEvaluator, null // no class scope
        );
        // store the current evaluator to be restored by the pop
        propSeqSpecEvaluator.setReplacedHidEvaluator(cursor.getEvaluator());
        // update all scope elements of property/sequence scope
        List<ELParamValueScope> clockingValueScope_HidObjects = cursor.getClockingValueScope_HidObjects();
        // Clocking values are injected with assert evaluation off, and the previous flag is
        // restored even if injection throws.
        for (ELParamValueScope valueScope : clockingValueScope_HidObjects) {
            // inject the HID Object value since it holds the type and id of it
            boolean prevEvalAssert = guardian.setEvalAssert(false);
            try {
                propSeqSpecEvaluator.injectValue((IHid) XUtils.getHidObject(valueScope), valueScope);
            } finally {
                guardian.setEvalAssert(prevEvalAssert);
            }
        }

        // push the evaluator for further evaluation
        cursor.pushEvaluator(propSeqSpecEvaluator);

        // Evaluate the declaration operators
        for (HidOperator hidOperator : declarationOpeartors) {
            // execute the thread command
            boolean prevEvalAssert = guardian.setEvalAssert(true);
            try {
                // Declaration operators run inside the pushed evaluator with assert evaluation on;
                // the first failure logs and stops the start.
                ELParamValueScope valueScope = ELUtils.evaluate(hidOperator, propSeqSpecEvaluator, null, guardian);
                if (ELUtils.isUnsuccessfulEval(valueScope)) {
                    guardian.logError("Fail to evaluate '" + hidOperator + "' in property/sequence call instance '" + propertySequence + "'");
                    // The evaluator stays pushed when a declaration fails.
                    return null;
                }
            } finally {
                guardian.setEvalAssert(prevEvalAssert);
            }
        }
        // Reached only when every declaration operator evaluated, including when there are none.
        return IXSampledValueFactory.IMPLICIT_ONE;
    }

    /**
     * End a property/sequence instance by popping the evaluator pushed at its start.
     * 
     * @param cursor
     * @return the implicit one
     */
    private IHidObject endPropSeqCall(AssertTMCursor cursor) {
        // Pairs with the push in startPropSeqCall, restoring the evaluator that was current before
        // the call.
        cursor.popEvaluator();
        return IXSampledValueFactory.IMPLICIT_ONE;
    }

}
