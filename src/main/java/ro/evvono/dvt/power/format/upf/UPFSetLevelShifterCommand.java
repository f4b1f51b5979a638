/*
 * Ties a command type to the DVTPFCommand base. Executing it reads no arguments and leaves the
 * model as it was.
 */
package ro.evvono.dvt.power.format.upf;

import ro.evvono.dvt.power.format.DVTPFCommand;
import ro.evvono.dvt.tcl.model.IDVTCommandType;

public class UPFSetLevelShifterCommand extends DVTPFCommand
{

	public UPFSetLevelShifterCommand(IDVTCommandType commandType)
	{
		super(commandType);
	}

	@Override
	public void executeCommand()
	{
	}
}
