/*
 * Base lazy tree command holding an optional label; subclasses read their arguments during
 * construction.
 */
package ro.evvono.dvt.ui.views.lazy.tree.commands;

import ro.evvono.dvt.ui.views.lazy.tree.LazyTreeStateLabel;

public abstract class LazyTreeCmd {
	private LazyTreeStateLabel label;
	public LazyTreeCmd(LazyTreeStateLabel label, LazyTreeCmdArgs args) {
		this.label = label;
		// Runs before subclass field initializers, which would overwrite any field set here.
		initArguments(args);
	}
	
	public LazyTreeCmd(LazyTreeCmdArgs args) {
		initArguments(args);
	}

	public String getLabel() {
		if(label == null) {
			return null;
		}
		return label.getLabel();
	}
	
	protected abstract void initArguments(LazyTreeCmdArgs args); 
}
