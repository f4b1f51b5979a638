/*
 * Declares the UPF command vocabulary: each constant pairs the Tcl command name with the
 * DVTPFCommand subclass that runs it, a count passed as nofPositionalArgs, and the options the
 * command accepts. Construction hands these values to makeCommandType, so the enum keeps no fields
 * of its own. Each option is a DVTCommandTypeArg made of a name without its leading dash and a
 * boolean. Options that the command classes read with getOptionValue, such as elements or ports,
 * are marked true. Switches read as booleans, such as include_scope, are marked false.
 */
package ro.evvono.dvt.power.format.upf;

import ro.evvono.dvt.power.format.DVTPFCommand;
import ro.evvono.dvt.power.format.IDVTPFCommandType;
import ro.evvono.dvt.tcl.model.DVTCommandTypeArg;

/**
 * Implementing IDVTPFCommandType is what gives the constructor below access to makeCommandType.
 */
public enum UPFCommandType implements IDVTPFCommandType {

	/**
	 * UPFCreatePowerDomainCommand reads -elements, -exclude_elements and -supply as values, reads
	 * -scope only for UPF 1.0 to 2.1, and reads -include_scope as a flag; it does not consult the
	 * other options declared here.
	 */
	CREATE_POWER_DOMAIN ("create_power_domain", UPFCreatePowerDomainCommand.class, 2, new DVTCommandTypeArg(
			"simulation_only", false), new DVTCommandTypeArg("atomic", false), new DVTCommandTypeArg("elements", true),
			new DVTCommandTypeArg("exclude_elements", true), new DVTCommandTypeArg("supply", true),
			new DVTCommandTypeArg("available_supplies", true), new DVTCommandTypeArg("define_func_type", true),
			new DVTCommandTypeArg("update", false), new DVTCommandTypeArg("include_scope", false),
			new DVTCommandTypeArg("scope", true), new DVTCommandTypeArg("subdomains", true)),

	/**
	 * Declares no named options, only the positional count.
	 */
	UPF_VERSION ("upf_version", UPFVersionCommand.class, 2),

	/**
	 * Like upf_version, set_scope gives only the positional count, with an empty option array.
	 */
	SET_SCOPE ("set_scope", UPFSetScopeCommand.class, 2),

	/**
	 * -testbench is declared as a flag, so it carries no value.
	 */
	SET_DESIGN_TOP ("set_design_top", UPFSetDesignTop.class, 2, new DVTCommandTypeArg("testbench", false)),

	/**
	 * Both -domain and -direction are marked true, so each carries a value.
	 */
	CREATE_SUPPLY_PORT ("create_supply_port", UPFCreateSupplyPortCommand.class, 2, new DVTCommandTypeArg("domain",
			true), new DVTCommandTypeArg("direction", true)),

	/**
	 * -reuse is the only flag here; -domain and -resolve carry values.
	 */
	CREATE_SUPPLY_NET ("create_supply_net", UPFCreateSupplyNetCommand.class, 2, new DVTCommandTypeArg("domain", true),
			new DVTCommandTypeArg("resolve", true), new DVTCommandTypeArg("reuse", false)),

	/**
	 * UPFConnectSupplyNetCommand reads only -ports, which it splits on whitespace, and -domain;
	 * every option declared here carries a value.
	 */
	CONNECT_SUPPLY_NET ("connect_supply_net", UPFConnectSupplyNetCommand.class, 2, new DVTCommandTypeArg("ports",
			true), new DVTCommandTypeArg("elements", true), new DVTCommandTypeArg("pg_type", true), new DVTCommandTypeArg(
			"vct", true), new DVTCommandTypeArg("cells", true), new DVTCommandTypeArg("domain", true),
			new DVTCommandTypeArg("pins", true), new DVTCommandTypeArg("rail_connection", true)),

	/**
	 * Both net options carry a value naming the net.
	 */
	SET_DOMAIN_SUPPLY_NET ("set_domain_supply_net", UPFSetDomainSupplyNetCommand.class, 2, new DVTCommandTypeArg(
			"primary_power_net", true), new DVTCommandTypeArg("primary_ground_net", true)),

