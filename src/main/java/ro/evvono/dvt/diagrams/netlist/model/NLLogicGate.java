/*
 * Builds the netlist gate for one logic statement (assignment, port connection or expression,
 * alias, or always block) and wires it into the enclosing diagram. init stores the statement as
 * the gate's mapping and dispatches on the statement kind. Each variant resolves the statement's
 * identifiers to design signals, adds a port per signal through addLogicPort, and connects that
 * port to the gate enclosing the signal's scope. validateLogicGate keeps the gate only when a load
 * port was made; otherwise it tears down its connections and disposes it. Always blocks that drive
 * several signals also get NLInternalLogicGate children, one per driven signal.
 */
package ro.evvono.dvt.diagrams.netlist.model;

import java.util.ArrayList;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import ro.evvono.dvt.diagrams.klay.KLayDiagramDebug;
import ro.evvono.dvt.diagrams.klay.KLayDiagramDebug.DebugRegion;
import ro.evvono.dvt.diagrams.netlist.DMemoryAccessor;
import ro.evvono.dvt.diagrams.netlist.model.NLPort.NLPortDirection;
import ro.evvono.dvt.diagrams.netlist.utils.NLUtils;
import ro.evvono.dvt.elaboration.core.ELInstance;
import ro.evvono.dvt.elaboration.model.DiagramInstanceWrapper;
import ro.evvono.dvt.logic.form.LogicForm;
import ro.evvono.dvt.logic.form.model.LFFanIn;
import ro.evvono.dvt.logic.form.model.LFProgram;
import ro.evvono.dvt.logic.form.model.LFResolvedFanIn;
import ro.evvono.dvt.logic.form.utils.LFUtils;
import ro.evvono.dvt.model.reflection.DummyPort;
import ro.evvono.dvt.model.reflection.DummyPort.DummyPortDirection;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.GoToInfo;
import ro.evvono.dvt.model.reflection.HierarchicalElement;
import ro.evvono.dvt.model.reflection.IRfActionBlockElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidFlatteningOption;
import ro.evvono.dvt.model.reflection.semantic.extension.HidImplicit;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.util.DesignUtils.DesignRequest;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.trace.connections.model.TCStatement;

public class NLLogicGate extends NLInstanceGate {

  protected NLLogicGate(String name, NLInstanceGate enclosingGate) {
    super(name, enclosingGate);
  }

  /**
   * Returns this when already initialised and null when the source is not an NLLogicStatement.
   * Kind and mapping are set before dispatching, so isAlias, isAssign and the other kind checks
   * work on the result.
   */
  @Override
  protected NLLogicGate init(Object source) {
    if (isInit()) {
      return this;
    }

    if (!(source instanceof NLLogicStatement)) {
      return null;
    }

    setKind(NLGateKind.LOGIC);
    setMapping(source);

    // The shared FLOW_SEQ statement goes through initAsFlowLogic, which adds no ports and skips
    // validateLogicGate, so such a gate is kept with no loads.
    boolean isFlowSequentialLogic = NLLogicStatement.FLOW_SEQ.equals(source);
    return isFlowSequentialLogic ? initAsFlowLogic() : initAsLogic((NLLogicStatement) source);
  }

  private NLLogicGate initAsFlowLogic() {
    return this;
  }

