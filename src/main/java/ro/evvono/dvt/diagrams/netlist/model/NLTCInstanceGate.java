/*
 * Builds netlist gates from trace-connection nodes. init turns a TCNode's type into a gate kind
 * and stores the node as the mapping. An instance gate gets the node's hot ports as outer-visible
 * ports. A design or block gate gets the inside view: hot signals, inner-visible ports, internal
 * connections and child gates. When elaboration memory is available, child gates are found through
 * elaborated instances, generate blocks are grouped so one gate is added per original design, and
 * sibling blocks of the same loop generate are shown together. expand rebuilds an instance or
 * bundle gate as a design view, and collapse goes back to the instance view.
 */
package ro.evvono.dvt.diagrams.netlist.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.diagrams.klay.KLayDiagramDebug;
import ro.evvono.dvt.diagrams.netlist.DMemoryAccessor;
import ro.evvono.dvt.diagrams.netlist.utils.NLUtils;
import ro.evvono.dvt.elaboration.core.ELInstance;
import ro.evvono.dvt.model.reflection.DummyInstance;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.HierarchicalElement;
import ro.evvono.dvt.model.reflection.IRfBlockElement;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfPortElement;
import ro.evvono.dvt.model.reflection.util.DesignUtils;
import ro.evvono.dvt.ui.trace.connections.model.TCNode;

/**
 * @see NLInstanceGate
 * 
 *      Represents a single {@link IRfInstanceElement} that is initialized based on trace connections.
 */
public class NLTCInstanceGate extends NLInstanceGate {

  /**
   * May be null; when it is null or has no elaboration memory, child gates come straight from the
   * node tree and are created with a null accessor themselves.
   */
  private DMemoryAccessor memoryAccessor;

  protected NLTCInstanceGate(String name, NLInstanceGate enclosingGate, DMemoryAccessor memoryAccessor) {
    super(name, enclosingGate);
    this.memoryAccessor = memoryAccessor;
  }

  @Override
  protected NLTCInstanceGate init(Object source) {
    if (isInit()) {
      return this;
    }
    // Null for anything but a TCNode of type instance, design or block; the gate is then left
    // without kind or mapping and null goes back to the caller.
    NLGateKind gateKind = translateToValidInstanceGate(source);
    if (gateKind == null) {
      return null;
    }
    setKind(gateKind);
    setMapping(source);

    switch (gateKind) {
    case INSTANCE:
      return initAsTCInstance((TCNode) source);
    case DESIGN:
    case BLOCK:
      return initAsTCDesign((TCNode) source);
    default:
      return null;
    }
  };

  protected NLGateKind translateToValidInstanceGate(Object element) {
    if (!(element instanceof TCNode)) {
      return null;
    }
    // Node types other than these three fall through to null.
    switch (((TCNode) element).type) {
    case INSTANCE:
      return NLGateKind.INSTANCE;
    case DESIGN:
      return NLGateKind.DESIGN;
    case BLOCK:
      return NLGateKind.BLOCK;
    }
    return null;
  }

  protected NLTCInstanceGate initAsTCInstance(TCNode node) {
    // add hot ports
    addTCPorts(node, NLParameters.NLParametersFlag.OUTER_VISIBLE);
    // add instance parameters
    addInstanceParameters();

    return this;
  }