	/**
	 * Only -update and -switch_type are flags; every other option carries a value.
	 */
	CREATE_POWER_SWITCH ("create_power_switch", UPFCreatePowerSwitchCommand.class, 2, new DVTCommandTypeArg(
			"output_supply_port", true), new DVTCommandTypeArg("input_supply_port", true), new DVTCommandTypeArg(
			"control_port", true), new DVTCommandTypeArg("on_state", true), new DVTCommandTypeArg("off_state", true),
			new DVTCommandTypeArg("supply_set", true), new DVTCommandTypeArg("on_partial_state", true),
			new DVTCommandTypeArg("ack_port", true), new DVTCommandTypeArg("ack_delay", true),
			new DVTCommandTypeArg("ack_delay", true), new DVTCommandTypeArg("domain", true), new DVTCommandTypeArg(
					"instance", true), new DVTCommandTypeArg("update", false), new DVTCommandTypeArg("switch_type",
					false)),

	/**
	 * UPFCreatePowerDomainCommand later looks up sets created here by name through getSupplySet
	 * and uses their functions named power and ground.
	 */
	CREATE_SUPPLY_SET ("create_supply_set", UPFCreateSupplySetCommand.class, 2, new DVTCommandTypeArg("function",
			true), new DVTCommandTypeArg("update", false)),

	/**
	 * -hide_globals is the only flag; -scope, -version and -parameters carry values.
	 */
	LOAD_UPF ("load_upf", UPFLoadUpfCommand.class, 2, new DVTCommandTypeArg("scope", true), new DVTCommandTypeArg(
			"version", true), new DVTCommandTypeArg("hide_globals", false), new DVTCommandTypeArg("parameters", true)),

	/**
	 * The flags are -no_retention, -use_retention_as_primary and -update; all other options carry
	 * values.
	 */
	SET_RETENTION ("set_retention", UPFSetRetentionCommand.class, 2, new DVTCommandTypeArg("domain", true),
			new DVTCommandTypeArg("elements", true), new DVTCommandTypeArg("exclude_elements", true), new DVTCommandTypeArg(
					"retention_supply", true), new DVTCommandTypeArg("retention_supply_set", true), new DVTCommandTypeArg(
					"no_retention", false), new DVTCommandTypeArg("save_signal", true), new DVTCommandTypeArg("restore_signal",
					true), new DVTCommandTypeArg("save_condition", true), new DVTCommandTypeArg("restore_condition", true),
			new DVTCommandTypeArg("retention_condition", true), new DVTCommandTypeArg("use_retention_as_primary", false),
			new DVTCommandTypeArg("parameters", true), new DVTCommandTypeArg("instance", true), new DVTCommandTypeArg(
					"update", false), new DVTCommandTypeArg("retention_power_net", true), new DVTCommandTypeArg(
					"retention_ground_net", true)),

	/**
	 * Every option, including the three mutex assertions, carries a value.
	 */
	SET_RETENTION_CONTROL ("set_retention_control", UPFSetRetentionControlCommand.class, 2, new DVTCommandTypeArg(
			"domain", true), new DVTCommandTypeArg("save_signal", true), new DVTCommandTypeArg("restore_signal", true),
			new DVTCommandTypeArg("assert_r_mutex", true), new DVTCommandTypeArg("assert_s_mutex", true),
			new DVTCommandTypeArg("assert_rs_mutex", true)),

	/**
	 * -transitive is marked true, so it takes a value like the other four options.
	 */
	SET_RETENTION_ELEMENTS ("set_retention_elements", UPFSetRetentionElementsCommand.class, 2, new DVTCommandTypeArg(
			"elements", true), new DVTCommandTypeArg("applies_to", true), new DVTCommandTypeArg("exclude_elements", true),
			new DVTCommandTypeArg("retention_purpose", true), new DVTCommandTypeArg("transitive", true)),

