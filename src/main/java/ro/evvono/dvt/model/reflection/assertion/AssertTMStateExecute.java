package ro.evvono.dvt.model.reflection.assertion;

import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;

/**
 * This kind of {@link AssertTMState} returns a value and evaluates a particular tree object.
 *
 */
public abstract class AssertTMStateExecute extends AssertTMState {

	/**
	 * Subclasses return the object the cursor should act on next, such as IMPLICIT_ONE to go on or
	 * a clocking event to wait for.
	 */
	protected AssertTMStateExecute(AssertStateKind kind, IHidObject hidObject, AssertTM assertTM) {
		super(kind, hidObject, assertTM);
	}

	/**
	* Executes this state.
	*/
	public abstract IHidObject execute(AssertTMCursor cursor);
}
