package ro.evvono.dvt.ui.views.lazy.tree.commands;

/**
 * Base for command-specific arguments; holds nothing itself.
 */
public class LazyTreeCmdArgs {

	/**
	 * class will be used for passing specific arguments to the constructor
	 */
	
	public LazyTreeCmdArgs() {
		
	}
}
