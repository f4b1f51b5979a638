/*
 * Models the bit-vector context of an unpacked array type: it derives bounds, sizes and element
 * contexts from the list type it wraps, and turns flat bit vectors into arrays.
 * transformToUnpackedManual checks a source value's size against the array and then returns
 * undefined, throws the supplied cast exception, or hands the source bits to
 * convertDVTNumberToXArray. That method slices the vector one element at a time and recurses into
 * nested array or struct contexts. With a factory and an enclosing value it fills an
 * XArrayValueHolder keyed by index; otherwise it builds a DVTUnpackedArray. A dummy evaluator and
 * guardian, built in the constructor, stand in wherever callers pass null.
 */
package ro.evvono.dvt.utils;

import static ro.evvono.dvt.utils.VlogBitVector.createConstant;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.elaboration.ELConstants;
import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.ELParamValues.ParamValueNumber;
import ro.evvono.dvt.elaboration.model.ELParamValuesHidEvaluator;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.XArrayValueHolder;
import ro.evvono.dvt.interpreter.XComputedSelect;
import ro.evvono.dvt.interpreter.XNamedElement;
import ro.evvono.dvt.interpreter.XValueHolderFactory;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfAssociatedTypeElement;
import ro.evvono.dvt.model.reflection.IRfListType;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfTypeElement;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IllegalBitstreamCastException;

public class UnpackedArrayContext extends BitVectorContext {
  /**
   * Null when built through the two-argument constructor; with no factory,
   * transformToUnpackedManual runs its own size checks and transform(DVTNumber) reshapes through
   * the context number instead of deferring to the superclass.
   */
  private XValueHolderFactory factory;
  /**
   * Copied onto every XArrayValueHolder this context creates and carried into contexts derived by
   * newFirstDimension.
   */
  private boolean hasUnknownSize;
  /**
   * Evaluator built from the empty parameter values; used in place of null evaluators and wherever
   * element contexts are resolved without caller input.
   */
  private ELParamValuesHidEvaluator dummyEvaluator;
  /**
   * Guardian for the RANGE exception zone of the context type's project manager; the fallback for
   * null guardians.
   */
  private IHidEvaluationGuardian dummyGuardian;

  public UnpackedArrayContext(XValueHolderFactory factory, IRfNamedElement contextType,
      IRfNamedElement origin, boolean hasUnknownSize) {
    // The context number depends only on contextType (through getComputedBounds), so it can be
    // computed before factory and hasUnknownSize are set; contextType must be non-null, because it
    // is dereferenced below.
    super(null, contextType, origin);
    this.contextNumber = internalGetContextNumber();
    this.factory = factory;
    this.hasUnknownSize = hasUnknownSize;

    dummyEvaluator =
        ELParamValues
            .EMPTY
            .getHidEvaluator(contextType, null,
                contextType.getRfProject().getELManager());
    dummyGuardian =
        ELUtils
            .getEvalGuardian(ELConstants.EvalExceptionZone.RANGE, contextType,
                null, false,
                contextType.getRfProject().getELManager());
  }

  public UnpackedArrayContext(IRfNamedElement contextType, IRfNamedElement origin) {
    this(null, contextType, origin, false);
  }

  /**
   * Non-list types come back unchanged; list types yield a new context whose first dimension uses
   * the given bounds, keeping factory, origin and the unknown-size flag.
   */
  public UnpackedArrayContext newFirstDimension(int newLeft, int newRight) {
    if (!(contextType instanceof IRfListType))
      return this;
    return new UnpackedArrayContext(factory,
        ((IRfListType) contextType).changeWithNewDimension(newLeft, newRight),
        getOrigin(),
        hasUnknownSize());
  }

  @Override
  public boolean isVlog() {
    // A null type counts as not Verilog; only the VLOG language kind gives true.
    if (contextType == null) {
      return false;
    }
    if (contextType.getLanguageKind() == LanguageKind.VLOG) {
      return true;
    }
    return false;
  }

  /**
   * Without computed bounds the number gets -1, -1 bounds, the same marker dynamic arrays use.
   */
  public DVTNumber internalGetContextNumber() {
    int[] computedBounds = getComputedBounds();
    if (computedBounds == null) {
      return new DVTUnpackedArray(-1, -1, this);
    }
    return new DVTUnpackedArray(computedBounds[0], computedBounds[1], this);
  }

