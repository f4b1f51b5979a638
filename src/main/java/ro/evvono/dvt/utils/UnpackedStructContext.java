/*
 * Describes an unpacked struct or union as a bit-vector context and slices a flat bit vector back
 * into its members. The instance holds each member's context and caches the total size. When
 * converting, the slicing method walks the members in the iteration order of the member map, so
 * that order fixes the bit layout. It keeps a running count of consumed bits and the number of
 * bits still reserved for fixed-size members, and gives dynamic members (strings, dynamic arrays,
 * queues) whatever bits are left over. Results go into an interpreter value holder when a factory
 * and an enclosing holder are present, and otherwise into a plain struct number.
 */
package ro.evvono.dvt.utils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.XNamedElement;
import ro.evvono.dvt.interpreter.XValueHolder;
import ro.evvono.dvt.interpreter.XValueHolderFactory;
import ro.evvono.dvt.model.reflection.IRfCompositeTypeElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IllegalBitstreamCastException;

/**
 * Extension of BitVectorContext for unpacked structs which have a meaningful size.
 *
 */
public class UnpackedStructContext extends BitVectorContext {
    /**
     * When null, conversion never builds an interpreter value holder, and transform(DVTNumber)
     * rebuilds the number through the context number instead of deferring to the superclass.
     */
    private XValueHolderFactory factory;

    /*
     * Struct-specific data
     */
    private Map<String, StructMemberContextInfo> membersInfo;

    /**
     * A union's size is its largest member's size rather than the sum; it stays false for contexts
     * built without member information.
     */
    private boolean isUnion;

    //When struct was declared by typedef
    private boolean hasUnknownSize;

    // Cached size; Integer.MIN_VALUE means not computed yet
    private int size = Integer.MIN_VALUE;

    public UnpackedStructContext(XValueHolderFactory factory, IRfCompositeTypeElement contextType, Map<String, StructMemberContextInfo> membersInfo,
                                 IRfNamedElement origin) {
        // The context number is set here, after the superclass constructor, because it wraps this
        // instance in an empty-member struct number.
        super(NO_CONTEXT, contextType, origin);
        this.contextNumber = internalGetContextNumber();
        this.factory = factory;
        this.isUnion = contextType.isUnion();
        this.membersInfo = membersInfo;
        this.hasUnknownSize = false;
    }

    /**
     * Constructor without member information.
     *
     * @param hasUnknownSize For out-of-DUT types (typedefs, classes etc.)
     */
    public UnpackedStructContext(XValueHolderFactory factory, IRfNamedElement contextType, IRfNamedElement origin, boolean hasUnknownSize) {
        // No member map is stored, so getMembersInfo yields an empty map, which makes both size
        // methods return 0 for such contexts.
        super(NO_CONTEXT, contextType, origin);
        this.contextNumber = internalGetContextNumber();
        this.factory = factory;
        this.hasUnknownSize = hasUnknownSize;
    }

    /**
     * Returns the bits taken by fixed-size members only, which conversion reserves ahead of time;
     * for example, a struct of a 32-bit int and a string gives 32.
     */
    public int getSizeWithoutDynamics() {
        int size = 0;
        for (StructMemberContextInfo contextInfo : getMembersInfo().values()) {
            // A member with no context makes the whole layout unknown, so -1 is returned at once.
            if (contextInfo.context == null) {
                return -1;
            }
            int memberSize = contextInfo.context.getSize();
            // Negative sizes mark variable-size members, which are left out of the fixed total.
            if (memberSize < 0) {
                continue;
            }
            if (this.isUnion()) {
                size = Math.max(size, memberSize);
            } else {
                size += memberSize;
            }
        }
        return size;
    }

