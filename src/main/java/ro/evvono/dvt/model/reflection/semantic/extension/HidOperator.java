/*
 * Models one operator node as a kind, a type code, text, one left operand, a list of right
 * operands, a source position, boundaries and a bitmask of qualifiers. Operands are attached
 * through addLHValue and addRHValue, which check the operand kind and the unary, binary or ternary
 * arity. The qualifier mask holds the completeness flag among others, and getOccurrence copies it
 * with the position data into a new occurrence on each call. Evaluation helpers hand work to
 * ELUtils and flatten concatenations, structs, arrays and class fields into value lists.
 * xEventTriggered and checkEdge decide whether an event control fires.
 */
package ro.evvono.dvt.model.reflection.semantic.extension;

import java.io.Serializable;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.model.ELParamValueScope;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.XArrayValueHolder;
import ro.evvono.dvt.interpreter.XUtils;
import ro.evvono.dvt.interpreter.XValueHolder;
import ro.evvono.dvt.model.reflection.IReparseInfo;
import ro.evvono.dvt.model.reflection.IRfClassElement;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.NotNull;
import ro.evvono.dvt.model.reflection.semantic.extension2.ISDataAbstract;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.utils.BitVectorContext;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.MaskType;
import ro.evvono.dvt.utils.OptimizedUtils;

/**
 * Base class for operator hid objects.
 */

public abstract class HidOperator implements IHidOperator, Serializable {

    private static final long serialVersionUID = 21L;

    // !! If you need to add atributes please check hashCode // and equals methods. !!

    protected static final HidImplicit METHOD_CALL_IMPLICIT = HidUtils
            .makeStandInImplicit("", IHidImplicitConstants.ImplicitType.METHOD_CALL_LIMIT.id);

    protected static final HidImplicit SEQ_BLOCK_IMPLICIT = HidUtils
            .makeStandInImplicit("{", IHidImplicitConstants.ImplicitType.SEQ_BLOCK_LIMIT.id);

    protected static final HidImplicit RANDCASE_BLOCK_IMPLICIT = HidUtils
            .makeStandInImplicit("{", IHidImplicitConstants.ImplicitType.RANDCASE_BLOCK_LIMIT.id);

    /**
     * Operators whose getOccurrence returns null sort first. Next come operators with usage index
     * -1, then the rest in ascending usage index. Ties within a group are broken by offset and
     * then by virtual offset.
     */
    public static final Comparator<HidOperator> OPERATOR_COMPARATOR = (HidOperator o1, HidOperator o2) -> {
        HidOperatorOccurrence marker1 = o1.getOccurrence();
        HidOperatorOccurrence marker2 = o2.getOccurrence();

        if (marker1 == null && marker2 == null) {
            return 0;
        }
        if (marker1 == null) {
            return -1;
        }
        if (marker2 == null) {
            return 1;
        }

        // A usage index of -1, the value this class returns, puts an operator before every
        // operator with a real index. Two such operators order by position, so offsets 10 and 25
        // give a negative result.
        int usageIndex = o1.getUsageIndex();
        int otherUsageIndex = o2.getUsageIndex();
        if (usageIndex == -1) {
            if (otherUsageIndex == -1) {
                if (marker1.getOffset() == marker2.getOffset()) {
                    return marker1.getVirtualOffset() - marker2.getVirtualOffset();
                }
                return marker1.getOffset() - marker2.getOffset();
            }
            return -1;
        }
        if (otherUsageIndex == -1) {
            return 1;
        }
        // Only equal usage indexes fall through to the position comparison below.
        if (usageIndex < otherUsageIndex) {
            return -1;
        }
        if (usageIndex > otherUsageIndex) {
            return 1;
        }
        if (marker1.getOffset() == marker2.getOffset()) {
            return marker1.getVirtualOffset() - marker2.getVirtualOffset();
        }
        return marker1.getOffset() - marker2.getOffset();
    };

    /**
     * These are the values the getters of this class return. Subclasses that carry a virtual
     * offset, virtual boundaries or reparse info override those getters.
     */
    protected static final int default_VO = -1;
    protected static final IReparseInfo default_RI = null;
    protected static final int default_OVB = -1;
    protected static final int default_CVB = -1;

    /**
     * equals and hashCode compare only the kind, this type code and the operands. Two operators
     * with different text or positions but the same operand instances are therefore equal.
     */
    protected int operatorType;
    protected IHidOperatorConstants.OperatorKind operatorKind;
    protected IHidObject lhValue;
    /**
     * Stays null until the first successful addRHValue. listContainerAdd may create a new
     * container, or return the one it was given.
     */
    protected ListContainer<IHidObject> rhValues;
    protected String operatorText;

