/*
 * Pairs an operator wrapper with its enclosing named element. The protected constructor passes the
 * operator and parser path to HidOperatorWrapper and keeps the scope, and of is the public
 * factory.
 */
package ro.evvono.dvt.model.reflection.semantic.extension;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.NotNull;
import ro.evvono.dvt.model.reflection.ParserPath;

/**
 * HidOperator related scope wrapper
 */
public class HidOperatorScopeWrapper extends HidOperatorWrapper {

	/**
	 * The scope of this object.
	 */
	public final IRfNamedElement scope;

	protected HidOperatorScopeWrapper(HidOperator hidObject, @NotNull IRfNamedElement scope, ParserPath parserPath) {
		super(hidObject, parserPath);
		this.scope = scope;
	}

	public static HidOperatorScopeWrapper of(HidOperator hidObject, @NotNull IRfNamedElement scope, ParserPath parserPath) {
		return new HidOperatorScopeWrapper(hidObject, scope, parserPath);
	}
}
