package ro.evvono.dvt.logic.form;

import ro.evvono.dvt.logic.form.model.ILFProgram;

/**
 * Being a functional interface, a visitor can be given as a lambda taking the parent and the
 * visited program.
 */
@FunctionalInterface
public interface ILFVisitor {
	/**
	 * @param parent the parent {@link ILFProgram} of the operator
	 * @param operator the {@link ILFProgram} to be visited
	 */
	public void visit(ILFProgram parent, ILFProgram operator);
}
