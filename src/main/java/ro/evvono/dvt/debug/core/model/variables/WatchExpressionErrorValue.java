/*
 * Debug-model value shown for a watch expression that could not be evaluated: it carries the error
 * messages collected during evaluation and reports no children, no reference type and no
 * allocation. Its text is every message followed by a line separator, so messages "a" and "b" give
 * "a", separator, "b", separator; a null or empty list gives null.
 */
package ro.evvono.dvt.debug.core.model.variables;

import java.util.List;

import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.IValue;
import org.eclipse.debug.core.model.IVariable;

import ro.evvono.dvt.debug.core.intrp.model.IntrpDebugElement;
import ro.evvono.dvt.debug.core.intrp.model.IntrpDebugTarget;
import ro.evvono.dvt.utils.DVTStringUtil;

public class WatchExpressionErrorValue extends IntrpDebugElement implements IValue {
	/**
	 * The list is stored as given, not copied, so later additions by its owner show up in the
	 * value string.
	 */
	private List<String> errorMessages;
	
	public WatchExpressionErrorValue(IntrpDebugTarget target, List<String> errors) {
		super(target);
		this.errorMessages = errors;
	}

	@Override
	public String getModelIdentifier() {
		return this.getDebugTarget().getModelIdentifier();
	}

	@Override
	public String getReferenceTypeName() throws DebugException {
		return null;
	}

	@Override
	public String getValueString() throws DebugException {
		if(this.errorMessages == null || this.errorMessages.isEmpty()) {
			return null;
		}
		StringBuilder allErrorMessagesString = new StringBuilder();
		for (String errorMessages : this.errorMessages) {
			allErrorMessagesString.append(errorMessages).append(DVTStringUtil.LINE_SEPARATOR);
		}
		return allErrorMessagesString.toString();
	}

	@Override
	public boolean isAllocated() throws DebugException {
		return false;
	}

	@Override
	public IVariable[] getVariables() throws DebugException {
		return null;
	}

	@Override
	public boolean hasVariables() throws DebugException {
		return false;
	}
	
	public List<String> getErrorMessages() {
		return this.errorMessages;
	}

}
