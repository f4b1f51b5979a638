/*
 * Converts numeric values into the shape that an expression context expects: its sign, bit width,
 * string form, real kind or packed-update rules. The factory methods build a context from a target
 * number and/or type. The transform methods then reshape each incoming DVTNumber, or each number
 * wrapped in a parameter value, to match it. A context keeps state between calls: flexible
 * contexts widen or re-sign contextNumber as operands arrive, and preserveSign replaces it. So the
 * order in which operands are transformed changes later results. The sentinel contexts are
 * recognised by reference identity, not by value.
 */
package ro.evvono.dvt.utils;

import java.math.BigInteger;
import java.util.EnumMap;
import java.util.List;

import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.model.ELParamValueScope;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.XArrayValueHolder;
import ro.evvono.dvt.interpreter.XUtils;
import ro.evvono.dvt.model.reflection.IRfCompositeTypeElement;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfListType;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperatorConstants;

/**
 * Transforms a VlogBitVector based on context
 */
public class BitVectorContext {

	/**
	 * isNoContext compares by reference, so a separately created zero vector with the same fields
	 * does not count as "no context".
	 */
	public final static DVTNumber NO_CONTEXT = VlogBitVector.create(false, 0, 0, BigInteger.ZERO);

	private static final DVTNumber PACKED_UPDATE_NO_SIGN = VlogBitVector.create(false, 0, 0, BigInteger.ZERO);
	private static final DVTNumber PACKED_UPDATE_SIGNED = VlogBitVector.create(true, 0, 0, BigInteger.ZERO);
	private static final DVTNumber PACKED_UPDATE_UNSIGNED = VlogBitVector.create(false, 0, 0, BigInteger.ZERO);
	private boolean isIndexSTDULogic;
	/**
	 * When set, the context adapts to its operands: it can grow contextNumber to the widest
	 * operand seen, and it drops its sign once an unsigned operand arrives.
	 */
	private boolean isFlexible;
	
	/**
	 * True by default, so non-bit-vector operands are converted with contextNumber.from instead of
	 * passing through unchanged.
	 */
	private boolean forceBitVector;
	private boolean allowTypeEvaluation;
	private boolean isSizeKnown;
	private boolean preserveSign;
	private boolean isCast;
	private boolean hasRealOrigin;
	
	/**
	 * Used only when it holds exactly two entries: the first and second strengths passed to
	 * transformWithDriveStrength.
	 */
	private List<MaskType> driveStrengths;

	private XArrayValueHolder arraySelectSource;

	/**
	 * Mutable: the preserveSign, flexible and real-origin paths replace it during transforms, and
	 * that affects every later call on this context.
	 */
	protected DVTNumber contextNumber;
	protected IRfNamedElement contextType;
	private IRfNamedElement timescaleScope;

	protected final IRfNamedElement origin;

	/**
	 * At least one of contextNumber and contextType must be non-null. hasRealOrigin starts true
	 * only for a VlogRealNumber context.
	 */
	protected BitVectorContext(DVTNumber contextNumber, IRfNamedElement contextType, IRfNamedElement origin) {
		if (contextNumber == null && contextType == null)
			throw new IllegalArgumentException("Context number and context type cannot be both null!");

		this.contextNumber = contextNumber;
		this.contextType = contextType;
		this.origin = origin;
		isFlexible = false;
		isSizeKnown = false;
		forceBitVector = true;
		allowTypeEvaluation = false;
		isCast = false;
		isIndexSTDULogic = false;
		hasRealOrigin = contextNumber instanceof VlogRealNumber;
	}

	/**
	 * Unpacked struct and array numbers carry their own context, which is returned as is, so
	 * origin is ignored for them.
	 */
	public static BitVectorContext of(DVTNumber contextNumber, IRfNamedElement origin) {
		if (contextNumber instanceof DVTUnpackedStruct) {
			return ((DVTUnpackedStruct) contextNumber).getContext();
		} else if (contextNumber instanceof DVTUnpackedArray) {
			return ((DVTUnpackedArray) contextNumber).getContext();
		} else {
			return new BitVectorContext(contextNumber, null, origin);
		}
	}