  /**
   * Each hot port becomes a port named and labelled from its element. A port that getPort already
   * finds only gains the new visibility flag, so expanding an instance whose ports were added as
   * outer-visible marks the same ports inner-visible too instead of duplicating them.
   */
  private void addTCPorts(TCNode node, NLParameters.NLParametersFlag portVisibilityFlag) {
    if (node == null) {
      return;
    }

    // add hot ports metadata
    for (IRfPortElement portElement : node.getHotPorts()) {
      NLPort existingPort = getPort(portElement);
      if (existingPort != null) {
        // add the new flag to the already existing port
        existingPort.addFlag(portVisibilityFlag);
        KLayDiagramDebug.debugInfo(KLayDiagramDebug.DebugRegion.NL_MODEL_CONSTRUCTION, "Gate already has port", portElement);
        continue;
      }
      // Interface ports and composite signals get the bundle connection kind, other ports a null
      // kind; unknown design ports are flagged so the port factory can tell them apart.
      boolean isBundleType = DesignUtils.isInterfacePort(portElement) || DesignUtils.isCompositeSignal(portElement);
      boolean isUnknownDesignPort = DesignUtils.isUnknownDesignPort(portElement);
      addPort(NLFactory.createPort(NLUtils.getNLName(portElement), NLUtils.getNLLabel(portElement), this,
          NLUtils.getPortDirectionFrom(portElement),
          isBundleType ? NLConnection.NLConnectionKind.BUNDLE_SIGNAL : null, isUnknownDesignPort,
          NLFactory.createGoTo(portElement, null), portVisibilityFlag));
      KLayDiagramDebug.debugInfo(KLayDiagramDebug.DebugRegion.NL_MODEL_CONSTRUCTION, "Added hot port", portElement);
    }
  }

  /**
   * Signals and ports are added before the connections because addInternalSignalConnections works
   * on getPorts() as it stands at that moment.
   */
  protected NLTCInstanceGate initAsTCDesign(TCNode node) {
    // add hot signals
    addTCSignals(node);
    // add ports
    addTCPorts(node, NLParameters.NLParametersFlag.INNER_VISIBLE);

    // add internal connections
    addInternalSignalConnections(getPorts());

    /*
     * Generates
     * 
     * - with elaboration memory, if this node is a generate block, the sibling blocks bound to the same loop generate are
     * resolved and the instances of all of them are added
     * 
     * - generate blocks found among the children are added once per original design
     */
    if (memoryAccessor != null && memoryAccessor.hasELMemory()) {
      // Without an element path or an elaborated instance the view keeps its signals, ports and
      // connections but gets no child gates, because the tree-based fallback below is skipped too.
      ElementPath elementPath = node.getElementPath();
      if (elementPath == null) {
        return this;
      }
      ELInstance instance = memoryAccessor.getInstanceFor(elementPath);
      if (instance == null) {
        return this;
      }
      // neighbor generates are also added in the design, because they are in the same scope
      IRfNamedElement description = instance.getDescription();

      List<TCNode> nodes = new ArrayList<TCNode>(1);
      // For a generate instance the view also covers sibling blocks bound to the same loop
      // generate; an empty resolved list means no child gates are added.
      if (description instanceof DummyInstance && ((DummyInstance) description).isGenerateInstance()) {
        // try to resolve neighbor list of all loop generates in the same scope
        nodes = getResolvedLocalGenerates(node);
      }
      else {
        nodes.add(node);
      }

      // Keyed by the generate's original design. putIfAbsent keeps the first node seen for each
      // design, so three iterations of one loop generate give a single block gate. Gates are added
      // in the map's iteration order, not tree order.
      Map<IRfNamedElement, TCNode> genBlocksToAdd = new HashMap<IRfNamedElement, TCNode>();
      for (TCNode resolvedNode : nodes) {
        // add sub element gates
        addELTCInstancesGates(genBlocksToAdd, resolvedNode);
      }
      addELTCBlockGates(genBlocksToAdd);
      return this;
    }

    // add sub element gates
    addTCInstanceGates(node);
    // add blockgates
    addTCBlockGates(node);

    return this;
  }

