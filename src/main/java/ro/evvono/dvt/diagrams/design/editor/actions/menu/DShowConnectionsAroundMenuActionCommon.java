package ro.evvono.dvt.diagrams.design.editor.actions.menu;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ro.evvono.dvt.diagrams.DDiagram;
import ro.evvono.dvt.diagrams.design.DFlowDiagram;
import ro.evvono.dvt.diagrams.design.DSchematicDiagram;
import ro.evvono.dvt.diagrams.design.DTopPathDiagram;
import ro.evvono.dvt.diagrams.design.editor.DDesignEditorFactory;
import ro.evvono.dvt.diagrams.editor.DMenuAction;
import ro.evvono.dvt.diagrams.editor.DMenuActionCommon;
import ro.evvono.dvt.diagrams.editor.DiagramBreadcrumbUtils;
import ro.evvono.dvt.diagrams.klay.utils.KLayDrawUtils;
import ro.evvono.dvt.diagrams.netlist.model.NLAbstractBase;
import ro.evvono.dvt.diagrams.netlist.model.NLConnection;
import ro.evvono.dvt.diagrams.netlist.model.NLGate;
import ro.evvono.dvt.diagrams.netlist.model.NLGateKind;
import ro.evvono.dvt.diagrams.netlist.model.NLInstanceGate;
import ro.evvono.dvt.diagrams.netlist.model.NLParameters;
import ro.evvono.dvt.diagrams.netlist.model.NLPort;
import ro.evvono.dvt.diagrams.netlist.utils.NLConfig;
import ro.evvono.dvt.diagrams.netlist.utils.NLUtils;
import ro.evvono.dvt.draw.obj.interaction.DSelectable;
import ro.evvono.dvt.ui.editor.breadcrumb.BreadcrumbInput;
import ro.evvono.dvt.ui.editor.breadcrumb.BreadcrumbSegment;

/**
 * Common code for the actions showing the connections around the selected elements.
 */
public abstract class DShowConnectionsAroundMenuActionCommon extends DMenuAction {

  /**
   * The valid (gate, connection or port) elements for this 'Show Connections' action.
   */
  protected Set<NLAbstractBase> validElements = new HashSet<NLAbstractBase>();

  /**
   * The validElements set stays empty outside schematic and flow diagrams, which keeps the action
   * hidden there.
   */
  public DShowConnectionsAroundMenuActionCommon(Set<DSelectable> selection, DDiagram dDiagram,
      String text) {
    super(dDiagram, text);

    if (!(getDiagram() instanceof DSchematicDiagram) && !(getDiagram() instanceof DFlowDiagram)) {
      return;
    }

    // get all breadcrumb segments
    List<BreadcrumbSegment> breadcrumbSegments = getBreadcrumbSegments();

    // retrieve the valid elements for this action
    for (DSelectable selectable : selection) {
      NLInstanceGate gate;
      gate = KLayDrawUtils.unwrapNLViewObject(selectable, NLInstanceGate.class);
      NLConnection connection;
      connection = KLayDrawUtils.unwrapNLViewObject(selectable, NLConnection.class);
      NLPort port = KLayDrawUtils.unwrapNLViewObject(selectable, NLPort.class);
      // Gates inside an encrypted design are skipped, so they never get this action.
      if (gate != null && gate.getDesign() != null && gate.getDesign().isInsideEncrypted()) {
        // hide the context menu inside an encrypted area.
        continue;
      }
      // A top gate is valid only when the breadcrumb has more than one segment, i.e. when it has a
      // parent to show connections in.
      if (gate != null && (gate.getKind() == NLGateKind.DESIGN
          || gate.getKind() == NLGateKind.INSTANCE
          || gate.getKind() == NLGateKind.LOGIC
          || gate.getKind() == NLGateKind.BUNDLE)
          && (breadcrumbSegments != null && breadcrumbSegments.size() > 1 || !gate.isTopGate())) {
        //gate is not top instance or is not the only existing instance
        validElements.add(gate);
      }
      // Connections and ports are not used in flow diagrams; only gates count there.
      if (connection != null && !(getDiagram() instanceof DFlowDiagram)) {
        validElements.add(connection);
      }
      if (port != null && !(getDiagram() instanceof DFlowDiagram)) {
        NLGate enclosingGate;
        enclosingGate = port.getEnclosingGate();
        // The port's enclosing gate is assumed to be non-null here.
        if (enclosingGate.getKind() == NLGateKind.DESIGN
            || enclosingGate.getKind() == NLGateKind.INSTANCE
            || enclosingGate.getKind() == NLGateKind.LOGIC
            || enclosingGate.getKind() == NLGateKind.BUNDLE) {
          validElements.add(port);
        }
      }
    }
  }

