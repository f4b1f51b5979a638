package ro.evvono.dvt.diagrams.ch.klay;

import de.cau.cs.kieler.core.kgraph.KEdge;
import de.cau.cs.kieler.core.kgraph.KGraphData;
import de.cau.cs.kieler.core.kgraph.KGraphElement;
import de.cau.cs.kieler.core.kgraph.KLabel;
import de.cau.cs.kieler.core.kgraph.KLabeledGraphElement;
import de.cau.cs.kieler.core.kgraph.KNode;
import de.cau.cs.kieler.core.kgraph.KPort;
import de.cau.cs.kieler.core.krendering.KBackground;
import de.cau.cs.kieler.core.krendering.KFontBold;
import de.cau.cs.kieler.core.krendering.KFontName;
import de.cau.cs.kieler.core.krendering.KFontSize;
import de.cau.cs.kieler.core.krendering.KForeground;
import de.cau.cs.kieler.core.krendering.KLineWidth;
import de.cau.cs.kieler.core.krendering.KRendering;
import de.cau.cs.kieler.core.krendering.KRenderingFactory;
import de.cau.cs.kieler.core.krendering.KStyle;
import de.cau.cs.kieler.core.krendering.KText;
import de.cau.cs.kieler.kiml.klayoutdata.KEdgeLayout;
import de.cau.cs.kieler.kiml.klayoutdata.KIdentifier;
import de.cau.cs.kieler.kiml.klayoutdata.KLayoutDataFactory;
import de.cau.cs.kieler.kiml.klayoutdata.KShapeLayout;
import de.cau.cs.kieler.kiml.options.Alignment;
import de.cau.cs.kieler.kiml.options.EdgeLabelPlacement;
import de.cau.cs.kieler.kiml.options.EdgeType;
import de.cau.cs.kieler.kiml.options.HierarchyHandling;
import de.cau.cs.kieler.kiml.options.LayoutOptions;
import de.cau.cs.kieler.kiml.options.PortSide;
import de.cau.cs.kieler.kiml.util.KimlUtil;
import de.cau.cs.kieler.kiml.util.nodespacing.Spacing;
import de.cau.cs.kieler.klay.layered.p3order.CrossingMinimizationStrategy;
import de.cau.cs.kieler.klay.layered.p4nodes.NodePlacementStrategy;
import de.cau.cs.kieler.klay.layered.p4nodes.bk.CompactionStrategy;
import de.cau.cs.kieler.klay.layered.properties.GreedySwitchType;
import de.cau.cs.kieler.klay.layered.properties.Properties;
import de.cau.cs.kieler.klay.layered.properties.WideNodesStrategy;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.common.util.EList;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.diagrams.DProgressMonitor;
import ro.evvono.dvt.diagrams.IDiagramEngine;
import ro.evvono.dvt.diagrams.ch.model.CHConnection;
import ro.evvono.dvt.diagrams.ch.model.CHContainer;
import ro.evvono.dvt.diagrams.ch.model.CHDesign;
import ro.evvono.dvt.diagrams.ch.model.CHParameters;
import ro.evvono.dvt.diagrams.ch.model.CHPort;
import ro.evvono.dvt.diagrams.ch.model.CHRoot;
import ro.evvono.dvt.diagrams.ch.model.CHUVMComponent;
import ro.evvono.dvt.diagrams.ch.model.CHUVMPort;
import ro.evvono.dvt.diagrams.ch.model.CHUtils;
import ro.evvono.dvt.diagrams.ch.utils.CHAdapters;
import ro.evvono.dvt.diagrams.ch.utils.CHConfig;
import ro.evvono.dvt.diagrams.ch.utils.ICHFilter;
import ro.evvono.dvt.diagrams.exceptions.DCanceledException;
import ro.evvono.dvt.diagrams.klay.rendering.KLayStyleFactory;
import ro.evvono.dvt.diagrams.klay.rendering.styles.KSelectionBackground;
import ro.evvono.dvt.diagrams.klay.rendering.styles.KSelectionForeground;
import ro.evvono.dvt.draw.utils.ColorFactory;
import ro.evvono.dvt.draw.utils.FontFactory;

/**
 * Class responsible with the convertion from a CHRoot object (input model) to a KGraph element
 *
 */
public enum CHDiagramImporter implements IDiagramEngine {
  INSTANCE;
  
  /**
   * The type and port name that trigger reversal of a connection's direction in createKEdge.
   */
  private static final String UVM_SEQ_ITEM_PULL_IMP = "uvm_seq_item_pull_imp";
  private static final String SEQ_ITEM_EXPORT = "seq_item_export";
  private static LanguageKind languageKind;
  
  /**
   * Encapsulates all needed parameters in a bundle for recursive visiting.
   */
  public static class Bundle {

    public final CHConfig config;
    public final DProgressMonitor monitor;
    public final int depth;
    public final Map<Object, KGraphElement> kElementsMap;
    public final int containerLabelFontSize;
    public final boolean decreasingFont;

    /**
     * Built once per import and passed down the recursion. The map and counters are shared and
     * change as nodes, ports and edges are created.
     */
    private Bundle(int containerLabelFontSize, boolean decreasingFont, int depth, Map<Object, KGraphElement> kElementsMap,
        CHConfig config, DProgressMonitor monitor) {
      this.containerLabelFontSize = containerLabelFontSize;
      this.decreasingFont = decreasingFont;
      this.depth = depth;
      this.kElementsMap = kElementsMap;
      this.config = config;
      this.monitor = monitor;
    }