    /**
     * Bitmask of qualifiers. The complete bit is set at construction and again by deepClean.
     */
    private long qualifierSet;

    /**
     * Transient, so after deserialization isOperatorResolved reports false until
     * setOperatorResolvedType is called again.
     */
    protected transient ISDataAbstract resolvedType;

    /**
     * deepClean sets this to -1, and getOccurrence(long) then returns null.
     */
    protected int line;
    protected int offset;

    protected int openBoundary;
    protected int closeBoundary;

    protected HidOperator(int operatorType, IHidOperatorConstants.OperatorKind operatorKind, String operatorText,
            int offset, int line, int openBoundary, int closeBoundary,
            long qualifiers) {
        // The default mask is set before the caller's qualifiers are ORed in. The complete bit is
        // therefore always on after construction, whatever the qualifiers argument holds.
        this.operatorType = operatorType;
        this.operatorKind = operatorKind;
        // Interning lets operators with equal text share one string instance.
        this.operatorText = DVTStringUtil.intern(operatorText);
        setDefaultQualifierSet();
        this.qualifierSet |= qualifiers;
        this.line = line;
        this.offset = offset;
        this.openBoundary = openBoundary;
        this.closeBoundary = closeBoundary;
    }

    private void setDefaultQualifierSet() {
        this.qualifierSet = HidQualifierCache.IS_OPERATOR_COMPLETE_QUALIFIER;
    }

    @Override
    public int getOperatorType() {
        return operatorType;
    }

    @Override
    public ISDataAbstract getOperatorResolvedType() {
        return resolvedType;
    }

    /**
     * @return <code>true</code> if the resolved type of the operator is set.
     */
    @Override
    public boolean isOperatorResolved() {
        if (resolvedType != null) {
            return true;
        }
        return false;
    }

    /**
     * Passing null makes isOperatorResolved false again.
     */
    public void setOperatorResolvedType(ISDataAbstract firstDataType) {
        this.resolvedType = firstDataType;
    }

    @Override
    public IHidOperatorConstants.OperatorKind getOperatorKind() {
        return operatorKind;
    }

    public void setOperatorKind(IHidOperatorConstants.OperatorKind operatorKind) {
        this.operatorKind = operatorKind;
    }

    @Override
    public String getOperatorText() {
        return operatorText;
    }

    @Override
    public boolean addLHValue(IHidObject value, boolean markOperandAsIncomplete) {
        // A null operand or an operand of an unaccepted kind is refused without touching the
        // current left value.
        if (!isValidOperand(value)) {
            return false;
        }
        // The completeness flag is cleared only on operands that are operators. The flag is
        // changed only after the operand has been accepted.
        if (markOperandAsIncomplete && value instanceof HidOperator) {
            ((HidOperator) value).setComplete(false);
        }
        // Replaces any earlier left operand rather than adding to it.
        this.lhValue = value;
        return true;
    }

    /**
     * Skips the operand check and the completeness marking done by addLHValue.
     */
    public void setLHValue(IHidObject value) {
        this.lhValue = value;
    }

    @Override
    public boolean addRHValue(IHidObject value, boolean markOperandAsIncomplete) {
        if (!isValidOperand(value)) {
            return false;
        }
        // Arity limits: unary takes no right operand, binary takes at most one, ternary takes at
        // most two, and any other kind takes any number. A ternary operator that already holds two
        // right operands returns false on a third call.
        if (operatorKind == IHidOperatorConstants.OperatorKind.UNARY_OPERATOR) {
            return false;
        } else if (operatorKind == IHidOperatorConstants.OperatorKind.BINARY_OPERATOR && rhValues != null
                && !rhValues.isEmpty()) {
            return false;
        } else if (operatorKind == IHidOperatorConstants.OperatorKind.TERNARY_OPERATOR && rhValues != null
                && rhValues.size() >= 2) {
            return false;
        }
        // Marking comes after both the validity and arity checks, so a refused operand keeps its
        // completeness flag.
        if (markOperandAsIncomplete && value instanceof HidOperator) {
            ((HidOperator) value).setComplete(false);
        }
        // The result is stored back because listContainerAdd may return a new container.
        rhValues = OptimizedUtils.listContainerAdd(rhValues, value);
        return true;
    }

    @Override
    public IHidObject getLHValue() {
        return lhValue;
    }

    @Override
    public ListContainer<IHidObject> getRHValues() {
        return rhValues;
    }

    /**
     * Bypasses the validity and arity checks of addRHValue.
     */
    public void setRHValues(ListContainer<IHidObject> rhValues) {
        this.rhValues = rhValues;
    }

    public void addQualifier(long qualifiers) {
        this.qualifierSet |= qualifiers;
    }