	public static BitVectorContext of(DVTNumber contextNumber, IRfNamedElement contextType, IRfNamedElement origin) {
		if (contextNumber instanceof DVTUnpackedStruct) {
			return ((DVTUnpackedStruct) contextNumber).getContext();
		} else if ((contextNumber instanceof DVTUnpackedArray)) {
			return ((DVTUnpackedArray) contextNumber).getContext();
		} else {
			return new BitVectorContext(contextNumber, contextType, origin);
		}
	}

	/**
	 * Because this is based on NO_CONTEXT, the transform methods return their input unchanged;
	 * only the type-evaluation flag differs.
	 */
	public static BitVectorContext of(IRfNamedElement origin, boolean allowTypeEvaluation) {
		BitVectorContext result = new BitVectorContext(NO_CONTEXT, null, origin);
		result.allowTypeEvaluation = allowTypeEvaluation;
		return result;
	}

	/**
	 * The width is startingSize, e.g. 8 gives bounds 7..0; a zero or negative size gives a single
	 * bit 0..0. Clearing forceBitVector lets real operands pass through instead of being forced to
	 * bits.
	 */
	public static BitVectorContext flexibleDefault(int startingSize, boolean isString, IRfNamedElement origin) {
		BitVectorContext bitVectorHandler = new BitVectorContext(
				VlogBitVector.create(true, (startingSize <= 0) ? 0 : startingSize - 1, 0, null, false, isString), null, origin);
		bitVectorHandler.isFlexible = true;
		bitVectorHandler.forceBitVector = false;
		return bitVectorHandler;
	}

	/**
	 * specifiedSign 0 keeps the operand's sign, 1 forces signed, and any other value (e.g. 2 or
	 * -1) forces unsigned.
	 */
	public static BitVectorContext ofPackedUpdate(IRfNamedElement origin, boolean allowTypeEvaluation, int specifiedSign) {
		DVTNumber packedUpdate = specifiedSign == 0 ? PACKED_UPDATE_NO_SIGN : (specifiedSign == 1 ? PACKED_UPDATE_SIGNED : PACKED_UPDATE_UNSIGNED);

		BitVectorContext bitVectorHandler = new BitVectorContext(packedUpdate, null, origin);
		bitVectorHandler.allowTypeEvaluation = allowTypeEvaluation;
		bitVectorHandler.isFlexible = false;
		return bitVectorHandler;
	}

	/**
	 * Returns a new flexible context of the same size and 4-state kind; the sign becomes signed
	 * when this context is not flexible, otherwise it is kept. Only origin and allowTypeEvaluation
	 * are carried over, so cast, preserveSign and drive strengths are lost. A type-only context
	 * returns itself.
	 */
	public BitVectorContext weaken(boolean keepPackedDimensions) {
		if (contextNumber == null)
			return this;

		boolean isFromDataType = !isFlexible;
		BitVectorContext bitVectorContext = new BitVectorContext(
				VlogBitVector.create(isFromDataType || contextNumber.hasSign(), contextNumber.getSize() - 1, 0,
						keepPackedDimensions ? contextNumber.getPacked() : null, contextNumber.is4State()), null, origin);
		bitVectorContext.forceBitVector = false;
		bitVectorContext.allowTypeEvaluation = allowTypeEvaluation;
		bitVectorContext.isFlexible = true;
		return bitVectorContext;
	}

	/**
	 * Returns this so calls can be chained.
	 */
	public BitVectorContext setIndexSTDUlogic(boolean value) {
		isIndexSTDULogic = value;
		return this;
	}

	public boolean isIndexSTDULogic() {
		return isIndexSTDULogic;
	}

	public boolean isSizeKnown() {
		return isSizeKnown;
	}

	/**
	 * Setting true is ignored unless the context number is a VlogBitVector; setting false always
	 * applies.
	 */
	public void setSizeKnown(boolean set) {
		if (set) {
			// Don't set it if it's not VlogBitVector
			if (!(contextNumber instanceof VlogBitVector))
				return;
		}

		isSizeKnown = set;
	}

