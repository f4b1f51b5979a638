/*
 * Enum of TCL command types that keeps its data in its own fields and overrides every getter, so
 * the DESCRIPTORS map is not needed. makeCommand works through the overridden getCommandClass.
 */
package ro.evvono.dvt.tcl.model;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import ro.evvono.dvt.power.format.DVTPFCommand;
import ro.evvono.dvt.power.format.DVTPFSourceCommand;
import ro.evvono.dvt.power.format.IDVTPFCommandType;

public enum TCLCommandType implements IDVTPFCommandType {
	/**
	 * Two positional args count the command name, so "source a.tcl" gives ["source", "a.tcl"] and
	 * meets the minimum.
	 */
	SOURCE("source" ,DVTPFSourceCommand.class, 2);
	
	private String commandName;
	private Class<? extends DVTPFCommand> commandClass ;
	private int nofPositionalArgs ;
    private List<DVTCommandTypeArg> commandArgs;
    
    private TCLCommandType(String commandName, Class<? extends DVTPFCommand> commandClass, int nofPositionalArgs, DVTCommandTypeArg... commandArgs) {
    	this.commandName = commandName;
    	this.commandClass = commandClass;
    	this.nofPositionalArgs = nofPositionalArgs;
    	// A constant with no options passes an empty array, giving an empty list.
    	this.commandArgs =  commandArgs == null ? Collections.emptyList() : Arrays.asList(commandArgs);
    			
    }
	@Override
	public Class<?> getCommandClass() {
		return commandClass;
	}

	@Override
	public String getCommandName() {
		return commandName;
	}

	@Override
	public int getNofPositionalArgs() {
		return nofPositionalArgs;
	}

	@Override
	public List<DVTCommandTypeArg> getCommandArgs() {
		return commandArgs;
	}

}
