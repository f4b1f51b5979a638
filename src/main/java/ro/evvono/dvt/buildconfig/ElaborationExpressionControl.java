package ro.evvono.dvt.buildconfig;

import ro.evvono.dvt.startup.core.DVTLogger;

public enum ElaborationExpressionControl implements IBuildConfigEnum {
	OPERATORS, HIDS, ACCESS, LITERALS, TERNARY_OP, VARIADIC_OP, BINARY_OP, UNARY_OP;

	/**
	 * Matching ignores case via toUpperCase, e.g. "ternary_op" becomes TERNARY_OP; any failure,
	 * including null input, is logged and yields null.
	 */
	public static ElaborationExpressionControl from(String s) {
		try {
			return ElaborationExpressionControl.valueOf(s.toUpperCase());
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);		
			return null;
		}
	}
}
