/*
 * Program nodes report an LFProgramKind tag naming which program variant they are.
 */
package ro.evvono.dvt.logic.form.model;

public interface ILFProgram extends ILFBase {

  LFProgramKind getProgramKind();
}
