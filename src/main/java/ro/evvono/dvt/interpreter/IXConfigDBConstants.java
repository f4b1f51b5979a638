/*
 * Names and labels used to recognise and display uvm_config_db and uvm_resource activity, plus two
 * helpers. One renders a parameter value as text for config-db display, and the other classifies a
 * method as a config-db set, a get or neither.
 */
package ro.evvono.dvt.interpreter;

import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.model.reflection.IRfClassElement;
import ro.evvono.dvt.model.reflection.IRfMethodElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;

public interface IXConfigDBConstants {
	public static final String GET = "get";

	public static final String SET = "set";

	public static final String OPEN_TYPE_DECLARATION = "Open Type Declaration";

	public static final String INSPECT_VALUE = "Inspect Value";

	public static final String INSPECT_CONTEXT = "Inspect Context";

	public static final String WRITE = "write";

	public static final String IS_TRACING = "is_tracing";

	public static final String UVM_CONFIG_DB = "uvm_config_db";

	public static final String UVM_RESOURCE = "uvm_resource";

	public static final String ARG_CNTXT = "cntxt";

	public static final String ARG_INST_NAME = "inst_name";

	public static final String ARG_FIELD_NAME = "field_name";

	public static final String ARG_VALUE = "value";

	public static final String STATEMENT_RESOURCE = "r";

	public static final String STATEMENT_NEW_VALUE = "t";

	public static final String FUNC_IS_READ_ONLY = "is_read_only";

	public static final String FIELD_VAL = "val";

	public static final String UNKNOWN = "<unknown>";

	public static final String DEFAULT_PARAMETERIZED_VALUE = "T";

	public static final String NULL = "null";

	public static final String COPY_INST_NAME = "Copy instance name";

	public static final String COPY_FIELD_NAME = "Copy field name";

	public static final String FILTERED_ELEMENTS_DETECTED = "Elements filtered By Content Filters";

	public static final String VAL = "val";


	public enum ConfigDBCallType {
		SET, // uvm_config_db#(type)::set(context,inst_name,path,value)
		GET, // uvm_config_db#(type)::get(context,inst_name,path,...output ...)
		NONE
	}


	/**
	 * The checks run in order: null gives an empty string, an XValueHolder renders itself in
	 * config-db form, the shared NULL_VALUE gives "null", and anything else goes through
	 * ELUtils.valueToString.
	 */
	static public String getValueToString(IELParamValue iv) {
		if (iv == null) {
			return "";
		}
		if (iv instanceof XValueHolder) {
			return ((XValueHolder)iv).toStringConfigDB();
		}
		if (IELParamValue.NULL_VALUE.equals(iv)) {
			return IXConfigDBConstants.NULL;
		}
		return ELUtils.valueToString(iv);
	}

	/**
	 * 
	 * @param rfFunction
	 * @return NONE if is not a correct call
	 */
	static public ConfigDBCallType isConfigDBCall(IRfMethodElement rfFunction) {
		String procName = rfFunction.getName();

		// Three tests must all pass: the method is named exactly set or get, its enclosing scope
		// is a class, and that class is named exactly uvm_config_db. For example, a get declared
		// inside a class named uvm_resource_db yields NONE.
		if (!SET.equals(procName) && !GET.equals(procName)) {
			return ConfigDBCallType.NONE;
		}
		IRfScopeElement enclosingSCope = rfFunction.getEnclosingScope();
		if (!(enclosingSCope instanceof IRfClassElement)) {
			return ConfigDBCallType.NONE;
		}
		String enclosingTag = enclosingSCope.getName();
		if (!UVM_CONFIG_DB.equals(enclosingTag)) {
			return ConfigDBCallType.NONE;
		}
		if (SET.equals(procName)) {
			return ConfigDBCallType.SET;
		}
		return ConfigDBCallType.GET;
	}

}
