/*
 * Range exception that keeps the offending object as its cause and copies the enclosing scope's
 * name when built, so it can be read through getParentClassName.
 */
package ro.evvono.dvt.model.reflection.semantic.extension;

import ro.evvono.dvt.model.reflection.IRfNamedElement;

public class ConstructorCallInConstantFunctionException extends IllegalRangeException {
	private static final long serialVersionUID = 1L;
	
	private String parentClassName;
	
	public ConstructorCallInConstantFunctionException(IHidObject cause, IRfNamedElement enclosingScope) {
		super(cause);
		this.parentClassName = enclosingScope.getName();
	}
	
	public String getParentClassName() {
		return parentClassName;
	}
}