  public int getNofDimensions() {
    // A non-list type is treated as one dimension.
    if (!(contextType instanceof IRfListType))
      return 1;
    return ((IRfListType) contextType).getNofUnpackedDimensions();
  }

  public XArrayValueHolder getXArray(XValueHolderFactory factory, IELParamValue enclosing) {
    // Uses the factory argument, not the field, so callers pick the factory for the holder.
    XArrayValueHolder result =
        new XArrayValueHolder(factory,
            XNamedElement.create(contextType, null),
            enclosing, null);
    result.setHasUnknownSize(hasUnknownSize());
    return result;
  }

  @Override
  public DVTNumber transformUnsizedXLiteral(VlogBitVector number) {
    // Undefined values pass through; others are resized to this array's shape, honouring the cast
    // flag.
    if (DVTNumber.isUndefined(number)) {
      return number;
    }
    return getContextNumber().from(number, isCast());
  }

  @Override
  public int getSize() {
    // -1 marks an element that is not a type and so has no known bit size.
    if (!(contextType instanceof IRfTypeElement))
      return -1;
    return ((IRfTypeElement) contextType).getBitSize();
  }

  /**
   * Counts elements from the bounds, e.g. [7:0] gives 8 and [0:3] gives 4; unconstrained first
   * dimensions give -1.
   */
  public int getArraySize() {
    int[] computedBounds = getComputedBounds();
    boolean isUndefinedSize = isUnconstrainedFirstDimension();
    return (
        computedBounds != null
            && !isUndefinedSize)
                ? Math.abs(computedBounds[0] - computedBounds[1]) + 1 : -1;
  }

  public int getBaseElementSize() {
    // -2 for non-list types, distinct from the -1 used for unknown sizes.
    if (!(contextType instanceof IRfListType))
      return -2;

    return ((IRfListType) contextType).getBaseElementSize();
  }

  public int[] getComputedBounds() {
    if (!(contextType instanceof IRfListType))
      return null;
    IRfListType listType = (IRfListType) contextType;
    // Dynamic arrays, queues and associative arrays report -1, -1 whatever their declaration says.
    return isAnyDynamicArray()
        ? new int[] { -1, -1 }
        : listType.xGetComputedBounds();
  }

  /**
   * Resolves the element context with the caller's evaluator and guardian; -1 when the type is not
   * a list or no element context is found.
   */
  public int getElementSize(IHidEvaluator evaluator, IHidEvaluationGuardian guardian) {
    if (!(contextType instanceof IRfListType))
      return -1;

    BitVectorContext contextForElement = contextForElement(evaluator, guardian);
    return contextForElement == null
        ? -1
        : contextForElement.getSize();
  }

  /**
   * With a known element count the element size is total bits divided by count, e.g. a 32-bit
   * array of 4 elements gives 8; otherwise the element context is asked through the dummy
   * evaluator.
   */
  public int getElementSize() {
    int arraySize = getArraySize();
    if (arraySize == -1) {
      BitVectorContext contextForElement = contextForElement(dummyEvaluator, dummyGuardian);
      if (contextForElement != null) {
        return contextForElement.getSize();
      }
      return -1;
    }
    return getSize() / arraySize;
  }

  /**
   * True for any of the three variable-sized list kinds, false for fixed arrays and non-list
   * types.
   */
  public boolean isAnyDynamicArray() {
    if (!(contextType instanceof IRfListType))
      return false;

    IRfListType listType = (IRfListType) contextType;
    if (listType.xIsDynamicArray() ||
        listType.xIsQueue() ||
        listType.xIsAssociativeArray()) {
      return true;
    }
    return false;
  }

  /**
   * Unlike isAnyDynamicArray, these three query contextType directly without checking for a list
   * type.
   */
  public boolean isDynamicArray() {
    return contextType.xIsDynamicArray();
  }

  public boolean isQueue() {
    return contextType.xIsQueue();
  }

  public boolean isAssociativeArray() {
    return contextType.xIsAssociativeArray();
  }

  /**
   * In Verilog, -1, -1 bounds mean unconstrained only for dynamic arrays, queues or associative
   * arrays; in other languages the -1, -1 bounds alone suffice.
   */
  public boolean isUnconstrainedFirstDimension() {
    int[] firstDimension = getComputedBounds();
    boolean hasMinus1Dimension = (
        firstDimension[0] == -1 && firstDimension[1] == -1);
    if (isVlog()) {
      if (hasMinus1Dimension && isAnyDynamicArray()) {
        return true;
      }
      return false;
    }

    return hasMinus1Dimension;
  }