	/**
	 * The positional count is 1 here, unlike the 2 used by most commands. Every option carries a
	 * value, including -power_switchable and -ground_switchable.
	 */
	DEFINE_RETENTION_CELL ("define_retention_cell", UPFDefineRetentionCellCommand.class, 1, new DVTCommandTypeArg(
			"cells", true), new DVTCommandTypeArg("power", true), new DVTCommandTypeArg("ground", true),
			new DVTCommandTypeArg("cell_type", true), new DVTCommandTypeArg("always_on_pins", true),
			new DVTCommandTypeArg("restore_function", true), new DVTCommandTypeArg("save_function", true),
			new DVTCommandTypeArg("restore_check", true), new DVTCommandTypeArg("save_check", true),
			new DVTCommandTypeArg("retention_check", true), new DVTCommandTypeArg("hold_check", true),
			new DVTCommandTypeArg("always_on_components", true), new DVTCommandTypeArg("power_switchable", true),
			new DVTCommandTypeArg("ground_switchable", true)),

	/**
	 * Shares -domain, -elements and -exclude_elements with set_retention and adds the library-cell
	 * options.
	 */
	MAP_RETENTION_CELL ("map_retention_cell", UPFMapRetentionCellCommand.class, 2, new DVTCommandTypeArg("domain",
			true), new DVTCommandTypeArg("elements", true), new DVTCommandTypeArg("exclude_elements", true),
			new DVTCommandTypeArg("lib_cells", true), new DVTCommandTypeArg("lib_cell_type", true),
			new DVTCommandTypeArg("lib_model_name", true), new DVTCommandTypeArg("port_map", true)),

	/**
	 * The flags are -no_isolation, -force_isolation and -update. -diff_supply_only and the
	 * applies_to variants are marked as taking values.
	 */
	SET_ISOLATION ("set_isolation", UPFSetIsolationCommand.class, 2, new DVTCommandTypeArg("domain", true),
			new DVTCommandTypeArg("elements", true), new DVTCommandTypeArg("exclude_elements", true),
			new DVTCommandTypeArg("source", true), new DVTCommandTypeArg("sink", true), new DVTCommandTypeArg(
					"diff_supply_only", true), new DVTCommandTypeArg("use_equivalence", true), new DVTCommandTypeArg(
					"applies_to", true), new DVTCommandTypeArg("applies_to_boundary", true), new DVTCommandTypeArg(
					"applies_to_clamp", true), new DVTCommandTypeArg("applies_to_sink_off_clamp", true),
			new DVTCommandTypeArg("applies_to_source_off_clamp", true), new DVTCommandTypeArg("no_isolation", false),
			new DVTCommandTypeArg("force_isolation", false), new DVTCommandTypeArg("location", true),
			new DVTCommandTypeArg("clamp_value", true), new DVTCommandTypeArg("isolation_signal", true),
			new DVTCommandTypeArg("isolation_sense", true), new DVTCommandTypeArg("isolation_supply", true),
			new DVTCommandTypeArg("isolation_supply_set", true), new DVTCommandTypeArg("name_prefix", true),
			new DVTCommandTypeArg("name_suffix", true), new DVTCommandTypeArg("instance", true), new DVTCommandTypeArg(
					"update", false), new DVTCommandTypeArg("isolation_power_net", true), new DVTCommandTypeArg(
					"isolation_ground_net", true)),

	/**
	 * The positional count is 1, as in define_retention_cell. -non_dedicated is the only flag, and
	 * -no_enable is marked as taking a value.
	 */
	DEFINE_ISOLATION_CELL ("define_isolation_cell", UPFDefineIsolationCellCommand.class, 1, new DVTCommandTypeArg(
			"cells", true), new DVTCommandTypeArg("power", true), new DVTCommandTypeArg("ground", true),
			new DVTCommandTypeArg("enable", true), new DVTCommandTypeArg("pin_groups", true), new DVTCommandTypeArg(
					"no_enable", true), new DVTCommandTypeArg("always_on_pins", true), new DVTCommandTypeArg("aux_enables",
					true), new DVTCommandTypeArg("power_switchable", true), new DVTCommandTypeArg("ground_switchable", true),
			new DVTCommandTypeArg("valid_location", true), new DVTCommandTypeArg("non_dedicated", false)),