  /**
   * Gives the node alone when its binding is a block that is not a loop generate, and an empty
   * list when the path, instance or block binding is missing. Otherwise it gives every BLOCK child
   * of the parent node whose elaborated binding is the very same object, compared by identity.
   */
  private List<TCNode> getResolvedLocalGenerates(TCNode node) {
    ElementPath elementPath = node.getElementPath();
    if (elementPath == null) {
      return Collections.<TCNode> emptyList();
    }
    ELInstance instance = memoryAccessor.getInstanceFor(elementPath);
    if (instance == null) {
      return Collections.<TCNode> emptyList();
    }
    IRfNamedElement generateBinding = instance.getBinding(false);

    if (!(generateBinding instanceof IRfBlockElement)) {
      return Collections.<TCNode> emptyList();
    }
    if (!((IRfBlockElement) generateBinding).isLoopGenerate()) {
      return Arrays.asList(node);
    }

    TCNode parentNode = node.parent;
    List<TCNode> children = new ArrayList<TCNode>();
    for (TCNode childNode : parentNode.getChildren()) {
      if (childNode.type != TCNode.TCNodeType.BLOCK) {
        continue;
      }
      ElementPath childPath = childNode.getElementPath();
      if (childPath == null) {
        continue;
      }
      ELInstance childInstance = memoryAccessor.getInstanceFor(childPath);
      // keep only the blocks bound to the same loop generate
      if (childInstance != null) {
        if (childNode.type == TCNode.TCNodeType.BLOCK && generateBinding == childInstance.getBinding(false)) {
          children.add(childNode);
        }
      }
    }
    return children;
  }

  /**
   * Children with no path or no elaborated instance go straight to addSubGate. Generate-instance
   * children are set aside in the map for addELTCBlockGates. Other children get a genblock prefix
   * when this node is itself an elaborated block.
   */
  private void addELTCInstancesGates(Map<IRfNamedElement, TCNode> genBlocksToAdd, TCNode node) {
    if (node == null) {
      return;
    }
    ElementPath elementPath = node.getElementPath();
    if (elementPath == null) {
      return;
    }
    ELInstance instance = memoryAccessor.getInstanceFor(elementPath);
    // Worked out once for this node and applied to every child below.
    boolean isELBlock = (instance == null ? false : memoryAccessor.isBlock(instance.getHierarchyPath()));

    for (TCNode child : node.getChildren()) {
      ElementPath childPath = child.getElementPath();
      if (childPath == null) {
        addSubGate(child);
        continue;
      }
      ELInstance childInstance = memoryAccessor.getInstanceFor(childPath);
      if (childInstance == null) {
        addSubGate(child);
        continue;
      }
      IRfInstanceElement description = childInstance.getDescription();
      if (description instanceof DummyInstance && ((DummyInstance) description).isGenerateInstance()) {
        // add generate blockgate uniq by original design
        genBlocksToAdd.putIfAbsent(((DummyInstance) description).design, child);
      }
      else {
        if (isELBlock) {
          setInstanceGenblockPrefix(child);
        }
        addSubGate(child);
      }
    }
  }

  /**
   * Walks up from the node's parent while each description is a generate instance, collecting
   * their string forms innermost first, then joins them outermost first, each followed by a dot.
   * If the parent reads A and its parent reads B, the prefix is "B.A.". Nothing is set when the
   * direct parent is not a generate instance.
   */
  private void setInstanceGenblockPrefix(TCNode node) {
    ElementPath elementPath = node.getElementPath();
    if (elementPath == null) {
      return;
    }
    ELInstance instance = memoryAccessor.getInstanceFor(elementPath);
    if (instance == null) {
      return;
    }
    elementPath = elementPath.removeLastSegment();
    ELInstance parentInstance = memoryAccessor.getInstanceFor(elementPath);
    if (parentInstance == null) {
      return;
    }
    List<String> prefixes = new ArrayList<String>();
    IRfNamedElement parentDescription = parentInstance.getDescription();
    while (parentDescription instanceof DummyInstance && ((DummyInstance) parentDescription).isGenerateInstance()) {
      prefixes.add(parentDescription.toString());
      elementPath = elementPath.removeLastSegment();
      parentInstance = memoryAccessor.getInstanceFor(elementPath);
      if (parentInstance == null) {
        break;
      }
      parentDescription = parentInstance.getDescription();
    }
    if (prefixes.isEmpty()) {
      return;
    }
    StringBuilder prefix = new StringBuilder();
    for (int i = prefixes.size() - 1; i >= 0; i--) {
      prefix.append(prefixes.get(i)).append(".");
    }
    node.setGenblockPrefixPrefixForDiagram(prefix.toString());
  }

