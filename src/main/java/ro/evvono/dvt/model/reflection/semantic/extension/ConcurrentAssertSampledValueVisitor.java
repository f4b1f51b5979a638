/*
 * Registers calls to sampled value functions found inside a concurrent assert: for each
 * hierarchical identifier visited whose name is in the sampled value function set and whose first
 * access carries call arguments, that argument access is added to the assertTM of the enclosing
 * statement.
 */
package ro.evvono.dvt.model.reflection.semantic.extension;

import ro.evvono.dvt.interpreter.IXSampledValueFactory;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter.ConcurrentAssertStatement;

class ConcurrentAssertSampledValueVisitor extends HidVisitor {

	/**
	 * The statement that is the container of all concurrent assert parts.
	 */
	final ConcurrentAssertStatement concurrentAssertStatement;

	
	ConcurrentAssertSampledValueVisitor(ConcurrentAssertStatement sequenceBlock, HidQualifier[] options) {
		super(options);
		this.concurrentAssertStatement = sequenceBlock;
	}
	
	
	@Override
	public boolean visit(Hid hid) {
		String firstName = hid.getName();
		// Unnamed identifiers cannot match a function name and are passed over.
		if (firstName == null) {
			return true;
		}
		if(IXSampledValueFactory.SAMPLED_VALUE_FUNCTION_NAMES.contains(firstName)){
			//register the call arguments of the sampled value function
			HidAccess firstAccess = hid.getFirstAccess();
			if (firstAccess instanceof IHidAccessArgs) {
				IHidAccessArgs functionCall = (IHidAccessArgs) firstAccess;
				concurrentAssertStatement.assertTM.addSampledValueFunction(functionCall);
			}
			
		}
		return true;
	}
}
