/*
 * Accepts the level shifter cell definition command but does nothing, since executeCommand has an
 * empty body.
 */
package ro.evvono.dvt.power.format.upf;

import ro.evvono.dvt.power.format.DVTPFCommand;
import ro.evvono.dvt.tcl.model.IDVTCommandType;

public class UPFDefineLevelShifterCellCommand extends DVTPFCommand {
	public UPFDefineLevelShifterCellCommand( IDVTCommandType type ) {
		super( type );
	}

	@Override
	public void executeCommand() {
	}

}
