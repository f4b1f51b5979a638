package ro.evvono.dvt.linter.launch;

import org.eclipse.debug.ui.actions.ContextualLaunchAction;

/**
 * Contextual launch action.
 */

public class LinterContextualLaunchAction extends ContextualLaunchAction {

	/**
	 * Constructs a new contextual launch action
	 */
	public LinterContextualLaunchAction() {
		// Uses the lint mode id, so the contextual menu lists shortcuts registered for that mode.
		super(ILintConfigurationConstants.ID_LINT_MODE);
	}

}
