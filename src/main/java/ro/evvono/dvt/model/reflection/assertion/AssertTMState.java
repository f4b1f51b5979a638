/*
 * AssertTMState is the base state of the assertion machine, holding a kind, an optional Hid object
 * for the AssertTM to evaluate, the owning AssertTM, an id drawn from that AssertTM when the state
 * is built, and a bit set of qualifiers. Static factories build atom, constant-delay and
 * range-delay states; the delay factories return null when no clocking event precedes the
 * operator. Static helpers turn constant delay operands into ints, with "$" mapped to -1, and add
 * up the end counts of two delays. Equality, hashing and the printed form all rest on the unique
 * id.
 */
package ro.evvono.dvt.model.reflection.assertion;

import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.model.ELParamValueScope;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidImplicit;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;

/**
 * Base class used for signaling and executing the operators from SVA evaluation.
 * 
 */
public class AssertTMState implements IAssertTMState {

    /**
     * Compute cycle end from 2 delays ;
     * 
     * @param firstState
     * @param secondState
     * @return the cycle count, or "$" if one of the delays is unlimited
     */
    public static String combineEndCount(AssertTMStateDelay firstState, AssertTMStateDelay secondState) {
        // Only pairs where at least one side is a range are combined; two fixed delays fall
        // through to the exception below.
        boolean isAtLeastOneRange = (firstState.getKind() == AssertStateKind.DELAY_RANGE)
                || (secondState.getKind() == AssertStateKind.DELAY_RANGE);

        if (isAtLeastOneRange) {
            // A range contributes its end cycle count and a fixed delay its cycle count; for
            // example, a range ending at 3 and a fixed delay of 2 give "5", while a range ending
            // at -1 gives "$" whatever the other side is.
            int delay1 = firstState.getKind() == AssertStateKind.DELAY_RANGE //
                    ? ((AssertTMStateRangeDelay) firstState).endCycleCount : firstState.getCycleCount();
            int delay2 = secondState.getKind() == AssertStateKind.DELAY_RANGE //
                    ? ((AssertTMStateRangeDelay) secondState).endCycleCount : secondState.getCycleCount();
            // -1 marks an unlimited delay
            return ((delay1 == -1) || (delay2 == -1)) ? //
                    ("$") : String.valueOf(delay1 + delay2);
        }
        throw new UnsupportedOperationException();
    }

    /**
     * Compute the static delay value from a given {@link IHidImplicit} or by evaluating a Hid/HidAccess with the
     * given {@link IHidEvaluator}
     * 
     * @param value
     * @param evaluator
     * @return the delay value; -1 for "$"
     * @throws UnsupportedOperationException
     *             if the given value is neither an {@link IHidImplicit} nor a Hid/HidAccess, or if its evaluation fails
     */
    public static int computeDelayConst(IHidObject value, IHidEvaluator evaluator) {
        // The operand must be an implicit literal or a Hid/HidAccess that evaluates to a number;
        // anything else is rejected at once.
        boolean isImplicit = HidUtils.isHidImplicit(value);
        boolean isHidOrHidaccess = HidUtils.isHid(value) || HidUtils.isHidAccess(value);
        if (!isImplicit && !isHidOrHidaccess) {
            throw new UnsupportedOperationException("Fail to compute const value of '" + //
                    HidUtils.toNiceString(value) + "'. Expected constant expression");
        }

        // Implicit names map as follows: null or empty gives 0, "$" gives -1 (unlimited), "*"
        // gives 0 and "+" gives 1; any other name is parsed as a decimal, so "3" gives 3, and a
        // non-numeric name makes Integer.valueOf throw NumberFormatException.
        if (isImplicit) {
            String valueStr = ((IHidImplicit) value).getName();
            if ((valueStr == null) || valueStr.isEmpty()) {
                return 0;
            }
            if ("$".equals(valueStr)) {
                return -1;
            }
            if ("*".equals(valueStr)) {
                return 0;
            }
            if ("+".equals(valueStr)) {
                return 1;
            }
            return Integer.valueOf(valueStr).intValue();
        }

        if (isHidOrHidaccess) {
            // Hid references are evaluated with the evaluator's cached simulator guardian; a
            // failed evaluation becomes an UnsupportedOperationException, and a successful one is
            // narrowed to int.
            ELParamValueScope valueScope = ELUtils.evaluate(value, evaluator, null, evaluator //
                    .getCachedSimGuardian(false));
            if (ELUtils.isUnsuccessfulEval(valueScope)) {
                throw new UnsupportedOperationException("Fail to evaluate const value of '" + //
                        HidUtils.toNiceString(value) + "'. Expected constant expression");
            }
            return valueScope.getDVTNumber().intValue();
        } else {
            throw new UnsupportedOperationException("Unsupported constant value '" + //
                    HidUtils.toNiceString(value) + "'. Expected constant expression");
        }
    }

