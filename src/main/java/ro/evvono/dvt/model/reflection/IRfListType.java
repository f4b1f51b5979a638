package ro.evvono.dvt.model.reflection;

import ro.evvono.dvt.interpreter.XComputedSelect;
import ro.evvono.dvt.model.reflection.semantic.extension.IDataType;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.utils.BitVectorContext;

/**
 * Represents a list type which can have any number of dimensions (can be unpacked, with or without associative
 * semantics, packed, any of these arrays or queues).
 */
public interface IRfListType extends IRfAssociatedTypeElement, IRfCompositeTypeElement {

  /**
   * The default reports no occurrence; only implementations that track one return a non-null
   * element.
   */
  default IRfNamedElement getOccurrence() {
    return null;
  }

  /**
   * Get the size of the list. Negative values mean no size available. -2 means dynamic list or undefined.
   */
  default int getUnpackedSize() {
    // The default is -2, the dynamic-or-undefined marker, so callers must treat any negative value
    // as "no size" rather than as a count.
    return -2;
  }

  /**
   * Get the size of the base element of the list. -2 means no size available.
   */
  default int getBaseElementSize() {
    // The default of -2 signals that no base element size is known.
    return -2;
  }

  default int getNofDimensions() {
    // The default of -1 means the dimension count is unknown, which differs from 0 packed or
    // unpacked dimensions below.
    return -1;
  }

  default int getNofPackedDimensions() {
    return 0;
  }

  default int getNofUnpackedDimensions() {
    return 0;
  }

  /*
   * @return true if the list is unbounded: associative array, dynamic array, queue.
   */
  default boolean isUnboundedArray() {
    return false;
  }

  /** @return true if array is unpacked (actually bounded) */
  default boolean isFixedArray() {
    // The default is true while isUnboundedArray defaults to false, so an implementation that
    // overrides one should keep the two consistent.
    return true;
  }

  default boolean isAssociativeArray() {
    return false;
  }

  default boolean isWildcardAssociativeArray() {
    return false;
  }

  /** @return the left and right computed bounds */
  default int[] xGetComputedBounds() {
    // The default returns null, so callers must check for null before reading the left and right
    // bounds.
    return null;
  }

  default IRfListType changeWithNewDimension(int lb, int rb) {
    // The default ignores the new bounds and returns this same type unchanged.
    return this;
  }

  /** @return the range object */
  default IHidObject xGetRangeObject() {
    return null;
  }

  /** @return the associative array index data type or null if not associative type */
  default IDataType xGetAssociativeArrayIndexType() {
    return null;
  }

  /** @return the IRfListType built for a range(e.g. [0:0]) selection */
  default IRfListType xGetTypeWithRangeSelect(final XComputedSelect range) {
    // The default returns this type unchanged, so a range select does not narrow it unless
    // overridden.
    return this;
  }

  default BitVectorContext xGetIndexBitVectorContext(final IHidEvaluator initScope,
                                                     final IHidEvaluationGuardian evaluationGuardian, final IRfNamedElement occurrence) {
    // The default returns null, meaning no index bit-vector context is available.
    return null;
  }

  default IRfFieldElement xGetItemField(final String name, final IRfNamedElement scope) {
    return null;
  }

  default boolean isAscending() {
    return false;
  }
}
