/*
 * Turns a state variable, or a ready FSMModel, into a KNode graph for an FSM diagram. It rejects a
 * null model or one without transitions, runs the configured processors on the model in a fixed
 * order, converts it with FSMDiagramImporter, then sets transition indexes and fills the optional
 * transition table. As a single-constant enum it is one shared instance.
 */
package ro.evvono.dvt.diagrams.fsm;

import de.cau.cs.kieler.core.kgraph.KNode;

import ro.evvono.dvt.diagrams.DProgressMonitor;
import ro.evvono.dvt.diagrams.IDiagramEngine;
import ro.evvono.dvt.diagrams.exceptions.DCanceledException;
import ro.evvono.dvt.diagrams.exceptions.DMessageException;
import ro.evvono.dvt.diagrams.fsm.editor.FSMTransitionTableData;
import ro.evvono.dvt.diagrams.fsm.model.FSMModel;
import ro.evvono.dvt.diagrams.fsm.utils.FSMDiagramProcessors;
import ro.evvono.dvt.fsm.convert.FSMConverter;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;

public enum FSMDiagramEngine implements IDiagramEngine {

    INSTANCE;

    public KNode makeNewDiagram(String title, IRfFieldElement stateVar, IRfNamedElement stateVarScope,
            FSMDiagramConfiguration config, FSMTransitionTableData tableConstructor, DProgressMonitor monitor) throws DCanceledException {
        // The table is cleared before the model is built, so it is cleared even when a later step
        // throws.
        if (tableConstructor != null) {
            tableConstructor.clear();
        }
        
        FSMModel model = makeFSMModel(stateVar, stateVarScope, monitor);
        
        return makeNewDiagram(title, model, config, tableConstructor, monitor);
    }
    
    public KNode makeNewDiagram(String title, FSMModel model,
            FSMDiagramConfiguration config, FSMTransitionTableData tableConstructor, DProgressMonitor monitor) throws DCanceledException {
        
        // Both a null model and a model without transitions stop here with a message naming the
        // title.
        if (model == null) {
            throw new DMessageException("Could not determine state values for '" + title + "'!");
        }
        if(!model.hasTransitions()){
            throw new DMessageException("Could not determine state transitions for '" + title + "'!");
        }
        
        // Processors are called as statements on the same model and config, in this order, so for
        // instance duplicates are merged before loopbacks are removed.
        FSMDiagramProcessors.filterCommonCondition(model, config, monitor);
        FSMDiagramProcessors.mergeDuplicateTransitions(model, config, monitor);
        FSMDiagramProcessors.filterConditionsBySignalName(model, config, monitor);
        FSMDiagramProcessors.removeLoopBackTransitions(model, config, monitor);
        FSMDiagramProcessors.removeDefaultState(model, config, monitor);
        
        final KNode graph = FSMDiagramImporter.getInstance(config).toKLay(title, model, monitor);

        // Runs after toKLay has built the graph and before the table is filled, so the table work
        // sees the model with indexes set.
        FSMDiagramProcessors.setAndShowTransitionIndexes(model, config);

        if (tableConstructor != null) {
            tableConstructor.doWork(model);
        }
        
        return graph;
    }
    
    private FSMModel makeFSMModel(IRfFieldElement stateVar, IRfNamedElement stateVarScope, DProgressMonitor monitor) {
        final FSMModel model = (FSMModel) FSMConverter.convert(stateVar, stateVarScope, monitor);
        return model;
    }

}
