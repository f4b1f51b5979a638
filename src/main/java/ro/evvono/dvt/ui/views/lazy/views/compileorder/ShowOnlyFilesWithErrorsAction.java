/*
 * Toolbar toggle that turns the errors-only filter on or off in the compile-order view. It stores
 * the checked state in the view and disables the build-config toggle while it is checked, so both
 * can't be on together from the toolbar. It then asks the lazy tree to refilter.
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
 * Show only files with errors Action.
 *
 */
public class ShowOnlyFilesWithErrorsAction extends BooleanPropertyAction {

	private DVTLazyView view;

	/**
	 * Constructor.
	 * 
	 */
	public ShowOnlyFilesWithErrorsAction(DVTLazyView view) {
		// The label is shown in menus; the preference store comes from the plugin.
		super("Show Only Files With Errors", DVTPlugin.getDefault().getPreferenceStore(), "");
		
		setToolTipText("Show only files with errors");
		setImageDescriptor(DVTImages.FILE_WITH_ERROR);
		// The toggle always starts unchecked.
		setChecked(false);
		
		this.view = view;
	}
	
	@Override
	public void run() {
		
		// The view's flag and the other toggle change only for a CompileOrderView.
		if(view instanceof CompileOrderView){
			boolean checked = this.isChecked();
			((CompileOrderView) view).setShowFilesWithErrors(checked);
			((CompileOrderView)view).getShowBuildConfigArgFilesAction().setEnabled(!checked);
		}

		// Unlike the build-config toggle, this tree action is sent for any view, including ones
		// that skipped the block above.
		view.getLazyTree().doAction(LazyTreeAction.SHOW_ONLY_FILES_WITH_ERRORS, new LazyTreeActionArguments(Objection.COMPILEORDER));
	}
}
