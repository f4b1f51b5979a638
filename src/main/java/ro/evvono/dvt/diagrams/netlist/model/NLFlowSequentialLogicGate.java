/*
 * A logic gate that collects go-to source markers over repeated calls, reports them as its go-to
 * source, and passes them on to any copy made from it.
 */
package ro.evvono.dvt.diagrams.netlist.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import ro.evvono.dvt.model.reflection.GoToInfo;

public class NLFlowSequentialLogicGate extends NLLogicGate {

  private List<GoToInfo> markers;

  protected NLFlowSequentialLogicGate(String name, NLInstanceGate enclosingGate) {
    super(name, enclosingGate);
  }

  @Override
  public Collection<GoToInfo> getGoToSource() {
    // Hands back the gate's own list rather than a copy, so markers added later show through; with
    // no markers it returns an immutable empty list.
    return markers != null ? markers : Collections.emptyList();
  }

  public void addGoToInfo(Collection<GoToInfo> markers) {
    // The list is created on the first add, so a gate that never receives markers keeps a null
    // field.
    if (this.markers == null) {
      this.markers = new ArrayList<>();
    }
    this.markers.addAll(markers);
  }

  @Override
  public NLGate getCopy(NLInstanceGate enclosingGate) {
    NLFlowSequentialLogicGate copy = new NLFlowSequentialLogicGate(getName(), enclosingGate);

    // The copy shares the mapping and carries over the collected go-to markers.
    copy.setParameters(getParameters().getCopy());
    copy.setLabel(getLabel());
    copy.setKind(getKind());
    copy.setMapping(getMapping());
    // Skipped when there are no markers, so the copy also keeps its list unallocated.
    if (markers != null) {
      copy.addGoToInfo(markers);
    }

    return copy;
  }
}
