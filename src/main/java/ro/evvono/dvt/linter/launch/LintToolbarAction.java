/*
 * Toolbar launch action whose constructor ties it to the lint launch group identifier.
 */
package ro.evvono.dvt.linter.launch;

import org.eclipse.debug.ui.actions.AbstractLaunchToolbarAction;

/**
 * Launch toolbar action.
 */

public class LintToolbarAction extends AbstractLaunchToolbarAction {

	public LintToolbarAction() {
		super(ILintConfigurationConstants.ID_LINT_LAUNCH_GROUP);
	}

}
