/*
 * Models a gate shown in a refactoring view, with a gate kind, the port-connection operators it
 * carries and a mark for the gate where refactoring starts. The full constructor maps a breadcrumb
 * element and builds its label from it. Step-into is always refused, and go-to-declaration is
 * offered only for four kinds whose design is a design element that is not predefined.
 */
package ro.evvono.dvt.diagrams.netlist.model;

import java.util.List;

import ro.evvono.dvt.diagrams.netlist.utils.NLUtils;
import ro.evvono.dvt.model.reflection.IRfBreadcrumbElement;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;

public class NLRefactoringGate extends NLInstanceGate {

  private List<HidOperator> portConnections;
  boolean refactoringStart;

  protected NLRefactoringGate(final String name, final NLInstanceGate enclosingGate, final NLGateKind kind, final IRfBreadcrumbElement element) {
    super(name, enclosingGate);
    setKind(kind);
    setMapping(element);
    // The label is built from both the breadcrumb element and the design that NLUtils resolves for
    // it.
    final IRfNamedElement nameElement = NLUtils.getNLDesign(element);
    setLabel(NLFactory.createLabel(element, nameElement));
    setParameters(NLFactory.createParameters());
  }
  
  protected NLRefactoringGate(final String name, final NLInstanceGate enclosingGate) {
    // This constructor leaves kind, mapping, label and parameters unset for the caller to fill.
    super(name, enclosingGate);
  }

  public List<HidOperator> getPortConnections() {
    return portConnections;
  }

  public void setPortConnections(final List<HidOperator> portConnections) {
    this.portConnections = portConnections;
  }

  public void setRefactoringStart(final boolean refactoringStart) {
    this.refactoringStart = refactoringStart;
    // Passing true also sets IS_REFACTORING_INITIAL_GATE, while passing false clears only the
    // field and leaves that flag as it was.
    if (refactoringStart) {
      addFlag(NLParameters.NLParametersFlag.IS_REFACTORING_INITIAL_GATE);
    }
  }

  public boolean isRefactoringStart() {
    return refactoringStart;
  }

  @Override
  public boolean hasStepInto() {
    return false;
  }

  @Override
  public boolean hasGoToDeclaration() {
    // Only DESIGN, INSTANCE, REFACTORING_OK and REFACTORING_SIDE_EFFECT gates can offer
    // go-to-declaration.
    if ((kind != NLGateKind.DESIGN) && (kind != NLGateKind.INSTANCE) && (kind != NLGateKind.REFACTORING_OK) && (kind != NLGateKind.REFACTORING_SIDE_EFFECT)) {
      return false;
    }

    IRfNamedElement design = getDesign();
    // The design must also be an IRfDesignElement and not predefined; a null design fails the
    // instanceof test.
    if (design instanceof IRfDesignElement && !design.isPredefined()) {
      return true;
    }

    return false;
  }

}
