/*
 * Menu action that reveals one selected port in the waveform viewer: run unwraps the selection to
 * a port, builds its element path with the inherited getElementPathFromPort, and asks the waveform
 * view factory to reveal it by path and name.
 */
package ro.evvono.dvt.diagrams.design.editor.actions.menu;

import java.util.Set;

import ro.evvono.dvt.diagrams.DDiagram;
import ro.evvono.dvt.diagrams.klay.utils.KLayDrawUtils;
import ro.evvono.dvt.diagrams.netlist.model.NLPort;
import ro.evvono.dvt.draw.obj.interaction.DSelectable;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.ui.waveviewer.DVTWaveViewIDEFactory;

/**
 * Menu action which reveals the selected port in the waveform viewer.
 */
public class DRevealInWaveformViewer extends DWaveformViewerPortsMenuAction {

  protected DRevealInWaveformViewer(final Set<DSelectable> selection, final DDiagram diagram) {
    super(selection, diagram, "Reveal");
  }

  @Override
  public void run() {
    // Does nothing on a missing or empty selection; with several selected elements, only the first
    // one the iterator returns is used.
    if (selection == null || selection.isEmpty()) return;

    // unwrap the port
    DSelectable selectable = selection.iterator().next();
    NLPort port = KLayDrawUtils.unwrapNLViewObject(selectable, NLPort.class);
    // A selected element that does not wrap a port is ignored.
    if (port == null) return;

    // calculate the element path
    ElementPath elementPath = getElementPathFromPort(port);
    // Without an element path there is nothing to reveal.
    if (elementPath == null) return;

    DVTWaveViewIDEFactory.getInstance().revealInDVTWaveView(elementPath, port.getName());
  }
}
