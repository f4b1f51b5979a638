package ro.evvono.dvt.diagrams.fsm.editor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.NullProgressMonitor;

import ro.evvono.dvt.diagrams.fsm.model.FSMModel;
import ro.evvono.dvt.diagrams.fsm.model.FSMState;
import ro.evvono.dvt.fsm.model.IFSMTransition;
import ro.evvono.dvt.fsm.utils.FSMExecutors;
import ro.evvono.dvt.fsm.utils.FSMVisitors;
import ro.evvono.dvt.model.reflection.NotNull;

/**
 * Class that contains all the transition table data.
 */
public class FSMTransitionTableData {
    /**
     * Stays null until a model has been processed; getRows hides that state from callers.
     */
    private List<FSMTransitionTableRow> rows;

    /**
     * Construct the transition table info
     * @param model the model to construct the transition table info from
     */
    public void doWork(FSMModel model) {
        createRows(model);
    }

    
    @NotNull
    public List<FSMTransitionTableRow> getRows() {
        // Never returns null: before any createRows, or after a null model, callers get an empty
        // list.
        return rows != null ? rows : Collections.emptyList();
    }

    /**
     * Extracts a combination of transitions and their
     * sources and destination states.
     *
     * @param model source model
     */
    private void createRows(FSMModel model) {
        // A null model leaves any earlier rows untouched rather than clearing them.
        if (model == null) return;
        // A fresh list per call, so repeated doWork calls replace the rows instead of appending to
        // them.
        rows = new ArrayList<>();
        FSMExecutors.newBFS()
                .setModel(model, true, new NullProgressMonitor())
                .addVisitor(
                        new FSMVisitors.TransitionVisitor() {
                            @Override
                            public void visit(IFSMTransition transition) {
                                // Transitions leaving the VOID placeholder state are not real
                                // transitions and get no row.
                                if (transition.getSource() == FSMState.VOID) return;
                                rows.add(new FSMTransitionTableRow(transition));
                            }
                        })
                .start();
    }

    /**
     * Keeps the list instance, so callers still holding the getRows result see it emptied.
     */
    public void clear() {
        if (rows == null) return;
        rows.clear();
    }
}