  /**
   * Builds the DesignRequest from the enclosing gate's mapping. An NLELInstanceGate supplies its
   * wrapper's description and hierarchy path; any other gate supplies its named element and a null
   * path. Statement kinds missing from the switch return null, so no gate is produced for them.
   */
  protected NLLogicGate initAsLogic(NLLogicStatement source) {
    NLInstanceGate enclosingGate = getEnclosingGate();
    Object enclosingMapping;

    if (enclosingGate instanceof NLELInstanceGate) {
      enclosingMapping = enclosingGate.getMapping(DiagramInstanceWrapper.class);
    } else {
      enclosingMapping = enclosingGate.getMapping(IRfNamedElement.class);
    }

    ElementPath instancePath = null;
    IRfNamedElement element = null;

    // If neither mapping type matches, element and instancePath stay null and the request is built
    // without a design element.
    if (enclosingMapping instanceof DiagramInstanceWrapper) {
      element = ((DiagramInstanceWrapper) enclosingMapping).getDescription();
      instancePath = ((DiagramInstanceWrapper) enclosingMapping).getHierarchyPath();
    } else if (enclosingMapping instanceof IRfNamedElement) {
      element = (IRfNamedElement) enclosingMapping;
    }

    DesignRequest designRequest = DesignRequest.of(element, instancePath, null, true, getMemoryAccessor());

    switch (source.statement.kind) {
      case PORT_CONNECTION:
      case ASSIGN:
      case PORT_EXPRESSION:
        return initAsLogicAssign(source, enclosingGate, designRequest);

      case ALIAS:
        return initAsLogicAlias(source, enclosingGate, designRequest);

      case CONCURRENT_ALWAYS_BLOCK:
      case SEQUENTIAL_ALWAYS_BLOCK:
        return initAsLogicAlwaysBlock(source, enclosingGate, designRequest);
      default:
        return null;
    }
  }