    /** Creates a bundle. */
    public static Bundle of(int containerLabelFontSize, boolean decreasingFont, int depth, Map<Object, KGraphElement> kElementsMap,
        CHConfig config, DProgressMonitor monitor) {
      return new Bundle(containerLabelFontSize, decreasingFont, depth, kElementsMap, config, monitor);
    }

    /**
     * These counters are only increased during the import: once per created node, port and edge.
     */
    public int nofKNodes;
    public int nofKEdges;
    public int nofKPorts;
  }

  /**
   * Organizes the generated <code>KGraphElement</code>s in accordance to the structure of the
   * input <code>CHRoot</code>.
   * 
   * @param chRoot
   *          the input root CHModel element
   * @param config
   *          the active configuration object
   * @param monitor
   *          {@link DProgressMonitor} object used to asynchronously monitor and cancel the diagram
   *          generation
   * @return the KGraph element for the given CHRoot
   * @throws DCanceledException
   *           if user canceled the generation process
   */
  public KNode toKLay(CHRoot chRoot, CHConfig config, DProgressMonitor monitor) throws DCanceledException {

    monitor.checkCanceled();
    // The language kind is held in a static field of the singleton. It is shared by all later
    // calls until the next toKLay overwrites it.
    languageKind = chRoot.getLanguageKind();
    
    // Create the root KNode
    KNode kRoot = KimlUtil.createInitializedNode();

    // Create the background rendering for the root KNode (white by default)
    KRendering kRendering = KRenderingFactory.eINSTANCE.createKRectangle();
    EList<KStyle> kStyles = kRendering.getStyles();
    KBackground bg = KLayStyleFactory.INSTANCE
        .createBackground(KLayStyleFactory.createColorFromRGB(CHKLayRendering.WHITE), CHKLayRendering.TRANSPARENT);
    kStyles.add(bg);
    KForeground fg = KLayStyleFactory.INSTANCE
        .createForeground(KLayStyleFactory.createColorFromRGB(CHKLayRendering.WHITE), CHKLayRendering.TRANSPARENT);
    kStyles.add(fg);
    
    kRoot.getData().add(kRendering);

    // Set UI attributes for the KRoot layout
    KShapeLayout kRootLayout = kRoot.getData(KShapeLayout.class);
    kRootLayout.setProperty(LayoutOptions.EXPAND_NODES, true);    
    kRootLayout.setProperty(LayoutOptions.HIERARCHY_HANDLING, HierarchyHandling.INCLUDE_CHILDREN);
    kRootLayout.setProperty(LayoutOptions.ALGORITHM, "de.cau.cs.kieler.klay.layered");
    kRootLayout.setProperty(LayoutOptions.LABEL_SPACING, 0f);

    // The show-types preference overwrites whatever the passed config had before any label is
    // built.
    config.setShowTypes(DVTPlugin.getDefault().getPreferenceStore().getBoolean("chdiagrams.show_types")); 
    
    Bundle bundle = Bundle.of(DVTPlugin.getDefault().getPreferenceStore().getInt("chdiagrams.font_size"), 
    		DVTPlugin.getDefault().getPreferenceStore().getBoolean("chdiagrams.decreasing_font"), 
    		chRoot.getCustomDepth() + 2, new LinkedHashMap<>(), config, monitor);
    
    // The UVM tree is built before the design. Because the map is shared, a container already
    // reached from the UVM side is not rebuilt under the design.
    KNode kUVMNode = createKNodes(chRoot.getUVMComponent(), 0, bundle);
    if (kUVMNode != null) {
      kRoot.getChildren().add(kUVMNode);
    }

    if (chRoot.getDesign() != null) {
      KNode kDesignNode = createKNodes(chRoot.getDesign(), 0, bundle);
      if (kDesignNode != null) {
        kRoot.getChildren().add(kDesignNode);
      }
    }
    
    // Handle CHConnections
    List<CHConnection> chConnections = chRoot.getConnections();
    if (chConnections != null) {
      for (CHConnection chConnect : chConnections) {
        createKEdge(chConnect, bundle);
      }
    }
        
    // Create data wrapper for the root of the diagram
    kRoot.getData().add(new CHDataWrapper(bundle.kElementsMap));
    
    // Add invisible edges between unconnected components having a common parent
    addDummyEdges(chRoot.getUVMComponent(), bundle.kElementsMap, monitor);
    // Width equalization runs last, once every node's MIN_WIDTH is final.
    computeNodeSize(kRoot);
   
    return kRoot;
  }