  /**
   * Only instance children that have hot signals become gates. Blocks and other types are skipped
   * here, which is why generate blocks reach the diagram only through addELTCBlockGates.
   */
  private void addSubGate(TCNode node) {
    if (node.type == TCNode.TCNodeType.INSTANCE) {
      if (node.hasHotSignals()) {
        addSubGate(NLFactory.createGate(node, this, memoryAccessor));
      }
    }
  }

  private void addELTCBlockGates(Map<IRfNamedElement, TCNode> genBlocksToAdd) {
    for (TCNode genBlock : genBlocksToAdd.values()) {
      addSubGate(NLFactory.createGate(genBlock, this, memoryAccessor));
    }
  }

  private void addTCSignals(TCNode node) {
    if (node == null) {
      return;
    }
    // add hot signals metadata
    List<IRfNamedElement> hotSignals = node.getHotSignals();
    // An empty list is only logged; the gate simply ends up with no signals.
    if (hotSignals.isEmpty()) {
      KLayDiagramDebug.debugInfo(KLayDiagramDebug.DebugRegion.NL_MODEL_CONSTRUCTION, "TC gate has NO hot signals");
    }
    else {
      for (IRfNamedElement hotSignal : hotSignals) {
        if (hotSignal instanceof HierarchicalElement) {
          // A hierarchical signal is reduced to its first segment, so several hot signals under
          // one top-level element collapse into one signal through the getSignal check below.
          hotSignal = ((HierarchicalElement) hotSignal).getFirstSegment();
        }
        if (getSignal(hotSignal) != null) {
          KLayDiagramDebug.debugInfo(KLayDiagramDebug.DebugRegion.NL_MODEL_CONSTRUCTION, "TC gate already has signal", hotSignal);
          continue;
        }
        // Interface ports, interface instances and composite signals become bundle signals; all
        // others get a null kind.
        boolean isBundleType = DesignUtils.isInterfacePort(hotSignal)
            || DesignUtils.isInterfaceInstance(hotSignal)
            || DesignUtils.isCompositeSignal(hotSignal);
        addSignal(NLFactory.createConnection(NLUtils.getNLName(hotSignal),
            NLUtils.getNLLabel(hotSignal), this,
            isBundleType ? NLConnection.NLConnectionKind.BUNDLE_SIGNAL : null,
            NLFactory.createGoTo(hotSignal, null)));
        KLayDiagramDebug.debugInfo(KLayDiagramDebug.DebugRegion.NL_MODEL_CONSTRUCTION, "Added hot signal", hotSignal);
      }
    }
  }

  /**
   * Fallback without elaboration memory: only instance children with hot signals get gates, while
   * addTCBlockGates adds every block child whatever its signals.
   */
  private void addTCInstanceGates(TCNode node) {
    if (node == null) {
      return;
    }
    for (TCNode child : node.getChildren()) {
      if (child.type == TCNode.TCNodeType.INSTANCE) {
        if (child.hasHotSignals()) {
          addSubGate(NLFactory.createGate(child, this, null));
        }
      }
    }
  }

  private void addTCBlockGates(TCNode node) {
    if (node == null) {
      return;
    }
    for (TCNode child : node.getChildren()) {
      if (child.type == TCNode.TCNodeType.BLOCK) {
        addSubGate(NLFactory.createGate(child, this, null));
      }
    }
  }