  @Override
  public IELParamValue transform(IELParamValue paramValue) {
    // Cast contexts leave the value as it is; the cast path goes through
    // transformToUnpackedManual.
    if (isCast()) {
      return paramValue;
    }
    return super.transform(paramValue);
  }

  /**
   * Returns UNDEFINED_VALUE for failed or undefined sources, and for sizes that do not match when
   * no factory is set; the cast exception is thrown only in the cases checked below.
   */
  public IELParamValue transformToUnpackedManual(IELParamValue sourceValue,
      IELParamValue enclosing, IllegalBitstreamCastException ex,
      IHidObject hidObject) {
    if (ELUtils.isUnsuccessfulEval(sourceValue))
      return IELParamValue.UNDEFINED_VALUE;

    DVTNumber sourceNumber = sourceValue.getDVTNumber();
    if (DVTNumber.isUndefined(sourceNumber)) {
      return IELParamValue.UNDEFINED_VALUE;
    }

    // Size checks run only without a factory.
    if (factory == null) {
      if (!(isUnconstrainedFirstDimension())) {
        // return UNDEFINED instead of primitive cast
        int size = getSize();
        // On a size mismatch, ex is thrown only if the source is a dynamic array or a struct with
        // a dynamic-array member; any other mismatch just gives undefined.
        if (size != -1 && size != sourceNumber.getSize()) {
          if (ex != null) {
            if (sourceNumber instanceof DVTUnpackedArray) {
              UnpackedArrayContext arrayContext = ((DVTUnpackedArray) sourceNumber).getContext();
              if (arrayContext.isDynamicArray()) {
                throw ex;
              }
            }
            if (sourceNumber instanceof DVTUnpackedStruct) {
              UnpackedStructContext uContext = ((DVTUnpackedStruct) sourceNumber).getContext();
              Map<String, StructMemberContextInfo> membersInfo = uContext.getMembersInfo();
              for (StructMemberContextInfo value : membersInfo.values()) {
                if (value.context instanceof UnpackedArrayContext) {
                  UnpackedArrayContext temp = (UnpackedArrayContext) value.context;
                  if (temp.isDynamicArray()) {
                    throw ex;
                  }
                }
              }
            }
          }
          return IELParamValue.UNDEFINED_VALUE;
        }
      } else {
        // unconstrained array: the source must hold a whole number of elements
        BitVectorContext contextForElement =
            contextForElement(enclosing, dummyGuardian);
        // The check applies only when both sizes are known, e.g. a 24-bit source with 8-bit
        // elements passes while a 20-bit source fails.
        if (contextForElement != null &&
            contextForElement.getSize() != -1 &&
            sourceNumber.getSize() != -1 &&
            sourceNumber.getSize() % contextForElement.getSize() != 0) {
          if (ex != null) {
            throw ex;
          }
          return IELParamValue.UNDEFINED_VALUE;
        }
      }
    }

    // Conversion works on the raw bit vector, so any source number kind is flattened first.
    VlogBitVector sourceBits = sourceNumber.toBitVector();
    if (DVTNumber.isUndefined(sourceBits)) {
      return IELParamValue.UNDEFINED_VALUE;
    }
    return convertDVTNumberToXArray(sourceBits, ex, enclosing, hidObject, sourceValue);

  }

  @Override
  public DVTNumber transform(DVTNumber number) {
    // Order matters: cast first, then the factory case, then undefined values; unconstrained
    // arrays keep their own shape instead of being forced to this context's -1 bounds.
    if (isCast()) {
      return number;
    }
    if (factory != null) {
      return super.transform(number);
    }
    if (DVTNumber.isUndefined(number)) {
      return number;
    }
    if ((number instanceof DVTUnpackedArray) &&
        isUnconstrainedFirstDimension()) {
      return number;
    }
    return getContextNumber().from(number, isCast());
  }