  /** 
   * Generates KGraph elements based on the CH model 
   * 
   * @param chContainer an UVMComponent or Design
   * @param level the current depth of visiting
   * @param bundle bundle of services for precessing container
   * @return the KNode generated object
   * @throws DCanceledException when the user interrupts the generation process manually 
   **/
  private KNode createKNodes(CHContainer chContainer, int level, Bundle bundle) throws DCanceledException {

    // KNode resulted from the current CHContainer
    KNode kNode = null; 
    bundle.monitor.checkCanceled();
    
    if (chContainer==null || !chContainer.isVisible()) {
      return null;
    }
    
    // If the container was already visited, just return the existing KNode
    if (bundle.kElementsMap.containsKey(chContainer)) {
      return (KNode) bundle.kElementsMap.get(chContainer);
    }
    
    // The level stops growing at depth - 1, where depth is the custom depth + 2. Deeper containers
    // share the last color and font step. For example, with depth 4 the levels go 1, 2, 3, 3, and
    // so on.
    if (level<bundle.depth-1) {
      // increase the presently visited hierarchy level
      ++level;
    }
    
    // If NOT, create a new KNode and fill it with data according to the CHContainer object
    kNode = KimlUtil.createInitializedNode();
 
    // Add the CHModel container in the data wrapper of the KNode
    kNode.getData().add(new CHDataWrapper(chContainer));
    // Add the container in the wrapper map (synchronized with adapters used for Selection)
    bundle.kElementsMap.put(chContainer, kNode);
    
    ++bundle.nofKNodes;
    
    setKIdentifier(kNode, chContainer.getPath());
    
    // Set KRectangle rendering on the KNode
    setKNodeRendering(kNode, bundle.config, bundle.depth, level);
    
    // Create KLabels for the block name, block type and detected problem.
    // Each computed size is used for the calculation of the KNode min size layout option value 
    float kNodeLabelsHeight = 0;
    float kNodeLabelsWidth = 0;
    Point size = null;
    FontData containerLabelFontData = FontFactory.getInstance()
        .getFontData("Ubuntu Mono",
            bundle.containerLabelFontSize, SWT.BOLD);
    // With decreasing fonts, deeper levels get a smaller label font, computed from depth and the
    // capped level.
    if (bundle.decreasingFont){
    	containerLabelFontData = FontFactory
    		.getInstance().depthFontData(containerLabelFontData, bundle.depth, level);
    }
    
    size = setKLabel(kNode, chContainer.getName(), containerLabelFontData);  
    kNodeLabelsWidth = size.x;
    kNodeLabelsHeight = size.y;
    
    // In interpretation mode the raw type is shown, otherwise the sanitized type for the current
    // language kind.
    String containerType = chContainer.isInterpMode()
        ? chContainer.getType()
        : chContainer.getSanitizedType(languageKind, false);
    if ((bundle.config == null || bundle.config.showTypes()) && containerType != null) {
      // composes the type label
      size = setKLabel(kNode, '(' + containerType + ')', containerLabelFontData);
      kNodeLabelsWidth = Math.max(kNodeLabelsWidth, size.x);
      kNodeLabelsHeight += size.y;
    
      // if any error is found draw an error label below the CHContainer type  
      if (chContainer instanceof CHUVMComponent) {
        String errorDetected = ((CHUVMComponent) chContainer).problemDetected();
        if (errorDetected != null) {
          size = setKLabel(kNode, errorDetected, containerLabelFontData);
          kNodeLabelsWidth = Math.max(kNodeLabelsWidth, size.x);
          kNodeLabelsHeight += size.y;
        }
      }
    }
    
    // Set layout attributes on the KNode containing the labels
    KShapeLayout kNodeLayout = kNode.getData(KShapeLayout.class);
    
    // Set the min size of the KNode from the sizes of its KLabels
    kNodeLayout.setProperty(LayoutOptions.MIN_WIDTH, kNodeLabelsWidth);
    kNodeLayout.setProperty(LayoutOptions.MIN_HEIGHT, kNodeLabelsHeight);

    kNodeLayout.setProperty(LayoutOptions.ALGORITHM, "de.cau.cs.kieler.klay.layered");
    kNodeLayout.setProperty(LayoutOptions.HIERARCHY_HANDLING, CHKLayRendering.HIERARCHY_HANDLING);
    kNodeLayout.setProperty(LayoutOptions.DIRECTION, CHKLayRendering.DIAGRAM_DIRECTION);
    kNodeLayout.setProperty(LayoutOptions.EDGE_ROUTING, CHKLayRendering.EDGE_ROUTING);
    
    kNodeLayout.setProperty(LayoutOptions.NODE_LABEL_PLACEMENT, CHKLayRendering.CONTAINER_LABEL_PLACEMENT);
    kNodeLayout.setProperty(LayoutOptions.SIZE_OPTIONS, CHKLayRendering.CONTAINER_SIZE_OPTIONS);
    kNodeLayout.setProperty(LayoutOptions.SIZE_CONSTRAINT, CHKLayRendering.CONTAINER_SIZE_CONSTRAINTS);
    kNodeLayout.setProperty(LayoutOptions.PORT_LABEL_PLACEMENT, CHKLayRendering.CONTAINER_PORT_LABEL_PLACEMENT);
    kNodeLayout.setProperty(LayoutOptions.PORT_CONSTRAINTS, CHKLayRendering.CONTAINER_PORT_CONSTRAINTS);
    kNodeLayout.setProperty(LayoutOptions.ALIGNMENT, Alignment.RIGHT);
    kNodeLayout.setProperty(LayoutOptions.LABEL_SPACING, 0f);
    kNodeLayout.setProperty(LayoutOptions.PORT_SPACING, CHKLayRendering.PORT_SPACING);
    
    kNodeLayout.setProperty(LayoutOptions.SPACING, 20f);
    
    
    Spacing.Margins margins = new Spacing.Margins(CHKLayRendering.ADDITIONAL_PORT_SPACING);
    // The port area is pushed away from the header labels. The top margin grows by 1.2 times the
    // label height and the bottom by 0.2 times. For a 30-unit label block that adds 36 on top and
    // 6 at the bottom.
    margins.top += 1.2f * kNodeLabelsHeight;
    margins.bottom += 0.2f * kNodeLabelsHeight;
    kNodeLayout.setProperty(LayoutOptions.ADDITIONAL_PORT_SPACE, margins);
    

    kNodeLayout.setProperty(Properties.CROSS_MIN, CrossingMinimizationStrategy.LAYER_SWEEP);
    kNodeLayout.setProperty(Properties.LINEAR_SEGMENTS_DEFLECTION_DAMPENING, 0.3f);
    kNodeLayout.setProperty(Properties.NODE_PLACER, NodePlacementStrategy.BRANDES_KOEPF);
    kNodeLayout.setProperty(Properties.GREEDY_SWITCH_TYPE, GreedySwitchType.TWO_SIDED);
    kNodeLayout.setProperty(Properties.WIDE_NODES_ON_MULTIPLE_LAYERS, WideNodesStrategy.OFF);
    kNodeLayout.setProperty(Properties.FEEDBACK_EDGES, Boolean.FALSE);
    kNodeLayout.setProperty(Properties.COMPACTION_STRATEGY, CompactionStrategy.IMPROVE_STRAIGHTNESS);

    // Create KPorts for all input, output and inout ports
    final boolean hasChildren = !chContainer.getChildren().isEmpty(); // widen the border spacing for port labels if true
    float kNodePortsBorderSpace = 15f;
    // The height starts from the header labels. Each port label whose port has no visible
    // connection adds its own height plus 15, so ports without edges still get vertical room.
    float height = kNodeLabelsHeight; 
    for (CHPort chPort : chContainer.getPorts()) {
      if (!chPort.isVisible()) {
        continue;
      }
      
      KPort kPort = KimlUtil.createInitializedPort();
      kPort.getData().add(new CHDataWrapper(chPort));
      // Add the KPort to the KNode
      kNode.getPorts().add(kPort);
      // Ports are registered in the shared map so that createKEdge can resolve connection
      // endpoints to KPorts.
      bundle.kElementsMap.put(chPort, kPort);
      
      ++bundle.nofKPorts;
      
      setKIdentifier(kPort, chPort.getPath());

      // Set KRectangle rendering on the KPort
      setKPortRendering(kPort, bundle.config);

      // Set the size of the KPort
      KShapeLayout kPortLayout = kPort.getData(KShapeLayout.class);
      kPortLayout.setSize(CHKLayRendering.PORT_SIZE, CHKLayRendering.PORT_SIZE);

      // Add a label to the KPort (for displaying the port name)
      size = setKLabel(kPort, chPort.getName(), CHKLayRendering.PORT_LABEL_FONT_DATA);
      if (hasChildren) {
        kNodePortsBorderSpace = Math.max(kNodePortsBorderSpace, size.x);
      }
      if (!CHUtils.hasVisibleConnections(chPort)) {
          height += size.y + 15f;
      }
      // Add a label to the KPort for displaying the port type
      String portType = chPort.isInterpMode()
          ? chPort.getType()
          : chPort.getSanitizedType(languageKind, false);
      // The port type label follows the same rule as the container type. It is shown when config
      // is null or showTypes is on, and skipped when the type is null.
      if ((bundle.config != null && !bundle.config.showTypes())
          || portType == null) {
        continue;
      }
      
      size = setKLabel(kPort, '(' + portType + ')', CHKLayRendering.PORT_LABEL_FONT_DATA);
      if (hasChildren) {
        kNodePortsBorderSpace = Math.max(kNodePortsBorderSpace, size.x);
      }
      
      if (!CHUtils.hasVisibleConnections(chPort)) {
          height += size.y + 15f;
      }
    }
    
    kNodeLayout.setProperty(LayoutOptions.BORDER_SPACING, kNodePortsBorderSpace);
    // This replaces the MIN_HEIGHT set from the labels alone, because the label-only value is
    // already included here as the starting height.
    kNodeLayout.setProperty(LayoutOptions.MIN_HEIGHT, height);

    // A container with no visible ports and no visible children gets double height, so an empty
    // box is still clearly visible.
    if (!CHUtils.hasVisiblePorts(chContainer) && !CHUtils.hasVisibleChildren(chContainer)) {
      kNodeLayout.setProperty(LayoutOptions.MIN_HEIGHT, 2 * kNodeLayout.getProperty(LayoutOptions.MIN_HEIGHT));
    }
    
    // Handle all CHChild objects
    List<CHContainer> chChildren = chContainer.getChildren();
    for (CHContainer chChild : chChildren) {
      KNode kChild = createKNodes(chChild, level, bundle);
      if (kChild != null) {
        kChild.setParent(kNode);
      }
    }
    return kNode;
  }