  /**
   * Maps each load signal of the logic form to its resolved driver signals. With a single load,
   * the load gets an output port and its drivers get input ports. With several loads the gate
   * becomes detailed: ports are flagged INNER_VISIBLE and tied to internal connections, and one
   * child gate per load joins them. In detailed mode, variables get only an internal connection
   * and no port on this gate.
   */
  private NLLogicGate initAsLogicAlwaysBlock(NLLogicStatement source, NLInstanceGate enclosingGate,
      DesignRequest designRequest) {

    boolean hasDrivers = false;
    boolean hasLoads = false;
    boolean hasInternalLoad;

    LogicForm logic = source.logic;
    Set<IRfNamedElement> drivers;

    NLPort port;
    NLGate internalGate;
    NLConnection internalSignal;

    ELInstance closestAncestorInstance = enclosingGate.getClosestAncestorInstance();

    // The resolver logs only when an identifier neither resolves nor has an element. It can still
    // return null for identifiers that do have an element, so the loop below skips null loads and
    // null drivers.
    Map<IRfNamedElement, Set<IRfNamedElement>> mapResolvedFanIns = LFUtils.mapFanInSignals(logic,
        ASSIGN_HID_FLATTENING,
        hid -> {
          IRfNamedElement resolveSignal = NLUtils.resolveSignal(hid, designRequest, closestAncestorInstance, true,
              null);

          if (resolveSignal == null && hid.getElement() == null) {
            KLayDiagramDebug.debugError(DebugRegion.NL_MODEL_CONSTRUCTION,
                "Could not resolve signal", hid, source);
            return null;
          }

          return resolveSignal;
        });

    // Example: a block that writes a and b gives two entries, so it is shown in detail; a block
    // that writes only a gives one entry and stays a single opaque gate.
    boolean showDetails = mapResolvedFanIns.size() > 1;

    for (Entry<IRfNamedElement, Set<IRfNamedElement>> entry : mapResolvedFanIns.entrySet()) {
      IRfNamedElement load = entry.getKey();
      drivers = entry.getValue();
      // hasInternalLoad is reset for each entry because it describes only the current load, while
      // hasLoads and hasDrivers accumulate across all entries.
      hasInternalLoad = false;

      if (load == null) {
        continue;
      }

      // The lookup by element reuses a connection that an earlier entry already created, so a
      // variable that is both written and read shares one internal connection.
      if (NLUtils.isVlogOrVHDLVariable(load) && showDetails) {
        hasInternalLoad = true;
        internalSignal = getSignal(load);

        if (internalSignal == null) {
          internalSignal = addSignal(NLFactory.createConnection(
              NLUtils.getNLName(load),
              NLUtils.getNLLabel(load), this, null, NLFactory.createGoTo(load, null)));
        }

      } else {
        // Connects the load to the gate enclosing its scope. hasLoads becomes true once any entry
        // yields a port.
        port = addPortAndMakeConnection(load, NLPortDirection.DIR_OUT, this, enclosingGate);
        hasLoads |= port != null;

        if (showDetails && port != null) {
          port.addFlag(NLParameters.NLParametersFlag.INNER_VISIBLE);
          // Looks up by the logic port name, which for hierarchical signals is the full name
          // without hidden segments, so the name matches the port created just above.
          internalSignal = getSignal(getLogicPortAndConnectionName(load));

          if (internalSignal == null) {
            internalSignal = addSignal(NLFactory.createConnection(
                getLogicPortAndConnectionName(load),
                getLogicPortAndConnectionLabel(load), this, null, port.getGoToSource()));
          }

          // A failed link is only logged; the load port still counts toward hasLoads.
          if (!NLFactory.createCommonSignalToPortConnection(
              port, internalSignal)) {
            KLayDiagramDebug.debugError(DebugRegion.NL_MODEL_CONSTRUCTION,
                "Could not connect port to internal signal", port, internalSignal);
          }
        }
      }

      for (IRfNamedElement driver : drivers) {
        if (driver == null) {
          continue;
        }

        // Drivers follow the same split as loads, but their internal connection is looked up by
        // element rather than by logic port name.
        if (NLUtils.isVlogOrVHDLVariable(driver) && showDetails) {
          internalSignal = getSignal(driver);

          if (internalSignal == null) {
            internalSignal = addSignal(NLFactory.createConnection(
                NLUtils.getNLName(driver),
                NLUtils.getNLLabel(driver), this, null, NLFactory.createGoTo(driver, null)));
          }

        } else {
          port = addPortAndMakeConnection(driver, NLPortDirection.DIR_IN, this, enclosingGate);
          hasDrivers |= port != null;

          if (showDetails && port != null) {
            port.addFlag(NLParameters.NLParametersFlag.INNER_VISIBLE);
            internalSignal = getSignal(driver);

            if (internalSignal == null) {
              internalSignal = addSignal(NLFactory.createConnection(
                  NLUtils.getNLName(driver),
                  NLUtils.getNLLabel(driver), this, null, port.getGoToSource()));
            }

            if (!NLFactory.createCommonSignalToPortConnection(
                port, internalSignal)) {
              KLayDiagramDebug.debugError(DebugRegion.NL_MODEL_CONSTRUCTION,
                  "Could not connect port to internal signal", port, internalSignal);
            }
          }
        }
      }

      // In detailed mode, every entry with a load sets IS_DETAILED_LOGIC_GATE and adds a child
      // gate built from an LFResolvedFanIn of this load and its drivers. The child's init then
      // connects to the internal connections created above. Otherwise the break ends the loop as
      // soon as hasLoads is set, so later entries get no ports.
      if (hasLoads || hasInternalLoad) {
        if (showDetails) {
          addFlag(NLParameters.NLParametersFlag.IS_DETAILED_LOGIC_GATE);
          LFResolvedFanIn resolvedFanIn = LFResolvedFanIn.of(load, drivers, null);
          // The factory receives the resolved fan-in with this gate as the enclosing gate;
          // NLInternalLogicGate.init accepts exactly this source type.
          internalGate = addSubGate(NLFactory.createGate(resolvedFanIn, this, null));

          if (internalGate == null) {
            KLayDiagramDebug.debugError(DebugRegion.NL_MODEL_CONSTRUCTION,
                "Could not resolve internal logic gate for", resolvedFanIn);
          }
        } else {
          break;
        }
      }
    }

    // Only ports count as loads here. Internal connections made for variables do not set hasLoads.
    return validateLogicGate(source.statement.goToInfo, logic, hasLoads, hasDrivers);
  }

