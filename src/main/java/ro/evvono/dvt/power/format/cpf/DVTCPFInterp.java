/*
 * Sets up an interpreter for CPF files by registering an instance of every CPF command type and
 * every TCL command type, each built around the same power-format model.
 */
package ro.evvono.dvt.power.format.cpf;

import org.eclipse.core.runtime.IProgressMonitor;

import ro.evvono.dvt.power.format.DVTPFInterp;
import ro.evvono.dvt.power.format.DVTPFModel;
import ro.evvono.dvt.tcl.model.TCLCommandType;

/**
 * DVT CPF interpreter.
 */
public class DVTCPFInterp extends DVTPFInterp {

    public DVTCPFInterp(DVTPFModel pfModel, IProgressMonitor monitor) {
        super(pfModel, monitor);
    }

    @Override
    protected void addCommands() {
        // CPF commands are added before the generic TCL ones, and all of them share pfModel, so
        // each command reads and updates one model.
        for (CPFCommandType command : CPFCommandType.values()) {
            addCommand(command.makeCommand(pfModel));
        }
        for (TCLCommandType command : TCLCommandType.values()) {
            addCommand(command.makeCommand(pfModel));
        }
    }
}