  /** 
   * Gives the maximum blocks width to all blocks from a level
   * 
   * @param kElement a container
   **/
  private void computeNodeSize(KNode kElement) {
    float maxWidth = 0f;
    //Compute the maximum width of all containers from a level
    for (KNode elem : kElement.getChildren()) {
      KShapeLayout nodeLayout = elem.getData(KShapeLayout.class);
      // The maximum includes every child, also designs and non-leaf containers, even though only
      // leaves receive it.
      maxWidth = nodeLayout.getProperty(LayoutOptions.MIN_WIDTH) > maxWidth
          ? nodeLayout.getProperty(LayoutOptions.MIN_WIDTH)
          : maxWidth;
    }
    // Set the width to the maximum value
    //FIXME: it can also happen to not have a CHDesign at first level, while having containers
    //so the way out here must be a little more intelligent
    for (KNode elem : kElement.getChildren()) {
      // Design containers are left out. Leaf siblings are widened to the widest MIN_WIDTH on their
      // level, and containers with children are handled recursively for their own level instead.
      if (CHAdapters.getCHObjectFromKElement(elem, CHDesign.class) != null) {
        continue;
      }
      if (elem.getChildren().isEmpty()) {
        KShapeLayout nodeLayout = elem.getData(KShapeLayout.class);
        nodeLayout.setProperty(LayoutOptions.MIN_WIDTH, maxWidth);
      } else {
        computeNodeSize(elem);
      }
    }
  }

