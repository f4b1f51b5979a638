package ro.evvono.dvt.tcl.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.GnuParser;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;

import tcl.lang.Command;
import tcl.lang.Interp;
import tcl.lang.TclException;
import tcl.lang.TclObject;

/**
 * A Tcl command whose arguments are captured with their source line and file before the subclass
 * runs.
 */
public abstract class DVTTclCommand implements Command {

	private IDVTCommandType type;

	protected DVTTclCommandArg[] args;

	protected DVTTclInterp interp;
	
	/**
	 * Constructs a TCL command from the given command type
	 * 
	 * @param type - the command type containing the command definition. 
	 * 			For old commands (not yet using the new {@link IDVTCommandType} pattern, 
	 * 			the type can be null. In that case the commands relies on overridden {@link #getNofPositionalArgs()},
	 *			{@link #getName()} and {@link #getCommandArgs()} to get command specifications. 
	 */
	protected DVTTclCommand(IDVTCommandType type) {
		this.type = type;
	}

	@Override
	public void cmdProc(Interp interp, TclObject[] objv) throws TclException {
		// Outside a DVTTclInterp the command does nothing and leaves the Tcl result untouched.
		if (!(interp instanceof DVTTclInterp)) {
			return;
		}
		this.interp = (DVTTclInterp) interp;

		// initialize args with line
		args = new DVTTclCommandArg[objv.length];
		// args[0] is the command word itself, so args has objv.length entries, including the name.
		for (int i = 0; i < objv.length; i++) {
			String argString = objv[i].toString();
			int line = this.interp.getLine(objv[i]);
			args[i] = new DVTTclCommandArg(argString, line, this.interp.scriptFile);
		}

		dvtCmdProc((DVTTclInterp) interp, objv);

	}

	/**
	 * @return the type
	 */
	public IDVTCommandType getType() {
		return type;
	}

	/**
	 * @return the number of positional args (the args that do not start with "-")
	 */
	public int getNofPositionalArgs() {
		// Commands built with a null type declare no positional args, no name and no options
		// unless they override these getters.
		return type == null ? 0 : type.getNofPositionalArgs();
	}

	/**
	 * @return the name of this command
	 */
	public String getName() {
		return type == null ? "" : type.getCommandName();
	}

	/**
	 * @return the command arguments.
	 */
	public List<DVTCommandTypeArg> getCommandArgs() {
		return type == null ? Collections.emptyList() : type.getCommandArgs();
	}

	/**
	 * Parses command args and options.
	 */
	protected DVTCommandResult parseCommandArguments() {
		return parseCommandArguments(interp.scriptFile);
	}

	/**
	 * Parses command args and options.
	 */
	@Deprecated
	protected DVTCommandResult parseCommandArguments(String currParsedFileOverride) {
		try {
			final GnuParser parser = new GnuParser();
			final Options options = new Options();

			// Each declared arg becomes a short option. Only those marked hasArg take a value.
			// Options not declared here make the parse throw.
			for (DVTCommandTypeArg commandOptionInfo : getCommandArgs()) {
				if (commandOptionInfo.hasArg()) {
					// OptionBuilder keeps static state that the next create call consumes, so
					// hasArg must come right before create.
					OptionBuilder.hasArg();
					options.addOption(OptionBuilder.create(commandOptionInfo.getName()));
				} else {
					options.addOption(OptionBuilder.create(commandOptionInfo.getName()));
				}
			}

			final CommandLine commandLine = parser.parse(options,
					Arrays.asList(args).stream().map(arg -> arg.getArgName()).collect(Collectors.toList())
							.toArray(new String[args.length]));

			// couldn't parse
			if (commandLine == null) {
				return null;
			}

			final String[] cliArgs = commandLine.getArgs();
			// The count includes the command name, because cliArgs still starts with it.
			if (cliArgs.length < getNofPositionalArgs()) {
				return null;
			}

			final String commandName = getName();

			// verify here the existence of command
			if (!commandName.equals(cliArgs[0])) {
				return null;
			}

			final List<String> allCommandLine = Arrays.asList(cliArgs);
			final List<String> commandArgsName = new ArrayList<>(allCommandLine);
			// This removes only the first occurrence of the name, which is the leading command
			// word.
			commandArgsName.remove(commandName);

			final Map<String, List<String>> commandOptionsByName = new HashMap<>();

			for (DVTCommandTypeArg commandOptionInfo : getCommandArgs()) {
				final String commandOptionName = commandOptionInfo.getName();

				if (!commandLine.hasOption(commandOptionName)) {
					continue;
				}
				final String[] optionValues = commandLine.getOptionValues(commandOptionName);

				final Option[] cmdOptions = commandLine.getOptions();
				// A flag with no value is stored as "true", once per matching Option that
				// getOptions returns.
				if (optionValues == null) {
					// no arguments for the option
					if (cmdOptions != null) {
						for (Option cmdOpt : cmdOptions) {
							if (commandOptionName.equals(cmdOpt.getOpt())) {
								if (!commandOptionsByName.containsKey(commandOptionName)) {
									commandOptionsByName.put(commandOptionName, new ArrayList<>());
								}
								commandOptionsByName.get(commandOptionName).add("true");
							}
						}
					}
				} else {
                    // there are arguments for the option
					for (String optionValue : optionValues) {
						if (!commandOptionsByName.containsKey(commandOptionName)) {
							commandOptionsByName.put(commandOptionName, new ArrayList<>());
						}
						commandOptionsByName.get(commandOptionName).add(optionValue != null ? optionValue : "true");
					}
				}
			}

			final DVTCommandResult dvtCommandResult = new DVTCommandResult(commandArgsName, commandOptionsByName);
			return dvtCommandResult;
		} catch (Exception e) {
			// All parse failures end up here and return null. args[0] is the command word, so the
			// reported line is the command's own line.
			interp.handleException(e, currParsedFileOverride, args[0].getArgLine(), getName());
		}
		return null;
	}

	/**
	 * Method for command implementation
	 * 
	 * @param interp
	 * @param objv
	 * @throws TclException
	 */
	protected abstract void dvtCmdProc(DVTTclInterp interp, TclObject[] objv) throws TclException;

}