    /**
     * hasQualifier matches on any shared bit. Every bit of the argument is then cleared, even when
     * only some of them were set.
     */
    public void removeQualifier(long qualifier) {
        if (hasQualifier(qualifier)) {
            this.qualifierSet &= ~qualifier;
        }
    }

    /**
     * Tests for any overlap, so a mask of several qualifiers returns true when at least one of
     * them is present.
     */
    public boolean hasQualifier(long qualifier) {
        if ((this.qualifierSet & qualifier) != 0) {
            return true;
        }
        return false;
    }

    /**
     * Accepts the HID, IMPLICIT and OPERATOR kinds. An ACCESS object is accepted only when its
     * access kind equals Integer.MIN_VALUE. Null and every other kind are refused.
     */
    public static boolean isValidOperand(IHidObject value) {
        if (value == null) {
            return false;
        }
        switch (value.getHidKind()) {
            case HID:
            case IMPLICIT:
            case OPERATOR:
                return true;
            case ACCESS:
                if (((HidAccess) value).getAccessKind() == Integer.MIN_VALUE) {
                    return true;
                }
                return false;
        }
        return false;
    }

    @Override
    public int getVirtualOffset() {
        return default_VO;
    }

    public int getOpenVirtualBoundary() {
        return default_OVB;
    }

    public int getCloseVirtualBoundary() {
        return default_CVB;
    }

    public IReparseInfo getReparseInfo() {
        return default_RI;
    }

    public MaskType[] getDriveStrength() {
        return null;
    }

    /**
     * Builds a new occurrence on every call from the current fields and the overridable virtual
     * getters. The qualifier mask is copied as a primitive, so later qualifier changes do not
     * reach an occurrence returned earlier.
     */
    @Override
    @NotNull
    public HidOperatorOccurrence getOccurrence() {
        return new HidOperatorOccurrence(offset, getVirtualOffset(), line, openBoundary, getOpenVirtualBoundary(),
                closeBoundary, getCloseVirtualBoundary(), qualifierSet, getReparseInfo());
    }

    @Override
    public int xGetLine() {
        return line;
    }

    @Override
    public int getLine() {
        return line;
    }

    @Override
    public int getOffset() {
        return offset;
    }