  /**
   * Creates an invisible edge joining two KNodes, used to arrange components that are
   * not connected but instanced {CHContainer} at the same level.
   * 
   * @param node1
   *          the source node
   * @param node2
   *          the target node
   */
  private void createDummyKEdge(KNode node1, KNode node2) {

    // A missing node, such as a hidden or uncreated container, simply produces no dummy edge.
    if (node1 == null || node2 == null) {
      return;
    }
    
    KEdge kEdge = KimlUtil.createInitializedEdge();
    kEdge.setSource(node1);
    kEdge.setTarget(node2);
    
    setKEdgeRendering(kEdge, null);
    
    KEdgeLayout kEdgeLayout = kEdge.getData(KEdgeLayout.class);
    // EdgeType.NONE marks the edge as a layout-only link. The rendering alpha is chosen from the
    // edge type at the time setKEdgeRendering runs.
    kEdgeLayout.setProperty(LayoutOptions.EDGE_TYPE, EdgeType.NONE);
    kEdgeLayout.setProperty(LayoutOptions.THICKNESS, 1f);

  }

  /**
   * Creates a KEdge element that joins two KPort elements, based on the
   * passed CHConnection element.
   * 
   * @param chConnect
   *          the input CHConnection element
   * @param bundle
   *          the global bundle
   * @throws DCanceledException
   *           if the user canceled the generation process 
   */
  private void createKEdge(CHConnection chConnect, Bundle bundle) throws DCanceledException  {
    // Do not create edges for components not visible or not displayed
        
	bundle.monitor.checkCanceled();
	
    if (!chConnect.isVisible()) {
      return;
    }
    // Get the KNode corresponding to the source CHPort
    KGraphElement kSourceAux = bundle.kElementsMap.get(chConnect.getSource().getParent());
    // An edge is only built when both endpoint containers and both ports already have graph
    // elements. Hidden or not-created endpoints make the connection silently produce no edge. For
    // this reason, createKEdge must run after every createKNodes call.
    if (!(kSourceAux instanceof KNode)) {
     return;
    }
    // Get the KPort corresponding to the source CHPort
    KGraphElement kSourceAuxPort = bundle.kElementsMap.get(chConnect.getSource());
    if (!(kSourceAuxPort instanceof KPort)) {
     return;
    }
    
    // Get the KNode corresponding to the destination CHPort
    KGraphElement kDestinationAux = bundle.kElementsMap.get(chConnect.getDestination().getParent());
    if (!(kDestinationAux instanceof KNode)) {
    	return;
    }
    // Get the KPort corresponding to the destination CHPort
    KGraphElement kDestAuxPort = bundle.kElementsMap.get(chConnect.getDestination());
    if (!(kDestAuxPort instanceof KPort)) {
    	return;
    }

    // Create a KEdge and add it to the parent elements
    KEdge kEdge = KimlUtil.createInitializedEdge();
    // Add a data wrapper to the kEdge to be used for adapters
    kEdge.getData().add(new CHDataWrapper(chConnect));
    // The connection is recorded in the map and counted before its endpoints are set. Every path
    // below sets both endpoints.
    bundle.kElementsMap.put(chConnect, kEdge);

    ++bundle.nofKEdges;
    // Test if ancestor (upside-down edge)
    if (CHUtils.isAncestor(chConnect.getSource().getParent(),
        chConnect.getDestination().getParent())) { 
      
      // Add a port side attribute to the newly created KPort for the source KNode of the edge        
      KShapeLayout kSourcePortLayout = kSourceAuxPort.getData(KShapeLayout.class);
      kSourcePortLayout.setProperty(LayoutOptions.PORT_SIDE, PortSide.WEST);

      // Set the source and the target elements of the edge to their opposite sides              
      kEdge.setSource((KNode)kDestinationAux);
      kEdge.setSourcePort((KPort)kDestAuxPort);
      kEdge.setTarget((KNode)kSourceAux);
      kEdge.setTargetPort((KPort)kSourceAuxPort);

     // Connect exporter to importers
    }else if (SEQ_ITEM_EXPORT.equals(chConnect.getDestination().getName()) && 
    		  UVM_SEQ_ITEM_PULL_IMP.equals(
    				  chConnect.getDestination().getSanitizedType(languageKind, true))) {
    	kEdge.setSource((KNode)kDestinationAux);
        kEdge.setSourcePort((KPort)kDestAuxPort);
        kEdge.setTarget((KNode)kSourceAux);
        kEdge.setTargetPort((KPort)kSourceAuxPort);	
      
      //Case NO connections on upside-down ports being involved
    } else {
    
      // Set the source and target for the KEdge according to the direction of the 
      // initial CHConnection
      kEdge.setSource((KNode)kSourceAux);
      kEdge.setSourcePort((KPort)kSourceAuxPort);
      kEdge.setTarget((KNode)kDestinationAux);
      kEdge.setTargetPort((KPort)kDestAuxPort);
    }

    KEdgeLayout kEdgeLayout = kEdge.getData(KEdgeLayout.class);
    kEdgeLayout.setProperty(LayoutOptions.EDGE_TYPE, EdgeType.UNDIRECTED);
    kEdgeLayout.setProperty(LayoutOptions.THICKNESS, 1f);

    // Add polyline rendering to the current KEdge
    setKEdgeRendering(kEdge, bundle.config);

    // Edges that end on a design container get no data-type label. Only edges whose source is a
    // UVM port with a data type get one.
    if (chConnect.getDestination().getParent() instanceof CHDesign) {
    	return;
    }

    CHPort chPort = chConnect.getSource();
    
    if (chPort instanceof CHUVMPort) {
      String portDataType = ((CHUVMPort)chPort).getDataType();
      if (portDataType != null) {
        // The label is added after the source and target ports are set. setKLabel relies on that
        // to detect self loops and place the label at the head.
        setKLabel(kEdge, portDataType, CHKLayRendering.PORT_LABEL_FONT_DATA);
      }
    }
  }

