/*
 * Base contract for type elements, giving size, sign, packing and completeness queries
 * conservative defaults. A static helper maps a specialized or composite type back to its generic
 * or original form. Sizes use negative sentinels, so only a positive bit size counts as fixed.
 */
package ro.evvono.dvt.model.reflection;

import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.utils.BitVectorContext;

public interface IRfTypeElement extends IRfNamedElement {

  /**
   * The negative sentinels stay distinct from real sizes: -3 uncomputed, -2 undefined, -1 dynamic,
   * and isFixedSize accepts only values above zero.
   */
  public static final int UNCOMPUTED_SIZE = -3;

  public static final int UNDEFINED_SIZE = -2;

  public static final int DYNAMIC_SIZE = -1;

  public static <T extends IRfScopeElement> T getGenericOrUncomputedScope(T scope) {

    IRfScopeElement iScope;
    // The assignment-and-compare always holds once instanceof succeeds and only captures the cast
    // into iScope. Specialized types are checked first, so a type that is both kinds returns its
    // generic element.
    if (scope instanceof IRfSpecializedTypeElement && (iScope = (IRfSpecializedTypeElement) scope) == scope) {
      return (T) ((IRfSpecializedTypeElement) iScope).getGenericElement();
    } else if (scope instanceof IRfCompositeTypeElement && (iScope = (IRfCompositeTypeElement) scope) == scope) {
      return (T) ((IRfCompositeTypeElement) iScope).getOriginal();
    } else {
      return scope;
    }
  }

  default boolean isPacked() {
    return false;
  }

  default byte getSign() {
    return 0;
  }

  default byte getBitState() {
    return 0;
  }

  default int getBitSize() {
    return UNDEFINED_SIZE;
  }

  default boolean isFixedSize() {
    // Zero and every sentinel count as not fixed; for example, the default getBitSize returns -2,
    // so isFixedSize is false.
    if (getBitSize() > 0) {
      return true;
    } else {
      return false;
    }
  }

  default boolean isComplete() {
    return true;
  }

  @SuppressWarnings({
                      "static-method",
                      "unused"
  })
  default IRfListType getSimpleBitVectorType() {
    return null;
  }

  default ElementPath getHierarchyPath() {
    return null;
  }

  @Override
  default int getInducedParametricDependencyValue() {
    // NONE_VALUE for complete types and ELEMENT_VALUE for incomplete ones.
    return isComplete() ? ParametricDependency.NONE_VALUE : ParametricDependency.ELEMENT_VALUE;
  }

  @SuppressWarnings("unused")
  default BitVectorContext getBitVectorContext(IHidEvaluator interrogationScope,
                                               IHidEvaluationGuardian evaluationGuardian,
                                               IRfNamedElement originatingRfElement) {
    // The default context wraps only this type, with its other two parts null.
    return BitVectorContext.of(null,
                               this,
                               null);
  }
}
