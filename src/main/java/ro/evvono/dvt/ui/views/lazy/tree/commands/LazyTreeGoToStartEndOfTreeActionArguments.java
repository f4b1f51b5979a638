/*
 * Arguments for jumping to the tree's start or end, with a flag saying whether the selection is
 * set too.
 */
package ro.evvono.dvt.ui.views.lazy.tree.commands;

import ro.evvono.dvt.test.Objection;

public class LazyTreeGoToStartEndOfTreeActionArguments extends LazyTreeActionArguments {

	private boolean isSetSelection;
	
	public LazyTreeGoToStartEndOfTreeActionArguments(boolean isSetSelection, Objection objection) {
		super(objection);
		this.isSetSelection = isSetSelection;
	}

	public boolean isSetSelection() {
		return isSetSelection;
	}
}