  /**
   * Considers logic valid if there is at least one load; a missing driver is only reported.
   * An invalid gate is disconnected and disposed.
   */
  protected NLLogicGate validateLogicGate(GoToInfo source, LogicForm logic, boolean hasLoads, boolean hasDrivers) {

    if (!hasDrivers) {
      KLayDiagramDebug.debugError(DebugRegion.NL_MODEL_CONSTRUCTION,
          "Logic gate is without drivers", source);
    }

    if (!hasLoads) {
      KLayDiagramDebug.debugError(DebugRegion.NL_MODEL_CONSTRUCTION,
          "Logic gate is without loads", source);
      // The implicit gate wired to this gate is removed from the enclosing gate before this gate's
      // own connections are detached.
      removeConnectedImplicitGate();

      for (NLPort addedPort : getPorts()) {
        // Iterates over a copy because removing a connection may change the port's connection
        // list.
        for (NLConnection conn : new ArrayList<>(addedPort.getConnections())) {
          NLFactory.removeSignalToPortConnection(addedPort, conn);
          KLayDiagramDebug.debugInfo(DebugRegion.NL_MODEL_CONSTRUCTION,
              "Removed logic connection", addedPort, conn);
        }
      }

      dispose();
      // Null tells the caller the gate was discarded and must not be added.
      return null;
    }

    return this;
  }

  /**
   * An alias has no direction, so each fan-in center of every program is connected as DIR_INOUT.
   * Drivers are passed as present (true), so only a missing load is reported and can discard the
   * gate. The one-element array lets the lambda accumulate the flag, because a lambda can capture
   * only effectively final locals.
   */
  private NLLogicGate initAsLogicAlias(NLLogicStatement source, NLInstanceGate enclosingGate,
      DesignRequest designRequest) {
    final boolean[] hasLoads = new boolean[1];

    LogicForm logic = source.logic;

    for (LFProgram prog : logic.content) {
      LFUtils.checkFanInOfProgram(prog,
          fanIn -> {
            hasLoads[0] |= resolveAndMakeConnection(fanIn.getCenter(), source.statement,
                NLPortDirection.DIR_INOUT, designRequest, enclosingGate);
            return true;
          });
    }

    return validateLogicGate(source.statement.goToInfo, logic, hasLoads[0], true);
  }

  /**
   * For each program of the logic form, the fan-in center becomes an output port and each border
   * identifier an input port. hasLoads and hasDrivers accumulate across programs, so one program
   * with a resolved load is enough for the gate to stay.
   */
  private NLLogicGate initAsLogicAssign(NLLogicStatement source, NLInstanceGate enclosingGate,
      DesignRequest designRequest) {
    boolean hasLoads = false;
    boolean hasDrivers = false;

    LogicForm logic = source.logic;

    for (LFProgram prog : logic.content) {
      // The flattening option depends on whether the enclosing diagram shows constants, which
      // changes the border identifiers reaching resolveAndMakeConnection.
      LFFanIn fanIn = LFUtils.getExtendedFanInOfProgram(prog, NLUtils.isDiagramsShowConstants(enclosingGate)
          ? HidFlatteningOption.IMPLICITS_IN_SELECTS_AND_ARGS_EXCLUDED : ASSIGN_HID_FLATTENING);

      hasLoads |= resolveAndMakeConnection(fanIn.getCenter(), source.statement,
          NLPortDirection.DIR_OUT, designRequest, enclosingGate);

      for (IHid driverHid : fanIn.getBorder()) {
        hasDrivers |= resolveAndMakeConnection(driverHid, source.statement,
            NLPortDirection.DIR_IN, designRequest, enclosingGate);
      }
    }

    return validateLogicGate(source.statement.goToInfo, logic, hasLoads, hasDrivers);
  }

