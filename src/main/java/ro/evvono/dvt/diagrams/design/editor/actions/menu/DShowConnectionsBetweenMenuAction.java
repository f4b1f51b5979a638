package ro.evvono.dvt.diagrams.design.editor.actions.menu;

import java.util.HashSet;
import java.util.Set;

import ro.evvono.dvt.diagrams.DDiagram;
import ro.evvono.dvt.diagrams.design.DFlowDiagram;
import ro.evvono.dvt.diagrams.design.DSchematicDiagram;
import ro.evvono.dvt.diagrams.design.DTopPathDiagram;
import ro.evvono.dvt.diagrams.design.editor.DDesignEditorFactory;
import ro.evvono.dvt.diagrams.editor.DMenuAction;
import ro.evvono.dvt.diagrams.klay.utils.KLayDrawUtils;
import ro.evvono.dvt.diagrams.netlist.model.NLAbstractBase;
import ro.evvono.dvt.diagrams.netlist.model.NLGateKind;
import ro.evvono.dvt.diagrams.netlist.model.NLInstanceGate;
import ro.evvono.dvt.diagrams.netlist.model.NLParameters;
import ro.evvono.dvt.diagrams.netlist.utils.NLConfig;
import ro.evvono.dvt.diagrams.netlist.utils.NLUtils;
import ro.evvono.dvt.draw.obj.interaction.DSelectable;

/**
 * Right-click on instances on Schematic/Flow Diagram and select 'Show All Connections
 * Between'.
 */
public class DShowConnectionsBetweenMenuAction extends DMenuAction {

  /**
   * The valid design or instance gates for this 'Show Connections Between' action. If any selected
   * element is not a gate, this set is empty.
   */
  private Set<NLAbstractBase> validElements = new HashSet<NLAbstractBase>();
  private boolean flowToSchematic;

  public DShowConnectionsBetweenMenuAction(
      final Set<DSelectable> selection,
      final DDiagram dDiagram,
      boolean flowToSchematic) {
    super(dDiagram, flowToSchematic
        ? DMenuActionMessages.showConnectionsBetweenFlowToSchematicTitle
        : DMenuActionMessages.showConnectionsBetweenTitle);
    this.flowToSchematic = flowToSchematic;

    // Schematic diagrams qualify only for the plain Between action; flow diagrams qualify for both
    // variants.
    if (!(getDiagram() instanceof DSchematicDiagram && !flowToSchematic)
        && !(getDiagram() instanceof DFlowDiagram)) {
      return;
    }

    // retrieve the valid gates for this action (they must be only instances or design)
    for (DSelectable selectable : selection) {
      NLInstanceGate gate;
      gate = KLayDrawUtils.unwrapNLViewObject(selectable, NLInstanceGate.class);
      if (gate == null) {
        // all selected elements must be gates
        validElements.clear();
        return;
      }

      NLGateKind kind = gate.getKind();
      // Gates of other kinds are skipped but do not cancel the action.
      if (kind != NLGateKind.DESIGN
          && kind != NLGateKind.INSTANCE) {
        // this action can show connections only between design or instance gates
        continue;
      }

      validElements.add(gate);
    }
  }

  @Override
  public boolean isVisible() {
    return validElements.size() >= 2; // we need at least 2 instances to show connections between
  }

  @Override
  public void run() {

    // get the current diagram and the corresponding config
    DTopPathDiagram diagram;
    diagram = (DTopPathDiagram) getDiagram();
    NLConfig newConfig;
    newConfig = new NLConfig(diagram.getConfig());

    // disable reductions
    newConfig.setReduceGates(false);
    newConfig.setReducePorts(false);

    // update the config with the new action kind and top instance
    newConfig.setActionKind(flowToSchematic
        ? DMenuActionKind.SHOW_CONNECTIONS_BETWEEN_FLOW_TO_SCHEMATIC
        : DMenuActionKind.SHOW_CONNECTIONS_BETWEEN);

    // compute the new top for the copied model
    NLUtils.SelectionNewModel copyResult;
    // The model is copied with the diagram's original config, not newConfig, so reductions stay as
    // they were for the copy.
    copyResult = NLUtils.copyModelForSelection(validElements, diagram.getConfig(),
        NLParameters.NLParametersFlag.IS_ACTION_SELECTED);

    newConfig.setTopInstance(copyResult.getTopGate());
    // The breadcrumb is kept as is, because the new diagram stays within the current path.
    newConfig.setBreadcrumbInput(diagram.getConfig().getBreadcrumbInput());

    // open the new editor
    DDesignEditorFactory editorFactory;
    // Flow-to-schematic always opens a schematic, even when it starts from a flow diagram.
    editorFactory = (diagram instanceof DFlowDiagram && !flowToSchematic)
        ? DDesignEditorFactory.getInstance()
        .newActionFlowDiagram(diagram.getNamedElement(), newConfig, diagram.getTopPath())
        : DDesignEditorFactory.getInstance()
            .newActionDiagram(getDepth(diagram), diagram.getNamedElement(), newConfig,
                diagram.getTopPath());
    openEditor(editorFactory);
  }

}
