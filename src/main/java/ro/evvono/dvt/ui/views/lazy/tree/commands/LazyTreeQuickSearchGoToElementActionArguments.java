/*
 * Carries the quick lazy view that a go-to-element action targets; the base class keeps the
 * objection.
 */
package ro.evvono.dvt.ui.views.lazy.tree.commands;

import ro.evvono.dvt.test.Objection;
import ro.evvono.dvt.ui.views.lazy.views.quick.DVTQuickLazyView;

public class LazyTreeQuickSearchGoToElementActionArguments extends LazyTreeActionArguments {

	private DVTQuickLazyView quickView;

	public LazyTreeQuickSearchGoToElementActionArguments(DVTQuickLazyView quickLazyView, Objection objection) {
		super(objection);
		quickView = quickLazyView;
	}

	public DVTQuickLazyView getQuickView() {
		return quickView;
	}
}