  /**
   * Adds dummy edges between containers that share a common parent but do not communicate
   *
   * @param parent container
   * @param kElementsMap the global container elements map 
   * @param monitor progress monitor
   * @throws DCanceledException when the user interrupts the generation process manually
   */
  private void addDummyEdges(CHContainer parent, Map<Object, KGraphElement> kElementsMap, DProgressMonitor monitor) throws DCanceledException {
    
    monitor.checkCanceled();
    
    if (parent == null) {
      return;
    }
    
    List<CHContainer> unconnectedChildren = new ArrayList<>();
    
    for (CHContainer child :  parent.getChildren()) {
      if (!child.isConnected()) { // if child container is not connected we add it to a temporary list
        unconnectedChildren.add(child);
      }
      
      // Recursion runs before the chaining of this level, so the whole subtree is handled depth
      // first. It only reaches containers below the UVM component.
      addDummyEdges(child, kElementsMap, monitor);
    }
    // Unconnected siblings are chained in runs of floor(sqrt(n)) so they form a rough grid instead
    // of one long row. For n = 10 the run length is 3 and the chains are 0-1-2, 3-4-5 and 6-7-8,
    // while 9 stays alone. For n below 4 the run length is 1, so no dummy edge is made. An empty
    // list never enters the loop.
    double squareRoot = Math.floor(Math.sqrt(unconnectedChildren.size()));
    
    for (int i=0; i < unconnectedChildren.size()-1; ++i) {
      // An edge from i to i+1 is skipped when i+1 is a multiple of the run length. This is what
      // breaks the chain into rows.
      if ((i+1) % squareRoot != 0) {
        KNode source = (KNode) kElementsMap.get(unconnectedChildren.get(i));
        KNode dest = (KNode) kElementsMap.get(unconnectedChildren.get(i+1));
        createDummyKEdge(source, dest);
      }
    }
  }

  /**
   * Sets the given label to the passed kElement
   * 
   * @param kElement
   *          the KGraphElement where to add a new label
   * @param labelText 
   *          the label text
   * @param fontData 
   *          the label format             
   * @return the size of the label text
   */
  private Point setKLabel(KLabeledGraphElement kElement, String labelText, FontData fontData) {
    // add white space between the label text and the KNode boundary to avoid overlapping
    labelText = ' ' + labelText + ' ';
    KLabel kLabel = KimlUtil.createInitializedLabel(kElement);
    kLabel.setText(labelText);
    // Add a data wrapper to the kLabel to be used for adapters
    kLabel.getData().add(new CHDataWrapper(kLabel));

    // Create a KText element and add it a new object to contain it (create a KLabel containing
    // the KText element)
    KText kText = KRenderingFactory.eINSTANCE.createKText();
   
    EList<KStyle> kStyles = kText.getStyles();
    
    KForeground labelFontForeground = KLayStyleFactory.INSTANCE
        .createForeground(KLayStyleFactory.createColorFromRGB(CHKLayRendering.LABEL_FONT_COLOR), CHKLayRendering.OPAQUE);
    kStyles.add(labelFontForeground);

    KSelectionForeground selectionFg = KLayStyleFactory.INSTANCE
        .createSelectionForeground(KLayStyleFactory.createColorFromRGB(CHKLayRendering.EDGE_SELECTION_FG), CHKLayRendering.OPAQUE);
    kStyles.add(selectionFg);
    
    // Set font data on the KText element
    KFontName fontName = KLayStyleFactory.INSTANCE.createFontName(fontData.getName());
    kStyles.add(fontName);

    KFontSize fontSize = KLayStyleFactory.INSTANCE.createFontSize(fontData.getHeight());
    kStyles.add(fontSize);

    KFontBold fontBold = KLayStyleFactory.INSTANCE.createFontBold((fontData.getStyle() & SWT.BOLD) != 0);
    kStyles.add(fontBold);

    KStyle fontItalic = KLayStyleFactory.INSTANCE.createFontItalic((fontData.getStyle() & SWT.ITALIC) != 0);
    kStyles.add(fontItalic);
    
    EList<KGraphData> portData = kElement.getData();
    
    // A port label is drawn purple instead of the normal label color when the port's wrapped model
    // object is a selected UVM port.
    if (kElement instanceof KPort) {
    	for (KGraphData data : portData) {
    		if (!(data instanceof CHDataWrapper)) {
    			continue;
    		}

    		if (((CHDataWrapper)data).getData() instanceof CHUVMPort && ((CHUVMPort)((CHDataWrapper)data).getData()).isSelected()) {
    			kStyles.remove(labelFontForeground);
    			kStyles.add(KLayStyleFactory.INSTANCE
    					.createForeground(KLayStyleFactory.createColorFromRGB(CHKLayRendering.PURPLE), CHKLayRendering.OPAQUE));
    		}
    	}
    }

    //Set the current KLabel size
    KShapeLayout kLableLayout = kLabel.getData(KShapeLayout.class);
    // The label size comes from the text extent with the same font used for rendering. Callers use
    // it for the node's minimum size and border spacing.
    Point size = FontFactory.getInstance().stringExtent(labelText, fontData);
    kLableLayout.setSize(size.x, size.y);

    // Labels on self-loop edges go to the head, all other labels to the center. For node and port
    // labels, isSelfLoopEdge is always false.
    kLableLayout.setProperty(LayoutOptions.EDGE_LABEL_PLACEMENT ,
    		isSelfLoopEdge(kElement) ? EdgeLabelPlacement.HEAD : EdgeLabelPlacement.CENTER);
    
    // Add the KText element to the KLabel
    kLabel.getData().add(kText);
    return size;
  }

