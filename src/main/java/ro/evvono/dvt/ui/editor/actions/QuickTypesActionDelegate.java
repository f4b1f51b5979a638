/*
 * Opens the quick lazy view for types through ViewsUtils, and ignores the action passed in.
 */
package ro.evvono.dvt.ui.editor.actions;

import org.eclipse.jface.action.IAction;

import ro.evvono.dvt.ui.views.ViewsUtils;
import ro.evvono.dvt.ui.views.lazy.views.types.QuickTypesView;

public class QuickTypesActionDelegate extends DVTEditorActionDelegate {
	
	@Override
	public void run(IAction action) {
		ViewsUtils.openQuickLazyView(QuickTypesView.class);
		
	}
}
