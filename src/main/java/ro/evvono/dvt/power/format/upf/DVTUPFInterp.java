/*
 * Sets up an interpreter over a power format model whose command table receives every UPF command
 * type and then every TCL command type, each made from the inherited pfModel field.
 */
package ro.evvono.dvt.power.format.upf;

import org.eclipse.core.runtime.IProgressMonitor;

import ro.evvono.dvt.power.format.DVTPFInterp;
import ro.evvono.dvt.power.format.DVTPFModel;
import ro.evvono.dvt.tcl.model.TCLCommandType;

public class DVTUPFInterp extends DVTPFInterp {

	public DVTUPFInterp(DVTPFModel pfModel, IProgressMonitor monitor) {
		super(pfModel, monitor);
	}

	/**
	 * add the UPF and TCL commands the interpreter can process
	 */
	@Override
	protected void addCommands() {
		for (UPFCommandType command : UPFCommandType.values())
			addCommand(command.makeCommand(pfModel));

		for (TCLCommandType command : TCLCommandType.values())
			addCommand(command.makeCommand(pfModel));
	}
}
