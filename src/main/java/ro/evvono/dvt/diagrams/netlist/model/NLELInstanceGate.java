package ro.evvono.dvt.diagrams.netlist.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.PatternSyntaxException;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.diagrams.klay.KLayDiagramDebug;
import ro.evvono.dvt.diagrams.netlist.DMemoryAccessor;
import ro.evvono.dvt.diagrams.netlist.utils.NLUtils;
import ro.evvono.dvt.elaboration.core.ELInstance;
import ro.evvono.dvt.elaboration.model.DiagramInstanceWrapper;
import ro.evvono.dvt.model.reflection.DummyInstance;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.GoToInfo;
import ro.evvono.dvt.model.reflection.IRfBlockElement;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfPortElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.semantic.extension.HidFlatteningOption;
import ro.evvono.dvt.model.reflection.util.DesignUtils;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.trace.connections.model.TCConnSignal;

/**
 * Extends regular {@link NLInstanceGate} class to provide information about instances from an elaboration database.
 */
public class NLELInstanceGate extends NLInstanceGate {

  private DMemoryAccessor memoryAccessor;

  protected NLELInstanceGate(String name, NLInstanceGate enclosingGate, DMemoryAccessor memoryAccessor) {
    super(name, enclosingGate);
    this.memoryAccessor = memoryAccessor;
  }

  @Override
  protected NLGateKind translateToValidInstanceGate(Object element) {
    if (!(element instanceof DiagramInstanceWrapper)) {
      return null;
    }

    DiagramInstanceWrapper iwGate = (DiagramInstanceWrapper) element;
    IRfInstanceElement description = iwGate.getDescription();
    if (description == null) {
      return null;
    }

    if (!(description instanceof DummyInstance)) {
      return NLGateKind.INSTANCE;
    }

    // it is expected to find dummy instances for generate statements and blocks
    if (((DummyInstance) description).isGenerateInstance()) {
      return NLGateKind.BLOCK;
    } else {
      return NLGateKind.DESIGN;
    }
  }

  @Override
  protected NLInstanceGate initAsInstance(Object elem) {
    if (!(elem instanceof DiagramInstanceWrapper)) {
      return this;
    }

    DiagramInstanceWrapper instanceWrapper = (DiagramInstanceWrapper) elem;
    IRfInstanceElement description = instanceWrapper.getDescription();
    ElementPath instancePath = instanceWrapper.getHierarchyPath();

    addPorts(description, NLParameters.NLParametersFlag.OUTER_VISIBLE, instancePath);
    addInstanceParameters();

    return this;
  }

  @Override
  public IRfDesignElement getDesign() {
    // The cached design is resolved again from the mapping when it is missing or has no
    // definitions.
    if (design == null || design.hasNoDefs(false)) {
      DiagramInstanceWrapper mapping = getMapping(DiagramInstanceWrapper.class);
      if (mapping == null) {
        return null;
      }

      IRfNamedElement binding = mapping.getBinding(false);
      if (!(binding instanceof IRfDesignElement)) {
        // blocks and programs are not handled for the moment
        return null;
      }
      design = (IRfDesignElement) binding;
    }
    return design;
  }

  @Override
  protected NLInstanceGate initAsDesign(Object elem) {
    if (!(elem instanceof DiagramInstanceWrapper)) {
      return this;
    }

    DiagramInstanceWrapper instance = (DiagramInstanceWrapper) elem;
    IRfNamedElement binding = instance.getBinding(false);
    if (!(binding instanceof IRfDesignElement)) {
      // blocks and programs are not handled for the moment
      return this;
    }
    IRfDesignElement design = (IRfDesignElement) binding;
    ElementPath instancePath = instance.getHierarchyPath();

    addPorts(design, NLParameters.NLParametersFlag.INNER_VISIBLE, instancePath);

    if (hasFlag(NLParameters.NLParametersFlag.IS_GATE_AS_BLOCK)) {
      return this;
    }

    addSignals(design, instancePath);
    addInternalSignalConnections(getPorts());

    // Defaults to the instance itself; replaced only when the instance is a generate statement.
    List<DiagramInstanceWrapper> instancesFor = new LinkedList<DiagramInstanceWrapper>();
    // A generate statement is not drawn as its own scope: its loop iterations or single scope are
    // collected from the elaboration database and their children are added directly under this
    // gate.
    if ((instance.getDescription() instanceof DummyInstance)
      && ((DummyInstance) instance.getDescription()).isGenerateInstance()) {
      // when instance is a generate statement, then we also have to look in its db children to retrieve the actual
      // db instances inside the generate; we are using instance element created for this generate during elaboration
      instancesFor = getResolvedLocalGenerates(instance);
    } else {
      instancesFor.add(instance);
    }

    // Keyed by block binding and insertion-ordered, so each generate block is drawn once, in
    // discovery order, even when several loop iterations share the same binding.
    Map<IRfNamedElement, ELInstance> genBlocksToAdd = new LinkedHashMap<>();
    for (DiagramInstanceWrapper instanceToAdd : instancesFor) {
      ElementPath hierarchyPath = instanceToAdd.getHierarchyPath();

      // add instances and then store generate blocks and ignore generates
      addELInstancesGates(hierarchyPath, genBlocksToAdd, this);
    }

    // after we add all sub instances, then we can ask them to add port connections
    for (NLGate subGate : new ArrayList<>(getSubGates())) {
      if (subGate instanceof NLELInstanceGate) {
        ((NLELInstanceGate) subGate).addInstancePortConnections();
      }
    }

    // add also logic gates, but before anonymous blocks
    addLogicGates(design);
    // add generate blocks gates
    addELBlockGates(genBlocksToAdd, this);

    return this;
  }

