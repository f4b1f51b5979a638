/*
 * Table of the CPF commands the parser recognises: each constant pairs a command keyword with the
 * DVTPFCommand subclass that executes it, an integer passed as nofPositionalArgs, and the options
 * it accepts as DVTCommandTypeArg entries. The enum constructor forwards all four values to
 * makeCommandType, so every constant is registered once, when the enum class is initialised, and
 * the enum runs no other code.
 */
package ro.evvono.dvt.power.format.cpf;

import ro.evvono.dvt.power.format.DVTPFCommand;
import ro.evvono.dvt.power.format.IDVTPFCommandType;
import ro.evvono.dvt.tcl.model.DVTCommandTypeArg;

/**
 * This class defines the types of the commmands available within the CPF format.
 *
 */
public enum CPFCommandType implements IDVTPFCommandType {

    /**
     * CPFCreatePowerDomainCommand reads name, default, instances, exclude_instances, base_domains
     * and shutoff_condition from this list by name, so renaming one of them here changes what that
     * command sees. It stops without name. Options such as default and external_controlled_shutoff
     * are declared with false, and default is read through transformCommandOptionInBoolean rather
     * than as a string value.
     */
    CREATE_POWER_DOMAIN("create_power_domain", CPFCreatePowerDomainCommand.class, 1,
            new DVTCommandTypeArg("name", true),
            new DVTCommandTypeArg("default", false),
            new DVTCommandTypeArg("instances", true),
            new DVTCommandTypeArg("boundary_ports", true),
            new DVTCommandTypeArg("shutoff_condition", true),
            new DVTCommandTypeArg("default_restore_edge", true),
            new DVTCommandTypeArg("default_save_edge", true),
            new DVTCommandTypeArg("power_up_states", true),
            new DVTCommandTypeArg("exclude_instances", true),
            new DVTCommandTypeArg("external_controlled_shutoff", false),
            new DVTCommandTypeArg("default_isolation_condition", true),
            new DVTCommandTypeArg("default_restore_level", true),
            new DVTCommandTypeArg("default_save_level", true),
            new DVTCommandTypeArg("active_state_conditions", true),
            new DVTCommandTypeArg("base_domains", true),
            new DVTCommandTypeArg("exclude_ports", true),
            new DVTCommandTypeArg("driver_boundary_ports", true),
            new DVTCommandTypeArg("supply_resolution_function", true),
            new DVTCommandTypeArg("power_down_states", true)),

    /**
     * Declares no options, only the count 2 that the include, set_* and end_macro_model constants
     * share; the constants that create or update objects pass 1 instead.
     */
    INCLUDE("include", CPFIncludeFileCommand.class, 2),

    /**
     * Handled by CPFSetHierarchySeparatorCommand; the command classes shown read the separator
     * from pfModel.getHierarchySeparator, and the power domain command places it between the scope
     * and each identifier of a shutoff condition.
     */
    SET_HIERARCHY_SEPARATOR("set_hierarchy_separator", CPFSetHierarchySeparatorCommand.class, 2),

    /**
     * Options declared with false here, merge_default_domains and preserve, are of the same kind
     * as default in create_power_domain, which is read as a boolean.
     */
    SET_INSTANCE("set_instance", CPFSetInstanceCommand.class, 2,
            new DVTCommandTypeArg("merge_default_domains", false),
            new DVTCommandTypeArg("port_mapping", true),
            new DVTCommandTypeArg("design", true),
            new DVTCommandTypeArg("model", true),
            new DVTCommandTypeArg("domain_mapping", true),
            new DVTCommandTypeArg("parameter_mapping", true),
            new DVTCommandTypeArg("preserve", false)),

    /**
     * CPFCreatePowerNetsCommand reads only nets from this list; voltage,
     * external_shutoff_condition, user_attributes and the IR-drop limits are declared here, but
     * that class does not read them.
     */
    CREATE_POWER_NETS("create_power_nets", CPFCreatePowerNetsCommand.class, 1,
            new DVTCommandTypeArg("nets", true),
            new DVTCommandTypeArg("voltage", true),
            new DVTCommandTypeArg("external_shutoff_condition", true),
            new DVTCommandTypeArg("internal", false),
            new DVTCommandTypeArg("user_attributes", true),
            new DVTCommandTypeArg("peak_ir_drop_limit", true),
            new DVTCommandTypeArg("average_ir_drop_limit", true)),

