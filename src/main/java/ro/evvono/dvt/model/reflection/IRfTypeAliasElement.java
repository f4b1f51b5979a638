/*
 * Type alias element whose meaning comes from a translated target type and its associated type.
 * Bit-vector context is computed through the data-type path with the flag false, passing the
 * guardian's hierarchy path when there is one. Computed-element lookup resolves straight to the
 * associated type.
 */
package ro.evvono.dvt.model.reflection;

import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.utils.BitVectorContext;

public interface IRfTypeAliasElement extends IRfAssociatedTypeElement {

  IRfNamedElement getTranslatedType();

  IRfNamedElement getTranslatedType(IRfScopeElement interrogationScope);

  default BitVectorContext getBitVectorContext(IHidEvaluator evaluator,
                                               IHidEvaluationGuardian evaluationGuardian,
                                               IRfNamedElement originatingRfElement) {
    // A null guardian is allowed and yields a null hierarchy path, but the evaluator must not be
    // null because its manager is read.
    return getDataTypeBitVectorContext(evaluator,
                                       false,
                                       evaluationGuardian != null
                                           ? evaluationGuardian.getHierarchyPath()
                                           : null,
                                       evaluator.getManager());
  }

  @Override
  default IRfNamedElement xGetComputedElement(IHidEvaluator interrogationContext, boolean isLinterStaticAnalysisMode) {
    return xGetAssociatedType(interrogationContext);
  }

}