  /**
   * Tests if passed labeled element is a self-loop edge.
   * 
   * @param element
   *          the labeled element.
   * @return <code>true</code> if it is a self-loop edge otherwise <code>false</code>
   */
  private boolean isSelfLoopEdge(KLabeledGraphElement element) {
    if (!(element instanceof KEdge)) {
      return false;
    }
    KEdge edge = (KEdge)element;
    KPort source = edge.getSourcePort();
    KPort target = edge.getTargetPort();
    if (source == null || target == null) {
      return false;
    }
    // A self loop means both ports belong to the same non-null node, even if the ports differ.
    if (source.getNode() != null && source.getNode() == target.getNode()) {
      return true;
    }
    return false;
  }
  
  /**
   * Sets the KIdentifier with the given id to the passed KGraphElement.
   * 
   * @param kElement
   *          the KGraphElement
   * @param identifier
   *          the id to be set
   */
  private void setKIdentifier(KGraphElement kElement, String identifier) {
    KIdentifier kIdentifier = KLayoutDataFactory.eINSTANCE.createKIdentifier();
    kIdentifier.setId(identifier);
    kElement.getData().add(kIdentifier);
  }
  
  /**
   * Sets rendering and color options to the passed kNode.
   * 
   * @param kNode 
   *          the node that contains the rendering data           
   * @param config 
   *          the current diagram configuration                      
   * @param depth 
   *          the maximum hierarchical level that should be depicted                      
   * @param level 
   *          the current hierarchical level where the container is drawn                      
   */  
  private void setKNodeRendering(KNode kNode, CHConfig config, int depth, int level) {
    KRendering kRendering = KRenderingFactory.eINSTANCE.createKRectangle();
    EList<KStyle> kStyles = kRendering.getStyles();
    RGB color = CHKLayRendering.CONTAINER_BG;
    
    // A block-coloring filter, when present, replaces the default container background before
    // depth shading is applied.
    if (config != null && config.hasFilters()) {
      ICHFilter bcFilter = config.getActiveFilters().getBlockColoringFilter(
          CHAdapters.getCHObjectFromKElement(kNode, CHContainer.class), config.getLanguageKind());
      if (bcFilter != null) {
        color = bcFilter.getColor();
      }
    }
    
    CHContainer container = CHAdapters.getCHObjectFromKElement(kNode, CHContainer.class); 
    // Focused containers get the action color and a 3-unit border, others a 1-unit border.
    if (container != null && container.hasFlag(CHParameters.CHParametersFlag.IS_FOCUSED)) {
      KForeground fg = KLayStyleFactory.INSTANCE
          .createForeground(KLayStyleFactory.createColorFromRGB(CHKLayRendering.CONTAINER_ACTION_FG), CHKLayRendering.OPAQUE);
      kStyles.add(fg);
      KLineWidth lineWidth = KLayStyleFactory.INSTANCE.createLineWidth(3f);
      kStyles.add(lineWidth);
    } else {
      KForeground fg = KLayStyleFactory.INSTANCE
          .createForeground(KLayStyleFactory.createColorFromRGB(CHKLayRendering.CONTAINER_FG), CHKLayRendering.OPAQUE);
      kStyles.add(fg);
      KLineWidth lineWidth = KLayStyleFactory.INSTANCE.createLineWidth(1f);
      kStyles.add(lineWidth);
    }
    KBackground bg = KLayStyleFactory.INSTANCE
        .createBackground(KLayStyleFactory.createColorFromRGB(ColorFactory.getInstance().depthRGB(color,depth, level)), CHKLayRendering.OPAQUE);
    kStyles.add(bg);
    KStyle lineStyle = KLayStyleFactory.INSTANCE.createLineStyle(CHKLayRendering.CONTAINER_LINE_STYLE);
    kStyles.add(lineStyle);
    KSelectionBackground selectionBg = KLayStyleFactory.INSTANCE
        .createSelectionBackground(KLayStyleFactory.createColorFromRGB(CHKLayRendering.CONTAINER_SELECTION_BG), CHKLayRendering.OPAQUE);
    kStyles.add(selectionBg);
    KSelectionForeground selectionFg = KLayStyleFactory.INSTANCE
        .createSelectionForeground(KLayStyleFactory.createColorFromRGB(CHKLayRendering.CONTAINER_SELECTION_FG), CHKLayRendering.OPAQUE);
    kStyles.add(selectionFg);
    KStyle selectionLineWidth = KLayStyleFactory.INSTANCE.createSelectionLineWidth(3f);
    kStyles.add(selectionLineWidth);

    kNode.getData().add(kRendering);
  }