    /**
     * Same options as create_power_nets without external_shutoff_condition, and
     * CPFCreateGroundNetsCommand likewise reads only nets.
     */
    CREATE_GROUND_NETS("create_ground_nets", CPFCreateGroundNetsCommand.class, 1,
            new DVTCommandTypeArg("nets", true),
            new DVTCommandTypeArg("voltage", true),
            new DVTCommandTypeArg("internal", false),
            new DVTCommandTypeArg("user_attributes", true),
            new DVTCommandTypeArg("peak_ir_drop_limit", true),
            new DVTCommandTypeArg("average_ir_drop_limit", true)),

    /**
     * Updates the domain given by name; the options cover its primary and equivalent supply nets,
     * bias and well nets, transition timing and library set.
     */
    UPDATE_POWER_DOMAIN("update_power_domain", CPFUpdatePowerDomainCommand.class, 1,
            new DVTCommandTypeArg("name", true),
            new DVTCommandTypeArg("internal_power_net", true),
            new DVTCommandTypeArg("internal_ground_net", true),
            new DVTCommandTypeArg("min_power_up_time", true),
            new DVTCommandTypeArg("max_power_up_time", true),
            new DVTCommandTypeArg("pmos_bias_net", true),
            new DVTCommandTypeArg("nmos_bias_net", true),
            new DVTCommandTypeArg("user_attributes", true),
            new DVTCommandTypeArg("rail_mapping", true),
            new DVTCommandTypeArg("library_set", true),
            new DVTCommandTypeArg("instances", true),
            new DVTCommandTypeArg("boundary_ports", true),
            new DVTCommandTypeArg("primary_power_net", true),
            new DVTCommandTypeArg("primary_ground_net", true),
            new DVTCommandTypeArg("equivalent_power_nets", true),
            new DVTCommandTypeArg("equivalent_ground_nets", true),
            new DVTCommandTypeArg("deep_nwell_net", true),
            new DVTCommandTypeArg("deep_pwell_net", true),
            new DVTCommandTypeArg("transition_slope", true),
            new DVTCommandTypeArg("transition_latency", true),
            new DVTCommandTypeArg("transition_cycles", true),
            new DVTCommandTypeArg("deep_nwell_net", true)),

    /**
     * set_macro_model and end_macro_model are separate commands with separate handler classes, and
     * cells is the only option of the opening one.
     */
    SET_MACRO_MODEL("set_macro_model", CPFSetMacroModelCommand.class, 2,
            new DVTCommandTypeArg("cells", true)),

    END_MACRO_MODEL("end_macro_model", CPFEndMacroModelCommand.class, 2),

    /**
     * Handled by CPFSetVersionCommand; the command classes shown read the version through
     * pfModel.getCPFVersion and pass it to checkInitialConditions.
     */
    SET_CPF_VERSION("set_cpf_version", CPFSetVersionCommand.class, 2),

    /**
     * Options declared with false here are honor_boundary_port_domain, preserve and testbench;
     * ports are also given by direction through input_ports, output_ports and inout_ports.
     */
    SET_DESIGN("set_design", CPFSetDesignCommand.class, 2,
            new DVTCommandTypeArg("ports", true),
            new DVTCommandTypeArg("honor_boundary_port_domain", false),
            new DVTCommandTypeArg("parameters", true),
            new DVTCommandTypeArg("modules", true),
            new DVTCommandTypeArg("preserve", false),
            new DVTCommandTypeArg("input_ports", true),
            new DVTCommandTypeArg("output_ports", true),
            new DVTCommandTypeArg("inout_ports", true),
            new DVTCommandTypeArg("testbench", false)),

    /**
     * Rule command that sits with define_state_retention_cell and update_state_retention_rules
     * below; its restore and save options come in edge, level and precondition variants.
     */
    CREATE_STATE_RETENTION_RULE("create_state_retention_rule", CPFCreateStateRetentionRuleCommand.class, 1,
            new DVTCommandTypeArg("name", true),
            new DVTCommandTypeArg("domain", true),
            new DVTCommandTypeArg("instances", true),
            new DVTCommandTypeArg("exclude", true),
            new DVTCommandTypeArg("required", false),
            new DVTCommandTypeArg("restore_edge", true),
            new DVTCommandTypeArg("save_edge", true),
            new DVTCommandTypeArg("restore_level", true),
            new DVTCommandTypeArg("save_level", true),
            new DVTCommandTypeArg("restore_precondition", true),
            new DVTCommandTypeArg("save_precondition", true),
            new DVTCommandTypeArg("retention_precondition", true),
            new DVTCommandTypeArg("target_type", true),
            new DVTCommandTypeArg("secondary_domain", true),
            new DVTCommandTypeArg("use_secondary_for_output", false)),