    /**
     * counter is the number of bits already consumed from valueToConvert, and fixedSize is the
     * number of bits still reserved for fixed members of enclosing structs; top-level callers pass
     * 0 for both. Each failure throws ex when one is given and otherwise returns the undefined
     * value, although a negative member size or a failed member conversion returns undefined
     * without throwing.
     */
    public IELParamValue convertDVTNumberToXValueHolder(VlogBitVector valueToConvert, IllegalBitstreamCastException ex,
                                                        XValueHolder enclosing, IHidObject hidObject, int counter, int fixedSize) {
        if (DVTNumber.isUndefined(valueToConvert)) {
            return IELParamValue.UNDEFINED_VALUE;
        }
        // Interpreter mode needs both a factory and an enclosing holder; otherwise members are
        // gathered into elabMembers for an elaboration-time struct number.
        boolean isInterpreter = factory != null && enclosing != null;
        XValueHolder valueHolder = isInterpreter ? getXValueHolder(enclosing) : null;
        Map<String, DVTNumber> elabMembers = new HashMap<>();
        int destSize = getSize();
        int sourceSize = valueToConvert.getSize();
        // A size of -1 means the struct has variable-size members, so only a struct with a known
        // size must match the source width exactly.
        if (destSize != -1 && destSize != sourceSize) {
            if (ex != null) {
                throw ex;
            }
            return IELParamValue.UNDEFINED_VALUE;
        }
        // fixedSize now also reserves this struct's own fixed members; each fixed member subtracts
        // its size again once it is consumed, so dynamic members never take bits that later fixed
        // members need.
        fixedSize += getSizeWithoutDynamics();
        // Members whose number is not a bit vector or an unpacked array, and whose context is not
        // a struct context, fall through every branch and take no bits.
        for (Map.Entry<String, StructMemberContextInfo> infoEntry : getMembersInfo().entrySet()) {
            StructMemberContextInfo memberInfo = infoEntry.getValue();
            if (memberInfo.context == null) {
                continue;
            }
            DVTNumber member = memberInfo.context.getContextNumber();
            int memberSize;
            IELParamValue converted;
            VlogBitVector selected;
            if (member instanceof VlogBitVector) {
                if (member.isString()) {
                    //TODO: extra compatibility - maybe a lot of corner-cases to consider when strings are involved
                    int remainingSize = sourceSize - counter - fixedSize;
                    // Remaining bits are those neither consumed nor reserved; for example, with a
                    // 40-bit source, counter 32 and fixedSize 0, the string gets 8 bits.
                    if (remainingSize < 0) {
                        if (ex != null) {
                            throw ex;
                        }
                        return IELParamValue.UNDEFINED_VALUE;
                    }
                    if (remainingSize == 0) {
                        continue;
                    }
                    // String members are sliced in whole 8-bit characters, and any leftover bits
                    // below 8 are not assigned here, so the final width check catches them.
                    int arrayElementSize = 8;
                    int nofElements = remainingSize / arrayElementSize;
                    memberSize = nofElements * arrayElementSize;
                    counter += memberSize;
                    if (counter > sourceSize) {
                        if (ex != null) {
                            throw ex;
                        }
                        return IELParamValue.UNDEFINED_VALUE;
                    }
                    // Selects the memberSize bits that end at the new counter, which are the bits
                    // just consumed for this member.
                    selected = valueToConvert.getRangeAbsolute(counter - memberSize, memberSize);
                    converted = memberInfo.context.transform(ELParamValues.ParamValueNumber.of(selected));
                    if (ELUtils.isUnsuccessfulEval(converted)) {
                        return IELParamValue.UNDEFINED_VALUE;
                    }
                    if (valueHolder != null) {
                        valueHolder.putValue(memberInfo.name, converted);
                    } else {
                        elabMembers.put(memberInfo.name, converted.getDVTNumber());
                    }
                    continue;
                }
                memberSize = memberInfo.context.getSize();
                if (memberSize < 0) {
                    return IELParamValue.UNDEFINED_VALUE;
                }
                // The member's size is released from the reservation as it is consumed, which
                // keeps counter + fixedSize equal to the bits already accounted for.
                fixedSize -= memberSize;
                counter += memberSize;
                if (counter > sourceSize) {
                    if (ex != null) {
                        throw ex;
                    }
                    return IELParamValue.UNDEFINED_VALUE;
                }
                selected = valueToConvert.getRangeAbsolute(counter - memberSize, memberSize);
                if (valueHolder != null) {
                    valueHolder.putValue(memberInfo.name, ELParamValues.ParamValueNumber.of(memberInfo.context.transform(selected)));
                } else {
                    elabMembers.put(memberInfo.name, memberInfo.context.transform(selected));
                }
            } else if (member instanceof DVTUnpackedArray) {
                UnpackedArrayContext unpackedArrayContext = (UnpackedArrayContext) memberInfo.context;
                // Dynamic arrays and queues take the leftover bits rounded down to whole elements;
                // for example, 20 remaining bits with 8-bit elements yield 2 elements and 16 bits.
                if (unpackedArrayContext.isDynamicArray() || unpackedArrayContext.isQueue()) {//compute size
                    int remainingSize = sourceSize - counter - fixedSize;
                    if (remainingSize < 0) {
                        if (ex != null) {
                            throw ex;
                        }
                        return IELParamValue.UNDEFINED_VALUE;
                    }
                    if (remainingSize == 0) {
                        continue;
                    }
                    int arrayElementSize = unpackedArrayContext.getElementSize();
                    int nofElements = remainingSize / arrayElementSize;
                    memberSize = nofElements * arrayElementSize;
                    counter += memberSize;
                    if (counter > sourceSize) {
                        if (ex != null) {
                            throw ex;
                        }
                        return IELParamValue.UNDEFINED_VALUE;
                    }
                    selected = valueToConvert.getRangeAbsolute(counter - memberSize, memberSize);
                    converted = unpackedArrayContext.transformToUnpackedManual(ELParamValues.ParamValueNumber.of(selected), enclosing,
                            ex, hidObject);
                    if (ELUtils.isUnsuccessfulEval(converted)) {
                        return IELParamValue.UNDEFINED_VALUE;
                    }
                    if (valueHolder != null) {
                        valueHolder.putValue(memberInfo.name, converted);
                    } else {
                        elabMembers.put(memberInfo.name, converted.getDVTNumber());
                    }
                    continue;
                }
                memberSize = memberInfo.context.getSize();
                if (memberSize < 0) {
                    return IELParamValue.UNDEFINED_VALUE;
                }
                fixedSize -= memberSize;
                counter += memberSize;
                if (counter > sourceSize) {
                    if (ex != null) {
                        throw ex;
                    }
                    return IELParamValue.UNDEFINED_VALUE;
                }
                selected = valueToConvert.getRangeAbsolute(counter - memberSize, memberSize);
                converted = unpackedArrayContext.transformToUnpackedManual(ELParamValues.ParamValueNumber.of(selected),
                        enclosing, ex, hidObject);
                if (ELUtils.isUnsuccessfulEval(converted)) {
                    return IELParamValue.UNDEFINED_VALUE;
                }
                if (valueHolder != null) {
                    valueHolder.putValue(memberInfo.name, converted);
                } else {
                    elabMembers.put(memberInfo.name, converted.getDVTNumber());
                }
            } else if (memberInfo.context instanceof UnpackedStructContext) {
                UnpackedStructContext structContext = (UnpackedStructContext) memberInfo.context;
                int structSize = memberInfo.context.getSize();
                // A nested struct with dynamic members reads from the same full source, continuing
                // at the current counter and fixedSize, and its converted size then advances
                // counter.
                if (structSize == -1) {//has dynamics, do recursive
                    converted = structContext.convertDVTNumberToXValueHolder(valueToConvert, ex, enclosing,
                            hidObject, counter, fixedSize);
                    if (ELUtils.isUnsuccessfulEval(converted)) {
                        return IELParamValue.UNDEFINED_VALUE;
                    }
                    counter += converted.getSize();
                    if (valueHolder != null) {
                        valueHolder.putValue(memberInfo.name, converted);
                    } else {
                        elabMembers.put(memberInfo.name, converted.getDVTNumber());
                    }
                } else {
                    // A fixed-size nested struct is cut out as its own slice and converted from
                    // offset 0 with no outer reservation.
                    counter += structSize;
                    fixedSize -= structSize;
                    if (counter > sourceSize) {
                        if (ex != null) {
                            throw ex;
                        }
                        return IELParamValue.UNDEFINED_VALUE;
                    }
                    selected = valueToConvert.getRangeAbsolute(counter - structSize, structSize);
                    converted = structContext.convertDVTNumberToXValueHolder(selected, ex, enclosing, hidObject, 0, 0);
                    if (ELUtils.isUnsuccessfulEval(converted)) {
                        return IELParamValue.UNDEFINED_VALUE;
                    }
                    if (valueHolder != null) {
                        valueHolder.putValue(memberInfo.name, converted);
                    } else {
                        elabMembers.put(memberInfo.name, converted.getDVTNumber());
                    }
                }
            }
        }
        // Every source bit must be used by a member or still be reserved; for example, 40 source
        // bits with 32 for an int and 8 for a string pass, while 37 bits would leave the string
        // with no whole character and fail here.
        if (counter + fixedSize != sourceSize) {
            if (ex != null) {
                throw ex;
            }
            return IELParamValue.UNDEFINED_VALUE;
        }
        // In interpreter mode the filled holder is returned; otherwise the collected members are
        // wrapped in a new struct number bound to this context.
        if (valueHolder != null) {
            return valueHolder;
        }
        return ELParamValues.ParamValueNumber.of(new DVTUnpackedStruct(this, elabMembers));
    }

