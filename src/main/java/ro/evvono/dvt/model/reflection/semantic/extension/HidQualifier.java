package ro.evvono.dvt.model.reflection.semantic.extension;

/**
 * Qualifiers for HID that are used by HID visitors to
 * select what, and from where hid components, are loaded.
 */
public enum HidQualifier {
	/**
	 * Initial occurrence that is part of if, case or loop expression.
	 */
	HID_IS_IF_CASE_LOOP_EXPR,
	/**
	 * Marks HID object which represent loop index variable
	 */
	HID_IS_LOOP_INDEX_VAR,
	/**
	 * Marks HID object which represents an event control expression.
	 */
	HID_IS_EVENT_CONTROL_EXPR,
	/**
	 * Mark the HID's is part of actual expression in port map list or parameter map list
	 */
	HID_IS_ACTUAL_PART,
	/**
	 * Mark the HID's is part of formal expression in port map list or parameter map list
	 */
	HID_IS_FORMAL_PART,
	/**
	 * Mark if the hid is used in parameter assignment of a module/program instance.
	 */
	HID_IS_PARAM_ASSIGNMENT,
	/**
	 * Mark if the hid is used in binding outside an instantiation.
	 */
	HID_IS_BIND_TARGET,
	/**
	 * Mark if the hid occurs in secondary scopes of a begin end block or foreach loop 
	 */
	HID_IN_SECONDARY_SCOPE,
	/**
	 * Mark if the hid represents a type
	 */
	HID_IS_TYPE,
	/**
	 * Mark if the hid is the target of disable
	 */
	HID_IS_DISABLE,
	/**
	 * is the directly parent expression (occurrence is in expression ) of time variable like #/@
	 */
	HID_IS_TIME_EXPR,
	/**
	 * marks a hid like (key) in the pattern: new [numItems] (key, value);
	 */
	HID_IS_PATTERN_KEY,
	/**
	 * HID is potential SV method call, this mean nothing about HID object identity,
	 * method call entity is lazy constructed in Hid Method facade
	 */
	HID_IS_POTENTIAL_METHOD_CALL,
	/**
	 * HID is defined as parser object statement, this merely means nothing about HID identity,
	 */
	HID_IS_STATEMENT,
	/**
	 * below qualifiers are applied at parser level
	 * HID is potential nature attribute taken from list of standard keywords
	 */
	HID_IS_POTENTIAL_NATURE_ATTR,
	/**
	 * HID is already resolved as nature attribute of some base nature
	 */
	HID_IS_NATURE_ATTR,
	/**
	 * built in SV analog function, these functions are not declared,
	 * and we have to loose some checking
	 */
	HID_IS_ANALOG_BUILT_IN_FUNCTION,
	/**
	 * Marks in assertion item expressions that given hid is event expression in property expression 
	 * context such as:  @(posedge a) x;
	 */
	HID_IS_EVENT_TRIGGER,
	/**
	 * mark attribute instances to be the same as RF attribute instances
	 */
	HID_IS_ATTRIBUTE,
	HID_IS_TYPEDEF_PROTOTYPE,
	/**
	 * Mark that this type is bound to the signature of a method
	 */
	HID_IS_SIGNATURE_TYPE,
	HID_IS_NON_ANSI_PORT_REFERENCE,
	HID_IS_ESCAPED,
	HID_IS_EXTERNAL_PATH_NAME,
	HID_IS_LOOP_LABEL,
	HID_IS_CONSTRUCTOR_DECLARATION,
	HID_IS_ALIAS_TARGET,
	HID_IS_VIRTUAL_INTERFACE,
	HID_IS_COMPONENT_TYPE,
	HID_IS_POTENTIAL_COVERPOINT,
	HID_IS_POTENTIAL_IMPLICIT,
	/**
	 * Is an ordinary flag bit like the others, not a count of the constants, because more
	 * constants follow it.
	 */
	HID_IS_LAST,
	HID_IS_WITHIN_ASSERT_CONTROL_SYSTEM_TASK,
	HID_IS_PORT_MAP_FORMAL_PART,
	HID_IS_GENERIC_MAP_FORMAL_PART,
	HID_IS_WITHIN_HIERARCHICAL_IDENTIFIER_ARGUMENT_SYSTEM_TASK,
    /**
     *  marks delay control event= #number or #identifier 
     */
    HID_IS_NUMBER,
    /**
     *  in clocking block the expr. after ## is a constant expression
     */
    HID_IS_IN_CONSTANT_EXPRESSION,
    /**
     *  ports used in covergroup_variable_opt or cover_cross_item expressions
     */
    HID_IS_IN_COVERGROUP_EXPRESSION,
    /**
     *  ports used in cover_cross expected in binsof expressions
     */
    HID_IS_IN_COVERCROSS_EXPRESSION,
    /**
     * when evaluating parameter the Identifier on the right hand side used to initialize value of another parameter or variable(ml_decl_param_item -> identifier)
     * queries on such Identifier should also use HID_IS_PARAM_ASSIGNMENT in order to identify correctly the item  
     */
    HID_IS_IN_PARAM_ASSIGNMENT_RH_SIDE,
    /**
     * when evaluating param assignment in module instance the expression on the right hand side could refer items on the instance side and it's required to provide the instance scope 
     */
    HID_IS_IN_PORT_CONNECTION_RH_SIDE,
    /**
     * Used to differentiate a static from non-static variable in an interface function.
     * When a query uses this qualifier it will search declared static objects within interface functions.
     */
    HID_IS_INTR_FUNC_VAR_STATIC_ACCESS,
    HID_IS_EDGE_CONTROL,
	/**
	 * HID is tf call name, if it is potential or resolved method call, then should be
	 * Hid.isFunctionName or Hid.isTaskName must also be true
	 */
	HID_IS_TF_NAME,
	/** 
     * Indicate that this HID should be hidden in UI 
     */
    HID_IS_HIDDEN,
    /** 
     * Calculated from RFM structure. This flag marks the objects that are part of analog context (analog assertions)
     */
    HID_IS_IN_ANALOG_CONTEXT,
    /** 
     * marks that hid is elaborated by class resolver
     */
    HID_IS_ELABORATED,
    HID_IS_METHOD_CALL_PLACEHOLDER,

    POS_ATTRIBUTE_ARGUMENT_HID,
    /** 
	 * marks that hid is overridden during interactive resolve 
	 */
	HID_IS_INTR_RE_RESOLVE,
    HID_HAS_ELEMENT_USED_BEFORE_DEF,
    /**
     * marks if the property has been replaced with hid
     */
    HID_IS_PROPERTY_SEQ_REPLACED;
    
	/**
	 * Takes the position of the lowest set bit as the ordinal, so it inverts value().
	 * For example, value 4 maps to ordinal 2 and value 8 maps to ordinal 3.
	 * Out-of-range results return null.
	 */
	public HidQualifier fromValue(long qualifier) {
		qualifier = Long.numberOfTrailingZeros(qualifier);
		long pos = qualifier;
		HidQualifier[] qualifiers = HidQualifier.values();
		if (0 <= pos && pos < qualifiers.length) {
			return qualifiers[(int) pos];
		}
		return null;
	}
	
	/**
	 * Represents this qualifier as a bit in a qualifier set (long), so that multiple qualifiers can be combined.
	 */
	public long value() {
		return 1L << this.ordinal();
	}
}
