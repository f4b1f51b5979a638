/*
 * Describes a predefined gate design element that, for a given instance and its operator
 * association list, yields sets of synthesized ports and generics.
 */
package ro.evvono.dvt.model.reflection;

import java.util.List;
import java.util.Set;

import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;

/**
 * The Interface IRfPredefinedGate
 */
public interface IRfPredefinedGate extends IRfDesignElement {

  public Set<DummyPort> getDummyPorts(IRfInstanceElement instance, List<IHidOperator> associationMap);

  public Set<DummyField> getDummyGenerics(IRfInstanceElement instance, List<IHidOperator> associationMap);

}
