/*
 * A coverage bin defined by FSM transitions: a sampled value matches when at least one of its
 * transitions accepts it through addSampledValue.
 */
package ro.evvono.dvt.interpreter;

import java.util.LinkedList;
import java.util.List;

import ro.evvono.dvt.elaboration.model.IELParamValue;

public class XCBinFSMValueHolder extends XCBinValueHolder {

    private List<XFSMTransition> fsmTransitions = new LinkedList<>();
	
	public XCBinFSMValueHolder(XValueHolderFactory factory, XNamedElement xAssociatedType, IELParamValue enclosing,
			XInstValueHolder instanceScope, List<XFSMTransition> fsmTransitions) {
		super(factory, xAssociatedType, enclosing, instanceScope);
		this.fsmTransitions = fsmTransitions;
	}

	@Override
	public boolean checkBinExpression(IELParamValue value) {
		boolean hasMatched = false;
		// Every transition is offered the value, with no early exit after a match, so each one
		// sees the full sequence of samples.
		for(XFSMTransition transition : fsmTransitions) {
			if(transition.addSampledValue(value)) {
				hasMatched = true;
			}
		}
		return hasMatched;
	}

	@Override
	protected boolean init() {
		return true;
	}

}