  @Override
  protected void addInstancePortConnections() {
    DiagramInstanceWrapper instanceWrapper = getMapping(DiagramInstanceWrapper.class);
    if (instanceWrapper == null) {
      return;
    }

    if (hasFlag(NLParameters.NLParametersFlag.IS_GATE_AS_BLOCK)) {
      // alone instance as block has no port connections to add
      return;
    }

    IRfInstanceElement instance = instanceWrapper.getDescription();
    ElementPath instancePath = instanceWrapper.getHierarchyPath();

    // sub instance connections will be drawn at an upper level
    NLInstanceGate enclosingGate = getEnclosingGate();
    if (enclosingGate == null) {
      return;
    }

    IRfNamedElement enclosingDesignOrInstance = getEnclosingDesignOrInstance(enclosingGate);

    // add connections for current instance
    ElementPath path = (instancePath != null) ? instancePath.removeLastSegment() : null;
    ELInstance closestAncestorInstance = memoryAccessor.getInstanceFor(path);
    DesignUtils.DesignRequest dMapReq = DesignUtils.DesignRequest.of(instance, instancePath, null, true, getMemoryAccessor());
    // When the enclosing diagram shows constants, implicit signals inside selects and arguments
    // are excluded from flattening instead of the default port connection flattening.
    Map<IRfPortElement, Set<TCConnSignal>> connections =
      DesignUtils.mapInstancePortConnections(dMapReq, NLCache.INSTANCE.getDummyPortMap(),
        NLUtils.isDiagramsShowConstants(enclosingGate) ? HidFlatteningOption.IMPLICITS_IN_SELECTS_AND_ARGS_EXCLUDED
          : DesignUtils.PORT_CONNECTION_HID_FLATTENING);

    for (Map.Entry<IRfPortElement, Set<TCConnSignal>> pcEntry : connections.entrySet()) {
      addInstancePortConnection(pcEntry.getKey(), pcEntry.getValue(), enclosingGate, enclosingDesignOrInstance, path,
        closestAncestorInstance);
    }
  }

  /**
   * Handle local generate blocks but ignore generate loops. Each local generate is ignored and its children are
   * searched in the database to get the actual list of instances inside the generate block. This list will contain
   * several instances for each loop. For the generate in which a single scope is added, only one instance is
   * returned.
   */
  private List<DiagramInstanceWrapper> getResolvedLocalGenerates(DiagramInstanceWrapper instance) {
    IRfNamedElement generateBinding = instance.getBinding(false);
    if (!(generateBinding instanceof IRfBlockElement)) {
      return Collections.emptyList();
    }

    // get the parent path by removing last segment from current generate path and possible generate loop prefixes
    ElementPath parentPath = getParentPathExcludingGenerates(instance.getHierarchyPath());
    // An empty parent means there is no scope above the generate to search, so nothing is
    // resolved.
    if (parentPath.isEmpty()) {
      return Collections.emptyList();
    }

    return memoryAccessor.createChildInstanceWrappersFor(parentPath, generateBinding);
  }

  private ElementPath getParentPathExcludingGenerates(ElementPath path) {
    // Every segment that is a block is removed; the result can become empty when all ancestors are
    // blocks.
    ElementPath parentPath = path.removeLastSegment();
    while (memoryAccessor.isBlock(parentPath)) {
      parentPath = parentPath.removeLastSegment();
    }

    return parentPath;
  }

