/*
 * Tags the program variants, including the BREAK and CONTINUE singletons.
 */
package ro.evvono.dvt.logic.form.model;

public enum LFProgramKind {
  BREAK, CONTINUE, ATOMIC, SEQUENCE, PARALLEL, IMPLICATION
}