  /**
   * A resolved signal is connected to the gate enclosing its scope. An unresolved identifier falls
   * back to makeImplicitConnection. Returns true when a port was created for the identifier.
   */
  private boolean resolveAndMakeConnection(IHid hid, TCStatement statement,
      NLPortDirection portDirection, DesignRequest designRequest, NLInstanceGate enclosingGate) {
    IRfNamedElement targetSignal;
    NLInstanceGate targetGate;

    ELInstance closestAncestorInstance = enclosingGate.getClosestAncestorInstance();
    targetSignal = NLUtils.resolveSignal(hid, designRequest, closestAncestorInstance, true, null);

    if (targetSignal != null) {
      targetGate = NLUtils.findEnclosingScopeGate(enclosingGate, targetSignal.getEnclosingScope());
      return addLogicPortAndMakeConnection(targetGate, targetSignal, portDirection);
    }

    return makeImplicitConnection(hid, statement, portDirection, designRequest, enclosingGate);
  }

  private boolean makeImplicitConnection(IHid hid, TCStatement statement,
      NLPortDirection portDirection, DesignRequest designRequest,
      NLInstanceGate enclosingGate) {

    // An unresolved load always yields false here, so an assignment whose target cannot be
    // resolved ends up without loads and is discarded.
    if (portDirection == NLPortDirection.DIR_OUT) {
      return false;
    }

    IHid candidate = hid;
    HidImplicit hidImplicit;

    // represent unresolved implicit drivers through an implicit gate
    if (candidate instanceof HidImplicit && (hidImplicit = (HidImplicit) candidate) == (HidImplicit) candidate) {
      // do not represent implicit gate for identity implicits, empty name implicits and reserved words
      if (!hidImplicit.isID() && !hid.getName().isEmpty() && !NLImplicitGate.isReservedWord(hid.getName())) {
        // The identifier becomes a DummyPort in the request's instance or design and a port on
        // this gate, and the implicit gate feeding it is created. The factory is called even with
        // a null port; only a non-null port counts as connected.
        NLPort port = addConstantLogicPort((HidImplicit) hid, designRequest.instanceOrDesign, portDirection);
        NLFactory.createImplicitGateAndConnection(port, enclosingGate, (HidImplicit) hid, statement);

        if (port != null) {
          return true;
        }
      }
    }

    return false;
  }

  /**
   * Ports are keyed by logic port name, so repeated use of a signal in the same direction reuses
   * one port. If the plain-named port has the other direction, the signal is both read and
   * written, and a second port under getSelfLoopPortName is used. Example: for a = a + 1 the
   * output a takes the plain name and the input a the self-loop name. Whichever direction arrives
   * first gets the plain name. Returns null only for a null signal.
   */
  protected NLPort addLogicPort(IRfNamedElement targetSignal, NLPortDirection portDirection) {
    if (targetSignal == null) {
      return null;
    }

    String portName = getLogicPortAndConnectionName(targetSignal);
    String portLabel = getLogicPortAndConnectionLabel(targetSignal);

    NLConnection.NLConnectionKind portType = NLConnection.NLConnectionKind.COMMON_SIGNAL;

    NLPort existingPort = getPort(portName);

    if (existingPort == null) {
      existingPort = addPort(NLFactory.createPort(portName, portLabel, this,
          portDirection, portType, false, NLFactory.createGoTo(targetSignal, null),
          NLParameters.NLParametersFlag.OUTER_VISIBLE));

    } else if (portDirection != existingPort.getDirection()) { // self loop port, renamed
      String selfLoopPortName = NLUtils.getSelfLoopPortName(portName);
      existingPort = getPort(selfLoopPortName);

      if (existingPort == null) {
        existingPort = addPort(NLFactory.createPort(selfLoopPortName, portLabel, this,
            portDirection, portType, false, NLFactory.createGoTo(targetSignal, null),
            NLParameters.NLParametersFlag.OUTER_VISIBLE));
      }
    }

    return existingPort;
  }

  /**
   * The constant's name is the identifier's text from HidUtils.toString with both flags set. A
   * null identifier or missing design or instance returns null, which makes makeImplicitConnection
   * return false.
   */
  private NLPort addConstantLogicPort(HidImplicit hid, IRfNamedElement enclosingDesignOrInstance,
      NLPortDirection portDirection) {
    if (hid == null || enclosingDesignOrInstance == null) {
      return null;
    }

    String constantName = HidUtils.toString(hid, true, true);
    DummyPort constant = new DummyPort(constantName, null, getDummyPortDirection(portDirection),
        enclosingDesignOrInstance, DVTImages.OUTLINE_NODIR_PORT);

    return addLogicPort(constant, portDirection);
  }

