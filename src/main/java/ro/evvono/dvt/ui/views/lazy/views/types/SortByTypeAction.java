/*
 * A check-box action that turns category sorting of type views on or off and stores the choice in
 * a preference. run writes the preference and refreshes the lazy tree of the view the action was
 * created for. When that view is a quick pop-up, run also refreshes an open Types view; when it is
 * a Types view, its members view is cleaned. propertyChange keeps the check state in step with the
 * preference.
 */
package ro.evvono.dvt.ui.views.lazy.views.types;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.ui.PlatformUI;

import ro.evvono.dvt.test.Objection;
import ro.evvono.dvt.test.TestHelper;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.preferences.PrefConst;
import ro.evvono.dvt.ui.views.lazy.tree.IModel;
import ro.evvono.dvt.ui.views.lazy.tree.LazyTree;
import ro.evvono.dvt.ui.views.lazy.tree.commands.LazyTreeAction;
import ro.evvono.dvt.ui.views.lazy.tree.commands.LazyTreeUpdateViewActionArguments;
import ro.evvono.dvt.ui.views.lazy.views.DVTLazyView;
import ro.evvono.dvt.ui.views.lazy.views.IDVTLazyView;
import ro.evvono.dvt.ui.views.lazy.views.quick.DVTQuickLazyView;

public class SortByTypeAction extends Action implements IPropertyChangeListener{

	private IDVTLazyView lazyView;

	public SortByTypeAction(IDVTLazyView lazyView) {
		super("Category Sort", IAction.AS_CHECK_BOX);
		setDescription("Sort by Category");
		setToolTipText("Sort by Category");
		setImageDescriptor(DVTImages.CATEGORY_SORT);
		// The initial check state matches the stored preference.
		setChecked(PrefConst.getTypesViewSortByType());
		this.lazyView = lazyView;
	}

	@Override
	public void run(){
		PrefConst.setTypesViewSortByType(this.isChecked());
		LazyTree lazyTree = null;
		// Any view that is not a DVTLazyView is cast to DVTQuickLazyView, so the action must be
		// created with one of these two kinds of view.
		if (lazyView instanceof DVTLazyView) {
			lazyTree = ((DVTLazyView) lazyView).getLazyTree();
		} else {
			lazyTree = ((DVTQuickLazyView) lazyView).getLazyTree();
			// get the TypesView if open and update it
			TypesView lazyTypesView = (TypesView) PlatformUI.getWorkbench()
					.getActiveWorkbenchWindow().getActivePage()
					.findView("ro.evvono.dvt.ui.views.TypesView");
			if (lazyTypesView != null) {
				LazyTree lazyTypesTree = lazyTypesView.getLazyTree();
				lazyTypesTree.doAction(
						LazyTreeAction.UPDATE_VIEW, 
						new LazyTreeUpdateViewActionArguments(lazyTypesView, lazyTypesView.getModel(IModel.class), true, true, true, Objection.TYPES));
			}
		}
		// Refreshes the action's own view with the new sort setting.
		lazyTree.doAction(
				LazyTreeAction.UPDATE_VIEW, 
				new LazyTreeUpdateViewActionArguments(lazyView, lazyView.getModel(IModel.class), true, true, true, Objection.TYPES));

		// if the current view is TypesView then clean the members view
		if (lazyView instanceof TypesView) {
			TypesView typeView = (TypesView) lazyView;
			typeView.cleanMembersView(true);
		}
	}

	@Override
	public void propertyChange(PropertyChangeEvent event) {
		String property = event.getProperty();
		// Only the "typesViewSortByType" property changes the check state. In test mode it also
		// reruns the action so the views are sorted again.
		if (property.equals("typesViewSortByType")) {
			setChecked(PrefConst.getTypesViewSortByType());
			if (TestHelper.isTestMode()) {
				run();
			}
		}
	}
}