	/**
	 * Anything whose origin is not VHDL counts as Verilog.
	 */
	public boolean isVlog() {
		return !ELUtils.isVHDL(origin);
	}

	public boolean isPackedUpdateContext() {
		if (contextNumber != PACKED_UPDATE_NO_SIGN && contextNumber != PACKED_UPDATE_SIGNED && contextNumber != PACKED_UPDATE_UNSIGNED)
			return false;

		return true;
	}

	public boolean hasUnconstrainedFirstDimension() {
		if (contextNumber instanceof IDVTRangeSelectable && ((IDVTRangeSelectable) contextNumber).isUnconstrainedFirstDimension())
			return true;

		return false;
	}

	public boolean isVHDLMethod() {
		return contextNumber instanceof VhdlFunction;
	}

	public boolean isVHDLPackageInstantiation() {
		return contextNumber instanceof VhdlPackageInstantiation;
	}

	public IRfNamedElement getOrigin() {
		return origin;
	}

	/**
	 * @return true if exactly two drive strengths are set, otherwise false
	 */
	public boolean hasDriveStrength() {
		if (driveStrengths == null || driveStrengths.size() != 2)
			return false;
		return true;
	}

	public List<MaskType> getDriveStrengths() {
		return driveStrengths;
	}

	public void setDriveStrengths(List<MaskType> ds) {
		driveStrengths = ds;
	}

	/**
	 * Only bit-vector numbers are rebuilt with the two strengths; types, non-bit-vector numbers
	 * and other value kinds are returned unchanged.
	 */
	public IELParamValue transformDriveStrengths(IELParamValue value) {
		if (!hasDriveStrength())
			return value;
		if (value instanceof ELParamValues.ParamValueType)
			return value;
		if (value instanceof ELParamValues.ParamValueNumber) {
			DVTNumber dvtNumber = value.getDVTNumber();
			if (!(dvtNumber instanceof VlogBitVector))
				return value;
			VlogBitVector bitVector = (VlogBitVector) dvtNumber;
			return ELParamValues.ParamValueNumber.of(bitVector.transformWithDriveStrength(driveStrengths.get(0), driveStrengths.get(1)), value.getElement(),
					value.getEnumTypeWrapper());
		} else {
			return value;
		}
	}

	/**
	 * True means the operands get their own context: when there is no context or a packed update,
	 * for real or string contexts, and for relational binary or equality operators. Otherwise it
	 * returns false and the operands are evaluated under this context.
	 */
	public boolean newContextForOperands(HidOperator operator) {
		if (!(isNoContext() || isPackedUpdateContext())) {
			if (contextNumber instanceof VlogAbstractRealNumber) {
				return true;
			} else if (contextNumber instanceof VlogBitVector && ((VlogBitVector) contextNumber).isString()) { // vhdl strings / vlog string literals
				return true;
			} else if ((operator.getOperatorKind() == IHidOperatorConstants.OperatorKind.BINARY_OPERATOR && operator.isRelational()) || operator.isEqualityOrInequality()) {
				return true;
			}
		} else {
			return true;
		}
		return false;
	}

	/**
	 * Only number values are transformed, and the result is rewrapped with the original scope;
	 * anything else is returned as the same object.
	 */
	public ELParamValueScope transform(ELParamValueScope paramValueScope) {
		IELParamValue paramValue = XUtils.getValue(paramValueScope);
		if (paramValue instanceof ELParamValues.ParamValueNumber) {
			IELParamValue transformed = transform(paramValue);
			return ELParamValueScope.of(transformed, XUtils.getScope(paramValueScope));
		}

		return paramValueScope;
	}

	public IELParamValue transform(IELParamValue paramValue) {
		if (paramValue instanceof ELParamValues.ParamValueType)
			return paramValue;
		if (paramValue instanceof ELParamValues.ParamValueNumber) {
			DVTNumber transformed = transform(paramValue.getDVTNumber());
			IELParamValue transformedValue = ELParamValues.ParamValueNumber.of(transformed, paramValue.getElement(), paramValue.getEnumTypeWrapper());

			// In packed-update context the result is not linked to the original value.
			if (!isPackedUpdateContext()) {
				// Link the transformed value to the original one
				transformedValue.setOriginal(paramValue);
			} 
			return transformedValue;
		} else {
			return paramValue;
		}
	}

