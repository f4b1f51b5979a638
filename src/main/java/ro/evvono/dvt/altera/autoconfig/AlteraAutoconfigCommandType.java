/*
 * Declares each Quartus Tcl command the auto-config interpreter handles. Every constant pairs a
 * Tcl command name with its command class, its positional argument count and its named options,
 * and hands all of these to makeCommandType. The interpreter later asks each constant for a
 * command bound to its model.
 */
package ro.evvono.dvt.altera.autoconfig;

import ro.evvono.dvt.tcl.model.DVTCommandTypeArg;

/**
 * The Quartus Tcl commands the auto-config interprets. The command name counts as the first of the
 * positional arguments.
 */
public enum AlteraAutoconfigCommandType implements IAlteraAutoconfigCommandType {
	/**
	 * SOURCE has no named options; its count of 2 covers the command name and the one argument
	 * after it.
	 */
	SOURCE("source", DVTQuartusSourceCommand.class, 2),
	/**
	 * With 2 positional arguments the command takes a single value after its name, which the
	 * handler uses as the assignment value; when -remove is given the handler ignores the
	 * assignment.
	 */
	SET_GLOBAL_ASSIGNMENT("set_global_assignment", DVTQuartusSetGlobalAssignment.class, 2,
			new DVTCommandTypeArg("name", true), new DVTCommandTypeArg("library", true),
			new DVTCommandTypeArg("hdl_version", true), new DVTCommandTypeArg("entity", true),
			new DVTCommandTypeArg("section_id", true), new DVTCommandTypeArg("tag", true),
			new DVTCommandTypeArg("comment", true), new DVTCommandTypeArg("remove", false),
			new DVTCommandTypeArg("disable", false)),
	SET_INSTANCE_ASSIGNMENT("set_instance_assignment", DVTQuartusSetInstanceAssignment.class, 2,
			new DVTCommandTypeArg("name", true), new DVTCommandTypeArg("to", true),
			new DVTCommandTypeArg("from", true), new DVTCommandTypeArg("entity", true),
			new DVTCommandTypeArg("library", true), new DVTCommandTypeArg("section_id", true),
			new DVTCommandTypeArg("tag", true), new DVTCommandTypeArg("comment", true),
			new DVTCommandTypeArg("remove", false), new DVTCommandTypeArg("disable", false)),
	SET_LOCATION_ASSIGNMENT("set_location_assignment", DVTQuartusSetLocationAssignment.class, 2,
			new DVTCommandTypeArg("to", true), new DVTCommandTypeArg("from", true),
			new DVTCommandTypeArg("tag", true), new DVTCommandTypeArg("comment", true),
			new DVTCommandTypeArg("remove", false), new DVTCommandTypeArg("disable", false));

	private AlteraAutoconfigCommandType(String commandName, Class<? extends AlteraAutoconfigCommand> commandClass,
			int nofPositionalArgs, DVTCommandTypeArg... commandArgs) {
		// The settings are registered while each constant is built, so every command type is ready
		// before any command is made.
		makeCommandType(commandName, commandClass, nofPositionalArgs, commandArgs);
	}
}
