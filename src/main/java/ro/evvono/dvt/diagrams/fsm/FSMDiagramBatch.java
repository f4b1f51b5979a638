/*
 * Bundles what an FSM diagram of one named element needs, namely the FSM model, an element name,
 * transition table data and a configuration, and supplies a scene generator that takes this batch
 * as its input. Fields are set once in the constructor and read back through the getters.
 */
package ro.evvono.dvt.diagrams.fsm;

import ro.evvono.dvt.diagrams.DDiagram;
import ro.evvono.dvt.diagrams.DGenerator;
import ro.evvono.dvt.diagrams.DNamedElementDiagram;
import ro.evvono.dvt.diagrams.DPhases;
import ro.evvono.dvt.diagrams.fsm.draw.obj.FSMDScene;
import ro.evvono.dvt.diagrams.fsm.editor.FSMTransitionTableData;
import ro.evvono.dvt.diagrams.fsm.model.FSMModel;
import ro.evvono.dvt.draw.obj.base.DObject;
import ro.evvono.dvt.model.reflection.IRfNamedElement;

public class FSMDiagramBatch extends DNamedElementDiagram {
    
    private final FSMDiagramConfiguration config; 
    private final FSMModel model;
    private final String elementName;
    private final FSMTransitionTableData transitionTable;

    /**
     * Static, so every batch shares one phase list, run in the order registered: createFSMKNode,
     * then layoutKNode, then createFSMScene, ending in an FSMDScene.
     */
    private static final DGenerator.Builder<FSMDiagramBatch, FSMDScene> SCENE_GENERATOR =
            DGenerator.Builder.input(FSMDiagramBatch.class)
            .phase(FSMDiagramPhases::createFSMKNode)
            .phase(DPhases::layoutKNode)
            .phase(FSMDiagramPhases::createFSMScene);

    
    public FSMDiagramBatch(IRfNamedElement namedElement, String elementName, FSMModel model, FSMTransitionTableData transitionTable, FSMDiagramConfiguration config) {
        super(namedElement, "FSMs of ", null);
        
        this.elementName = elementName;
        this.model = model;
        this.config = config;
        this.transitionTable = transitionTable;
    }

    @Override
    public DGenerator<? extends DDiagram, ? extends DObject> getSceneGenerator() {
        // Binds the shared phase list to this batch, which becomes the input of the first phase.
        return SCENE_GENERATOR.build(this);
    }

    public FSMDiagramConfiguration getConfig() {
        return config;
    }

    public FSMModel getModel() {
        return model;
    }

    public String getElementName() {
        return elementName;
    }

    public FSMTransitionTableData getFSMTransitionTable() {
        return transitionTable;
    }

    
}
