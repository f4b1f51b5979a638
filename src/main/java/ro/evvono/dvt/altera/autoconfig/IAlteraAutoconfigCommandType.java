/*
 * Extends command types with a factory that builds the command through the no-argument makeCommand
 * and attaches the model. Any failure, including a failed cast, is logged, and the factory returns
 * null.
 */
package ro.evvono.dvt.altera.autoconfig;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.tcl.model.IDVTCommandType;

public interface IAlteraAutoconfigCommandType extends IDVTCommandType {

	public default AlteraAutoconfigCommand makeCommand(AlteraAutoconfigModel qModel) {
		try {
			AlteraAutoconfigCommand command = (AlteraAutoconfigCommand)makeCommand();
			command.setModel(qModel);
			return command;
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			return null;
		}
	}
}