  /**
   * For each port from getSourcePorts that is an implicit port, makes the gate owning that port,
   * its ports and its connections visible. Other ports are skipped.
   */
  public void makeConnectedImplicitGateVisible() {
    for (NLPort sourcePort : getSourcePorts()) {
      if (!sourcePort.isImplicitPort()) {
        continue;
      }
      NLUtils.makeGateAndPortsVisible(sourcePort.getEnclosingGate());

      for (NLConnection conn : sourcePort.getConnections()) {
        NLUtils.makeVisible(conn);
      }
    }
  }

  /**
   * Removes the implicit gate wired to this gate from the enclosing gate, together with every
   * connection on its ports. Does nothing when either gate is missing. Copies of both lists are
   * iterated because removal may change them.
   */
  private void removeConnectedImplicitGate() {
    NLImplicitGate connectedImplicitGate = getConnectedImplicitGate();

    if (connectedImplicitGate == null) {
      return;
    }

    NLInstanceGate enclosingGate = getEnclosingGate();

    if (enclosingGate == null) {
      return;
    }

    for (NLPort port : new ArrayList<>(connectedImplicitGate.getPorts())) {
      for (NLConnection conn : new ArrayList<>(port.getConnections())) {
        enclosingGate.removeSignal(conn);
      }
    }

    enclosingGate.removeSubGate(connectedImplicitGate);
  }

  /**
   * Every direction other than DIR_IN and DIR_OUT, including DIR_INOUT, maps to INOUT.
   */
  private DummyPortDirection getDummyPortDirection(NLPortDirection direction) {
    switch (direction) {
      case DIR_IN:
        return DummyPortDirection.INPUT;
      case DIR_OUT:
        return DummyPortDirection.OUTPUT;
      default:
        return DummyPortDirection.INOUT;
    }
  }

  /**
   * Hierarchical signals are named by their full name excluding hidden segments; other signals by
   * the element itself. Ports and the matching internal connections share this name.
   * NLInternalLogicGate overrides it to use the full name.
   */
  protected String getLogicPortAndConnectionName(IRfNamedElement targetSignal) {
    return NLUtils.getNLName(targetSignal instanceof HierarchicalElement
        ? ((HierarchicalElement) targetSignal).getFullNameExcludingHiddenSegments() : targetSignal);
  }

  protected String getLogicPortAndConnectionLabel(IRfNamedElement targetSignal) {
    return NLUtils.getNLLabel(targetSignal instanceof HierarchicalElement
        ? ((HierarchicalElement) targetSignal).getFullNameExcludingHiddenSegments() : targetSignal);
  }

  /**
   * Because of this name mapping, an element lookup finds the plain-named port made by
   * addLogicPort, never its self-loop variant.
   */
  @Override
  public NLPort getPort(IRfNamedElement port) {
    // look up by the logic port name of the given element
    return super.getPort(getLogicPortAndConnectionName(port));
  }

  /**
   * Returns true whenever a port exists, even if connecting it failed. That failure is logged,
   * except when the target gate is an NLTCInstanceGate, where it passes silently.
   */
  private boolean addLogicPortAndMakeConnection(NLInstanceGate targetGate, IRfNamedElement targetSignal,
      NLPortDirection portDirection) {

    NLPort logicPort = addLogicPort(targetSignal, portDirection);

    if (logicPort == null) {
      KLayDiagramDebug.debugError(DebugRegion.NL_MODEL_CONSTRUCTION,
          "Could not create logic port for signal", targetSignal);
      return false;
    }

    if (!makeConnection(logicPort, targetGate, targetSignal) && !(targetGate instanceof NLTCInstanceGate)) {
      KLayDiagramDebug.debugError(DebugRegion.NL_MODEL_CONSTRUCTION,
          "Could not connect logic port to signal", logicPort, targetSignal);
    }

    return true;
  }

