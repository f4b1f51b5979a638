package ro.evvono.dvt.fsm.model;

/**
 * Common marker type, so states, inputs, conditions, transitions and outputs can be handled as one
 * kind.
 */
public interface IFSMBase {
	// Empty interface to hold states,inputs and transitions.
}