    /**
     * A source of the same struct type is returned unchanged; any other source is flattened to
     * bits and sliced from offset 0.
     */
    public IELParamValue transformToUnpackedManual(IELParamValue sourceValue, XValueHolder enclosing, IllegalBitstreamCastException ex,
                                                   IHidObject hidObject) {
        if (ELUtils.isUnsuccessfulEval(sourceValue)) {
            return IELParamValue.UNDEFINED_VALUE;
        }
        int size = getSize();
        int sourceSize = sourceValue.getSize();
        // The width check is skipped when either side reports -1, so variable-size structs or
        // sources are checked later, during slicing.
        if (size != -1 && sourceSize != -1 && size != sourceSize) {
            if (ex != null) {
                throw ex;
            }
            return IELParamValue.UNDEFINED_VALUE;
        }
        DVTUnpackedStruct structSource;
        DVTNumber sourceNumber = sourceValue.getDVTNumber();
        // The middle comparison only binds structSource and is always true; the match depends on
        // the element type equality alone.
        if (DVTNumber.isUndefined(sourceNumber)) {
            return IELParamValue.UNDEFINED_VALUE;
        } else if (sourceNumber instanceof DVTUnpackedStruct
                && (structSource = (DVTUnpackedStruct) sourceNumber) == (DVTUnpackedStruct) sourceNumber
                && getContextType().equals(structSource.getContext().getContextType())) {
            return sourceValue;//struct to struct => return the same context.
        }
        // Flattening can itself yield an undefined vector, which is caught before slicing starts.
        VlogBitVector sourceBits = sourceNumber.toBitVector();
        if (DVTNumber.isUndefined(sourceBits)) {
            return IELParamValue.UNDEFINED_VALUE;
        }
        return this.convertDVTNumberToXValueHolder(sourceBits, ex, enclosing, hidObject, 0, 0);
    }