  /**
   * The kind checks return false for gates whose mapping is not an NLLogicStatement, such as
   * internal gates mapped to an LFResolvedFanIn.
   */
  public boolean isAlias() {
    NLLogicStatement mapping = getMapping(NLLogicStatement.class);
    return mapping != null ? TCStatement.TCStatementKind.ALIAS == mapping.statement.kind : false;
  }

  public boolean isAssign() {
    NLLogicStatement mapping = getMapping(NLLogicStatement.class);
    return mapping != null ? TCStatement.TCStatementKind.ASSIGN == mapping.statement.kind : false;
  }

  public boolean isConcurrentAlwaysBlock() {
    NLLogicStatement mapping = getMapping(NLLogicStatement.class);
    return mapping != null ? TCStatement.TCStatementKind.CONCURRENT_ALWAYS_BLOCK == mapping.statement.kind : false;
  }

  @Override
  public boolean isSequentialAlwaysBlock() {
    NLLogicStatement mapping = getMapping(NLLogicStatement.class);
    return mapping != null ? TCStatement.TCStatementKind.SEQUENTIAL_ALWAYS_BLOCK == mapping.statement.kind : false;
  }

  public boolean isAlwaysBlock() {
    if (!(isConcurrentAlwaysBlock() || isSequentialAlwaysBlock())) {
      return false;
    }

    return true;
  }

  /**
   * Adds a logic port and connects it to the gate enclosing the signal's scope. If there is no
   * such gate and the signal is a non-hierarchical local of an action block, the signal is
   * represented inside enclosingLogicGate instead. That connection is created and tied to the port
   * only when missing, and the port is then connected against enclosingLogicGate. The port is
   * returned even when connecting fails.
   */
  protected NLPort addPortAndMakeConnection(IRfNamedElement targetSignal, NLPortDirection portDirection,
      NLLogicGate enclosingLogicGate, NLInstanceGate enclosingGate) {
    if (targetSignal == null) {
      return null;
    }

    NLInstanceGate targetGate;

    NLPort port = addLogicPort(targetSignal, portDirection);
    IRfScopeElement targetScope = targetSignal.getEnclosingScope();

    targetGate = NLUtils.findEnclosingScopeGate(enclosingGate, targetScope);

    NLConnection internalSignal;

    if (targetGate == null && targetScope instanceof IRfActionBlockElement
        && !(targetSignal instanceof HierarchicalElement)) {
      if (enclosingLogicGate.getSignal(targetSignal) == null) {
        internalSignal = enclosingLogicGate.addSignal(NLFactory.createConnection(
            NLUtils.getNLName(targetSignal),
            NLUtils.getNLLabel(targetSignal), this, null, NLFactory.createGoTo(targetSignal, null)));

        NLFactory.createCommonSignalToPortConnection(
            port, internalSignal);
      }

      targetGate = enclosingLogicGate;
    }

    if (!makeConnection(port, targetGate, targetSignal)) {
      KLayDiagramDebug.debugError(DebugRegion.NL_MODEL_CONSTRUCTION,
          "Could not connect port to signal", port, targetGate, targetSignal);
    }

    return port;
  }

  /**
   * Requires an enclosing gate; initAsLogic uses this accessor to build its DesignRequest.
   */
  @Override
  protected DMemoryAccessor getMemoryAccessor() {
    return getEnclosingGate().getMemoryAccessor();
  }

  /**
   * The copy gets the name, a copy of the parameters, the label, the kind and the mapping. No
   * ports, connections or child gates are copied here.
   */
  @Override
  public NLGate getCopy(NLInstanceGate enclosingGate) {

    NLGate copy = new NLLogicGate(getName(), enclosingGate);
    copy.setParameters(getParameters().getCopy());
    copy.setLabel(getLabel());
    copy.setKind(getKind());
    copy.setMapping(getMapping());

    return copy;

  }

