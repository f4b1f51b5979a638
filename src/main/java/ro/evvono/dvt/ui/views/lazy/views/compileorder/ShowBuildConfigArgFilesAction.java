/*
 * Toolbar toggle that turns build-config argument files on or off in the compile-order view. When
 * run, it stores the checked state in the view, disables the errors-only toggle while it is
 * checked so both can't be switched on from the toolbar, and asks the lazy tree to apply the
 * change.
 */
package ro.evvono.dvt.ui.views.lazy.views.compileorder;

import org.eclipse.jface.preference.BooleanPropertyAction;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.test.Objection;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.views.lazy.tree.commands.LazyTreeAction;
import ro.evvono.dvt.ui.views.lazy.tree.commands.LazyTreeActionArguments;
import ro.evvono.dvt.ui.views.lazy.views.DVTLazyView;

/**
 * Show Build Config files Action.
 *
 */
public class ShowBuildConfigArgFilesAction extends BooleanPropertyAction {

	private DVTLazyView view;

	/**
	 * Constructor.
	 * 
	 */
	public ShowBuildConfigArgFilesAction(DVTLazyView view) {
		// The label is shown in menus; the preference store comes from the plugin.
		super("Show Build Config", DVTPlugin.getDefault().getPreferenceStore(), "");

		setToolTipText("Show Build Config");
		setImageDescriptor(DVTImages.SHOW_BUILD_CONFIG);
		// The toggle always starts unchecked, whatever the view's flag holds.
		setChecked(false);

		this.view = view;
	}

	@Override
	public void run() {

		// Views other than CompileOrderView are ignored entirely, including the tree action.
		if (!(view instanceof CompileOrderView)) {
			return;
		}

		// update the build config filter
		boolean checked = this.isChecked();
		((CompileOrderView) view).setShowBuildConfigArgFiles(checked);
		((CompileOrderView) view).getShowOnlyFilesWithErrorsAction().setEnabled(!checked);
		// Runs after the flag is set, so the tree reads the new value.
		view.getLazyTree().doAction(LazyTreeAction.SHOW_BUILD_CONFIG_ARG_FILES, new LazyTreeActionArguments(Objection.COMPILEORDER));
	}
}