    /**
     * The context number carries no member values and serves only as a typed template tied to this
     * context.
     */
    public DVTNumber internalGetContextNumber() {
        return new DVTUnpackedStruct(this, Collections.<String, DVTNumber>emptyMap());
    }

    @Override
    public int getSize() {
        // Integer.MIN_VALUE marks the size as not yet computed, so it is worked out once and the
        // cached value is returned from then on.
        if (this.size == Integer.MIN_VALUE) {
            this.size = 0;
            for (StructMemberContextInfo memberInfo : getMembersInfo().values()) {
                // A missing member context makes the size unknown; -1 is also the value that
                // conversion treats as variable size.
                if (memberInfo.context == null) {
                    this.size = -1;
                    break;
                }
                int memberSize = memberInfo.context.getSize();
                if (memberSize < 0) {    // variable size
                    this.size = memberSize;
                    break;
                }
                if (this.isUnion()) {
                    this.size = Math.max(this.size, memberSize);
                } else {
                    this.size += memberSize;
                }
            }
        }
        return this.size;
    }

    /**
     * A new holder is built on each call, and the unknown flag is carried over from
     * hasUnknownSize.
     */
    public XValueHolder getXValueHolder(IELParamValue enclosing) {
        XValueHolder xValueHolder = new XValueHolder(factory, XNamedElement.create(this.contextType, null),
                enclosing, null, false, false, false);
        xValueHolder.setIsUnknown(hasUnknownSize);
        return xValueHolder;
    }

    @Override
    public DVTNumber transformUnsizedXLiteral(VlogBitVector number) {
        return number;
    }

    @Override
    public IELParamValue transform(IELParamValue paramValue) {
        // Casts pass values through untouched, leaving conversion to the explicit slicing methods.
        if (isCast()) {
            return paramValue;
        }
        return super.transform(paramValue);
    }

    @Override
    public DVTNumber transform(DVTNumber number) {
        if (isCast()) {
            return number;
        }
        if (factory != null) {
            return super.transform(number);
        } else if (DVTNumber.isUndefined(number)) {
            return number;
        }
        // isCast() is always false at this point because casts returned earlier, so the number is
        // converted by the context number's non-cast path.
        return this.getContextNumber().from(number, isCast());
    }

    public Map<String, StructMemberContextInfo> getMembersInfo() {
        // Callers can iterate without a null check; contexts built without member information
        // behave as having no members.
        return membersInfo != null ? membersInfo : Collections.<String, StructMemberContextInfo>emptyMap();
    }

    public boolean isUnion() {
        return isUnion;
    }
}
