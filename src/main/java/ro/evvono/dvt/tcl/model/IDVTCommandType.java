package ro.evvono.dvt.tcl.model;

import java.lang.reflect.Constructor;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * Interface for a command type, used also as an enum type.
 * Each command type can return information about the command (name, implementation class, positional args, optional args)
 */
public interface IDVTCommandType {
	
	/**
	 * This is one shared, unsynchronized map keyed by the type instance. An entry exists only
	 * after makeCommandType has run for that instance.
	 */
	@SuppressWarnings("rawtypes")
	Map<IDVTCommandType, CommandDescriptor> DESCRIPTORS = new HashMap<>();
	/**
	 * @return the name of the command specified by this type
	 */
	default String getCommandName() {
		return getDescriptor().commandName;
	}
	
  default Class<?> getCommandClass() {
		return getDescriptor().commandClass;
	}
  
  
  default int getNofPositionalArgs() {
		return getDescriptor().nofPositionalArgs;
	}
  
  default List<DVTCommandTypeArg> getCommandArgs() {
		return getDescriptor().commandArgs;
	}
  
  /**
   * Calling any default getter before makeCommandType throws IllegalArgumentException.
   */
  default CommandDescriptor getDescriptor() {
		CommandDescriptor commandDescriptor = DESCRIPTORS.get(this);
		if(commandDescriptor == null) {
			throw new IllegalArgumentException("Command type " + this + " not initialized!");
		} 
		return commandDescriptor;
	}
  
	class CommandDescriptor{
	  /**
	   * The name of the TCL command associated to this enum type
	   */
	  private String commandName;
	  /**
	   * The implementation class for the TCL command associated to this enum type. It must extend {@link DVTTclCommand}
	   */
	  private Class<? extends DVTTclCommand> commandClass;
	  /**
	   * the number of not-optional arguments of the command
	   */
	  private int nofPositionalArgs;
	  /**
	   * the optional command args of the command
	   */
	  private List<DVTCommandTypeArg> commandArgs;
  }
  
  /**
   * Calling this again for the same type replaces its earlier descriptor.
   */
  default void makeCommandType(String commandName, Class<? extends DVTTclCommand> commandClass, int nofPositionalArgs, DVTCommandTypeArg... commandArgs){
	  CommandDescriptor commandDescriptor = new CommandDescriptor();
	  commandDescriptor.commandName = commandName;
	  commandDescriptor.commandClass = commandClass;
	  commandDescriptor.nofPositionalArgs = nofPositionalArgs;
	  commandDescriptor.commandArgs =  commandArgs == null ? Collections.emptyList() : Arrays.asList(commandArgs);
	  DESCRIPTORS.put(this, commandDescriptor);
  }
  
  /**
   * Creates a new TCL command based on this command type
   * @return the command build from this command type
   */
  @SuppressWarnings("unchecked")
	default DVTTclCommand makeCommand(){
  	try {
  		Class<?> clazz = getCommandClass();
			// The command class must declare a constructor that takes exactly one IDVTCommandType.
			// Without it, makeCommand logs the error and returns null.
			Constructor<?> ctor = clazz.getDeclaredConstructor(IDVTCommandType.class);
			ctor.setAccessible(true);
			DVTTclCommand newInstance = (DVTTclCommand) ctor.newInstance(this);
			return newInstance;
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			return null;
		}
       }
 

}