	/**
	 * Mirrors transformToBitVector, but struct, narrow-flexible and default results are built with
	 * fromXUnsizedLiteral. It also has no VhdlEnum branch.
	 */
	public DVTNumber transformUnsizedXLiteral(VlogBitVector number) {
		if (isNoContext()) {
			return number;
		}

		if (isPackedUpdateContext()) {
			// Example: under NO_SIGN a signed literal stays signed; under UNSIGNED the result is
			// unsigned whatever the literal's sign.
			boolean finalSign = contextNumber == PACKED_UPDATE_SIGNED || (contextNumber != PACKED_UPDATE_UNSIGNED && number.hasSign());

			// The result keeps the literal's own width, rebased to size-1..0 with the same masks
			// and value.
			return VlogBitVector.create(finalSign, number.getSize() - 1, 0, VlogBitVector.getIntPair(number.getSize() - 1, 0), true, false, false, false,
					number.getMemberInfoByName(), number.getMasks(), number.bigIntegerValue());
		}

		if (contextNumber instanceof VlogBitVector) {

			// The replaced contextNumber persists, so later operands are judged against the new
			// sign.
			if (preserveSign) {
				if (contextNumber.hasSign() != number.hasSign()) {
					contextNumber = VlogBitVector.copy((VlogBitVector) contextNumber, number.hasSign());
				}
			}
			VlogBitVector bvContext = (VlogBitVector) contextNumber;

			// An unknown-size context returns the context itself, not the operand.
			if (bvContext.hasUnknownSize()) {
				return bvContext;
			} else if (number.hasUnknownSize()) {
				return number;
			}

			if (bvContext.isString()) {
				VlogBitVector bvNumber = number;
				boolean isVlog = isVlog();
				if (isVlog && !bvNumber.isString()) {
					bvNumber = bvNumber.toVlogStringCompatibleBitVector();
				}

				// Bounds come from the context only in VHDL when the context has a bound other
				// than -1. Verilog strings keep the operand's bounds, and string operands are
				// returned directly.
				boolean takeFromContext = !isVlog && (bvContext.getLeft() != -1 || bvContext.getRight() != -1);
				if (!takeFromContext && bvNumber.isString()) {
					return bvNumber;
				}

				final int newLeft = takeFromContext ? bvContext.getLeft() : bvNumber.getLeft();
				final int newRight = takeFromContext ? bvContext.getRight() : bvNumber.getRight();
				// Example: bounds 7 and 0 give the pair (0, 7).
				final int[] arrayDimensions = takeFromContext ? bvContext.getArrayDimensions()
						: VlogBitVector.getIntPair(Math.min(newLeft, newRight), Math.max(newLeft, newRight));
				return VlogBitVector.create(false, newLeft, newRight, arrayDimensions, false, true, false, false, null, bvContext.getMasks())
						.from(bvNumber);
			} else if (bvContext.isStruct(true)) {
				return bvContext.fromXUnsizedLiteral(number);
			} else if (isFlexible) {
				// Once an unsigned operand is seen, the context stays unsigned. Example with an
				// 8-bit context: a 12-bit literal makes the context 11..0 and is returned as is,
				// while a 4-bit literal is extended to 8 bits.
				if (bvContext.hasSign() && !number.hasSign()) {
					bvContext = VlogBitVector.copy(bvContext, false);
					contextNumber = bvContext;
				}
				if (number.getSize() == bvContext.getSize()) {
					return number;
				} else if (number.getSize() > bvContext.getSize()) {
					contextNumber = VlogBitVector.create(bvContext.hasSign(), number.getSize() - 1, 0, null, false);
					return number;
				} else {
					return VlogBitVector.create(number.hasSign(), bvContext.getSize() - 1, 0, bvContext.getArrayDimensions(), false)
							.fromXUnsizedLiteral(number);
				}
			}
			VlogBitVector result = bvContext.fromXUnsizedLiteral(number);
			// A 2-state context keeps only the UNKNOWN mask of the result; if that is absent, no
			// masks remain.
			if (!bvContext.is4State()) {
				EnumMap<MaskType, BigInteger> newMasks = null;
				if (result.hasMask(MaskType.UNKNOWN)) {
					newMasks = new EnumMap<MaskType, BigInteger>(MaskType.class);
					newMasks.put(MaskType.UNKNOWN, result.getMask(MaskType.UNKNOWN));
				}

				result = VlogBitVector.copy(result, newMasks);
			}

			return result;
		} else if (contextNumber instanceof VlogRealNumber) {
			return VlogRealNumber.ZERO.from(number, isCast);
		} else if (contextNumber instanceof VlogShortrealNumber) {
			return VlogShortrealNumber.ZERO.from(number, isCast);
		}

		return number;
	}

