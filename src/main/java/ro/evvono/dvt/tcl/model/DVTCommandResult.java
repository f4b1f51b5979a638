package ro.evvono.dvt.tcl.model;

import java.util.List;
import java.util.Map;

/**
 * Model class used as result for TCL command parsing
 */
public class DVTCommandResult {

	/**
	 * The positional args
	 */
	private List<String> commandArgsName;

	/**
	 * The command options (with arguments) values
	 */
	private Map<String, List<String>> commandOptionsByName;

	/**
	 * The lists and map are stored as given, not copied, so later changes by the caller show
	 * through. Neither may be null, since the getters call isEmpty on them.
	 */
	public DVTCommandResult(List<String> commandArgsName, Map<String, List<String>> commandOptionsByName) {
		this.commandArgsName = commandArgsName;
		this.commandOptionsByName = commandOptionsByName;
	}

	/**
	 * Gets the command arg.
	 *
	 * @return the command arg
	 */
	public String getCommandArg() {
		if (commandArgsName.isEmpty()) {
			return null;
		}
		// This is the first positional arg left after parsing removed the command name.
		return commandArgsName.get(0);
	}

	/**
	 * Gets the only one (first) option value.
	 *
	 * @param optionName the option name
	 * @return the option value
	 */
	public String getOptionValue(String optionName) {
		if (commandOptionsByName.isEmpty() || !commandOptionsByName.containsKey(optionName)) {
			return null;
		}
		final List<String> allOptionValues = getAllOptionValues(optionName);
		// If the option is present with an empty list, get(0) throws, because only a null list is
		// guarded.
		return allOptionValues == null ? null : allOptionValues.get(0);
	}

	/**
	 * Gets all values for the given option.
	 *
	 * @param optionName the option name
	 * @return all option values
	 */
	public List<String> getAllOptionValues(String optionName) {
		if (commandOptionsByName.isEmpty() || !commandOptionsByName.containsKey(optionName)) {
			return null;
		}
		return commandOptionsByName.get(optionName);
	}

}