  /**
   * A child of a detailed always-block gate that draws one driven signal and its drivers. Its
   * enclosing gate must be an NLLogicGate; getEnclosingGate and getCopy both cast to it.
   */
  public static class NLInternalLogicGate extends NLLogicGate {

    protected NLInternalLogicGate(String name, NLLogicGate enclosingGate) {
      super(name, enclosingGate);
    }

    @Override
    protected NLInternalLogicGate init(Object source) {
      if (isInit()) {
        return this;
      }

      if (!(source instanceof LFResolvedFanIn)) {
        return null;
      }

      setKind(NLGateKind.LOGIC);
      setMapping(source);

      return initAsInternalLogicGate2((LFResolvedFanIn) source);
    }

    @Override
    public NLLogicGate getEnclosingGate() {
      return (NLLogicGate) super.getEnclosingGate();
    }

    /**
     * Connects the load and drivers through addPortAndMakeConnection against the outer gates,
     * counting a returned port as connected.
     */
    private NLInternalLogicGate initAsInternalLogicGate(LFResolvedFanIn source) {
      boolean hasLoads = false;
      boolean hasDrivers = false;

      NLLogicGate enclosingLogicGate = this.getEnclosingGate();
      NLInstanceGate enclosingGate = enclosingLogicGate.getEnclosingGate();

      hasLoads |= addPortAndMakeConnection(source.getCenter(), NLPortDirection.DIR_OUT,
          enclosingLogicGate, enclosingGate) != null;

      for (IRfNamedElement driver : source.getBorder()) {
        hasDrivers |= addPortAndMakeConnection(driver, NLPortDirection.DIR_IN,
            enclosingLogicGate, enclosingGate) != null;
      }

      return (NLInternalLogicGate) validateLogicGate(source.getMarker(), null, hasLoads, hasDrivers);
    }

    /**
     * Connects the load as an output and each driver as an input against the enclosing logic gate,
     * whose internal connections were created by initAsLogicAlwaysBlock. Here a port counts only
     * when makeConnection succeeds, so a failed link counts as a missing load or driver. The
     * fan-in's marker serves as the location in debug messages.
     */
    private NLInternalLogicGate initAsInternalLogicGate2(LFResolvedFanIn source) {

      boolean hasLoads = false;
      boolean hasDrivers = false;

      NLLogicGate enclosingLogicGate = this.getEnclosingGate();

      IRfNamedElement load = source.getCenter();
      NLPort port = addLogicPort(load, NLPortDirection.DIR_OUT);
      hasLoads |= makeConnection(port, enclosingLogicGate, load);

      for (IRfNamedElement driver : source.getBorder()) {
        port = addLogicPort(driver, NLPortDirection.DIR_IN);
        hasDrivers |= makeConnection(port, enclosingLogicGate, driver);
      }

      return (NLInternalLogicGate) validateLogicGate(source.getMarker(), null, hasLoads, hasDrivers);
    }

    /**
     * Uses the full name including hidden segments, unlike the enclosing gate's naming.
     */
    @Override
    protected String getLogicPortAndConnectionName(IRfNamedElement targetSignal) {
      return NLUtils.getNLName(targetSignal instanceof HierarchicalElement
          ? ((HierarchicalElement) targetSignal).getFullName() : targetSignal);
    }

    @Override
    protected String getLogicPortAndConnectionLabel(IRfNamedElement targetSignal) {
      return NLUtils.getNLLabel(targetSignal instanceof HierarchicalElement
          ? ((HierarchicalElement) targetSignal).getFullName() : targetSignal);
    }

    /**
     * The cast throws ClassCastException unless the new enclosing gate is an NLLogicGate.
     */
    @Override
    public NLGate getCopy(NLInstanceGate enclosingGate) {
      NLGate copy = new NLInternalLogicGate(getName(), (NLLogicGate) enclosingGate);
      copy.setParameters(getParameters().getCopy());
      copy.setLabel(getLabel());
      copy.setKind(getKind());
      copy.setMapping(getMapping());

      return copy;
    }
  }

}
