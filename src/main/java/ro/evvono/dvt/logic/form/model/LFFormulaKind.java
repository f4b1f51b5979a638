/*
 * Tags the formula variants; EMPTY covers both shared sentinels.
 */
package ro.evvono.dvt.logic.form.model;

public enum LFFormulaKind {
  EMPTY, ATOMIC, STRING, AND, NOT
}
