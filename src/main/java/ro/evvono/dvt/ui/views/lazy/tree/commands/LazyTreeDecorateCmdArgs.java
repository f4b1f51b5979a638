/*
 * Argument object for the decorate command, carrying the Objection cleared once decoration ends.
 */
package ro.evvono.dvt.ui.views.lazy.tree.commands;

import ro.evvono.dvt.test.Objection;

public class LazyTreeDecorateCmdArgs extends LazyTreeCmdArgs {

	private Objection objection;
	
	public LazyTreeDecorateCmdArgs(Objection objection) {
		this.objection = objection;
	}
	
	public Objection getObjection() {
		return objection;
	}
}
