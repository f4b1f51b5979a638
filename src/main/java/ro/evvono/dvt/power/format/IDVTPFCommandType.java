/*
 * Adds a factory that builds the command and attaches a power-format model; on any failure it logs
 * the error and returns null.
 */
package ro.evvono.dvt.power.format;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.tcl.model.IDVTCommandType;

public interface IDVTPFCommandType extends IDVTCommandType {
	public default DVTPFCommand makeCommand(DVTPFModel pfModel) {
		try {
			DVTPFCommand command = (DVTPFCommand) makeCommand();
			command.setPfModel(pfModel);
			return command;
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			return null;
		}
	}
}
