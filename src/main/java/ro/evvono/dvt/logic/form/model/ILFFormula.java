/*
 * Formula nodes report an LFFormulaKind tag naming which formula variant they are.
 */
package ro.evvono.dvt.logic.form.model;

public interface ILFFormula extends ILFBase {

  LFFormulaKind getFormulaKind();
}
