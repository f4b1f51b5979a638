package ro.evvono.dvt.fsm.model;

/**
 * Interface that define any OUTPUT action which can be performed in a FSM, it can be the output event of the transition or an
 * action performed on the operation of the state. It is up to the API user to assure the consistency of the operations invoked
 * by the actions attached and the FSM. This shouldn't change the flow of the FSM it self, but it could change the signals not
 * relevant for the state it self.
 *
 *
 */
@FunctionalInterface
public interface IFSMOutput extends IFSMBase {

    /**
     * Shared no-op output, so callers can always call perform() without a null check.
     */
    IFSMOutput DO_NOTHING = () -> {
    };

    /**
     * Perform the output action
     */
    void perform();

}