    /**
     * Every option of this cell definition is declared with true, unlike the rule commands around
     * it.
     */
    DEFINE_STATE_RETENTION_CELL("define_state_retention_cell", CPFDefineStateRetentionCellCommand.class, 1,
            new DVTCommandTypeArg("cells", true),
            new DVTCommandTypeArg("library_set", true),
            new DVTCommandTypeArg("cell_type", true),
            new DVTCommandTypeArg("always_on_pins", true),
            new DVTCommandTypeArg("clock_pin", true),
            new DVTCommandTypeArg("power_switchable", true),
            new DVTCommandTypeArg("ground_switchable", true),
            new DVTCommandTypeArg("power", true),
            new DVTCommandTypeArg("ground", true),
            new DVTCommandTypeArg("restore_function", true),
            new DVTCommandTypeArg("save_function", true),
            new DVTCommandTypeArg("restore_check", true),
            new DVTCommandTypeArg("retention_check", true),
            new DVTCommandTypeArg("always_on_components", true)),

    /**
     * Rules to update are named through names; set_reset_control, cells and use_model are declared
     * with false.
     */
    UPDATE_STATE_RETENTION_RULES("update_state_retention_rules", CPFUpdateStateRetentionRulesCommand.class, 1,
            new DVTCommandTypeArg("names", true),
            new DVTCommandTypeArg("cell_type", true),
            new DVTCommandTypeArg("set_reset_control", false),
            new DVTCommandTypeArg("cells", false),
            new DVTCommandTypeArg("use_model", false),
            new DVTCommandTypeArg("pin_mapping", true),
            new DVTCommandTypeArg("domain_mapping", true)),

    /**
     * force and no_condition are declared with false; from, to, pins and the isolation_* options
     * are declared with true.
     */
    CREATE_ISOLATION_RULE("create_isolation_rule", CPFCreateIsolationRuleCommand.class, 1,
            new DVTCommandTypeArg("name", true),
            new DVTCommandTypeArg("from", true),
            new DVTCommandTypeArg("to", true),
            new DVTCommandTypeArg("force", false),
            new DVTCommandTypeArg("pins", true),
            new DVTCommandTypeArg("isolation_condition", true),
            new DVTCommandTypeArg("no_condition", false),
            new DVTCommandTypeArg("exclude", true),
            new DVTCommandTypeArg("isolation_target", true),
            new DVTCommandTypeArg("isolation_output", true),
            new DVTCommandTypeArg("isolation_control", true),
            new DVTCommandTypeArg("secondary_domain", true)),

    /**
     * All options, including no_enable and non_dedicated, are declared with true.
     */
    DEFINE_ISOLATION_CELL("define_isolation_cell", CPFDefineIsolationCellCommand.class, 1,
            new DVTCommandTypeArg("cells", true),
            new DVTCommandTypeArg("library_set", true),
            new DVTCommandTypeArg("always_on_pins", true),
            new DVTCommandTypeArg("aux_enables", true),
            new DVTCommandTypeArg("power_switchable", true),
            new DVTCommandTypeArg("ground_switchable", true),
            new DVTCommandTypeArg("power", true),
            new DVTCommandTypeArg("ground", true),
            new DVTCommandTypeArg("valid_location", true),
            new DVTCommandTypeArg("enable", true),
            new DVTCommandTypeArg("clamp", true),
            new DVTCommandTypeArg("pin_groups", true),
            new DVTCommandTypeArg("no_enable", true),
            new DVTCommandTypeArg("non_dedicated", true)),

    /**
     * Last constant, so it ends with the semicolon that separates the constants from the
     * constructor; new constants go before it.
     */
    UPDATE_ISOLATION_RULES("update_isolation_rules", CPFUpdateIsolationRulesCommand.class, 1,
            new DVTCommandTypeArg("names", true),
            new DVTCommandTypeArg("location", true),
            new DVTCommandTypeArg("within_hierarchy", true),
            new DVTCommandTypeArg("cells", false),
            new DVTCommandTypeArg("use_model", true),
            new DVTCommandTypeArg("pin_mapping", true),
            new DVTCommandTypeArg("domain_mapping", false),
            new DVTCommandTypeArg("prefix", true),
            new DVTCommandTypeArg("suffix", true),
            new DVTCommandTypeArg("open_source_pins_only", false));

    /**
     * Varargs lets constants without options, such as INCLUDE, pass an empty array instead of
     * null.
     */
    CPFCommandType(String commandName, Class<? extends DVTPFCommand> commandClass, int nofPositionalArgs,
            DVTCommandTypeArg... commandArgs) {
        // An enum constructor cannot call an interface constructor, so registration goes through
        // makeCommandType, a default method inherited from IDVTPFCommandType, which runs once for
        // each constant.
        makeCommandType(commandName, commandClass, nofPositionalArgs, commandArgs);
    }
}
