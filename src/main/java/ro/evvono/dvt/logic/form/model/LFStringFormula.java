/*
 * Formula leaf holding raw text that toString prints verbatim; it has no marker and, keeping the
 * default collectExprHids, contributes no hids.
 */
package ro.evvono.dvt.logic.form.model;

import ro.evvono.dvt.model.reflection.GoToInfo;

public class LFStringFormula extends LFFormula {

  private final String expr;

  private LFStringFormula(String expr) {
    this.expr = expr;
  }

  public static LFFormula f(String expr) {
    return new LFStringFormula(expr);
  }

  @Override
  public GoToInfo getMarker() {
    return null;
  }

  @Override
  public LFFormulaKind getFormulaKind() {
    return LFFormulaKind.STRING;
  }

  @Override
  public String toString() {
    return this.expr;
  }
}