  @Override
  public boolean isVisible() {
    // no valid elements?
    if (validElements.isEmpty()) return false;

    // check that selected elements are inside the same enclosingGate
    NLGate firstEnclosingGate = null;
    NLAbstractBase prevElement = null;
    for (NLAbstractBase element : validElements) {

      // All valid elements must share one enclosing gate, because the new diagram is built around
      // a single context.
      if (firstEnclosingGate == null) {
        firstEnclosingGate = element.getEnclosingGate();
      }
      else if (firstEnclosingGate != element.getEnclosingGate()) {
        return false;
      }

      // This compares Class objects with isInstance, so it is true only when one class is Class
      // itself. In practice the check almost never rejects.
      if (prevElement != null
          && (prevElement.getClass().isInstance(element.getClass())
          || element.getClass().isInstance(prevElement.getClass())))
        return false;
      prevElement = element;
    }

    return true;
  }

  @Override
  public void run() {

    // get the current diagram and the corresponding config
    DTopPathDiagram diagram;
    // This cast relies on the constructor having accepted only schematic or flow diagrams, since
    // run is expected only when isVisible is true.
    diagram = (DTopPathDiagram) getDiagram();
    NLConfig newConfig;
    newConfig = new NLConfig(diagram.getConfig());

    // disable reductions
    newConfig.setReduceGates(false);
    newConfig.setReducePorts(false);

    // compute the new top and the selection for the copied model
    NLUtils.SelectionNewModel changeFlagResult;
    changeFlagResult = NLUtils.copyModelForSelection(validElements, newConfig,
        NLParameters.NLParametersFlag.IS_ACTION_SELECTED);

    newConfig.setTopInstance(changeFlagResult.getTopGate());

    // the top result will contain the breadcrumb path
    DMenuActionCommon.TopInstanceResult topUpdateResult = null;
    NLAbstractBase firstSelectedElement;
    // Only the first element of the copied selection decides whether the breadcrumb search goes
    // upwards or downwards.
    firstSelectedElement = changeFlagResult.getSelection().iterator().next();
    if ((firstSelectedElement instanceof NLGate && ((NLGate) firstSelectedElement).isTopGate())
        || (firstSelectedElement instanceof NLPort
        && ((NLPort) firstSelectedElement).getEnclosingGate().isTopGate())) {
      //search upwards
      topUpdateResult = getBreadcrumbUpwardsOf(newConfig.getTopInstance());
    }
    else {
      //search downwards
      topUpdateResult =
          getBreadcrumbDownwardOf(firstSelectedElement, changeFlagResult.getSelection());
    }
    // if the breadcrumb path was not found, fall back to the current diagram's path
    if (topUpdateResult == null) {
      // On fallback the top is set again to the copied model's top gate, in case the breadcrumb
      // search changed it.
      newConfig.setTopInstance(changeFlagResult.getTopGate());
      topUpdateResult = new DMenuActionCommon.TopInstanceResult(
          diagram.getTopPath(), diagram.getNamedElement(), null, null);
    }
    // update the config with the new action kind and top instance
    newConfig.setActionKind(DMenuActionKind.SHOW_CONNECTIONS);
    newConfig.setBreadcrumbInput(new BreadcrumbInput(
        diagram.getProject(), topUpdateResult.getBreadcrumbSegments(),
        DiagramBreadcrumbUtils.getInstance().getBreadcrumbSerializer()));

    // open the new editor:
    DDesignEditorFactory editorFactory;
    editorFactory = (diagram instanceof DFlowDiagram)
        ? DDesignEditorFactory.getInstance()
        .newActionFlowDiagram(topUpdateResult.getNamedElement(), newConfig,
            topUpdateResult.getInstancePath(),
            topUpdateResult.getCopyElements())
        : DDesignEditorFactory.getInstance()
            .newActionDiagram(1, topUpdateResult.getNamedElement(), newConfig,
                topUpdateResult.getInstancePath(),
                topUpdateResult.getCopyElements());
    openEditor(editorFactory);
  }

}
