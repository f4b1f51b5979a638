package ro.evvono.dvt.fsm.model;

/**
 * FSM logical condition which is associated with an input. At least one should not be null
 * TODO FSM: keep under the generic LFBaseOperand??
 *
 */
public interface IFSMCondition extends IFSMBase, IFSMMarkerHolder {

}
