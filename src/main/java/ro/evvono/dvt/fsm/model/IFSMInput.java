package ro.evvono.dvt.fsm.model;

import java.util.List;

/**
 * Interface that defines a FSM input.
 *
 *
 */
public interface IFSMInput extends IFSMBase {

    /**
     * Get the list of conditions combination which triggers
     *
     * @return
     */
    List<IFSMCondition> getConditions();

}
