/*
 * Holds three kinds of static data: the string keys under which quick-fix data is stored as marker
 * attributes, the integer codes stored under the QUICKFIX_KIND key, and the set of kinds that
 * count as having an implemented quick fix. ProblemsViewQuickFixGenerator reads the element name,
 * kind and hierarchical-id keys in getResolutions. It also checks kinds against
 * IMPLEMENTED_QUICK_FIXES in hasImplementedQuickfix.
 */
package ro.evvono.dvt.ui.editor.quickfix;

import java.util.HashSet;
import java.util.Set;

public class QuickFixConstants {

	/* Marker attributes */
	
	public static final String QUICKFIX_ELEMENT_NAME = "QUICKFIX_ELEMENT_NAME"; //$NON-NLS-1$
	/**
	 * Each key string is the attribute name shared by the code that sets a marker and the code
	 * that reads it. Changing a value makes attributes already set under the old name invisible to
	 * the reader.
	 */
	public static final String QUICKFIX_SCOPE_OFFSET = "QUICKFIX_SCOPE_OFFSET"; //$NON-NLS-1$
	public static final String QUICKFIX_SCOPE_ELEMENT_PATH = "QUICKFIX_SCOPE_ELEMENT_PATH"; //$NON-NLS-1$
	/**
	 * getResolutions reads this attribute as a boolean with default false, so a marker lacking it
	 * is treated as having no hierarchical id.
	 */
	public static final String QUICKFIX_HIERARCHICAL_ID = "QUICKFIX_HIERARCHICAL_ID"; //$NON-NLS-1$
	public static final String QUICKFIX_STATIC_ID = "QUICKFIX_STATIC_ID"; //$NON-NLS-1$
	/**
	 * getResolutions casts this attribute to Integer, so it must be stored as an int.
	 * hasImplementedQuickfix reads it with default -1 and treats -1 as absent, so no kind may use
	 * -1.
	 */
	public static final String QUICKFIX_KIND = "QUICKFIX_KIND"; //$NON-NLS-1$
	/**
	 * This attribute key is a string and is separate from the integer code KIND_CASE_CHOICE_ADD
	 * below.
	 */
	public static final String QUICKFIX_CASE_CHOICE_ADD = "QUICKFIX_CASE_CHOICE_ADD"; //$NON-NLS-1$
	
	public static final String QUICKFIX_DECLARE_TYPE_KIND = "QUICKFIX_DECLARE_TYPE_KIND"; //$NON-NLS-1$
	public static final String QUICKFIX_ENUM_INSERT_OFFSET = "QUICKFIX_ENUM_INSERT_OFFSET"; //$NON-NLS-1$
	public static final String QUICKFIX_INSERT_FILE = "QUICKFIX_INSERT_FILE"; //$NON-NLS-1$
	
