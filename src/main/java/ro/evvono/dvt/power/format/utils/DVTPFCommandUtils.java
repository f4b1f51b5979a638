/*
 * Holds two static lookup tables for UPF and CPF power-intent commands. One is a map from a
 * command name to a DVTPFPredefinedCommandInfo built from that name and a one-sentence
 * description. The other is a flat list of option flags used by either format. Both collections
 * are filled by double-brace initializers when the class is first initialized, the map before the
 * list in textual order, and no other member reads or writes them. Callers look up a command token
 * in the map by exact, case-sensitive key and test option tokens for membership in the list. The
 * two tables are not cross-linked, so an option in the list is not tied to any command in the map.
 */
package ro.evvono.dvt.power.format.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Declares only static fields and no constructor, so Java supplies a public no-argument one. Using
 * the tables needs no instance: the first access to either field triggers class initialization,
 * which runs both initializer blocks in full before the field value is returned.
 */
public class DVTPFCommandUtils {

	/**
	 * Built with double-brace initialization: an anonymous HashMap subclass whose instance
	 * initializer calls put for every entry. A lookup with get returns the matching info object,
	 * or null for any name not put here, including a name that differs only in case or has
	 * surrounding spaces. Final fixes only the reference, so put or remove through this field
	 * still changes the single map every caller shares.
	 */
	public static final Map<String, DVTPFPredefinedCommandInfo> COMMAND_TOOLTIP_BY_NAME = new HashMap<String, DVTPFPredefinedCommandInfo>(){
		// HashMap implements Serializable, so the anonymous subclass carries a serialVersionUID of
		// its own. Declaring it explicitly keeps Java from deriving one from the class shape,
		// which would change whenever this initializer changes.
		private static final long serialVersionUID = 1L;
        {
        	//UPF Commands and their descriptions
        	put("add_parameter", new DVTPFPredefinedCommandInfo("add_parameter", "add_parameter command is used to define parameters for use within a system-level IP power model"));
        	// In every entry the map key and the constructor's first argument are written as the
        	// same string. When adding a command, keep both in step, because the map is searched
        	// by the key while the info object is built from the argument.
        	put("add_port_state", new DVTPFPredefinedCommandInfo("add_port_state", "add_port_state command adds state information to a supply port"));
        	// HashMap keeps no insertion order, so iterating this map will not list the UPF
        	// entries before the CPF ones or follow the order of these put calls.
        	put("add_power_state", new DVTPFPredefinedCommandInfo("add_power_state", "add_power_state defines one or more power states of an object"));
        	put("add_pst_state", new DVTPFPredefinedCommandInfo("add_pst_state", "add_pst_state command defines the name for a specific state of the supply nets defined for the PST table_name"));
        	// add_state_transition and describe_state_transition, put further down, are separate
        	// keys. A lookup of one never returns the other's text.
        	put("add_state_transition", new DVTPFPredefinedCommandInfo("add_state_transition", "add_state_transition defines named state transitions between power states of an object"));
        	put("add_supply_state", new DVTPFPredefinedCommandInfo("add_supply_state", "add_supply_state command defines a named supply state for a supply object"));
        	// Each description is one string literal with no embedded newline, so even a long text
        	// like this stays a single line in the stored value.
        	put("apply_power_model", new DVTPFPredefinedCommandInfo("apply_power_model", "apply_power_model command describes the connections of the interface supply set handles of a previously loaded power model with the supply sets in the scope where the corresponding macro cells are instantiated"));
        	put("associate_supply_set", new DVTPFPredefinedCommandInfo("associate_supply_set", "associate_supply_set command associates two or more supply sets"));
        	// begin_power_model and end_power_model are given word-for-word the same description.
        	// Both keys map to equal text, so a lookup of either returns an info object describing
        	// the pair.
        	put("begin_power_model", new DVTPFPredefinedCommandInfo("begin_power_model", "begin_power_model and end_power_model commands define a power model containing other UPF commands"));
        	put("bind_checker", new DVTPFPredefinedCommandInfo("bind_checker", "bind_checker command inserts checker modules into a design without modifying the design code or introducing functional changes"));
        	put("connect_logic_net", new DVTPFPredefinedCommandInfo("connect_logic_net", "connect_logic_net command connects a logic net to the specified ports"));
        	put("connect_supply_net", new DVTPFPredefinedCommandInfo("connect_supply_net", "connect_supply_net command connects a supply net to the specified ports"));
        	put("connect_supply_set", new DVTPFPredefinedCommandInfo("connect_supply_set", "connect_supply_set command connects a supply set to the specified elements"));
        	put("create_composite_domain", new DVTPFPredefinedCommandInfo("create_composite_domain", "create_composite_domain command defines a composite domain composed of one or more subdomains"));
        	put("create_hdl2upf_vct", new DVTPFPredefinedCommandInfo("create_hdl2upf_vct", "create_hdl2upf_vct command defines a VCT from an HDL logic type to the state type of the supply net value when that value is propagated from HDL port to a UPF supply net"));
        	put("create_logic_net", new DVTPFPredefinedCommandInfo("create_logic_net", "create_logic_net command creates a logic net in the current scope or identifies a logic net in the current scope"));
        	put("create_logic_port", new DVTPFPredefinedCommandInfo("create_logic_port", "create_logic_port command creates a logic port in the current scope"));
        	// A command used by both formats keeps a single key, so its two texts share one
        	// description. The UPF text comes first and a newline then the CPF text follows, each
        	// behind its prefix. Five entries in this map take that form: create_power_domain and
        	// four library define_* commands.
        	put("create_power_domain", new DVTPFPredefinedCommandInfo("create_power_domain", "UPF: create_power_domain command defines a power domain and the set of instances that are in the extent of the power domain\nCPF: create_power_domain command creates a power domain and specifies the instances and boundary ports and pins that belong to this power domain"));
        	put("create_power_state_group", new DVTPFPredefinedCommandInfo("create_power_state_group", "create_power_state_group command defines a group name that can be used in the add_power_state command"));
        	put("create_power_switch", new DVTPFPredefinedCommandInfo("create_power_switch", "create_power_switch command defines an abstract model of a power switch"));
        	put("create_pst", new DVTPFPredefinedCommandInfo("create_pst", "create_pst command defines a PST name and a set of supply nets for use in add_pst_state commands"));
        	put("create_supply_net", new DVTPFPredefinedCommandInfo("create_supply_net", "create_supply_net command creates a supply net"));
        	put("create_supply_port", new DVTPFPredefinedCommandInfo("create_supply_port", "create_supply_port command defines a supply port at the scope of the power domain when -domain is specified or at the current scope if -domain is not specified"));
        	put("create_supply_set", new DVTPFPredefinedCommandInfo("create_supply_set", "create_supply_set command creates the supply set name within the current scope in the UPF name space"));
        	put("create_upf2hdl_vct", new DVTPFPredefinedCommandInfo("create_upf2hdl_vct", "create_upf2hdl_vct command defines a VCT for the supply_net_type.state value when that value is propagated from a UPF supply net into a logic port defined in an HDL"));
        	put("describe_state_transition", new DVTPFPredefinedCommandInfo("describe_state_transition", "describe_state_transition command specifies the legality of a transition from one object\u2019s named power state to another"));
        	// Same text as begin_power_model above. Editing one description does not update the
        	// other, since they are separate literals.
        	put("end_power_model", new DVTPFPredefinedCommandInfo("end_power_model", "begin_power_model and end_power_model commands define a power model containing other UPF commands"));
        	put("find_objects", new DVTPFPredefinedCommandInfo("find_objects", "find_objects command searches for instances, nets, ports, supply ports, or processes that are defined in the logic hierarchy"));
        	put("load_simstate_behavior", new DVTPFPredefinedCommandInfo("load_simstate_behavior", "load_simstate_behavior command loads a UPF file that only contains set_simstate_behavior commands and applies these to the models in the library lib_name"));
        	// load_upf and load_upf_protected are distinct keys. A get for "load_upf" matches only
        	// the exact string and never the longer name.
        	put("load_upf", new DVTPFPredefinedCommandInfo("load_upf", "load_upf command executes the commands in the specified UPF file"));
        	put("load_upf_protected", new DVTPFPredefinedCommandInfo("load_upf_protected", "load_upf_protected command loads a UPF file in a protected environment that prevents corruption of existing variables"));
        	put("map_power_switch", new DVTPFPredefinedCommandInfo("map_power_switch", "map_power_switch command can be used to explicitly specify which power-switch model is to be used for the corresponding switch instance"));
        	put("map_repeater_cell", new DVTPFPredefinedCommandInfo("map_repeater_cell", "map_repeater_cell command provides user control for specifying implementation choices for the set_repeater strategy through -lib_cells option"));
        	put("map_retention_cell", new DVTPFPredefinedCommandInfo("map_retention_cell", "map_retention_cell command constrains retention strategy implementation choices and may also specify functional retention behavior for verification"));
        	put("name_format", new DVTPFPredefinedCommandInfo("name_format", "name_format commands define the format for constructing names of implicitly created objects"));
        	put("save_upf", new DVTPFPredefinedCommandInfo("save_upf", "save_upf command creates a UPF file that contains the power intent specified for a given scope"));
        	put("set_correlated", new DVTPFPredefinedCommandInfo("set_correlated", "set_correlated command declares that two or more supply ports, supply nets, or supply set functions are correlated"));
        	put("set_design_attributes", new DVTPFPredefinedCommandInfo("set_design_attributes", "set_design_attributes command sets the specified attributes for models or elements"));
        	put("set_design_top", new DVTPFPredefinedCommandInfo("set_design_top", "set_design_top command specifies the module for which this UPF file was written"));
        	put("set_domain_supply_net", new DVTPFPredefinedCommandInfo("set_domain_supply_net", "set_domain_supply_net command associates the power and ground supply nets with the primary supply set for the domain"));
        	put("set_equivalent", new DVTPFPredefinedCommandInfo("set_equivalent", "set_equivalent command declares that two or more supplies are equivalent"));
        	put("set_isolation", new DVTPFPredefinedCommandInfo("set_isolation", "set_isolation command defines an isolation strategy for ports on the interface of a power domain"));
        	// The map has no separate deprecation flag. A command is marked deprecated only by the
        	// bracketed word at the end of its description, here and for set_retention_control.
        	put("set_isolation_control", new DVTPFPredefinedCommandInfo("set_isolation_control", "set_isolation_control [deprecated]"));
        	put("set_level_shifter", new DVTPFPredefinedCommandInfo("set_level_shifter", "set_level_shifter command defines a level-shifting strategy for ports on the interface of a power domain"));
        	put("set_partial_on_translation", new DVTPFPredefinedCommandInfo("set_partial_on_translation", "set_partial_on_translation command causes translation of PARTIAL_ON to FULL_ON or OFF, as specified by the command argument, for purposes of evaluating the power state of supply sets and power domains"));
        	put("set_port_attributes", new DVTPFPredefinedCommandInfo("set_port_attributes", "set_port_attributes command specifies information associated with ports of models or instances"));
        	put("set_repeater", new DVTPFPredefinedCommandInfo("set_repeater", "set_repeater command defines a strategy for inserting repeater cells (buffers) for ports on the interface of a power domain"));
        	put("set_retention", new DVTPFPredefinedCommandInfo("set_retention", "set_retention command specifies a set of objects in the domain that need to be retention registers and identifies the save and restore behavior"));
        	// Deprecated entry, marked only by its description text, as with set_isolation_control
        	// above.
        	put("set_retention_control", new DVTPFPredefinedCommandInfo("set_retention_control", "set_retention_control [deprecated]"));
        	put("set_retention_elements", new DVTPFPredefinedCommandInfo("set_retention_elements", "set_retention_elements command defines a list of state elements whose collective state shall be maintained coherently if retention is applied to any of these elements"));
        	put("set_scope", new DVTPFPredefinedCommandInfo("set_scope", "set_scope command changes the current scope to the specified scope and returns the name of the previous scope as a design-relative hierarchical name"));
        	put("set_simstate_behavior", new DVTPFPredefinedCommandInfo("set_simstate_behavior", "set_simstate_behavior command specifies the simstate behavior for models or instances"));
        	put("set_variation", new DVTPFPredefinedCommandInfo("set_variation", "set_variation command specifies how much a supply source may vary below and above its nominal voltage"));
        	put("use_interface_cell", new DVTPFPredefinedCommandInfo("use_interface_cell", "use_interface_cell command provides user control for the integration of isolation and level-shifting"));
        	// upf_version has no CPF-prefixed text here. The CPF counterpart, set_cpf_version, is
        	// a separate key further down.
        	put("upf_version", new DVTPFPredefinedCommandInfo("upf_version", "upf_version command retrieves the version of UPF being used to interpret UPF commands and documents the UPF version for which subsequent commands are written"));
        	// define_always_on_cell is used by both formats, so its CPF text lives in this entry
        	// after the newline. The CPF section below does not put this key again, which leaves
        	// both texts under the one key.
        	put("define_always_on_cell", new DVTPFPredefinedCommandInfo("define_always_on_cell", "UPF: define_always_on_cell library command identifies the library cells having more than one set of power and ground pins that can remain functional even when the supply to the switchable power or ground pin is switched off\nCPF: define_always_on_cell command for applications that read .lib files identifies the library cells in the .lib files with more than one set of power and ground pins that can remain powered on even when the power domain they are instantiated in is powered down; for applications that do not read library files allows to identify the instances of these cells in the netlist"));
        	put("define_diode_clamp", new DVTPFPredefinedCommandInfo("define_diode_clamp", " define_diode_clamp library command identifies a list of library cells that are power cells, ground cells, or power and ground diode clamp cells, or complex cells that have input pins with built-in clamp diodes"));
        	// Library command for both formats, with UPF and CPF texts split by a newline like
        	// define_always_on_cell above.
        	put("define_isolation_cell", new DVTPFPredefinedCommandInfo("define_isolation_cell", "UPF: define_isolation_cell library command identifies the library cells that can be used for isolation in a design with power gating\nCPF: define_isolation_cell command for applications that read .lib files identifies the library cells in the .lib files that must be used as isolation cells; for applications that do not read library files allows to identify the instances of isolation cells in the netlist"));
        	put("define_level_shifter_cell", new DVTPFPredefinedCommandInfo("define_level_shifter_cell", "UPF: define_level_shifter_cell library command identifies the library cells to use as level-shifter cells\nCPF: define_level_shifter_cell command for applications that read .lib files identifies the library cells in the .lib files that must be used as level shifter cells; for applications that do not read library files allows to identify the instances of level shifter cells in the netlist"));
        	put("define_power_switch_cell", new DVTPFPredefinedCommandInfo("define_power_switch_cell", "UPF: define_power_switch_cell library command identifies the library cells to use as power-switch cells\nCPF: define_power_switch_cell command for applications that read .lib files identifies the library cells in the .lib files that must be used as power switch cells; for applications that do not read library files allows to identify the instances of power switch cells in the netlist"));
        	// define_retention_cell has UPF-only text. The CPF retention library command is the
        	// separate key define_state_retention_cell at the end of the map, so a lookup of one
        	// name never yields the other.
        	put("define_retention_cell", new DVTPFPredefinedCommandInfo("define_retention_cell", "define_retention_cell library command identifies the library cells to use as retention cells"));

        	//CPF Commands and their descriptions
        	put("assert_illegal_domain_configurations", new DVTPFPredefinedCommandInfo("assert_illegal_domain_configurations", "assert_illegal_domain_configurations command asserts that a particular configuration of domain conditions and power mode control group conditions is illegal"));
        	// Keys in the CPF block must differ from the UPF keys above. HashMap.put silently
        	// replaces an existing value, and its return value is ignored here, so reusing a name
        	// would drop the UPF description without any error.
        	put("create_analysis_view", new DVTPFPredefinedCommandInfo("create_analysis_view", "create_analysis_view command creates an analysis view and associates a list of operating corners with a given mode"));
        	put("create_assertion_control", new DVTPFPredefinedCommandInfo("create_assertion_control", "create_assertion_control command inhibits evaluation of any selected assertion instance when its related power domain is powered down"));
        	put("create_bias_net", new DVTPFPredefinedCommandInfo("create_bias_net", "create_bias_net command specifies or creates a bias net to be used as a power supply to either forward or backward body bias a transistor"));
        	put("create_global_connection", new DVTPFPredefinedCommandInfo("create_global_connection", "create_global_connection command specifies how to connect a global net to the specified pins"));
        	put("create_ground_nets", new DVTPFPredefinedCommandInfo("create_ground_nets", "create_ground_nets command specifies or creates a list of ground nets"));
        	put("create_isolation_rule", new DVTPFPredefinedCommandInfo("create_isolation_rule", "create_isolation_rule command defines a rule for adding isolation cells and allows to indicate which domain crossings must be isolated"));
        	put("create_level_shifter_rule", new DVTPFPredefinedCommandInfo("create_level_shifter_rule", "create_level_shifter_rule command defines a rule for adding level shifters"));
        	// create_mode and create_power_mode are separate keys. A lookup needs the exact token
        	// from the source, not one containing it.
        	put("create_mode", new DVTPFPredefinedCommandInfo("create_mode", "create_mode command defines a mode of the design"));
        	put("create_mode_transition", new DVTPFPredefinedCommandInfo("create_mode_transition", "create_mode_transition command describes how the transition between two modes is controlled, and the time it takes for each power domain to complete the transition"));
        	put("create_nominal_condition", new DVTPFPredefinedCommandInfo("create_nominal_condition", "create_nominal_condition command creates a nominal operating condition with the specified voltage"));
        	put("create_operating_corner", new DVTPFPredefinedCommandInfo("create_operating_corner", "create_operating_corner command defines an operating corner and associates it with a library set"));
        	put("create_pad_rule", new DVTPFPredefinedCommandInfo("create_pad_rule", "create_pad_rule command defines how to map pin groups or power domains of pad instances to top-level power domains"));
        	put("create_power_mode", new DVTPFPredefinedCommandInfo("create_power_mode", "create_power_mode command defines a power mode"));
        	put("create_power_nets", new DVTPFPredefinedCommandInfo("create_power_nets", "create_power_nets command specifies or creates a list of power nets"));
        	put("create_power_switch_rule", new DVTPFPredefinedCommandInfo("create_power_switch_rule", "create_power_switch_rule command specifies how a single on-chip power switch must connect the external power or ground nets to the primary power or ground nets of the specified power domain"));
        	put("create_state_retention_rule", new DVTPFPredefinedCommandInfo("create_state_retention_rule", "create_state_retention_rule command defines the rule for replacing selected registers or all registers in the specified power domain with state retention registers"));
        	put("define_library_set", new DVTPFPredefinedCommandInfo("define_library_set", "define_library_set command creates a library set"));
        	// The three end_* commands each pair with a begin-style command, set_design or
        	// update_design, set_macro_model and set_power_mode_control_group. The map stores
        	// every half under its own key and records no link between them.
        	put("end_design", new DVTPFPredefinedCommandInfo("end_design", "end_design command used with a set_design or update_design command, groups a number of CPF commands defining power intent that will be applied to the top module or to instances of one or more logic modules"));
        	put("end_macro_model", new DVTPFPredefinedCommandInfo("end_macro_model", "end_macro_model command used with a set_macro_model command, groups a number of CPF commands that define power intent that will be applied to instances of one or more macro cells"));
        	put("end_power_mode_control_group", new DVTPFPredefinedCommandInfo("end_power_mode_control_group", "end_power_mode_control_group command used with a set_power_mode_control_group command, groups a set of CPF commands that define the power modes and power mode transitions that apply to the group defined by the preceding set_power_mode_control_group command"));
        	put("find_design_objects", new DVTPFPredefinedCommandInfo("find_design_objects", "find_design_objects command searches for and returns design objects that match the specified search criteria in the specified scope"));
        	put("get_parameter", new DVTPFPredefinedCommandInfo("get_parameter", "get_parameter command returns the value of a predefined parameter in the current design"));
        	put("identify_always_on_driver", new DVTPFPredefinedCommandInfo("identify_always_on_driver", "identify_always_on_driver command specifies a list of pins in the design that must be driven by always-on buffer or inverter instances"));
        	put("identify_power_logic", new DVTPFPredefinedCommandInfo("identify_power_logic", "identify_power_logic command identifies any generic logic used for isolation that is instantiated in RTL or the gate-level netlist"));
        	put("identify_secondary_domain", new DVTPFPredefinedCommandInfo("identify_secondary_domain", "identify_secondary_domain identifies the secondary power domain for the selected instances with multiple power and ground pins"));
        	// "include" is a short, common word, but lookups are exact, so only the bare token
        	// include matches. A name such as include_scope is not found through this key.
        	put("include", new DVTPFPredefinedCommandInfo("include", "include command includes a CPF file or a Tcl file within a CPF file"));
        	put("set_analog_ports", new DVTPFPredefinedCommandInfo("set_analog_ports", "set_analog_ports command identifies a list of top-level analog ports in a power design or a list of analog ports in a macro model"));
        	put("set_array_naming_style", new DVTPFPredefinedCommandInfo("set_array_naming_style", "set_array_naming_style command specifies the format used to name the design objects in the netlist starting from multi-bit arrays in the RTL description"));
        	// Paired with upf_version in the UPF block. Both version commands are plain entries
        	// with no special handling in this class.
        	put("set_cpf_version", new DVTPFPredefinedCommandInfo("set_cpf_version", "set_cpf_version command specifies the version of the format"));
        	// set_design here and set_design_top in the UPF block are different keys. Exact
        	// matching keeps a lookup of one from returning the other.
        	put("set_design", new DVTPFPredefinedCommandInfo("set_design", "set_design command begins the definition of a power design, identified by a name that is unique among power designs within the same scope"));
        	put("set_diode_ports", new DVTPFPredefinedCommandInfo("set_diode_ports", "set_diode_ports command specifies a list of ports of a macro cell that connect to the positive and negative pins of a diode inside a macro cell"));
        	put("set_equivalent_control_pins", new DVTPFPredefinedCommandInfo("set_equivalent_control_pins", "set_equivalent_control_pins command specifies a list of pins that are equivalent with a master control pin"));
        	put("set_floating_ports", new DVTPFPredefinedCommandInfo("set_floating_ports", "set_floating_ports command specifies a list of ports of a macro cell that are not connected to any logic inside the macro cell"));
        	put("set_hierarchy_separator", new DVTPFPredefinedCommandInfo("set_hierarchy_separator", "set_hierarchy_separator command specifies the hierarchy delimiter character used in the CPF file"));
        	put("set_input_voltage_tolerance", new DVTPFPredefinedCommandInfo("set_input_voltage_tolerance", "set_input_voltage_tolerance command specifies the input supply voltage tolerance constraint at the selected input pins"));
        	// set_instance and set_scope both change scope, yet they are independent entries. Each
        	// returns only its own description.
        	put("set_instance", new DVTPFPredefinedCommandInfo("set_instance", "set_instance command changes the scope to the specified instance or links a previously defined CPF power design or macro model to the specified instance"));
        	put("set_macro_model", new DVTPFPredefinedCommandInfo("set_macro_model", "set_macro_model command indicates the start of the CPF content of a custom IP"));
        	put("set_pad_ports", new DVTPFPredefinedCommandInfo("set_pad_ports", "set_pad_ports command specifies a list of ports of a macro cell that connect directly to a bonding port at the chip level"));
        	put("set_power_mode_control_group", new DVTPFPredefinedCommandInfo("set_power_mode_control_group", "set_power_mode_control_group command groups a list of power domains and other power mode control groups"));
        	put("set_power_source_reference_pin", new DVTPFPredefinedCommandInfo("set_power_source_reference_pin", "set_power_source_reference_pin command specifies an input pin of the macro cell as the voltage reference pin for a power source domain"));
        	put("set_power_target", new DVTPFPredefinedCommandInfo("set_power_target", "set_power_target command specifies the targets for the average leakage and dynamic power of the current design across all the power modes"));
        	put("set_power_unit", new DVTPFPredefinedCommandInfo("set_power_unit", "set_power_unit command specifies the unit for all power values in the CPF file"));
        	put("set_register_naming_style", new DVTPFPredefinedCommandInfo("set_register_naming_style", "set_register_naming_style command specifies the format used to name flip-flops and latches in the netlist starting from the register names in the RTL description"));
        	put("set_sim_control", new DVTPFPredefinedCommandInfo("set_sim_control", "set_sim_control command specifies the action to be taken on the selected targets during simulation when the power is switched off or restored"));
        	put("set_switching_activity", new DVTPFPredefinedCommandInfo("set_switching_activity", "set_switching_activity command specifies activity values (toggle rate and probability) for the specified pins"));
        	put("set_time_unit", new DVTPFPredefinedCommandInfo("set_time_unit", "set_time_unit command specifies the unit for all time values in the CPF file"));
        	put("set_wire_feedthrough_ports", new DVTPFPredefinedCommandInfo("set_wire_feedthrough_ports", "set_wire_feedthrough_ports command specifies a list of input ports and output ports of a macro cell that are internally connected to each other by a physical wire only"));
        	// The four update_*_rules entries and update_power_switch_rule follow the same wording
        	// pattern. Each is still an independent literal, so a wording change must be made in
        	// every entry.
        	put("update_isolation_rules", new DVTPFPredefinedCommandInfo("update_isolation_rules", "update_isolation_rules command appends the specified isolation rules with implementation information"));
        	put("update_level_shifter_rules", new DVTPFPredefinedCommandInfo("update_level_shifter_rules", "update_level_shifter_rules command appends the specified level shifter rule with implementation information"));
        	put("update_nominal_condition", new DVTPFPredefinedCommandInfo("update_nominal_condition", "update_nominal_condition command associates a library set with the specified nominal operating condition"));
        	put("update_power_domain", new DVTPFPredefinedCommandInfo("update_power_domain", "update_power_domain command specifies implementation aspects of the specified power domain"));
        	put("update_power_mode", new DVTPFPredefinedCommandInfo("update_power_mode", "update_power_mode command specifies the constraints for the power mode"));
        	put("update_power_switch_rule", new DVTPFPredefinedCommandInfo("update_power_switch_rule", "update_power_switch_rule command appends the specified rules for power switch logic with implementation information"));
        	put("update_state_retention_rules", new DVTPFPredefinedCommandInfo("update_state_retention_rules", "update_state_retention_rules command appends the specified rules for state retention logic with implementation information"));
        	// The CPF library define_* commands from here on do not repeat any UPF define_* key
        	// above, so no earlier entry is overwritten by these puts.
        	put("define_global_cell", new DVTPFPredefinedCommandInfo("define_global_cell", "define_global_cell command for applications that read .lib files identifies the library cells in the .lib files with more than one set of power and ground pins that can remain functional even when the supplies to the local power and ground pins is switched off; by default, all input and output pins of this cell are related to the global power and ground pins"));
        	put("define_open_source_input_pin", new DVTPFPredefinedCommandInfo("define_open_source_input_pin", "define_open_source_input_pin command specifies a list of cells that contain open source input pins"));
        	put("define_pad_cell", new DVTPFPredefinedCommandInfo("define_pad_cell", "define_pad_cell command identifies a list of library cells in the .lib files that are simple pad cells"));
        	put("define_power_clamp_cell", new DVTPFPredefinedCommandInfo("define_power_clamp_cell", "define_power_clamp_cell command specifies a list of diode cells used for power clamp control"));
        	put("define_power_clamp_pins", new DVTPFPredefinedCommandInfo("define_power_clamp_pins", "define_power_clamp_pins command identifies a list of library cells that are either power, ground, or power and ground clamp cells, or complex cells that have input pins with built-in clamp diodes"));
        	put("define_related_power_pins", new DVTPFPredefinedCommandInfo("define_related_power_pins", "define_related_power_pins command specifies the relationship between the power pins and data pins for cells that have more than one set of power and ground pins"));
        	// Last put of the initializer. Class initialization finishes this whole block before
        	// the field is handed to any caller, so no reader sees a partly filled map.
        	put("define_state_retention_cell", new DVTPFPredefinedCommandInfo("define_state_retention_cell", "define_state_retention_cell command for applications that read .lib files identifies the library cells in the .lib files that must be used as state retention cells; for applications that do not read library files allows to identify the instances of state retention cells in the netlist"));
        }
    };
	
    
    //List of UPF and CPF Command Arguments
    public static final List<String> ALL_COMMAND_ARGS = new ArrayList<String>() {
		// Same reason as the map's serialVersionUID: ArrayList is Serializable and this is another
		// anonymous subclass.
		private static final long serialVersionUID = 1L;
        {
        	// Every string keeps its leading hyphen, so a token should be tested with contains
        	// exactly as written, hyphen included. The list is shared by UPF and CPF and is not
        	// grouped by command. Membership only shows that a token is a known option somewhere,
        	// not that a given command accepts it. ArrayList.contains scans linearly, and the list
        	// stays mutable through the final field.
        	add("-ack_delay");
        	add("-ack_port");
        	// Numbered variants such as -acknowledge_receiver_1 and _2 are listed one by one.
        	// Matching is exact string comparison, so no suffix pattern is implied.
        	add("-acknowledge_receiver_1");
        	add("-acknowledge_receiver_2");
        	add("-action");
        	add("-active_state_conditions");
        	// -activity_file_weight is added before -activity_file, so the list keeps insertion
        	// order rather than sorted order. A binary search over it relies on sorting it does
        	// not have.
        	add("-activity_file_weight");
        	add("-activity_file");
        	add("-always_on_components");
        	add("-always_on_pins");
        	add("-analog_pins");
        	add("-applies_to");
        	add("-applies_to_boundary");
        	add("-applies_to_clamp");
        	add("-applies_to_sink_off_clamp");
        	add("-applies_to_source_off_clamp");
        	add("-assertions");
        	add("-attribute");
        	add("-aux_enables");
        	add("-available_supplies");
        	add("-average_ir_drop_limit");
        	// -atomic comes after -average_ir_drop_limit, another place where the order departs
        	// from alphabetical.
        	add("-atomic");
        	add("-base_domains");
        	add("-bind_to");
        	add("-boundary_ports");
        	add("-bypass_condition");
        	add("-bypass_enable");
        	add("-cell_type");
        	add("-cells");
        	add("-clamp");
        	add("-clamp_value");
        	// Singular and plural options are separate strings. A match for -clock_pin does not
        	// cover -clock_pins, and each must be present on its own.
        	add("-clock_pin");
        	add("-clock_pins");
        	add("-complete");
        	add("-condition");
        	add("-connect");
        	add("-control_port");
        	add("-controlling_domain");
        	// -use_secondary_for_output sits among the c entries. Position in the list carries no
        	// meaning, so code must not infer anything from an option's index.
        	add("-use_secondary_for_output");
        	add("-cycles");
        	add("-data");
        	add("-data_pins");
        	add("-deep_nwell_net");
        	add("-deep_nwell_voltage");
        	add("-deep_pwell_net");
        	add("-deep_pwell_voltage");
        	add("-default");
        	add("-default_isolation_condition");
        	add("-default_restore_edge");
        	add("-default_save_edge");
        	add("-define_func_type");
        	add("-description");
        	add("-design");
        	add("-diff_supply_only");
        	add("-direction");
        	// -domain, -domain_conditions, -domain_corners, -domain_mapping and -domains are
        	// distinct strings. A prefix test would wrongly treat the shorter one as matching the
        	// longer.
        	add("-domain");
        	add("-domain_conditions");
        	add("-domain_corners");
        	add("-domain_mapping");
        	add("-domains");
        	add("-driver");
        	add("-driver_supply");
        	add("-dynamic");
        	add("-dynamic_power_limit");
        	add("-elements");
        	add("-enable");
        	// Numbered enable conditions are separate entries, like the acknowledge receivers
        	// above.
        	add("-enable_condition_1");
        	add("-enable_condition_2");
        	add("-enable_pin_bias");
        	add("-end_condition");
        	add("-error_state");
        	add("-exact");
        	add("-exclude");
        	add("-exclude_elements");
        	add("-exclude_instances");
        	add("-exclude_ports");
        	add("-external_controlled_shutoff");
        	add("-external_ground_net");
        	add("-external_power_net");
        	add("-external_shutoff_condition");
        	// The -equivalent_* options follow the -external_* ones, so the order breaks from
        	// alphabetical here too.
        	add("-equivalent_ground_nets");
        	add("-equivalent_power_nets");
        	add("-feedthrough");
        	add("-file");
        	add("-for");
        	add("-force");
        	add("-force_function");
        	add("-force_isolation");
        	add("-force_shift");
        	// -from and -from_mode are both listed, like -to and -to_mode further down. Only the
        	// exact token decides membership.
        	add("-from");
        	add("-from_mode");
        	add("-function");
        	add("-function_only");
        	add("-gate_bias_net");
        	add("-gate_bias_pin");
        	add("-global_ground");
        	add("-global_power");
        	add("-ground");
        	add("-group");
        	add("-group_modes");
        	add("-group_views");
        	add("-groups");
        	// The -ground_*_voltage_range options come after -groups, again out of alphabetical
        	// order.
        	add("-ground_input_voltage_range");
        	add("-ground_output_voltage_range");
        	add("-ground_voltage");
        	add("-ground_switchable");
        	add("-handle");
        	add("-hide_globals");
        	add("-hierarchical");
        	add("-hdl_type");
        	add("-hold_check");
        	add("-hold_sdc_files");
        	add("-honor_boundary_port_domain");
        	// -ignore_case is stored as an option name only. The list itself compares strings with
        	// case-sensitive equals, so "-IGNORE_CASE" would not be found.
        	add("-ignore_case");
        	add("-illegal");
        	add("-implicit_logic_prefix");
        	add("-implicit_logic_suffix");
        	add("-implicit_supply_suffix");
        	add("-include_scope");
        	add("-inout_ports");
        	add("-input_domain");
        	add("-input_ground_pin");
        	add("-input_ports");
        	add("-input_power_pin");
        	add("-input_supply");
        	add("-input_supply_port");
        	add("-input_voltage_range");
        	add("-instance");
        	add("-instances");
        	add("-internal");
        	add("-internal_supply");
        	add("-inverter_supply_set");
        	add("-is_analog");
        	add("-is_isolated");
        	add("-is_hard_macro");
        	add("-is_soft_macro");
        	add("-isolated_pins");
        	add("-isolation_condition");
        	add("-isolation_control");
        	add("-isolation_ground_net");
        	add("-isolation_output");
        	add("-isolation_prefix");
        	add("-isolation_power_net");
        	add("-isolation_target");
        	add("-isolation_sense");
        	add("-isolation_signal");
        	add("-isolation_suffix");
        	add("-isolation_supply");
        	add("-level_shift_prefix");
        	add("-level_shift_suffix");
        	add("-latency");
        	add("-leaf_only");
        	add("-leakage");
        	add("-leakage_current");
        	add("-leakage_power_limit");
        	// The -lib family (-lib, -lib_cell_type, -lib_cells, -lib_model_name, -libraries)
        	// holds separate strings. A prefix such as -lib matches only itself under contains.
        	add("-lib");
        	add("-lib_cell_type");
        	add("-lib_cells");
        	add("-lib_model_name");
        	add("-libraries");
        	add("-library_set");
        	add("-literal_supply");
        	add("-local_ground");
        	add("-local_power");
        	add("-location");
        	add("-logic_expr");
        	add("-mapping");
        	add("-master");
        	add("-mode");
        	add("-model");
        	add("-models");
        	add("-module");
        	add("-modules");
        	add("-multi_stage");
        	add("-name");
        	add("-names");
        	add("-name_prefix");
        	add("-name_suffix");
        	add("-negative");
        	add("-net");
        	add("-nets");
        	add("-nmos_bias_net");
        	add("-nmos_bias_voltage");
        	add("-no_condition");
        	add("-no_enable");
        	add("-no_isolation");
        	add("-no_propagation");
        	add("-no_retention");
        	add("-no_shift");
        	add("-non_dedicated");
        	add("-non_leaf_only");
        	add("-off_state");
        	add("-object");
        	add("-object_type");
        	add("-of_bond_ports");
        	add("-on_partial_state");
        	add("-on_state");
        	add("-open_source_pins_only");
        	add("-output_domain");
        	add("-output_ground_pin");
        	add("-output_ports");
        	add("-output_power_pin");
        	add("-output_supply");
        	add("-output_supply_port");
        	add("-output_voltage_range");
        	add("-pad_pins");
        	add("-paired");
        	add("-parameter_mapping");
        	add("-parameters");
        	add("-params");
        	add("-pattern");
        	add("-pattern_type");
        	add("-peak_ir_drop_limit");
        	add("-pin_groups");
        	add("-pin_mapping");
        	// -pin is added after -pin_mapping, so even closely related names are not kept in
        	// sorted order.
        	add("-pin");
        	add("-pins");
        	add("-pg_type");
        	add("-pmos_bias_net");
        	add("-pmos_bias_voltage");
        	add("-port_map");
        	add("-ports");
        	add("-port_mapping");
        	add("-positive");
        	add("-power");
        	add("-power_expr");
        	add("-power_down_states");
        	add("-power_library_set");
        	add("-power_off_function");
        	add("-power_source");
        	add("-power_switchable");
        	add("-power_up_states");
        	add("-prefix");
        	add("-primary_ground_net");
        	add("-primary_power_net");
        	add("-probability");
        	add("-process");
        	add("-pst");
        	add("-range");
        	add("-receiver_supply");
        	add("-reconnect");
        	// -regexp is just another option string here. The list holds no patterns, and
        	// membership tests never treat entries as regular expressions.
        	add("-regexp");
        	add("-related_bias_ports");
        	add("-related_ground_port");
        	add("-related_power_port");
        	add("-repeater_supply");
        	add("-required");
        	add("-resolve");
        	add("-restore_check");
        	add("-restore_condition");
        	add("-restore_edge");
        	add("-restore_function");
        	add("-restore_level");
        	add("-restore_precondition");
        	add("-restore_signal");
        	add("-retention_condition");
        	add("-retention_check");
        	add("-retention_ground_net");
        	add("-retention_power_net");
        	add("-retention_purpose");
        	add("-retention_supply");
        	add("-reuse");
        	add("-rule");
        	add("-rules");
        	add("-save_condition");
        	add("-save_check");
        	add("-save_edge");
        	add("-save_function");
        	add("-save_level");
        	add("-save_precondition");
        	add("-save_signal");
        	add("-scope");
        	add("-sdc_files");
        	add("-set_reset_control");
        	add("-setup_sdc_files");
        	add("-sets");
        	add("-secondary_domain");
        	add("-shutoff_condition");
        	add("-simstate");
        	add("-sink");
        	add("-sink_off_clamp");
        	add("-source");
        	add("-source_off_clamp");
        	// The stage_1 and stage_2 options are interleaved in pairs (enable, on_resistance,
        	// output, saturation_current). Each is an independent entry.
        	add("-stage_1_enable");
        	add("-stage_2_enable");
        	add("-stage_1_on_resistance");
        	add("-stage_2_on_resistance");
        	add("-stage_1_output");
        	add("-stage_2_output");
        	add("-stage_1_saturation_current");
        	add("-stage_2_saturation_current");
        	add("-start_condition");
        	add("-state");
        	add("-strategy");
        	add("-subdomains");
        	add("-suffix");
        	add("-supplies");
        	add("-supply");
        	add("-supply_expr");
        	add("-supply_map");
        	add("-supply_set");
        	add("-switch_cell_type");
        	add("-switch_type");
        	add("-table");
        	add("-target_type");
        	add("-targets");
        	add("-temperature");
        	add("-testbench");
        	add("-threshold");
        	add("-through");
        	// -to and -to_mode are separate entries, matching the -from pair, so a check for one
        	// says nothing about the other.
        	add("-to");
        	add("-to_mode");
        	add("-toggle_percentage");
        	add("-toggle_rate");
        	add("-transition");
        	add("-transition_cycles");
        	add("-transition_latency");
        	add("-transition_slope");
        	add("-transitive");
        	add("-type");
        	add("-unconnected");
        	add("-update");
        	add("-update_any");
        	add("-use_equivalence");
        	add("-use_model");
        	add("-use_retention_as_primary");
        	add("-user_attributes");
        	add("-valid_location");
        	add("-vct");
        	add("-version");
        	add("-voltage_range");
        	// -voltage follows -voltage_range, one more case where order is not alphabetical.
        	add("-voltage");
        	// Last add of the initializer. The list length equals the number of add calls above,
        	// because ArrayList keeps any repeated string as its own element and contains would
        	// still return true for it.
        	add("-within_hierarchy");
        }
    };
}