  public BitVectorContext contextForElement(IHidEvaluator evaluator,
      IHidEvaluationGuardian guardian) {

    // Null arguments are replaced by the dummies, so the element lookup always has an evaluator
    // and guardian.
    if (evaluator == null) {
      evaluator = dummyEvaluator;
    }
    if (guardian == null) {
      guardian = dummyGuardian;
    }

    // Casts contextType to IRfAssociatedTypeElement, so callers must only use this on types that
    // implement it.
    IRfNamedElement associatedType = ((IRfAssociatedTypeElement) contextType)
        .xGetAssociatedType(evaluator);

    // Verilog element types supply their context directly, tagged with this array's origin.
    if (associatedType instanceof IRfTypeElement
        && LanguageKind.VLOG == associatedType.getLanguageKind()) {

      return ((IRfTypeElement) associatedType).getBitVectorContext(
          evaluator,
          guardian,
          getOrigin());

    }

    // VHDL element types build a data-type context from the guardian's hierarchy path and manager;
    // nested array contexts inherit this array's std_ulogic index flag.
    if (associatedType instanceof IRfAssociatedTypeElement
        && LanguageKind.VHDL == associatedType.getLanguageKind()) {

      ElementPath hierarchyPath = guardian != null ? guardian.getHierarchyPath() : null;
      ELManager maanger = guardian != null ? guardian.getManager() : null;

      BitVectorContext result = ((IRfAssociatedTypeElement) associatedType)
          .getDataTypeBitVectorContext(evaluator, false, hierarchyPath, maanger);

      if (result instanceof UnpackedArrayContext) {
        result.setIndexSTDUlogic(isIndexSTDULogic());
      }
      return result;
    }

    // Null for any other element type; callers treat that as an unknown element size.
    return null;
  }