	public static final String LANGUAGE_SYNTAX_INFO = "LANGUAGE_SYNTAX_INFO";//$NON-NLS-1$
	public static final String BUILD_CONFIG_FILE = "BUILD_CONFIG_FILE";//$NON-NLS-1$
	public static final String BUILD_CONFIG_ROOT_PATHS = "BUILD_CONFIG_ROOT_PATHS";//$NON-NLS-1$
	
	
	/* Marker kinds */
	public static final int KIND_DECLARE_FIELD = 1;
	/**
	 * Kind codes are compared only by value, so each must be distinct. They run from 1 to 69, and
	 * no kind uses 62.
	 */
	public static final int KIND_SENSITIVITY_ADD = 2;
	public static final int KIND_SENSITIVITY_REMOVE = 3;
	public static final int KIND_CASE_CHOICE_ADD = 4;
	public static final int KIND_CASE_CHOICE_REMOVE = 5;
	public static final int KIND_REPLACE_DEPRECATED_PKG = 6;
	public static final int KIND_REMOVE_DEPRECATED_PKG = 7;
	public static final int KIND_REMOVE_LIB_CLAUSE = 8;
	public static final int KIND_DECLARE_ENUM = 9;
	public static final int KIND_DECLARE_TYPE = 10;
	public static final int KIND_REMOVE_RENAME_DUPLICATE = 11;
	public static final int KIND_CASE_CHOICE_REMOVE_ADD = 12;
	/**
	 * KIND_DECLARE_PKG_MEMBER (13) and KIND_DECLARE_PACKAGE_MEMBER (64) are separate codes. Only
	 * 64 is in IMPLEMENTED_QUICK_FIXES, so a marker of kind 13 fails hasImplementedQuickfix.
	 */
	public static final int KIND_DECLARE_PKG_MEMBER = 13;
	public static final int KIND_DECLARE_FUNCTION = 14;
	public static final int KIND_DECLARE_MODULE = 15;
	public static final int KIND_WRONG_PORT_CONNECTION = 16;
	public static final int KIND_NOF_PORT_CONNECTIONS = 17;
	public static final int KIND_IMPLICIT_PORT_CONNECTION = 18;
	public static final int KIND_ILLEGAL_ACCESS_1 = 19;
	public static final int KIND_EXTEND_CLASS = 20;
	public static final int KIND_IMPLEMENT_INTERFACE = 21;
	public static final int KIND_DECLARE_ARG_NOT_VAR = 22;
	public static final int KIND_CIRCULAR_INHERITANCE = 23;
	public static final int KIND_DIRECTION_MISMATCH = 24;
	public static final int KIND_REMOVE_PKG_IMPORT = 25;
	public static final int KIND_MOVE_PKG_IMPORT = 26;
	public static final int KIND_DECLARE_PKG = 27;
	public static final int KIND_DECLARE_EVENT = 28;
	public static final int KIND_REMOVE_PURE_VIRTUAL = 29;
	public static final int KIND_IMPLEMENT_PURE_VIRTUAL = 30;
	public static final int KIND_DECLARE_METHOD_ARG = 31;
	public static final int KIND_DECLARE_PARAMETER = 32;
	public static final int KIND_IMPLEMENT_EXTERN = 33;
	public static final int KIND_EXTERN_METHOD_SIGNATURE = 34;
	public static final int KIND_NON_EXISTING_PORT = 35;
	public static final int KIND_ADD_VIRTUAL_INTERFACE = 36;
	public static final int KIND_ILLEGAL_ACCESS_2 = 37;
	public static final int KIND_MISSING_PORT_CONNECTION = 38;
	public static final int KIND_CREATE_INCLUDED_FILE = 39;
	public static final int KIND_VIRTUAL_METHOD_SIGNATURE = 40;
	public static final int KIND_MISSING_PARAMETER_OVERRIDE = 41;
	public static final int KIND_NOF_PARAM_OVERRIDES = 42;
	public static final int KIND_MULTIPLE_PORT_CONNECTION = 43;
	public static final int KIND_NOT_IN_LIST_OF_PORTS = 44;
	public static final int KIND_WIDTH_MISMATCH_IMPLICIT_SIGNAL = 45;
	public static final int KIND_EMPTY_INPUT_PORT_CONNECTION = 46;
	public static final int KIND_DID_YOU_MEAN = 47;
	public static final int KIND_UNUSED_SIGNAL = 48;
	public static final int KIND_FULLY_QUALIFY_TYPE = 49;
	public static final int KIND_EXPORT_IMPORTED_TYPE = 50;
	public static final int KIND_REMOVE_TYPE_SPECIALIZATION = 51;
	public static final int KIND_UNDECLARED_OUT_OF_BLOCK_CLASS = 52;
	public static final int KIND_OPEN_PARAMETER_OVERRIDE = 53;
	public static final int KIND_RECURRENCE_DETECTED = 54;
	public static final int KIND_UNRESOLVED_COMPONENT = 55;
	public static final int KIND_UNRESOLVED_ENTITY_ARCHITECTURE = 56;
	public static final int KIND_VIRTUAL_METHOD_QUALIFIERS = 57;
	public static final int KIND_EXTEND_INTERFACE_CLASS = 58;
	public static final int KIND_IMPLEMENT_CLASS = 59;
	public static final int KIND_DECLARE_EXTERN_PROTOTYPE = 60;
	public static final int KIND_EXPLICITLY_DECLARE = 61;
	public static final int KIND_NON_CHECKER_INSTANCE_INSIDE_PROGRAM = 63;
	public static final int KIND_DECLARE_PACKAGE_MEMBER = 64; 
	public static final int KIND_UDP_PORT_CONNECTION = 65;
	public static final int KIND_STATIC_ACCESS = 66;
	public static final int KIND_DECLARE_EXTERN_CONSTRAINT_PROTOTYPE = 67;
	public static final int KIND_IMPLEMENT_EXTERN_CONSTRAINT = 68;
	public static final int KIND_OVERRIDE_CONSTRUCTOR = 69;