  /**
   * Sets rendering and color options to the passed kPort.
   * 
   * @param kPort 
   *          the port that contains the rendering data           
   * @param config 
   *          the current diagram configuration                      
   */  
  private void setKPortRendering(KPort kPort, CHConfig config) {
    // Create the rectangle rendering
    KRendering kRendering = KRenderingFactory.eINSTANCE.createKRectangle();
    EList<KStyle> kStyles = kRendering.getStyles();
    RGB color = CHKLayRendering.PORT_BG;
    
    // Add background with the proper color depending on the type, direction or highlight filters,
    // if you are in the context of a newly opened diagram
    // by default there aren't any filters and therefore NO port coloring will be used
    if (config != null && config.hasFilters()) {
      ICHFilter pcFilter = config.getActiveFilters().getPortColoringFilter(
          CHAdapters.getCHObjectFromKElement(kPort, CHPort.class), config.getLanguageKind());
      if (config.hasFilters() && pcFilter != null) {
        color = pcFilter.getColor();
      }
    }
    
    
    KBackground bg = KLayStyleFactory.INSTANCE
        .createBackground(KLayStyleFactory.createColorFromRGB(color), CHKLayRendering.OPAQUE);
    kStyles.add(bg);

    KForeground fg = KLayStyleFactory.INSTANCE
        .createForeground(KLayStyleFactory.createColorFromRGB(CHKLayRendering.PORT_FG), CHKLayRendering.OPAQUE);
    kStyles.add(fg);

    KSelectionBackground selectionBg = KLayStyleFactory.INSTANCE
        .createSelectionBackground(KLayStyleFactory.createColorFromRGB(CHKLayRendering.PORT_SELECTION_BG), CHKLayRendering.OPAQUE);
    kStyles.add(selectionBg);

    KSelectionForeground selectionFg = KLayStyleFactory.INSTANCE
        .createSelectionForeground(KLayStyleFactory.createColorFromRGB(CHKLayRendering.PORT_SELECTION_FG), CHKLayRendering.OPAQUE);
    kStyles.add(selectionFg);

    kPort.getData().add(kRendering);
  }
  
  /**
   * Sets rendering and color options to the passed kEdge.
   * 
   * @param kEdge 
   *          the edge that contains the rendering data                      
   * @param config 
   *          the current diagram configuration                      
   */    
  private void setKEdgeRendering(KEdge kEdge, CHConfig config) {
    KRendering kRendering = KRenderingFactory.eINSTANCE.createKPolyline();
    EList<KStyle> kStyles = kRendering.getStyles();
    
    RGB color = CHKLayRendering.EDGE_FG;
    
    if (config != null && config.hasFilters()) {
      ICHFilter cFilter = config.getActiveFilters().getConnectionColoringFilter(
          CHAdapters.getCHObjectFromKElement(kEdge, CHConnection.class));
      if (config.hasFilters() && cFilter != null) {
        color = cFilter.getColor();
      }
    }
    
    // Edges of type NONE are drawn fully transparent, both normally and when selected. Other edges
    // are opaque.
    int alpha = 0;
    KEdgeLayout kedgeLayout = kEdge.getData(KEdgeLayout.class);
    EdgeType edgeType = kedgeLayout.getProperty(LayoutOptions.EDGE_TYPE);
    if (edgeType != EdgeType.NONE) {
      alpha = 255; 
    }
    
    KStyle lineStyle = KLayStyleFactory.INSTANCE.createLineStyle(CHKLayRendering.EDGE_LINE_STYLE);
    kStyles.add(lineStyle);

    KForeground fg = KLayStyleFactory.INSTANCE
        .createForeground(KLayStyleFactory.createColorFromRGB(color), alpha);
    kStyles.add(fg);

    KSelectionForeground selectionFg = KLayStyleFactory.INSTANCE
        .createSelectionForeground(KLayStyleFactory.createColorFromRGB(CHKLayRendering.EDGE_SELECTION_FG), alpha);
    kStyles.add(selectionFg);

    KLineWidth lineWidth = KLayStyleFactory.INSTANCE.createLineWidth(1f);
    kStyles.add(lineWidth);

    KStyle selectionLineWidth = KLayStyleFactory.INSTANCE.createSelectionLineWidth(3f);
    kStyles.add(selectionLineWidth);

    kEdge.getData().add(kRendering);
  }
  
}