	/**
	 * Uses -port where map_retention_cell and use_interface_cell use -port_map.
	 */
	MAP_ISOLATION_CELL ("map_isolation_cell", UPFMapIsolationCellCommand.class, 2, new DVTCommandTypeArg("domain",
			true), new DVTCommandTypeArg("elements", true), new DVTCommandTypeArg("lib_cells", true),
			new DVTCommandTypeArg("lib_cell_type", true), new DVTCommandTypeArg("lib_model_name", true),
			new DVTCommandTypeArg("port", true)),

	/**
	 * The flags are -no_shift, -force_shift and -update; every other option carries a value.
	 */
	SET_LEVEL_SHIFTER ("set_level_shifter", UPFSetLevelShifterCommand.class, 2, new DVTCommandTypeArg("domain", true),
			new DVTCommandTypeArg("elements", true), new DVTCommandTypeArg("exclude_elements", true),
			new DVTCommandTypeArg("source", true), new DVTCommandTypeArg("sink", true), new DVTCommandTypeArg(
					"use_equivalence", true), new DVTCommandTypeArg("applies_to", true), new DVTCommandTypeArg(
					"applies_to_boundary", true), new DVTCommandTypeArg("rule", true), new DVTCommandTypeArg("threshold",
					true), new DVTCommandTypeArg("no_shift", false), new DVTCommandTypeArg("force_shift", false),
			new DVTCommandTypeArg("location", true), new DVTCommandTypeArg("input_supply", true), new DVTCommandTypeArg(
					"output_supply", true), new DVTCommandTypeArg("internal_supply", true), new DVTCommandTypeArg(
					"name_prefix", true), new DVTCommandTypeArg("name_suffix", true), new DVTCommandTypeArg("instance",
					true), new DVTCommandTypeArg("update", false)),

	/**
	 * In this command -power and -ground both take a value, as in define_retention_cell and
	 * define_isolation_cell.
	 */
	DEFINE_LEVEL_SHIFTER_CELL ("define_level_shifter_cell", UPFDefineLevelShifterCellCommand.class, 2, new DVTCommandTypeArg(
			"cells", true), new DVTCommandTypeArg("input_voltage_range", true), new DVTCommandTypeArg(
			"output_voltage_range", true), new DVTCommandTypeArg("ground_input_voltage_range", true), new DVTCommandTypeArg(
			"ground_output_voltage_range", true), new DVTCommandTypeArg("direction", true), new DVTCommandTypeArg(
			"input_power_pin", true), new DVTCommandTypeArg("output_power_pin", true), new DVTCommandTypeArg(
			"input_ground_pin", true), new DVTCommandTypeArg("output_ground_pin", true), new DVTCommandTypeArg(
			"ground", true), new DVTCommandTypeArg("power", true), new DVTCommandTypeArg("enable", true),
			new DVTCommandTypeArg("pin_groups", true), new DVTCommandTypeArg("valid_location", true), new DVTCommandTypeArg(
					"bypass_enable", true), new DVTCommandTypeArg("multi_stage", true)),

	/**
	 * -force_function is the only flag, and -update_any carries a value. The semicolon closing
	 * this constant must come before the constructor.
	 */
	USE_INTERFACE_CELL ("use_interface_cell", UPFUseInterfaceCellCommand.class, 2, new DVTCommandTypeArg(
			"strategy", true), new DVTCommandTypeArg("domain", true), new DVTCommandTypeArg("lib_cells", true),
			new DVTCommandTypeArg("port_map", true), new DVTCommandTypeArg("elements", true), new DVTCommandTypeArg(
					"exclude_elements", true), new DVTCommandTypeArg("applies_to_clamp", true), new DVTCommandTypeArg(
					"update_any", true), new DVTCommandTypeArg("force_function", false), new DVTCommandTypeArg(
					"inverter_supply_set", true));

	/**
	 * Enum constructors run once per constant when the enum is first initialized, so
	 * makeCommandType is called once for each command. The varargs array is empty for upf_version
	 * and set_scope.
	 */
	UPFCommandType (String commandName, Class<? extends DVTPFCommand> commandClass, int nofPositionalArgs,
			DVTCommandTypeArg... commandArgs) {
		// The values go to makeCommandType in the order each constant lists them: name, class,
		// positional count, options.
		makeCommandType(commandName, commandClass, nofPositionalArgs, commandArgs);
	}

}