	/**
	 * Membership here decides hasImplementedQuickfix. A marker of kind 4 (KIND_CASE_CHOICE_ADD)
	 * with an element name passes. A marker of kind 5 (KIND_CASE_CHOICE_REMOVE) fails, and then
	 * counts as quickfixable only through the linting or AI autocorrect checks. getResolutions
	 * does not consult this set, so it passes any kind on to getProposalsByKind.
	 */
	public static final Set<Integer> IMPLEMENTED_QUICK_FIXES = new HashSet<Integer>();
	static {
		// Runs once when the class loads. Each int is boxed to Integer, and a repeated add would
		// leave the set unchanged.
		IMPLEMENTED_QUICK_FIXES.add(KIND_ILLEGAL_ACCESS_1);
		IMPLEMENTED_QUICK_FIXES.add(KIND_DECLARE_EVENT);
		IMPLEMENTED_QUICK_FIXES.add(KIND_DECLARE_FIELD); 
		IMPLEMENTED_QUICK_FIXES.add(KIND_DECLARE_FUNCTION);
		IMPLEMENTED_QUICK_FIXES.add(KIND_SENSITIVITY_ADD);
		IMPLEMENTED_QUICK_FIXES.add(KIND_SENSITIVITY_REMOVE);
		IMPLEMENTED_QUICK_FIXES.add(KIND_CASE_CHOICE_ADD);
		IMPLEMENTED_QUICK_FIXES.add(KIND_REPLACE_DEPRECATED_PKG);
		IMPLEMENTED_QUICK_FIXES.add(KIND_REMOVE_DEPRECATED_PKG);
		IMPLEMENTED_QUICK_FIXES.add(KIND_REMOVE_LIB_CLAUSE);
		IMPLEMENTED_QUICK_FIXES.add(KIND_DECLARE_ENUM);
		IMPLEMENTED_QUICK_FIXES.add(KIND_IMPLEMENT_PURE_VIRTUAL);
		IMPLEMENTED_QUICK_FIXES.add(KIND_IMPLEMENT_EXTERN);	
		IMPLEMENTED_QUICK_FIXES.add(KIND_EXTERN_METHOD_SIGNATURE);	
		IMPLEMENTED_QUICK_FIXES.add(KIND_DECLARE_TYPE);
		IMPLEMENTED_QUICK_FIXES.add(KIND_EXTEND_CLASS);
		IMPLEMENTED_QUICK_FIXES.add(KIND_IMPLEMENT_INTERFACE);
		IMPLEMENTED_QUICK_FIXES.add(KIND_MISSING_PORT_CONNECTION);
		IMPLEMENTED_QUICK_FIXES.add(KIND_NON_EXISTING_PORT);
		IMPLEMENTED_QUICK_FIXES.add(KIND_ADD_VIRTUAL_INTERFACE);
		IMPLEMENTED_QUICK_FIXES.add(KIND_DECLARE_PARAMETER);
		IMPLEMENTED_QUICK_FIXES.add(KIND_CREATE_INCLUDED_FILE);
		IMPLEMENTED_QUICK_FIXES.add(KIND_VIRTUAL_METHOD_SIGNATURE);
		IMPLEMENTED_QUICK_FIXES.add(KIND_NOT_IN_LIST_OF_PORTS);
		IMPLEMENTED_QUICK_FIXES.add(KIND_DID_YOU_MEAN);
		IMPLEMENTED_QUICK_FIXES.add(KIND_UNUSED_SIGNAL);
		IMPLEMENTED_QUICK_FIXES.add(KIND_FULLY_QUALIFY_TYPE);
		IMPLEMENTED_QUICK_FIXES.add(KIND_UNDECLARED_OUT_OF_BLOCK_CLASS);
		IMPLEMENTED_QUICK_FIXES.add(KIND_EXTEND_INTERFACE_CLASS);
		IMPLEMENTED_QUICK_FIXES.add(KIND_IMPLEMENT_CLASS);
		IMPLEMENTED_QUICK_FIXES.add(KIND_DECLARE_EXTERN_PROTOTYPE);
		IMPLEMENTED_QUICK_FIXES.add(KIND_EXPLICITLY_DECLARE);
		IMPLEMENTED_QUICK_FIXES.add(KIND_DECLARE_PACKAGE_MEMBER);
		IMPLEMENTED_QUICK_FIXES.add(KIND_DECLARE_EXTERN_CONSTRAINT_PROTOTYPE);
		IMPLEMENTED_QUICK_FIXES.add(KIND_IMPLEMENT_EXTERN_CONSTRAINT);
		// A new kind with a working fix must be added here as well as defined above; otherwise
		// hasImplementedQuickfix returns false for its markers.
		IMPLEMENTED_QUICK_FIXES.add(KIND_OVERRIDE_CONSTRUCTOR);
	}
}