    /** the associated evaluation kind */
    protected final AssertStateKind kind;
    /**
     * the hid object if it is an object evaluated by the {@link AssertTM}. This object is manually set by user if this
     * state requires a simulator evaluation.
     */
    protected final IHidObject object;

    protected final AssertTM assertTM;

    /**
     * Taken from the AssertTM once per construction, so each new state consumes an id from its
     * AssertTM.
     */
    private final int uniqueId;

    /**
     * Bit mask of qualifiers; addQualifer only ORs bits in and nothing here clears them.
     */
    private long qualifierSet;

    /**
     * Create a new instance of {@link AssertTMState}
     * 
     * @param evaluationKind
     * @param hidObject
     * @param assertTM
     */
    public AssertTMState(AssertStateKind evaluationKind, IHidObject hidObject, AssertTM assertTM) {
        super();
        this.kind = evaluationKind;
        this.object = hidObject;
        this.assertTM = assertTM;
        // A null assertTM makes construction throw a NullPointerException here.
        uniqueId = assertTM.getStateUniqueId();
    }

    public static AssertTMState createAtom(IHidObject object, AssertTM assertTM) {
        return new AssertTMState(AssertStateKind.ATOM, object, assertTM);
    }

    public static AssertTMState createConstDelay(IHidOperator operator, IHidOperator lastClockingEvent, IHidEvaluator evaluator, AssertTM assertTM) {
        // Without a preceding clocking event no delay state can be built, so callers must handle a
        // null result.
        if (lastClockingEvent == null) {
            return null;
        }
        // The delay count is computed once, at creation, from the operator's left-hand value.
        return new AssertTMStateDelay(AssertStateKind.DELAY, operator, //
                computeDelayConst(operator.getLHValue(), evaluator), lastClockingEvent, assertTM);
    }

    public static AssertTMState createRangeDelay(IHidOperator object, IHidOperator lastClockingEvent, IHidEvaluator evaluator, AssertTM assertTM) {
        if (lastClockingEvent == null) {
            return null;
        }
        return new AssertTMStateRangeDelay(object, lastClockingEvent, evaluator, assertTM);
    }

    /*
     * (non-Javadoc)
     * 
     * @see ro.evvono.dvt.model.reflection.assertion.IAssertTMState#getHidObject()
     */
    @Override
    public IHidObject getHidObject() {
        return object;
    }

    @Override
    public AssertStateKind getKind() {
        return kind;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Binary and sequential assert operators print their operator text and other objects their
        // nice string, giving output such as KIND(qualifiers name)@id.
        String name = HidUtils.isOperator(object) && //
                (((IHidOperator) object).isAssertBinary() || ((IHidOperator) object).isAssertSequential()) //
                ? ((IHidOperator) object).getOperatorText() : HidUtils.toNiceString(object);
        sb.append(kind).append("(").append(AssertTMStateQualifier.serializeQualifier(qualifierSet)).append(name).append(")").append("@") //
                .append(uniqueId);
        return sb.toString();
    }

    @Override
    public void addQualifer(long qualifiers) {
        qualifierSet |= qualifiers;
    }

    @Override
    public boolean hasQualifier(long qualifiers) {
        // Returns true if any of the given bits is set, not only when all of them are.
        if ((qualifierSet & qualifiers) != 0) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        return uniqueId;
    }

    @Override
    public boolean equals(Object obj) {
        // Any AssertTMState, subclasses included, is equal to this one exactly when the unique ids
        // match.
        if (obj instanceof AssertTMState == false) {
            return false;
        }
        if (this.uniqueId == ((AssertTMState) obj).uniqueId) {
            return true;
        }
        return false;
    }

    public int getUniqueId() {
        return uniqueId;
    }

    /**
     * @return the assertTM
     */
    @Override
    public AssertTM getAssertTM() {
        return assertTM;
    }

    public static boolean hasKind(IAssertTMState state, AssertStateKind... kinds) {
        // A null state, or an empty kinds list, yields false.
        if (state == null) {
            return false;
        }
        for (int i = 0; i < kinds.length; i++) {
            if (state.getKind() == kinds[i]) {
                return true;
            }
        }
        return false;
    }

}