  /**
   * Get children instance gates and add them to current gate. Children that are generate blocks are not added here;
   * they are collected in the given map to be added afterwards.
   */
  private void addELInstancesGates(ElementPath parentPath, Map<IRfNamedElement, ELInstance> genBlocksToAdd,
    NLGate enclosingGate) {
    boolean isBlockParent = memoryAccessor.isBlock(parentPath);
    // Integer.MAX_VALUE requests all children without a count limit.
    List<ELInstance> childInstanceList = memoryAccessor.getChildInstances(parentPath, Integer.MAX_VALUE);
    String parentPathPrefix = "";

    // The prefix is computed only when there are children inside a block that can use it.
    if (isBlockParent && !childInstanceList.isEmpty()) {
      parentPathPrefix = getInstanceGenblockPrefix(parentPath);
    }

    for (ELInstance childInstance : childInstanceList) {
      // Encrypted children are not drawn.
      if (childInstance.isEncrypted()) {
        continue;
      }

      IRfNamedElement binding = childInstance.getBinding(false);
      if (!(binding instanceof IRfDesignElement)) {
        continue;
      }

      DiagramInstanceWrapper childWrapper = new DiagramInstanceWrapper(childInstance);
      if (IRfNamedElement.ElementKind.VLOG_INTERFACE == ((IRfDesignElement) binding).getKind()) {
        // An interface child whose diagram name already has a sub gate is skipped, so it is not
        // added twice.
        if (subGates != null && subGates.containsKey(NLUtils.getNLName(childWrapper))) {
          // they are already handled
          continue;
        }
      }

      IRfInstanceElement description = childInstance.getDescription();
      // Generate children are only recorded here; putIfAbsent keeps the first instance seen for
      // each binding.
      if (description instanceof DummyInstance && ((DummyInstance) description).isGenerateInstance()) {
        // handle afterwards discovered generate blocks in gates to instantiate its gate (covers for loop blocks)
        genBlocksToAdd.putIfAbsent(childInstance.getBinding(false), childInstance);
        continue;
      }

      // Children of a block carry the generate names as a prefix, so gates from different loop
      // iterations get distinct names.
      if (isBlockParent) {
        childWrapper.setGenblockPrefixPrefixForDiagram(parentPathPrefix);
      }
      this.addSubGate(NLFactory.createGate(childWrapper, enclosingGate, memoryAccessor));
    }
  }

  /**
   * Returns the prefix that needs to be added to NL vertex name for an instance children that is inside a generate
   * statement.
   */
  private String getInstanceGenblockPrefix(ElementPath parentPath) {
    ELInstance parentInstance = memoryAccessor.getInstanceFor(parentPath);
    if (parentInstance == null) {
      return "";
    }

    // prefix is composed from parent generate statement names + the last level generate statement in names
    // note that here we have to get the element names as they are in code and not in diagram
    List<String> prefixes = new ArrayList<>();

    // traverse up the hierarchy and get generate statements names
    IRfInstanceElement parentDescription = parentInstance.getDescription();
    // Walks upward while ancestors are generate instances, collecting names innermost first; it
    // stops at the first non-generate ancestor or a missing instance.
    while (parentDescription instanceof DummyInstance && ((DummyInstance) parentDescription).isGenerateInstance()) {
      DummyInstance blockDescription = (DummyInstance) parentDescription;
      String descrName = blockDescription.getName();
      String blockNameForDiagram = blockDescription.design.getNameForDiagram();
      // When the instance name matches the diagram name, the design's source name is used, so the
      // prefix follows the names in code.
      String prefix = descrName.equals(blockNameForDiagram) ? blockDescription.design.getName() : descrName;
      prefixes.add(prefix);
      parentPath = parentPath.removeLastSegment();
      parentInstance = memoryAccessor.getInstanceFor(parentPath);
      if (parentInstance == null) {
        break;
      }
      parentDescription = parentInstance.getDescription();
    }

    if (prefixes.isEmpty()) {
      return "";
    }

    StringBuilder prefix = new StringBuilder();
    // Appends in reverse to get outermost first, each followed by a dot, for example [inner,
    // outer] gives "outer.inner.".
    for (int i = prefixes.size() - 1; i >= 0; i--) {
      prefix.append(prefixes.get(i)).append(".");
    }
    return prefix.toString();
  }

