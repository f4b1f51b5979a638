package ro.evvono.dvt.interpreter;

/** The different type of variables. */
public enum DVTXVariableType {
	/**
	 * These are the kinds of scope a variable can be resolved from.
	 */
	THIS, PARENT, PARAMETER, STATIC, NO_TYPE// for global variables and variables that have no type(are resolved)
}