  /**
   * Tries the stored mapping first, then the TCNode's named element, otherwise null; this is how
   * getMapping(IRfInstanceElement.class) reaches the element behind a node.
   */
  @Override
  public <T> T getMapping(Class<T> type) {
    Object mapping = getMapping();
    if (type.isInstance(mapping)) {
      return type.cast(mapping);
    }
    if (mapping instanceof TCNode) {
      IRfNamedElement nodeElement = ((TCNode) mapping).namedElement;
      if (type.isInstance(nodeElement)) {
        return type.cast(nodeElement);
      }
    }
    return null;
  }

  /**
   * @see NLGate#getDesign()
   */
  @Override
  public IRfDesignElement getDesign() {
    if (design != null) {
      return design;
    }
    TCNode node = getMapping(TCNode.class);
    if (node == null) {
      return null;
    }
    // A null design is not cached, so later calls look it up again.
    design = DesignUtils.getDesign(node.designRequest());

    return design;
  }

  @Override
  public boolean hasStepInto() {
    return false;
  }

  @Override
  public boolean hasGoToDeclaration() {
    return false;
  }

  /**
   * @see NLInstanceGate#expand(Set)
   *      Simple expand for TC gates
   */
  @Override
  public NLTCInstanceGate expand(Set<Object> visited) {
    // add children if blackbox
    if (getExpandState() != NLInstanceGateExpandState.COLLAPSED) {
      // Only a collapsed gate is expanded; any other state returns unchanged.
      return this;
    }
    // Design and block gates already carry their inside view from init, so only instance and
    // bundle gates expand.
    if ((getKind() != NLGateKind.INSTANCE) && (getKind() != NLGateKind.BUNDLE)) {
      return this;
    }
    IRfNamedElement design = getDesign();
    if (design == null) {
      return this;
    }
    // A design already in the visited set is not opened again, which stops a design from nesting
    // copies of itself.
    if (visited != null && visited.contains(design)) {
      return this;
    }

    // Reuses the design setup on the mapped node, so hot signals, inner-visible ports, connections
    // and child gates are added while the kind stays instance or bundle.
    initAsTCDesign(getMapping(TCNode.class));
    return this;
  }

  /**
   * @see NLInstanceGate#collapse()
   *      Simple collapse for TC gates
   */
  @Override
  public NLInstanceGate collapse() {
    if (getExpandState() == NLInstanceGateExpandState.COLLAPSED) {
      return this;
    }
    if ((getKind() != NLGateKind.INSTANCE) && (getKind() != NLGateKind.BUNDLE)) {
      return this;
    }
    // re-initialize as instance
    signals = null;
    subGates = null;
    // Signals and sub gates are dropped, but ports are kept; addTCPorts finds them again and only
    // re-adds the outer-visible flag.
    initAsTCInstance(getMapping(TCNode.class));
    return this;
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    // Uses only kind and mapping, matching equals, so gates for the same node and kind hash alike
    // whatever their name, enclosing gate or contents.
    result = prime * result + ((kind == null) ? 0 : kind.hashCode());
    result = prime * result + ((mapping == null) ? 0 : mapping.hashCode());
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    // Requires the exact class, so a bundle gate never equals an instance gate even with the same
    // kind and mapping.
    if (getClass() != obj.getClass())
      return false;
    NLTCInstanceGate other = (NLTCInstanceGate) obj;
    if (kind != other.kind)
      return false;
    if (mapping == null) {
      if (other.mapping != null)
        return false;
    }
    else if (!mapping.equals(other.mapping))
      return false;
    return true;
  }

  @Override
  public NLGate getCopy(NLInstanceGate enclosingGate) {
    // The copy gets name, parameters, label, kind, mapping and accessor but no ports, signals or
    // sub gates, since it is made by the constructor without init.
    NLGate copy = new NLTCInstanceGate(getName(), enclosingGate, memoryAccessor);
    copy.setParameters(getParameters().getCopy());
    copy.setLabel(getLabel());
    copy.setKind(getKind());
    copy.setMapping(getMapping());
    return copy;
  }

}
