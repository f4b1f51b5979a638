/*
 * Carries the objection that LazyTreeRedrawCmd clears after a redraw that was not cancelled.
 */
package ro.evvono.dvt.ui.views.lazy.tree.commands;

import ro.evvono.dvt.test.Objection;

public class LazyTreeRedrawCmdArgs extends LazyTreeCmdArgs {
	
	private Objection objection;
	
	public LazyTreeRedrawCmdArgs(Objection objection) {
		this.objection = objection;
	}
	
	public Objection getObjection() {
		return objection;
	}

}