	public DVTNumber transform(DVTNumber number) {

		// A list type with no context number is rejected before any value is inspected.
		if ((contextNumber == null) && (contextType instanceof IRfListType)) {
			throw new UnsupportedOperationException("Invalid list context!");
		}

		if (DVTNumber.isUndefined(number)) {
			return number;
		}

		if (isNoContext()) {
			return number;
		}

		if (isPackedUpdateContext()) {
			boolean finalSign = contextNumber == PACKED_UPDATE_SIGNED || (contextNumber != PACKED_UPDATE_UNSIGNED && number.hasSign());

			// Non-bit-vector operands pass through unchanged in packed-update context.
			if (number instanceof VlogBitVector) {
				VlogBitVector bvNumber = (VlogBitVector) number;
				return VlogBitVector.create(finalSign, number.getSize() - 1, 0, VlogBitVector.getIntPair(number.getSize() - 1, 0), true, false, false,
						false, bvNumber.getMemberInfoByName(), number.getMasks(), number.bigIntegerValue());
			}

			return number;
		}

		if (contextNumber instanceof VhdlEnum) {
			VhdlEnum vbvContext = (VhdlEnum) contextNumber;
			// An unconstrained first dimension leaves the operand untouched.
			if (vbvContext.isUnconstrainedFirstDimension())
				return number;
			return vbvContext.from(number, isCast);
		} else if (contextNumber instanceof VlogBitVector) {
			return transformToBitVector(number);
		} else if (contextNumber instanceof VlogRealNumber) {
			return VlogRealNumber.ZERO.from(number, isCast);
		} else if (contextNumber instanceof VlogShortrealNumber) {
			return VlogShortrealNumber.ZERO.from(number, isCast);
		}

		return number;
	}

	public boolean isNoContext() {
		if (contextNumber == NO_CONTEXT) {
			return true;
		}
		return false;
	}

	/**
	 * For a string context the packed pair becomes (1, length), e.g. dimensions 7,0 give (1, 8).
	 * For a VhdlEnum context the operand's ranges are rebased to 0..span, and the context's last
	 * pair is appended after them.
	 */
	public DVTNumber getVLOGValueForUnconstrainedVHDLArray(DVTNumber value) {
		if (!(value instanceof VlogBitVector))
			return value;
		VlogBitVector bitVector = (VlogBitVector) value;

		if (isString()) {
			int[] bitVectorPacked = bitVector.getArrayDimensions();
			int[] newPacked = VlogBitVector.getIntPair(1, Math.abs(bitVectorPacked[0] - bitVectorPacked[1]) + 1);
			return VlogBitVector.create(/* signed= */false, bitVector.getSize() - 1, 0, newPacked, /* is4state= */false, /* isString= */true)
					.from(bitVector);
		} else if (contextNumber instanceof VhdlEnum && !bitVector.isString()) {
			int[] thisPacked = bitVector.getArrayDimensions();
			int[] contextPacked = ((VhdlEnum) contextNumber).getArrayDimensions();

			// These size limits match the new array: at most one operand pair plus one context
			// pair.
			if (contextPacked.length > 4 || thisPacked.length > 2)
				return DVTNumber.UNDEFINED;

			// Example: operand dimensions (3,0) and context ending (7,0) give (0,3,7,0).
			int[] newPacked = new int[thisPacked.length + 2];
			for (int i = 0; i < thisPacked.length - 1; i += 2) {
				newPacked[i] = 0;
				newPacked[i + 1] = Math.abs(thisPacked[i] - thisPacked[i + 1]);
			}
			newPacked[thisPacked.length] = contextPacked[contextPacked.length - 2];
			newPacked[thisPacked.length + 1] = contextPacked[contextPacked.length - 1];

			return VlogBitVector.create(bitVector.hasSign(), bitVector.getLeft(), bitVector.getRight(), newPacked, bitVector.is4State(),
					/* string= */false, /* unsizedLiteral= */ false, /* partSelected= */false, bitVector.getMemberInfoByName(), bitVector.getMasks(),
					bitVector.getNumber());

		}

		return value;
	}

