package ro.evvono.dvt.diagrams.netlist.model;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.model.reflection.ElementPath;

/**
 * The actions not present in the model (cannot be deduced from net list)
 *
 *
 */
public interface INLViewSelectable2 {
	/**
	 * Checks for go to declaration.
	 *
	 * @return true, if successful
	 */
	boolean hasGoToDeclaration();

	/**
	 * Go to declaration.
	 *
	 * @param project
	 *            the project
	 * @param selectElement
	 *            true, if the declaration should be highlighted in the editor, else only open the editor
	 */
	void goToDeclaration(IProject project, boolean selectElement);

	/**
	 * Checks for step into.
	 *
	 * @return true, if successful
	 */
	boolean hasStepInto();

	/**
	 * Step into.
	 *
	 * @return step into wrapper
	 */
	StepIntoWrapper stepInto();

	/**
	 * The Class StepIntoWrapper.
	 */
	public static class StepIntoWrapper {

		/** The gate (new top). */
		public final NLInstanceGate gate;

		/** The is flow instance. */
		public final boolean isFlowInstance;

		/** The top path. */
		public final ElementPath topPath;

		/**
		 * Instantiates a new step into wrapper.
		 *
		 * @param gate
		 *            the gate
		 * @param isFlowInstance
		 *            the is flow instance
		 * @param topPath
		 *            the top path
		 */
		public StepIntoWrapper(NLInstanceGate gate, boolean isFlowInstance, ElementPath topPath) {
			// The fields are final, so a wrapper never changes after construction; topPath may be
			// null because neither the constructor nor the factory checks it.
			this.gate = gate;
			this.isFlowInstance = isFlowInstance;
			this.topPath = topPath;
		}

		/**
		 * Creates a new step into wrapper.
		 *
		 * @param gate
		 *            the gate
		 * @param isFlowInstance
		 *            the is flow instance
		 * @param topPath
		 *            the top path
		 * @return the step into wrapper
		 */
		public static StepIntoWrapper of(NLInstanceGate gate, boolean isFlowInstance, ElementPath topPath) {
			// Returns null instead of a wrapper when there is no gate, so callers must check the
			// result before using its fields.
			if (gate == null) {
				return null;
			} else {
				return new StepIntoWrapper(gate, isFlowInstance, topPath);
			}
		}
		
		/**
		 * Same value as the public topPath field, offered as an accessor for callers that prefer a
		 * getter.
		 */
		public ElementPath getTopPath() {
			return topPath;
		}
	}
}
