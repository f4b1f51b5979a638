/*
 * Base holder for lazy tree action arguments, carrying the Objection that subclasses pass along.
 */
package ro.evvono.dvt.ui.views.lazy.tree.commands;

import ro.evvono.dvt.test.Objection;

public class LazyTreeActionArguments {

	  Objection objection;
	  
	  public LazyTreeActionArguments(Objection objection) {
		  this.objection = objection;
	}
	
	public Objection getObjection() {
		return objection;
	}
}
