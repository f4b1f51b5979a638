/*
 * Names used to recognise and present UVM and OVM factory override activity: factory method and
 * field names, argument names, menu and column labels, and glob-to-regex pieces.
 * isFactoryOverrideSetCall tells whether a procedure name is one of the six type or instance
 * override setters.
 */
package ro.evvono.dvt.interpreter;

public interface IXFactoryOverridesConstants {

	public static final String FULL_INST_PATH = "full_inst_path";

	public static final String ORIGINAL_TYPE = "original_type";

	public static final String OVERRIDE_TYPE = "override_type";

	public static final String ORIGINAL_TYPE_NAME = "original_type_name";

	public static final String OVERRIDE_TYPE_NAME = "override_type_name";

	public static final String REQUESTED_TYPE_NAME = "requested_type_name";

	// OVM Extra

	public static final String REPLACE = "replace";

	// UVM API

	public static final String SET_TYPE_OVERRIDE = "set_type_override";

	public static final String SET_TYPE_OVERRIDE_BY_TYPE = "set_type_override_by_type";

	public static final String SET_TYPE_OVERRIDE_BY_NAME = "set_type_override_by_name";

	public static final String SET_INST_OVERRIDE = "set_inst_override";

	public static final String SET_INST_OVERRIDE_BY_NAME = "set_inst_override_by_name";

	public static final String SET_INST_OVERRIDE_BY_TYPE = "set_inst_override_by_type";

	public static final String SPECIALIZED_CLASS_TYPE_PARAMETER = "T";

	public static final String M_DEBUG_CREATE = "m_debug_create";

	public static final String UNKNOWN = "<unknown>";

	/**
	 * These regular-expression fragments pair with the glob characters below: * becomes .* (any
	 * run, including none), + becomes .+ (at least one character) and ? becomes . (exactly one
	 * character).
	 */
	public static final String STAR_REGEX = ".*";
	public static final String PLUS_REGEX = ".+";
	public static final String QUESTION_MARK_REGEX = ".";

	public static final String STAR = "*";
	public static final String PLUS = "+";
	public static final String QUESTION_MARK = "?";

	public static final String OVERRIDEN_LABEL = "[overriden]";

	public static final String REGISTER_METHOD_CALL = "register";

	public static final String OBJ_PARAM_NAME = "obj";

	public static final String M_TYPES = "m_types";

	public static final String M_TYPE_NAMES = "m_type_names";

	public static final String CONTXT = "contxt";

	public static final String NAME = "name";

	public static final String OVERRIDE_CHAIN_INST_PATH = "Override Chain";

	public static final String OBJECT = "object";

	public static final String OPEN_OVERRIDE_CALL = "Open Override Call";

	public static final String OPEN_ORIGINAL_TYPE_DECLARATION = "Open Original Type Declaration";

	public static final String OPEN_OVERRIDE_TYPE_DECLARATION = "Open Override Type Declaration";

	public static final String OPEN_INSTANTIATION = "Open Instantiation";

	public static final String UNUSED = "Unused";

	public static final String DIRECT = "Direct";

	public static final String CHAIN = "Chain";

	public static final String GLOB = "glob";

	public static final String UVM_GLOB_TO_RE = "uvm_glob_to_re";

	public static final String RE = "re";

	public static final String STR = "str";

	public static final String UVM_RE_MATCH = "uvm_re_match";

	/**
	 * Matching is by exact, case-sensitive name only, and the owning class is not checked;
	 * "Set_Type_Override" returns false, and so does null, because equals on a null argument is
	 * false.
	 */
	static public boolean isFactoryOverrideSetCall(String procName) {
		if (SET_TYPE_OVERRIDE.equals(procName) || SET_TYPE_OVERRIDE_BY_NAME.equals(procName)
		        || SET_TYPE_OVERRIDE_BY_TYPE.equals(procName) || SET_INST_OVERRIDE.equals(procName)
		        || SET_INST_OVERRIDE_BY_NAME.equals(procName) || SET_INST_OVERRIDE_BY_TYPE.equals(procName)) {
			return true;
		}
		return false;
	}

}
