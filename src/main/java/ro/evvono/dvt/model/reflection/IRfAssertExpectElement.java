/*
 * Assertion blocks, adding an AssertKind, immediate and concurrent predicates, the asserted
 * expression and a display name for the kind.
 */
package ro.evvono.dvt.model.reflection;

import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;

public interface IRfAssertExpectElement extends IRfActionBlockElement {
	public enum AssertKind {
		DEFFERED_FINAL,
		DEFFERED_POUND_0,
		IMMEDIATE,
		PROPERTY,
		SEQUENCE,
	}

	AssertKind getAssertKind();
	boolean isImmediateAssert();
	boolean isImmediateAssume();
	boolean isImmediateCover();
	boolean isConcurrentCover();
	boolean isConcurrentAssertionStatement();
	IHidObject getExpression();
	String getAssertionKindName();
}