	/**
	 * Non-bit-vector operands are converted under force or cast. Otherwise a flexible context
	 * switches to shortreal or real, and real origin then stays set.
	 */
	private DVTNumber transformToBitVector(DVTNumber number) {
		if (!(number instanceof VlogBitVector)) {
			if (forceBitVector | isCast) {
				return contextNumber.from(number, isCast);
			} else if (number instanceof VlogShortrealNumber && isFlexible) {
				contextNumber = VlogShortrealNumber.ZERO;
			}
			if ((number instanceof VlogRealNumber || hasRealOrigin) && isFlexible) {
				contextNumber = VlogRealNumber.ZERO;
				hasRealOrigin = true;
			}

			// A shortreal reaching a context with real origin is promoted to real.
			if (hasRealOrigin && number instanceof VlogShortrealNumber) {
				return VlogRealNumber.ZERO.from(number, isCast);
			}

			// infinite or NaN real numbers
			boolean isInfinite = VlogAbstractRealNumber.isInfinite(number);
			boolean isNaN = VlogAbstractRealNumber.isNaN(number);
			if (isInfinite || isNaN) {
				// A flexible context keeps the infinite or NaN value; a fixed one yields zero with
				// the context's sign and size.
				return isFlexible ? number
						: VlogBitVector.create(contextNumber.hasSign(), contextNumber.getSize() - 1, 0, BigInteger.ZERO);
			}

			return number;
		}

		if (preserveSign) {
			if (contextNumber.hasSign() != number.hasSign()) {
				contextNumber = VlogBitVector.copy((VlogBitVector) contextNumber, number.hasSign());
			}
		}

		VlogBitVector bvContext = (VlogBitVector) contextNumber;

		if (bvContext.hasUnknownSize()) {
			return bvContext;
		} else if (number.hasUnknownSize()) {
			return number;
		}

		if (bvContext.isString()) {
			VlogBitVector bvNumber = (VlogBitVector) number;
			boolean isVlog = isVlog();
			if (isVlog && !bvNumber.isString()) {
				bvNumber = bvNumber.toVlogStringCompatibleBitVector();
			}

			boolean takeFromContext = !isVlog && (bvContext.getLeft() != -1 || bvContext.getRight() != -1);
			if (!takeFromContext && bvNumber.isString()) {
				return bvNumber;
			}

			final int newLeft = takeFromContext ? bvContext.getLeft() : bvNumber.getLeft();
			final int newRight = takeFromContext ? bvContext.getRight() : bvNumber.getRight();
			final int[] arrayDimensions = takeFromContext ? bvContext.getArrayDimensions()
					: VlogBitVector.getIntPair(Math.min(newLeft, newRight), Math.max(newLeft, newRight));
			return VlogBitVector.create(false, newLeft, newRight, arrayDimensions, false, true, false, false, null, bvContext.getMasks())
					.from(bvNumber);
		} else if (bvContext.isStruct(true)) {
			return bvContext.from(number, false);
		} else if (isFlexible) {
			if (bvContext.hasSign() && !number.hasSign()) {
				bvContext = VlogBitVector.copy(bvContext, false);
				contextNumber = bvContext;
			}
			// A signed operand under an unsigned flexible context is converted to unsigned before
			// the sizes are compared.
			if (!bvContext.hasSign() && number.hasSign()) {
				number = ((VlogBitVector) number).signedToUnsigned();
			}
			if (number.getSize() == bvContext.getSize()) {
				return number;
			} else if (number.getSize() > bvContext.getSize()) {
				contextNumber = VlogBitVector.create(bvContext.hasSign(), number.getSize() - 1, 0, null, false);
				return number;
			} else {
				return VlogBitVector.create(number.hasSign(), bvContext.getSize() - 1, 0, bvContext.getArrayDimensions(), false).from(number, false);
			}
		}

		// Default path: the context's from builds the result at the context's width and sign.
		VlogBitVector result = (VlogBitVector) bvContext.from(number, false);
		if (!bvContext.is4State()) {
			EnumMap<MaskType, BigInteger> newMasks = null;
			if (result.hasMask(MaskType.UNKNOWN)) {
				newMasks = new EnumMap<MaskType, BigInteger>(MaskType.class);
				newMasks.put(MaskType.UNKNOWN, result.getMask(MaskType.UNKNOWN));
			}

			result = VlogBitVector.copy(result, newMasks);
		}

		return result;

	}