    @Override
    public HidOperatorOccurrence getOccurrence(long qualifier) {
        // After deepClean the line is -1, so no occurrence is reported for any qualifier.
        if (line == -1) {
            return null;
        }
        // Returns the full occurrence when any bit of the qualifier matches. Otherwise it returns
        // null.
        if (hasQualifier(qualifier)) {
            return this.getOccurrence();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasOccurrence(HidOperatorQualifier qualifier) {
        // With a null qualifier, the result is true only when the mask is empty or holds exactly
        // the complete bit. A mask holding complete plus hidden returns false.
        if (qualifier == null) {
            if (qualifierSet != 0 && qualifierSet != HidQualifierCache.IS_OPERATOR_COMPLETE_QUALIFIER) {
                return false;
            } else {
                return true;
            }
        }
        if ((this.qualifierSet & qualifier.value()) != 0) {
            return true;
        }
        return false;
    }

    @Override
    public boolean hasOccurrence(long qualifiers) {
        return hasQualifier(qualifiers);
    }

    public long getQualifiers() {
        return qualifierSet;
    }

    /**
     * @return true if the operator is complete
     */
    @Override
    public boolean isComplete() {
        // Reads the completeness flag in the qualifier mask that setComplete and addLHValue or
        // addRHValue modify.
        if ((this.qualifierSet & HidQualifierCache.IS_OPERATOR_COMPLETE_QUALIFIER) != 0) {
            return true;
        }
        return false;
    }

    /**
     * @return true if the operator carries the hidden qualifier
     */
    public boolean isHidden() {
        if ((this.qualifierSet & HidQualifierCache.IS_HIDDEN_QUALIFIER) != 0) {
            return true;
        }
        return false;
    }

    /**
     * An operand added with markOperandAsIncomplete set arrives here with false.
     */
    public void setComplete(boolean isComplete) {
        if (isComplete) {
            this.qualifierSet |= HidQualifierCache.IS_OPERATOR_COMPLETE_QUALIFIER;
        } else {
            // The subtraction runs only after this test finds the qualifier present. Unguarded, it
            // would change unrelated bits of the mask.
            if ((this.qualifierSet & HidQualifierCache.IS_OPERATOR_COMPLETE_QUALIFIER)
                    != 0) {
                this.qualifierSet -= HidQualifierCache.IS_OPERATOR_COMPLETE_QUALIFIER;
            }
        }
    }

    @Override
    public void deepClean() {
        this.line = -1;
        this.setDefaultQualifierSet();
        this.operatorText = null;
        this.lhValue = null;
        this.rhValues = null;
    }

    public final void setOpenBoundary(int openBoundary) {
        this.openBoundary = openBoundary;
    }

    public int getOpenBoundary() {
        return openBoundary;
    }

    public int getCloseBoundary() {
        return closeBoundary;
    }

    @Override
    @NotNull
    public Set<IHid> getLHHids(Set<HidFlatteningOption> options) {
        // The left operand is flattened into the hid identifiers it refers to, under the given
        // options.
        return HidUtils.flattenToHids(getLHValue(), options);
    }

    @Override
    @NotNull
    public Set<IHid> getRHHids(Set<HidFlatteningOption> options) {
        // The right operands are turned into a list and flattened the same way as the left one.
        return HidUtils.flattenToHids(OptimizedUtils.asList(getRHValues(), false), options);
    }

    @NotNull
    protected ELParamValueScope evaluateOperandForSize(IHidObject hidObject, IHidEvaluator evaluator,
            IHidEvaluationGuardian guardian, IRfNamedElement origin) {
        // ELUtils.evaluateForSize takes the origin before the guardian, the reverse of this
        // method's parameter order.
        return ELUtils.evaluateForSize(hidObject, evaluator, origin, guardian);
    }

    @NotNull
    protected ELParamValueScope evaluateOperand(IHidObject hidObject, IHidEvaluator evaluator, BitVectorContext context,
            IHidEvaluationGuardian guardian) {
        return ELUtils.evaluate(hidObject, evaluator, context, guardian);
    }

    /**
     * Evaluated a lhs of stream operator
     *
     * @param hidObject - hid to be evaluated
     * @param evaluator - evaluator
     * @param context - bit vector context
     * @param guardian - evaluation guardian
     * @return ParamValueScope of the hid
     */
    public ELParamValueScope evaluateAsLHValue(IHidObject hidObject, IHidEvaluator evaluator, BitVectorContext context,
            IHidEvaluationGuardian guardian) {
        // Only a concatenation needs the recursive left-value treatment below. Any other object is
        // evaluated once with the caller's context.
        if (HidUtils.isOperator(hidObject) && ((HidOperator) hidObject).isVLOGConcatenation(true)) {
            ListContainer<IHidObject> operands = ((HidOperator) hidObject).getRHValues();
            // A concatenation without right operands cannot be evaluated, so an exception is
            // thrown rather than an undefined value returned.
            if (operands == null) {
                throw new UnknownHidObjectEvaluationException(hidObject);
            }
            int operandsSize = operands.size();
            // A concatenation with more than two operands is rejected when its second-to-last
            // operand is an implicit replication.
            if (operandsSize > 2) {
                IHidObject candidate = operands.get(operandsSize - 2);
                if (HidUtils.isHidImplicit(candidate) && ((HidImplicit) candidate).isConcatenationReplication()) {
                    throw new UnknownHidObjectEvaluationException(hidObject);
                }
            }
            IRfNamedElement origin = context != null ? context.getOrigin() : null;
            List<ELParamValueScope> numberList = new ArrayList<>();
            // Operands are visited from last to first, so for operands [a, b, c] the list holds c,
            // b, a. Each operand gets a new context built from the origin and false.
            for (int i = operands.size() - 1; i >= 0; i--) {
                //for stream operator operands must be evaluated as LH
                IHidObject concatOperand = operands.get(i);
                ELParamValueScope concatOperandValue =
                        evaluateAsLHValue(concatOperand, evaluator, BitVectorContext.of(origin, false), guardian);
                // A single failed operand makes the whole concatenation undefined, and the partial
                // list is discarded.
                if (ELUtils.isUnsuccessfulEval(concatOperandValue)) {
                    return ELParamValueScope.UNDEFINED_VALUE;
                }
                numberList.add(concatOperandValue);
            }
            return ELParamValueScope.of(new ELParamValues.ParamValueNumber.ParamValueNumber_ConcatList(numberList));
        } else {
            return evaluateOperand(hidObject, evaluator, context, guardian);
        }
    }

    @NotNull
    public ELParamValueScope evaluateRHValueForSize(IHidEvaluator evaluator, IRfNamedElement origin,
            IHidEvaluationGuardian guardian) {
        // Only the first right operand is evaluated. When hasRHValues reports none, the result is
        // undefined.
        if (!hasRHValues()) {
            return ELParamValueScope.UNDEFINED_VALUE;
        }
        return evaluateOperandForSize(rhValues.get(0), evaluator, guardian, origin);
    }

    @NotNull
    public ELParamValueScope evaluateRHValue(IHidEvaluator evaluator, BitVectorContext context,
            IHidEvaluationGuardian guardian) {
        if (!hasRHValues()) {
            return ELParamValueScope.UNDEFINED_VALUE;
        }
        return evaluateOperand(rhValues.get(0), evaluator, context, guardian);
    }

    @Override
    public int getUsageIndex() {
        return -1;
    }

    @Override
    public int getInvocNumber() {
        return -1;
    }

    /**
     * Rebuilds the list through addRHValue, so each operand passes the validity and arity checks
     * again. [x, y, z] becomes [z, y, x], and a list with fewer than two entries is left as is.
     */
    public void reverseRHValues() {
        if (rhValues == null || rhValues.size() < 2) {
            return;
        }
        ListContainer<IHidObject> prev = rhValues;
        rhValues = null;
        for (int i = prev.size() - 1; i >= 0; i--) {
            addRHValue(prev.get(i), false);
        }
    }

    /**
     * Sets the elaborated qualifier on this operator, then recurses into the left operand and each
     * non-null right operand, so the whole operand tree is flagged.
     */
    @Override
    public void markElaborated() {
        addQualifier(HidQualifierCache.IS_ELABORATED_OPI_QUALIFIER);

        if (lhValue != null) {
            lhValue.markElaborated();
        }
        if (rhValues == null) {
            return;
        }
        for (IHidObject rhValue : rhValues) {
            if (rhValue != null) {
                rhValue.markElaborated();
            }
        }
    }

    /**
     * Only this object is offered to the visitor; operands are not visited. The result is false
     * only when the visitor accepts this type and asks to stop.
     */
    @Override
    public boolean visitHidObject(IRfSingleLangProject rfProject, IHidVisitor visitor) {
        if (visitor.getType().isInstance(this)) {
            if (!visitor.visit(this)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Operands are hashed by identity to match equals, which compares them by reference.
     * operatorKind must be non-null here.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + operatorKind.hashCode();
        result = prime * result + operatorType;
        result = prime * result + (lhValue != null ? System.identityHashCode(lhValue) : 0);
        if (rhValues != null) {
            for (IHidObject rhValue : rhValues) {
                result = prime * result + System.identityHashCode(rhValue);
            }
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // When either side reports isAssociation, the objects are unequal unless they are the same
        // instance.
        if (!(obj instanceof HidOperator other)) {
            return false;
        }
        if ((isAssociation() || other.isAssociation())) {
            return false;
        }
        if (operatorKind != other.operatorKind) {
            return false;
        }
        if (operatorType != other.operatorType) {
            return false;
        }

        // Left operands must be the same instance. Structural comparison is left to checkEquals.
        if (lhValue != other.lhValue) {
            return false;
        }
        int rhSize = (rhValues != null) ? rhValues.size() : 0;
        int otherRhSize = (other.rhValues != null) ? other.rhValues.size() : 0;
        if (rhSize != otherRhSize) {
            return false;
        }
        // Two operators without right operands, whether null or empty, compare equal at this
        // point.
        if (rhSize == 0) {
            return true;
        }
        // Both lists have the same size here, so the two iterators advance in lockstep.
        Iterator<IHidObject> othersRhValueIterator = other.rhValues.iterator();
        for (IHidObject rhValue : rhValues) {
            IHidObject othersRhValue = othersRhValueIterator.next();
            if (rhValue != othersRhValue) {
                return false;
            }
        }
        return true;
    }

    /**
     * Same checks as equals, except operands are compared structurally through their own
     * checkEquals instead of by reference.
     */
    @Override
    public boolean checkEquals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof HidOperator other)) {
            return false;
        }
        if ((isAssociation() || other.isAssociation())) {
            return false;
        }
        if (operatorKind != other.operatorKind) {
            return false;
        }
        if (operatorType != other.operatorType) {
            return false;
        }

        // Two null left operands match. A null on only one side fails.
        if (lhValue == null ? other.lhValue != null : !lhValue.checkEquals(other.lhValue)) {
            return false;
        }
        int rhSize = (rhValues != null) ? rhValues.size() : 0;
        int otherRhSize = (other.rhValues != null) ? other.rhValues.size() : 0;
        if (rhSize != otherRhSize) {
            return false;
        }
        if (rhSize == 0) {
            return true;
        }
        Iterator<IHidObject> othersRhValueIterator = other.rhValues.iterator();
        for (IHidObject rhValue : rhValues) {
            IHidObject othersRhValue = othersRhValueIterator.next();
            if (!rhValue.checkEquals(othersRhValue)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean xEventTriggered(List<XEventControlValue> prevValues, List<XEventControlValue> currValues,
            IHidEvaluationGuardian guardian) {

        // The two lists are parallel by index, with currValues at least as long as prevValues. The
        // first entry that fires ends the scan with true.
        for (int i = 0; i < prevValues.size(); i++) {
            XEventControlValue prevValue = prevValues.get(i);
            XEventControlValue currValue = currValues.get(i);
            // An entry whose iff condition is false cannot trigger, whatever its values.
            if (!currValue.isIffCondTrue) {
                continue;
            }

            // For event-typed values any inequality fires. A posedge or negedge on such a value is
            // logged and handled as a change.
            if (currValue.isEvent) {
                boolean equals = currValue.value.equals(prevValue.value);
                if (!equals) {
                    if (currValue.eventKind != XEventControlKind.CHANGE) {
                        guardian.logWarning("Unsupported edge control on event type object (assumming change)");
                    }
                    return true;
                }
            } else if (currValue.value instanceof XValueHolder) {
                // For class holders, Verilog equality decides. Only a definite false counts as a
                // change, so an unknown comparison does not fire.
                IELParamValue equals = currValue.value.vlogEq(prevValue.value, null);
                if (ELUtils.isFalse(equals)) {
                    if (currValue.eventKind != XEventControlKind.CHANGE) {
                        guardian.logWarning("Unsupported edge control on class type object (assumming change)");
                    }
                    return true;
                }
            } else {
                // For plain values, each value's integer and X/Z bit mask are handed to checkEdge.
                // The mask is built differently for a change control than for an edge control.
                BigInteger currValueInt = currValue.value.getDVTNumber().bigIntegerValue();
                BigInteger prevValueInt = prevValue.value.getDVTNumber().bigIntegerValue();

                BitSet currValueMaskXZ = XUtils.getMaskXZ(currValue.value,
                        currValue.eventKind == XEventControlKind.CHANGE);
                BitSet prevValueMaskXZ = XUtils.getMaskXZ(prevValue.value,
                        currValue.eventKind == XEventControlKind.CHANGE);

                if (checkEdge(currValue.eventKind, currValueInt, prevValueInt, currValueMaskXZ, prevValueMaskXZ)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean checkEdge(XEventControlKind edgeKind, BigInteger currValueInt, BigInteger prevValueInt,
            BitSet currValueMaskXZ, BitSet prevValueMaskXZ) {

        //For vectors, bit 0 determines the edge.

        boolean currBit0 = currValueInt.testBit(0);
        boolean prevBit0 = prevValueInt.testBit(0);
        boolean currXZBit0 = currValueMaskXZ.get(0);
        boolean prevXZBit0 = prevValueMaskXZ.get(0);

        // Only bit 0 matters for edges. Posedge fires for 0 to 1, 0 to X/Z and X/Z to 1, and with
        // prev 0 and curr 1 the first clause is true. A 1 to 0 step fails both clauses.
        if (edgeKind == XEventControlKind.POSEDGE) {

            //posedge is 0 to 1, 0 to x/z, x/z to 1
            boolean posedge = ((currBit0 || currXZBit0) && !prevBit0 && !prevXZBit0)
                    || (currBit0 && !currXZBit0 && (!prevBit0 || prevXZBit0));

            if (posedge) {
                return true;
            }
        } else if (edgeKind == XEventControlKind.NEGEDGE) {

            //negedge is 1 to 0, 1 to x/z, x/z to 0
            boolean negedge = ((prevBit0 || prevXZBit0) && !currBit0 && !currXZBit0)
                    || (prevBit0 && !prevXZBit0 && (!currBit0 || currXZBit0));

            // Mirror image of posedge. With prev 1 and curr 0 the first clause holds, and with
            // prev X/Z and curr 0 the first clause holds as well.
            if (negedge) {
                return true;
            }
        } else if (edgeKind == XEventControlKind.EDGE) {
            //edge is any 0/1 transition, or a transition into or out of x/z

            boolean edge = (prevBit0 != currBit0 && !prevXZBit0 && !currXZBit0)
                    || (prevXZBit0 && !currXZBit0)
                    || (!prevXZBit0 && currXZBit0);

            // Any 0/1 flip fires, as does entering or leaving X/Z. A step from X to Z has the X/Z
            // bit set on both sides and does not fire.
            if (edge) {
                return true;
            }
        } else {
            // Any other kind, including a change control, compares the whole value and the whole
            // X/Z mask, so a change in any bit fires, not just bit 0.
            boolean change = (!prevValueInt.equals(currValueInt)
                    || !prevValueMaskXZ.equals(currValueMaskXZ));

            if (change) {
                return true;
            }
        }

        return false;
    }

    @Override
    public HidOperator internalThis() {
        return this;
    }

    @Override
    public String toString() {
        return HidUtils.toString(this, true, true);
    }

    @Override
    public IHidObject.HidKind getHidKind() {
        // Matches the OPERATOR case of isValidOperand, so one operator can be the operand of
        // another.
        return IHidObject.HidKind.OPERATOR;
    }

    /**
     * Flattens a value for unpacking. A failed evaluation, a null value or an empty array gives an
     * empty list. A class holder gives its field values, and anything else gives a one-entry list.
     * Null means class processing failed.
     */
    public List<IELParamValue> processUnpackOperand(IELParamValue tempOpValue, IHidObject valueToEvaluate,
            IRfNamedElement origin, IHidEvaluator evaluator,
            IHidEvaluationGuardian guardian) {
        List<IELParamValue> numberList = new ArrayList<>();
        if (ELUtils.isUnsuccessfulEval(tempOpValue) || tempOpValue.isNull()) {
            return numberList;
        } else if (tempOpValue instanceof XArrayValueHolder && ((XArrayValueHolder) tempOpValue).isEmpty()) {
            return numberList;
        } else if (tempOpValue instanceof XValueHolder && ((XValueHolder) tempOpValue).isClass()) {
            List<IELParamValue> classBitStreamValues =
                    getClassBitStreamValues((XValueHolder) tempOpValue, valueToEvaluate, origin, evaluator, guardian,
                            false);
            if (classBitStreamValues == null) {
                return null;
            }
            numberList.addAll(classBitStreamValues);
        } else {
            numberList.add(tempOpValue);
        }
        return numberList;
    }

    /**
     * Flattens a left-hand value for packing, recursing into struct members, array elements and
     * class fields. Null is returned from any level as soon as a nested step fails.
     */
    public List<IELParamValue> processPackLHOperand(IELParamValue tempOpValue, IHidObject valueToEvaluate,
            IRfNamedElement origin, IHidEvaluator evaluator,
            IHidEvaluationGuardian guardian) {
        List<IELParamValue> numberList = new ArrayList<>();
        if (tempOpValue instanceof XValueHolder && tempOpValue.isStruct(true)) {
            List<IELParamValue> structValues =
                    processLHStructValues((XValueHolder) tempOpValue, origin, evaluator, guardian);
            if (structValues == null) {
                return null;
            }
            numberList.addAll(structValues);
        } else if (tempOpValue instanceof XArrayValueHolder) {

            XArrayValueHolder array = (XArrayValueHolder) tempOpValue;
            // A whole dynamic or queue array is kept as one entry instead of being split into
            // elements.
            if (!array.isSubList() && (array.isDynamicArray() || array.isQueueArray())) {
                numberList.add(array);
            } else if (array.isSubList()) {
                // The slice is walked from the left bound toward the right one, one access per
                // element. With bounds 3 and 0 and size 4, the indexes are 3, 2, 1, 0.
                int size = array.size();
                int lBound = array.getLeftBound();
                int rBound = array.getRightBound();
                int i = lBound;
                int increment = lBound < rBound ? 1 : -1;
                while (size > 0) {
                    size--;
                    // getHidAccess returns null in this class, so this branch relies on subclasses
                    // that build an element access.
                    HidAccess selectOperator = getHidAccess(valueToEvaluate, i);
                    // Each element gets its own guardian copy, so one element's evaluation does
                    // not share guardian state with the next.
                    IELParamValue concatOperandValue = XUtils.getValue(
                            evaluateAsLHValue(selectOperator, evaluator, BitVectorContext.of(origin, false),
                                    guardian.copy()));
                    if (ELUtils.isUnsuccessfulEval(concatOperandValue)) {
                        return null;
                    }
                    List<IELParamValue> processed = processPackLHOperand(concatOperandValue, selectOperator, origin,
                            evaluator, guardian);
                    if (processed == null) {
                        return null;
                    }
                    // The element is added as its flattened parts, as in the full-array branch.
                    numberList.addAll(processed);
                    i += increment;
                }
            } else {
                // An empty fixed array, or one without values, contributes an empty list rather
                // than a failure.
                if (array.isEmpty()) {
                    return Collections.emptyList();
                }
                List<IELParamValue> myValues = array.getZValues();
                if (myValues == null || myValues.isEmpty()) {
                    return Collections.emptyList();
                }
                boolean isReversed = array.isReversed();
                // Elements are taken in stored order, or backward when the array is reversed.
                // Three reversed values are visited as 2, 1, 0.
                for (int i = isReversed ? (myValues.size() - 1) : 0; isReversed ? (i >= 0) : (i < myValues.size()); i += isReversed ? -1 : 1) {
                    IELParamValue value = myValues.get(i);
                    List<IELParamValue> processed = processPackLHOperand(value, valueToEvaluate, origin, evaluator,
                            guardian);
                    if (processed == null) {
                        return null;
                    }
                    numberList.addAll(processed);
                }
            }
        } else if (tempOpValue instanceof XValueHolder && ((XValueHolder) tempOpValue).isClass()) {
            List<IELParamValue> classBitStreamValues =
                    getClassBitStreamValues((XValueHolder) tempOpValue, valueToEvaluate, origin, evaluator, guardian,
                            true);
            if (classBitStreamValues == null) {
                return null;
            }
            numberList.addAll(classBitStreamValues);
        } else if (tempOpValue instanceof ELParamValues.ParamValueNumber.ParamValueNumber_StreamConcatList) {
            numberList.addAll(((ELParamValues.ParamValueNumber.ParamValueNumber_StreamConcatList) tempOpValue)
                    .getConcatValues());
        } else {
            numberList.add(tempOpValue);
        }
        return numberList;
    }

    /**
     * Walks each local member of the struct, reads its value from the holder and flattens it
     * recursively. A member that fails to evaluate is skipped, but a flattening failure aborts
     * with null.
     */
    private List<IELParamValue> processLHStructValues(XValueHolder valueHolder, IRfNamedElement origin,
            IHidEvaluator evaluator,
            IHidEvaluationGuardian guardian) {
        List<IELParamValue> numberList = new ArrayList<>();
        final IRfNamedElement namedElement = valueHolder.getNamedElement();
        Collection<? extends IRfNamedElement> fields = namedElement.xGetLocalMembers();
        for (IRfNamedElement field : fields) {
            Hid newHid = HidUtils.makeStandInHid(field.getName(), field, HidOccurrence.DUMMY_OCCURRENCE, 0L);
            ELParamValueScope memberValueScope = valueHolder.getValue(newHid,
                    valueHolder, BitVectorContext.of(origin, false), false,
                    guardian);
            if (ELUtils.isUnsuccessfulEval(memberValueScope)) {
                continue;
            }
            List<IELParamValue> processPackLHOperand = processPackLHOperand(memberValueScope.value, newHid, origin,
                    evaluator,
                    guardian);
            if (processPackLHOperand == null) {
                return null;
            }
            numberList.addAll(processPackLHOperand);
        }
        return numberList;
    }

    /**
     * Collects the values of a class's visible fields, flattened for packing when isPack is set
     * and for unpacking otherwise. A non-class holder or a class with circular inheritance gives
     * an empty list rather than a walk over its members.
     */
    public List<IELParamValue> getClassBitStreamValues(
            XValueHolder holder,
            IHidObject objectEvaluated,
            IRfNamedElement origin,
            IHidEvaluator evaluator,
            IHidEvaluationGuardian guardian,
            boolean isPack) {

        final IRfNamedElement namedElement = holder.getNamedElement();

        if (!(namedElement instanceof IRfClassElement)) {
            return Collections.emptyList();
        }

        List<IELParamValue> result = new ArrayList<>();
        IRfClassElement clazz = (IRfClassElement) namedElement;

        if (clazz.hasCircularInheritance()) {
            return Collections.emptyList();
        }

        Collection<? extends IRfNamedElement> visibleMembers = clazz.getVisibleMembers(false);
        for (IRfNamedElement member : visibleMembers) {
            // Only fields carry data, so methods and other members are skipped.
            if (!(member instanceof IRfFieldElement)) {
                continue;
            }

            Hid newHid = HidUtils.makeStandInHid(member.getName(), member, HidOccurrence.DUMMY_OCCURRENCE, 0L);

            // The member is read in a context rooted at the class, with a guardian from the
            // holder's factory, not the guardian passed in.
            ELParamValueScope memberValueScope = holder.getValue(newHid, holder, BitVectorContext.of(clazz, false),
                    false, holder.getFactory().getEvaluationGuardian(false));

            if (ELUtils.isUnsuccessfulEval(memberValueScope)) {
                continue;
            }

            IELParamValue memberValue = memberValueScope.value;

            List<IELParamValue> processPackLHOperand = isPack ?
                    processPackLHOperand(memberValue, objectEvaluated, origin, evaluator, guardian) :
                    processUnpackOperand(memberValue, objectEvaluated, origin, evaluator, guardian);

            // Null from the nested flattening aborts the whole collection, unlike a failed member
            // read, which is only skipped.
            if (processPackLHOperand == null) {
                return null;
            }
            result.addAll(processPackLHOperand);
        }

        return result;
    }

    /**
     * Returns null in this class. The slice branch of processPackLHOperand calls it with the
     * current index to reach each element.
     */
    public HidAccess getHidAccess(IHidObject iHidObject, int i) {
        return null;
    }

}