  /**
   * Converts a bit vector to an array value by cutting it into element-sized slices and converting
   * each one through the element context.
   */
  public IELParamValue convertDVTNumberToXArray(VlogBitVector valueToConvert,
      IllegalBitstreamCastException ex,
      IELParamValue enclosing, IHidObject hidObject,
      IELParamValue actualSourceValue) {

    if (DVTNumber.isUndefined(valueToConvert)) {
      return IELParamValue.UNDEFINED_VALUE;
    }

    int[] computedBounds = getComputedBounds();
    if (computedBounds == null) {
      computedBounds = new int[] { -1, -1 };
    }

    // Descending bounds such as [3:0] number items downward from 3; ascending or unconstrained
    // arrays number upward from their left bound or from 0.
    boolean hasBounds = !isUnconstrainedFirstDimension();
    int indexStep =
        hasBounds &&
            computedBounds[0] > computedBounds[1]
                ? -1
                : 1;
    // Interpreter mode needs both a factory and an enclosing value; otherwise the result is an
    // elaboration-time DVTUnpackedArray.
    boolean isInterpreter =
        factory != null && enclosing != null;

    XArrayValueHolder arrayValueHolder =
        isInterpreter
            ? getXArray(factory, enclosing)
            : null;

    List<DVTNumber> elabArrayList = new ArrayList<DVTNumber>();

    // An identity match with the BIT_ZERO constant yields an empty holder or an empty array with
    // this context's bounds.
    if (valueToConvert == VlogBitVector.BIT_ZERO) {
      return arrayValueHolder != null
          ? arrayValueHolder
          : ParamValueNumber.of(
              new DVTUnpackedArray(
                  computedBounds[0],
                  computedBounds[1],
                  this,
                  elabArrayList.toArray(new DVTNumber[0])));
    }

    // The element context is resolved with the dummies, not the caller's evaluator.
    BitVectorContext itemElementContext = contextForElement(dummyEvaluator, dummyGuardian);
    int arrayElementSize = getElementSize();
    if (arrayElementSize == -1) {
      return IELParamValue.UNDEFINED_VALUE;
    }
    int[] firstDimension = valueToConvert.getFirstDimension();
    int arrayItemIndex = hasBounds ? computedBounds[0] : 0;

    int size = getSize();
    // With an exception supplied, a fixed array must match the source size exactly, and every
    // source must split evenly into elements.
    if (!(isUnconstrainedFirstDimension()) && ex != null) {
      if (size != -1 &&
          size != valueToConvert.getSize()) {
        throw ex;
      }
    }
    if (ex != null) {
      if (
        arrayElementSize != -1 && valueToConvert.getSize() % arrayElementSize != 0) {
        throw ex;
      }
    }
    // check if we have the same size
    if (actualSourceValue instanceof XArrayValueHolder) {
      // A source with the same element size is returned as it is, without slicing.
      if (arrayElementSize ==
          ((XArrayValueHolder) actualSourceValue).getItemElementContext().getSize()) {
        return actualSourceValue;
      }
    }
    // The same shortcut applies when the source number is already an unpacked array whose element
    // size matches.
    if (actualSourceValue != null && actualSourceValue.getDVTNumber() instanceof DVTUnpackedArray) {
      if (arrayElementSize ==
          ((DVTUnpackedArray) actualSourceValue.getDVTNumber()).getContext().getElementSize()) {
        return actualSourceValue;
      }
    }

    // @formatter:off
    if (firstDimension[0] > firstDimension[1]) {
      // Walks a descending vector from its high bit in element-size steps, e.g. [15:0] with 8-bit
      // elements gives slices [15:8] then [7:0], stored at indices 1 then 0 for bounds [1:0].
      for (int j = firstDimension[0]; j >= firstDimension[1]; j -= arrayElementSize) {
        // Index keys are 32-bit values holding the current item index.
        IELParamValue indexKey = ParamValueNumber.of(
            VlogBitVector.create(true,
                31, 0, BigInteger.valueOf(arrayItemIndex)));
        XComputedSelect computedSelect = new XComputedSelect(
            null,
            ParamValueNumber.of((createConstant(j))),
            ParamValueNumber.of((createConstant(j - arrayElementSize + 1)))
           );
        DVTNumber rangeSelect = valueToConvert.getRangeSelect(computedSelect, false, LanguageKind.VLOG);
        IELParamValue finalValue;
        // Nested arrays recurse with the same arguments; structs receive the array holder as their
        // enclosing value; other elements are transformed through the element context.
        if (itemElementContext instanceof UnpackedArrayContext) {
          finalValue = ((UnpackedArrayContext) itemElementContext)
              .convertDVTNumberToXArray((VlogBitVector) rangeSelect, ex,
                  enclosing, hidObject, actualSourceValue);
        } else if (itemElementContext instanceof UnpackedStructContext) {
          finalValue = ((UnpackedStructContext) itemElementContext)
              .convertDVTNumberToXValueHolder((VlogBitVector) rangeSelect, ex,
                  arrayValueHolder, hidObject, 0, 0);
        } else {
          finalValue =
              ParamValueNumber
                  .of(itemElementContext.transform(rangeSelect));
        }
        // In interpreter mode items go into the holder by key; otherwise they are collected in
        // order for the DVTUnpackedArray.
        if (arrayValueHolder != null) {
          arrayValueHolder.put(indexKey, finalValue);
        } else {
          elabArrayList.add(finalValue.getDVTNumber());
        }

        arrayItemIndex += indexStep;
      }
      // @formatter:on
    } else {
      // @formatter:off
      for (int j = firstDimension[0]; j <= firstDimension[1]; j += arrayElementSize) {
        IELParamValue indexKey = ParamValueNumber.of(
            VlogBitVector.create(true,
                                 31,
                                 0,
                                 BigInteger.valueOf(arrayItemIndex)));
        XComputedSelect computedSelect = new XComputedSelect(
            null,
            ParamValueNumber.of((createConstant(j))),
            ParamValueNumber.of((
                createConstant(j + arrayElementSize - 1))));
        DVTNumber rangeSelect =
            valueToConvert.getRangeSelect(computedSelect,
                false,
                LanguageKind.VLOG);

        IELParamValue finalValue;
        if (itemElementContext instanceof UnpackedArrayContext) {
          finalValue = ((UnpackedArrayContext) itemElementContext)
              .convertDVTNumberToXArray(
                  (VlogBitVector) rangeSelect,
                  ex,
                  enclosing,
                  hidObject,
                  actualSourceValue);
        } else if (itemElementContext instanceof UnpackedStructContext) {
          finalValue = ((UnpackedStructContext) itemElementContext)
              .convertDVTNumberToXValueHolder(
                  (VlogBitVector) rangeSelect,
                  ex,
                  arrayValueHolder,
                  hidObject,
                  0,
                  0);
        } else {
          finalValue =
                     ParamValueNumber.of(
                         itemElementContext.transform(rangeSelect));
        }

        if (arrayValueHolder != null) {
          arrayValueHolder.put(indexKey, finalValue);
        } else {
          elabArrayList.add(finalValue.getDVTNumber());
        }

        arrayItemIndex += indexStep;
      }
      // @formatter:on
    }
    // The elaboration result uses this context's bounds, even when they are -1, -1, together with
    // the collected elements.
    return arrayValueHolder != null
        ? arrayValueHolder
        : ParamValueNumber.of(new DVTUnpackedArray(
            computedBounds[0],
            computedBounds[1],
            this,
            elabArrayList.toArray(new DVTNumber[0])));

  }

  private boolean hasUnknownSize() {
    return hasUnknownSize;
  }

  @Override
  public boolean isNoContext() {
    return false;
  }
}
