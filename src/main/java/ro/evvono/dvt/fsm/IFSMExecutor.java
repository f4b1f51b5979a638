/*
 * Fluent contract for running an FSM model: setModel and addVisitor return the executor so calls
 * chain before start.
 */
package ro.evvono.dvt.fsm;

import org.eclipse.core.runtime.IProgressMonitor;

import ro.evvono.dvt.fsm.model.IFSMModel;

public interface IFSMExecutor {

    IFSMExecutor setModel(IFSMModel model, boolean debug, IProgressMonitor progressMonitor);

    IFSMExecutor addVisitor(IFSMVisitor visitor);

    boolean start();

    boolean stop();

}
