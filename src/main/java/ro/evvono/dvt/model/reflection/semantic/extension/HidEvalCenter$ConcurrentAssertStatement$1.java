/*
 * Visitor that walks hids under the given qualifiers. It picks out each hid named as a
 * sampled-value function whose first access takes arguments, and registers that access with the
 * owning statement's assertTM. Every path returns true, so traversal never stops early.
 */
package ro.evvono.dvt.model.reflection.semantic.extension;

import ro.evvono.dvt.interpreter.IXSampledValueFactory;

class HidEvalCenter$ConcurrentAssertStatement$1 extends HidVisitor {
  final HidEvalCenter.ConcurrentAssertStatement statement;

  HidEvalCenter$ConcurrentAssertStatement$1(HidEvalCenter.ConcurrentAssertStatement statement, HidQualifier[] qualifiers) {
    super(qualifiers);
    this.statement = statement;
  }

  public boolean visit(Hid hid) {
    String name = hid.getName();
    // Unnamed hids cannot match a function name, so they are passed over.
    if (name == null) {
      return true;
    }
    if (!IXSampledValueFactory.SAMPLED_VALUE_FUNCTION_NAMES.contains(name)) {
      return true;
    }
    HidAccess hidAccess = hid.getFirstAccess();
    if ((hidAccess instanceof IHidAccessArgs)) {
      IHidAccessArgs hidAccessArgs = (IHidAccessArgs) hidAccess;
      this.statement.assertTM.addSampledValueFunction(hidAccessArgs);
    }
    return true;
  }
}
