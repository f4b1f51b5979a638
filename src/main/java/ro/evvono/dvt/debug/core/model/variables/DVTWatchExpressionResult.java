/*
 * Wraps an already evaluated value as a watch expression result, and reports errors only when that
 * value is a WatchExpressionErrorValue. In that case the error value's messages become the
 * result's error messages.
 */
package ro.evvono.dvt.debug.core.model.variables;

import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.IValue;
import org.eclipse.debug.core.model.IWatchExpressionResult;

@SuppressWarnings("restriction")
public class DVTWatchExpressionResult implements IWatchExpressionResult {
	
	private IValue intrpValue;
	
	public DVTWatchExpressionResult(IValue expVal) {
		this.intrpValue = expVal;
	}
	
	@Override
	public String getExpressionText() {
		return null;
	}

	@Override
	public IValue getValue() {
		return intrpValue;
	}

	@Override
	public boolean hasErrors() {
		return intrpValue instanceof WatchExpressionErrorValue;
	}

	@Override
	public String[] getErrorMessages() {
		// Any other value returns null here rather than an empty array, which matches hasErrors
		// reporting false.
		if (!(intrpValue instanceof WatchExpressionErrorValue))
			return null;
		return ((WatchExpressionErrorValue) intrpValue).getErrorMessages().toArray(new String[0]);
	}

	@Override
	public DebugException getException() {
		return null;
	}

}