	/**
	 * Returns -1 for a context built from a type only.
	 */
	public int getSize() {
		return contextNumber != null ? contextNumber.getSize() : -1;
	}

	public IRfNamedElement getContextType() {
		return contextType;
	}

	public boolean isCast() {
		return isCast;
	}

	/**
	 * This needs a non-null contextNumber; a type-only context throws NullPointerException here
	 * and in hasSign.
	 */
	public boolean is4State() {
		return contextNumber.is4State();
	}

	public boolean hasSign() {
		return contextNumber.hasSign();
	}

	public DVTNumber getContextNumber() {
		return contextNumber;
	}

	/**
	 * Type evaluation is also allowed when origin is a field that is a type parameter, whatever
	 * the flag says.
	 */
	public boolean allowTypeEvaluation() {
		if (allowTypeEvaluation)
			return true;
		else if (origin instanceof IRfFieldElement && ((IRfFieldElement) origin).isTypeParameter())
			return true;
		return false;
	}

	public void setAllowTypeEvaluation(boolean set) {
		allowTypeEvaluation = set;
	}

	/**
	 * True for the UnpackedStructContext subclass or for a packed struct.
	 */
	public boolean isStructContext() {
		if (this instanceof UnpackedStructContext) {
			return true;
		} else if (isPackedStructContext()) {
			return true;
		}
		return false;
	}

	/**
	 * With no context number, a packed struct is recognised from a composite contextType.
	 */
	public boolean isPackedStructContext() {
		if (contextNumber instanceof VlogBitVector && ((VlogBitVector) contextNumber).isStruct(true)) {
			return true;
		} else if (contextNumber == null && contextType instanceof IRfCompositeTypeElement && ((IRfCompositeTypeElement) contextType).isStruct()
				&& ((IRfCompositeTypeElement) contextType).isPacked()) {
			return true;
		}
		return false;
	}

	public boolean isString() {
		if (contextNumber instanceof VlogBitVector && ((VlogBitVector) contextNumber).isString())
			return true;
		return false;
	}

	public void setPreserveSign(boolean preserve) {
		preserveSign = preserve;
	}

	public void setIsCast(boolean cast) {
		isCast = cast;
	}

	public void setTimescaleScope(IRfNamedElement scope) {
		timescaleScope = scope;
	}

	/**
	 * Falls back to origin when no scope has been set.
	 */
	public IRfNamedElement getTimescaleScope() {
		return timescaleScope == null ? origin : timescaleScope;
	}

	public void setArraySelectSource( XArrayValueHolder arraySource )
	{
		arraySelectSource	=	arraySource;
	}
	
	public	XArrayValueHolder   getArraySelectSource()
	{
		return arraySelectSource;
	}

	/**
	 * Transforms can also set this flag when a flexible context meets a real operand.
	 */
	public void setHasRealOrigin(boolean hasRealOrigin) {
		this.hasRealOrigin = hasRealOrigin;
	}

	public boolean hasRealOrigin() {
		return hasRealOrigin;
	}
}
