/*
 * Base for Tcl commands sharing an autoconfig model, which same-package code injects via setModel;
 * subclasses override dvtCmdProc, whose default ignores its arguments.
 */
package ro.evvono.dvt.altera.autoconfig;

import ro.evvono.dvt.tcl.model.DVTTclCommand;
import ro.evvono.dvt.tcl.model.DVTTclInterp;
import ro.evvono.dvt.tcl.model.IDVTCommandType;

import tcl.lang.TclException;
import tcl.lang.TclObject;

public abstract class AlteraAutoconfigCommand extends DVTTclCommand {

	/**
	 * Null until setModel runs; getModel returns it as is.
	 */
	private AlteraAutoconfigModel qModel;

	protected AlteraAutoconfigCommand(IDVTCommandType commandType) {
		super (commandType);
	}
	
	@Override
	public void dvtCmdProc(DVTTclInterp interp, TclObject[] objv)
			throws TclException {
		// No-op by default; subclasses provide the command behavior.
	}
	
	/**
	 * Package-private: only this package can attach the model.
	 */
	void setModel(AlteraAutoconfigModel qModel) {
		this.qModel=qModel;
	}


	/**
	 * Getter for Model
	 */
	public AlteraAutoconfigModel getModel() {
		return qModel;
	}

	
}