  /**
   * Add generate blocks gates with the correspondent name for diagram.
   */
  private void addELBlockGates(Map<IRfNamedElement, ELInstance> genBlocksToAdd, NLELInstanceGate enclosingGate) {
    for (Map.Entry<IRfNamedElement, ELInstance> genEntry : genBlocksToAdd.entrySet()) {
      this.addSubGate(NLFactory.createGate(new DiagramInstanceWrapper(genEntry.getValue()),
        enclosingGate, memoryAccessor));
    }
  }

  @Override
  protected IRfNamedElement getEnclosingDesignOrInstance(NLInstanceGate enclosingGate) {
    DiagramInstanceWrapper mapping = enclosingGate.getMapping(DiagramInstanceWrapper.class);
    if (mapping == null) {
      return null;
    }

    IRfInstanceElement description = mapping.getDescription();
    if (!(description instanceof DummyInstance)) {
      // get instance from db; this way we are sure that the instance does not come from a generate block
      return description;
    } else {
      // get design from dummy instances that represent generate blocks
      return ((DummyInstance) description).design;
    }
  }

  @Override
  protected DMemoryAccessor getMemoryAccessor() {
    return memoryAccessor;
  }

  /**
   * Expands the gate as a design, unless it is already expanded, its kind cannot be expanded or its mapping was
   * already visited.
   */
  @Override
  public NLInstanceGate expand(Set<Object> visited) {
    if (getExpandState() == NLInstanceGateExpandState.EXPANDED) {
      return this;
    }

    // Only instance, bundle, block and design gates have contents that can be expanded.
    if (getKind() != NLGateKind.INSTANCE && getKind() != NLGateKind.BUNDLE && getKind() != NLGateKind.BLOCK && getKind() != NLGateKind.DESIGN) {
      return this;
    }

    DiagramInstanceWrapper mapping = getMapping(DiagramInstanceWrapper.class);
    if (mapping == null) {
      return this;
    }

    // A mapping that is already visited is not expanded again; a null set disables this check.
    if (visited != null && visited.contains(mapping)) {
      return this;
    }

    // The expand state is not set here; initAsDesign fills the ports, signals and sub gates of
    // this gate.
    initAsDesign(mapping);
    return this;
  }

  @Override
  public NLGate getCopy(NLInstanceGate enclosingGate) {
    // Parameters get a copy of their own, while label, kind and mapping are shared with the
    // original. Sub gates are not copied.
    NLGate copy = new NLELInstanceGate(getName(), enclosingGate, memoryAccessor);

    copy.setParameters(getParameters().getCopy());
    copy.setLabel(getLabel());
    copy.setKind(getKind());
    copy.setMapping(getMapping());

    return copy;
  }

  @Override
  public void goToDeclaration(IProject project, boolean activateEditor) {
    DiagramInstanceWrapper mapping = getMapping(DiagramInstanceWrapper.class);
    if (mapping == null) {
      return;
    }
    Collection<GoToInfo> goToDeclaration = NLFactory.createGoTo(getDesign(), mapping.getHierarchyPath());
    if (goToDeclaration != null && !goToDeclaration.isEmpty()) {
      for (GoToInfo marker : goToDeclaration) {
        marker.open(project, activateEditor);
      }
    } else {
      KLayDiagramDebug.debugError(KLayDiagramDebug.DebugRegion.NL_DIAGRAM_ACTION, "Go to declaration null for",
        NLELInstanceGate.this);
    }
  }

  @Override
  public IRfSingleLangProject getRfProject() {
    DiagramInstanceWrapper mapping = getMapping(DiagramInstanceWrapper.class);
    if (mapping == null) {
      return null;
    }
    IRfNamedElement binding = mapping.getBinding(false);
    if (binding == null) {
      return null;
    }
    return binding.getRfProject();
  }

  /**
   * Returns the part of the gate name after the last dot, or the full name when the gate has no instance mapping.
   */
  @Override
  public String getLastSegmentName() {
    try {
      String fullName = super.getName();
      DiagramInstanceWrapper mapping = getMapping(DiagramInstanceWrapper.class);
      if (mapping == null) {
        return fullName;
      }

      String[] split = fullName.split("\\.");
      // split returns an empty array when the name holds only dots, so the full name is kept in
      // that case.
      if (split.length == 0) {
        return fullName;
      }
      return split[split.length - 1];
    } catch (PatternSyntaxException e) {
      DVTLogger.INSTANCE.logError(e);
      return super.getName();
    }
  }

  @Override
  public DMemoryAccessor getMemAccessor() {
    return memoryAccessor;
  }
}
