/*
 * Turns netlist gates, connections and ports into KLay layered layout data on KIML graph elements.
 * The importer calls setKNodeInfo, setKEdgeInfo and setKPortInfo for each element. Each of these
 * attaches the netlist name as an identifier, hands drawing to NLRenderingUtils, creates labels
 * sized from font metrics, and stores KIML and layered options. setKNodeSpacingInfo later reads
 * values those calls stored (port sides, label sizes, port label placement) to set minimum sizes,
 * port sizes and spacings, so it is meaningful only after them. The three final fields hold the
 * diagram-wide direction, routing and algorithm shared by every node and by the dummy root.
 */
package ro.evvono.dvt.diagrams.netlist;

import de.cau.cs.kieler.core.kgraph.KEdge;
import de.cau.cs.kieler.core.kgraph.KLabel;
import de.cau.cs.kieler.core.kgraph.KLabeledGraphElement;
import de.cau.cs.kieler.core.kgraph.KNode;
import de.cau.cs.kieler.core.kgraph.KPort;
import de.cau.cs.kieler.core.math.KVector;
import de.cau.cs.kieler.kiml.klayoutdata.KEdgeLayout;
import de.cau.cs.kieler.kiml.klayoutdata.KIdentifier;
import de.cau.cs.kieler.kiml.klayoutdata.KLayoutDataFactory;
import de.cau.cs.kieler.kiml.klayoutdata.KShapeLayout;
import de.cau.cs.kieler.kiml.options.Direction;
import de.cau.cs.kieler.kiml.options.EdgeLabelPlacement;
import de.cau.cs.kieler.kiml.options.EdgeRouting;
import de.cau.cs.kieler.kiml.options.HierarchyHandling;
import de.cau.cs.kieler.kiml.options.LayoutOptions;
import de.cau.cs.kieler.kiml.options.NodeLabelPlacement;
import de.cau.cs.kieler.kiml.options.PortConstraints;
import de.cau.cs.kieler.kiml.options.PortLabelPlacement;
import de.cau.cs.kieler.kiml.options.PortSide;
import de.cau.cs.kieler.kiml.options.SizeConstraint;
import de.cau.cs.kieler.kiml.options.SizeOptions;
import de.cau.cs.kieler.kiml.util.KimlUtil;
import de.cau.cs.kieler.kiml.util.nodespacing.Spacing;
import de.cau.cs.kieler.klay.layered.p3order.CrossingMinimizationStrategy;
import de.cau.cs.kieler.klay.layered.p4nodes.NodePlacementStrategy;
import de.cau.cs.kieler.klay.layered.properties.GreedySwitchType;
import de.cau.cs.kieler.klay.layered.properties.Properties;
import de.cau.cs.kieler.klay.layered.properties.WideNodesStrategy;

import java.util.EnumSet;
import java.util.List;

import org.eclipse.emf.common.util.EList;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Point;

import ro.evvono.dvt.diagrams.klay.KLayDiagramDebug;
import ro.evvono.dvt.diagrams.klay.model.KLaySize;
import ro.evvono.dvt.diagrams.klay.model.KLayWrapper;
import ro.evvono.dvt.diagrams.netlist.model.NLAbstractBase;
import ro.evvono.dvt.diagrams.netlist.model.NLBundleGate;
import ro.evvono.dvt.diagrams.netlist.model.NLConnection;
import ro.evvono.dvt.diagrams.netlist.model.NLGate;
import ro.evvono.dvt.diagrams.netlist.model.NLGateKind;
import ro.evvono.dvt.diagrams.netlist.model.NLInstanceGate;
import ro.evvono.dvt.diagrams.netlist.model.NLLogicGate;
import ro.evvono.dvt.diagrams.netlist.model.NLPDSwitchGate;
import ro.evvono.dvt.diagrams.netlist.model.NLParameters;
import ro.evvono.dvt.diagrams.netlist.model.NLPort;
import ro.evvono.dvt.diagrams.netlist.rendering.NLRenderingUtils;
import ro.evvono.dvt.diagrams.netlist.utils.NLConfiguration;
import ro.evvono.dvt.diagrams.netlist.utils.NLUtils;
import ro.evvono.dvt.draw.utils.FontFactory;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.power.format.DVTPFInfo;
import ro.evvono.dvt.power.format.DVTPFModel;
import ro.evvono.dvt.power.format.DVTPFSupplyPortInfo;
import ro.evvono.dvt.utils.Utils;

/**
 * Handles the synchronization between the NL representation and the KLAY representation of a diagram as it will be
 * stored in the KLAY diagram model.
 *
 */
public class NLDiagramAdapter {

  /**
   * Stored on every node and on the dummy root; computeSpaceForPortsLabels also uses it to decide
   * whether label width or label height drives the border spacing.
   */
  private final Direction diagramDirection;
  /**
   * Stored on every node, where null becomes EdgeRouting.UNDEFINED. The dummy root receives it
   * exactly as given.
   */
  private final EdgeRouting diagramEdgeRouting;
  /**
   * Fixed in the constructor and stored as LayoutOptions.ALGORITHM on every node and on the dummy
   * root, so every hierarchy level is laid out by the same layered algorithm.
   */
  private final String diagramLayoutAlgorithm;

  /**
   * Either argument may be null; setKNodeLayoutOptions then stores UNDEFINED for nodes.
   */
  public NLDiagramAdapter(Direction diagramDirection, EdgeRouting diagramEdgeRouting) {
    this.diagramDirection = diagramDirection;
    this.diagramEdgeRouting = diagramEdgeRouting;
    diagramLayoutAlgorithm = "de.cau.cs.kieler.klay.layered";
  }

  /**
   * Sets layout properties such as size or label placement and rendering properties such as background or foreground
   * color for KLAY nodes. Also adds the {@code NLGate} information to the created {@code KNode}.
   *
   * @param kNode
   *          The target KNode
   * @param gNode
   *          The {@code NLGate} which has backed informations
   * @param renderingData
   *          The rendering information stored in the {@code NLGate} which established the {@code NLGate}
   **/
  public final void setKNodeInfo(KNode kNode, NLGate gNode, NLDiagramImporter.Bundle renderingData) {
    // An existing identifier is never replaced, so calling this again for the same node keeps the
    // first name.
    setKIdentifier(kNode, gNode);
    NLRenderingUtils.renderGate(kNode, gNode, renderingData);
    setKLabels(kNode, gNode, renderingData);
    // Label creation happens before the layout options are set, but nothing below reads the
    // labels; their sizes are used only later by setKNodeSpacingInfo.
    KShapeLayout nodeShapeLayout = kNode.getData(KShapeLayout.class);
    EnumSet<NodeLabelPlacement> nodeLabelPlacement = getKNodeLabelPlacement(gNode, renderingData);
    // Every derived option goes through one method that substitutes a default for each null
    // argument. For example, a null gate yields a null label placement, which becomes
    // outside-bottom-center.
    setKNodeLayoutOptions(nodeShapeLayout, diagramEdgeRouting, diagramDirection, nodeLabelPlacement,
        getKNodePortLabelPlacement(gNode), getKNodeSizeOptions(gNode), getKNodeSizeConstraint(gNode),
        getKNodePortConstrains(gNode), getKNodeHierarchyHandling(gNode));
    // getKNodeCrossingMinStrategy returns LAYER_SWEEP for every gate, so the INTERACTIVE fallback
    // in setLNodeLayeredOptions is not reached from this call.
    setLNodeLayeredOptions(nodeShapeLayout, getKNodeCrossingMinStrategy(gNode, renderingData));
  }

  /**
   * Adds the netlist name as a KIdentifier at most once. It does nothing for a null element or a
   * null name, and it keeps any identifier that is already attached.
   */
  private void setKIdentifier(KLabeledGraphElement kElement, NLAbstractBase nlElement) {
    if (nlElement == null || nlElement.getName() == null) {
      return; // just do not add identifiers
    }
    KIdentifier id = kElement.getData(KIdentifier.class);
    if (id != null) {
      return; // Keep original id
    }
    id = KLayoutDataFactory.eINSTANCE.createKIdentifier();
    id.setId(nlElement.getName());
    kElement.getData().add(id);
  }

  /**
   * Port-kind gates get only the default minimum size. Every other kind also has insets computed
   * and additional insets applied.
   */
  private EnumSet<SizeOptions> getKNodeSizeOptions(NLGate gNode) {
    NLGateKind gateKind = NLUtils.getGateKind(gNode);
    if (gateKind == NLGateKind.PORT) {
      return EnumSet.of(SizeOptions.DEFAULT_MINIMUM_SIZE);
    }
    return EnumSet.of(SizeOptions.DEFAULT_MINIMUM_SIZE, SizeOptions.COMPUTE_INSETS,
        SizeOptions.APPLY_ADDITIONAL_INSETS);
  }

  /**
   * Port-kind gates get an empty constraint set, so the layouter does not grow them to fit ports
   * or port labels. Other gates must reach their minimum size and fit their ports and port labels.
   */
  private EnumSet<SizeConstraint> getKNodeSizeConstraint(NLGate gNode) {
    NLGateKind gateKind = NLUtils.getGateKind(gNode);
    if (gateKind == NLGateKind.PORT) {
      return EnumSet.noneOf(SizeConstraint.class);
    }
    return EnumSet.of(SizeConstraint.MINIMUM_SIZE, SizeConstraint.PORTS, SizeConstraint.PORT_LABELS);
  }

  /**
   * A null gate yields null, which setKNodeLayoutOptions replaces. renderingData is dereferenced
   * only for the instance-like kinds, whose placement depends on the INSTANCE_GATE_LABELS_INSIDE
   * configuration flag. Kinds not listed, such as PORT, get labels outside, below the center.
   */
  private EnumSet<NodeLabelPlacement> getKNodeLabelPlacement(NLGate gateNode, NLDiagramImporter.Bundle renderingData) {
    if (gateNode == null) {
      return null;
    }
    switch (gateNode.getKind()) {
      case LOGIC:
        return NodeLabelPlacement.insideTopCenter();
      case INSTANCE:
      case DESIGN:
      case BLOCK:
      case BUNDLE:
      case POWER_DOMAIN:
      case POWER_SWITCH:
      case REFACTORING_OK:
      case REFACTORING_SIDE_EFFECT:
      case REFACTORING_SIDE_UNCONNECTED:
        if (renderingData.config.getFlags().contains(NLConfiguration.INSTANCE_GATE_LABELS_INSIDE)) {
          return NodeLabelPlacement.insideTopCenter();
        } else {
          return NodeLabelPlacement.outsideBottomCenter();
        }
    default:
      return NodeLabelPlacement.outsideBottomCenter();
    }
  }

  /**
   * Every gate gets inside port labels. setKNodeSpacingInfo relies on this value when it counts
   * port label sizes into the node insets.
   */
  private PortLabelPlacement getKNodePortLabelPlacement(NLGate gNode) {
        return PortLabelPlacement.INSIDE;
  }

  /**
   * Gates flagged as blocks, and bundle gates, keep both the side and the order of their ports.
   * Other gates, including a null gate, only keep each port on the side that getKPortSide
   * assigned.
   */
  private PortConstraints getKNodePortConstrains(NLGate gNode) {
    if (gNode != null
        && (gNode.hasFlag(NLParameters.NLParametersFlag.IS_GATE_AS_BLOCK) || gNode instanceof NLBundleGate)) {
      return PortConstraints.FIXED_ORDER;
    }
    return PortConstraints.FIXED_SIDE;
  }

  /**
   * Sets layout properties such as bendpoints or label placement and rendering properties such as color and icon type
   * for KLAY edges. Also adds the {@code NLGate} information to the created {@code KEdge}.
   *
   * @param kEdge
   *          The target KEdge
   * @param gEdge
   *          The {@code NLConnection} which has backed informations
   * @param renderingData
   *          The rendering information stored in the {@code NLGate} which established the {@code NLConnection}
   **/
  public final void setKEdgeInfo(KEdge kEdge, NLConnection gEdge, NLDiagramImporter.Bundle renderingData) {
    // Same sequence as for nodes: identifier, rendering, thickness, then a label, which is added
    // only for implicit signals.
    setKIdentifier(kEdge, gEdge);
    NLRenderingUtils.renderEdge(kEdge, gEdge, renderingData);
    setKEdgeLayoutOptions(kEdge.getData(KEdgeLayout.class), getKEdgeThickness(gEdge));
    setEdgeKLabel(kEdge, gEdge, renderingData);
  }

  /**
   * Only implicit-signal connections get a label, and it is anchored at the head end of the edge.
   * A null label text makes setKLabel return null, so no placement is stored in that case.
   */
  private void setEdgeKLabel(KEdge kEdge, NLConnection gEdge, NLDiagramImporter.Bundle renderingData) {
    if (gEdge == null || !gEdge.isImplicitSignal()) {
      return; // no need for labels
    }

    KLabel eLabel = setKLabel(gEdge.getLabel(), kEdge, gEdge, renderingData);
    if (eLabel == null) {
      return;
    }

    KShapeLayout shapeLayout = eLabel.getData(KShapeLayout.class);
    shapeLayout.setProperty(LayoutOptions.EDGE_LABEL_PLACEMENT, EdgeLabelPlacement.HEAD);
  }

  /**
   * Interface connections are drawn twice as thick as ordinary ones. A null connection yields 0,
   * which setKEdgeLayoutOptions raises to 1.
   */
  private float getKEdgeThickness(NLConnection gEdge) {
    if (gEdge == null) {
      return 0;
    }

    return gEdge.isInterfaceConnection() ? 2.0f : 1.0f;
  }

  /**
   * Sets layout properties such as minimal size for KLAY ports. Also adds the {@code NLPort} information to the created
   * {@code KPort}.
   *
   * @param kPort
   *          The target KPort
   * @param gPort
   *          The {@code NLPort} which has backed informations
   * @param renderingData
   *          The rendering information stored in the {@code NLGate} which established the {@code NLPort}
   **/
  public final void setKPortInfo(KPort kPort, NLPort gPort, NLDiagramImporter.Bundle renderingData) {
    // The port side is stored last. It is read later by computeSpaceForPortsLabels and by
    // updateKNodeInfo.
    setKIdentifier(kPort, gPort);
    NLRenderingUtils.renderPort(kPort, gPort, renderingData);
    setKLabels(kPort, gPort, renderingData);
    setKPortLayoutOptions(kPort.getData(KShapeLayout.class), getKPortSide(gPort));
  }

  /**
   * Inputs go on the west side and outputs on the east side; any other direction value also goes
   * west. When NLUtils reports no direction, the side is UNDEFINED, which later lets
   * updateKNodeInfo free the node's port constraints.
   */
  private PortSide getKPortSide(NLPort gPort) {
    NLPort.NLPortDirection portDirection = NLUtils.getPortDirectionOfPort(gPort);
    if (portDirection == null) {
      return PortSide.UNDEFINED;
    }
    switch (portDirection) {
      case DIR_IN:
        return PortSide.WEST;
      case DIR_OUT:
        return PortSide.EAST;
      default:
        return PortSide.WEST;
    }
  }

  private KVector getKPortAnchor(NLPort gPort, PortSide portSide, KLaySize size) {
      return null;
  }

  /**
   * Creates new labels for a KLAY element using the values retrieved from a NL element. It splits the given text in
   * case it contains several lines and adds a {@code KLabel} (containing the NL object information) in the
   * {@code KLabeledGraphElement} for each text line.
   *
   * @param kElement
   *          The {@code KLabeledGraphElement}
   * @param gElement
   *          The element (among the supported) extending {@code NLAbstractBase}, i.e. {@code NLGate, NLConnection
   *          and NLPort} having text as backed data.
   * @param renderingData
   *          The rendering information stored in the {@code NLAbstractBase} which established the
   *          {@code KLabeledGraphElement}.
   *
   */
  public final void setKLabels(KLabeledGraphElement kElement, NLAbstractBase gElement,
      NLDiagramImporter.Bundle renderingData) {
    // Builds up to five label lines in fixed slots and then creates one KLabel per non-null slot,
    // in slot order.
    if (kElement == null || gElement == null) {
      return;
    }

    String text = gElement.getLabel();
    if (text == null) {
      return;
    }

    // The incremental check comes first, so a design that reports both states gets the "[iS] "
    // prefix.
    if (gElement instanceof NLInstanceGate) {
      IRfDesignElement design = ((NLInstanceGate) gElement).getDesign();

      if (design != null && design.isIncrementalShallowCompiled()) {
        text = ("[iS] " + text);
      } else if (design != null && design.isShallowCompiled()) {
        text = ("[S] " + text);
      }
    }

    // Flow sequential ports get only a blank label
    if (gElement instanceof NLPort && ((NLPort) gElement).isFlowSequentialPort()) {
      // setKLabel pads this text with one space on each side, so the label holds six spaces. The
      // early return skips all line splitting and power-domain lines.
      setKLabel("    ", kElement, gElement, renderingData);
      return;
    }

    String[] lines = new String[5]; // unused lines stay null and are skipped when creating labels
    // Only the first newline splits the text; anything after it, further newlines included, stays
    // in slot 1. For example, "a\nb\nc" gives slot 0 "a" and slot 1 "b\nc".
    int indexNewLine = text.indexOf("\n");
    if (indexNewLine > -1) {
      lines[0] = text.substring(0, indexNewLine);
      lines[1] = text.substring(indexNewLine + 1, text.length());
      // When power-domain info is shown, the two original lines move to slots 3 and 4 and slot 0
      // becomes the domain line. Slots 1 and 2 are overwritten with the power and ground ports
      // only when both supplies exist.
      if ((gElement instanceof NLInstanceGate) && Utils.isDiagramsShowPDInfo()) {
        DVTPFModel pfModel = NLUtils.getPFModel(gElement);
        if (pfModel != null) {
          String powerDomainName = pfModel.getPDNameForPath(NLUtils.getGatePathToTop((NLInstanceGate) gElement));
          DVTPFInfo pdInfo = pfModel.getPDInfoForPDName(powerDomainName);
          if (pdInfo != null) {
            DVTPFSupplyPortInfo powerSupply = pdInfo.getPrimaryPowerSupply();
            DVTPFSupplyPortInfo groundSupply = pdInfo.getPrimaryGroundSupply();
            lines[3] = lines[0];
            lines[4] = lines[1];
            lines[0] = "Domain: " + powerDomainName;
            if (powerSupply != null && groundSupply != null) {
              lines[1] = "Power: " + powerSupply.getPortName();
              lines[2] = "Ground: " + groundSupply.getPortName();
            }
          }
        }
      }
    } else {
      lines[0] = text;

      // Same power-domain layout as the two-line case, with the single original line moved to slot
      // 3.
      if ((gElement instanceof NLInstanceGate) && Utils.isDiagramsShowPDInfo()) {
        DVTPFModel pfModel = NLUtils.getPFModel(gElement);
        if (pfModel != null) {
          String powerDomainName = pfModel.getPDNameForPath(NLUtils.getGatePathToTop((NLInstanceGate) gElement));
          DVTPFInfo pdInfo = pfModel.getPDInfoForPDName(powerDomainName);
          if (pdInfo != null) {
            DVTPFSupplyPortInfo powerSupply = pdInfo.getPrimaryPowerSupply();
            DVTPFSupplyPortInfo groundSupply = pdInfo.getPrimaryGroundSupply();
            lines[3] = lines[0];
            lines[0] = "Domain: " + powerDomainName;
            if (powerSupply != null && groundSupply != null) {
              lines[1] = "Power: " + powerSupply.getPortName();
              lines[2] = "Ground: " + groundSupply.getPortName();
            }
          }
        }
      }

      // The assignment inside the condition only binds port. For ports of instance gates, extra
      // lines fill slots from 1 upward in this order: qualified name, PF info, waveform value,
      // skipping the absent ones. For example, with no qualified name, PF info goes to slot 1 and
      // the waveform value to slot 2.
      NLAbstractBase object = gElement;
      NLPort port;
      if (object instanceof NLPort && (port = (NLPort) object) == object
          && object.getEnclosingGate() instanceof NLInstanceGate) {

        int i = 1;
        if (NLUtils.isDiagramsShowPortFullyQualifiedName(object.getEnclosingGate())) {
          if (port.getQualifiedName() != null) {
            lines[i++] = port.getQualifiedName();
          }
        }

        if (Utils.isDiagramsShowPDInfo()) {
          if (port.getPfInfo() != null) {
            lines[i++] = port.getPfInfo();
          }
        }

        if (port.getWaveformValue() != null) {
          lines[i] = port.getWaveformValue();
        }
      }
    }

    // Power switches keep only the first line, after a "PS :" marker line. getKLabelFixedSize
    // recognizes that marker by its trimmed text and gives it a fixed size.
    if (gElement instanceof NLPDSwitchGate && ((NLPDSwitchGate) gElement).getKind() == NLGateKind.POWER_SWITCH) {
      lines = new String[] { "PS :", lines[0] };
    }

    // create one KLabel for each non-null line
    for (String line : lines) {
      // setKLabel returns at once for null slots, so gaps in the array create no labels.
      setKLabel(line, kElement, gElement, renderingData);
    }
  }

  /**
   * Returns null without creating a label when the text is null. Otherwise the label is created on
   * kElement, padded, rendered and sized.
   */
  private KLabel setKLabel(String text, KLabeledGraphElement kElement, NLAbstractBase gElement,
      NLDiagramImporter.Bundle renderingData) {
    if (text == null) {
      return null;
    }
    KLabel label = KimlUtil.createInitializedLabel(kElement);

    // add one space at the beginning and another at the end of label
    final String space = " ";
    label.setText(space + text + space);

    // Padding is applied before sizing, so the measured extent includes both spaces.
    setKLabelInfo(label, gElement, renderingData);
    return label;
  }

  private void setKLabelInfo(KLabel kLabel, NLAbstractBase gElement, NLDiagramImporter.Bundle renderingData) {
    NLRenderingUtils.renderLabel(kLabel, gElement, renderingData);
    setKLabelLayoutOptions(kLabel.getData(KShapeLayout.class), getKLabelFixedSize(kLabel, gElement));
  }

  /**
   * Returns 0x0 when the label, the element or the font data is missing. For a logic gate, every
   * label gets 4 em wide by 2 em high, so an em of 9x15 gives 36x30; the same holds for the
   * power-switch marker. All other labels are measured by their padded text extent.
   */
  private Point getKLabelFixedSize(KLabel kLabel, NLAbstractBase gElement) {
    if (kLabel == null || gElement == null) {
      return new Point(0, 0);
    }
    FontData fontData = NLRenderingUtils.getFontData(kLabel);
    if (fontData == null) {
      return new Point(0, 0);
    }

    String labelText = kLabel.getText();

    // Logic labels and the power switch marker get a fixed size based on the font's em size
    if (NLUtils.isLogicGate(gElement)
        || (gElement instanceof NLPDSwitchGate && "PS :".equals(labelText.trim()))) {
      Point emSize = FontFactory.getInstance().emSize(fontData);
      return new Point(4 * emSize.x, 2 * emSize.y);
    }

    return FontFactory.getInstance().stringExtent(labelText, fontData);
  }

  /**
   * size must be non-null; getKLabelFixedSize always returns a Point.
   */
  private void setKLabelLayoutOptions(KShapeLayout kLabelLayout, Point size) {
    if (kLabelLayout == null) {
      return;
    }

    kLabelLayout.setSize(size.x, size.y);
  }

  /**
   * Each null argument is replaced by a default. Note that null size options or null size
   * constraints become the full enum sets.
   */
  private void setKNodeLayoutOptions(KShapeLayout kNodeLayout, EdgeRouting edgeRouting, Direction direction,
      EnumSet<NodeLabelPlacement> nodeLabelPlacement, PortLabelPlacement portLabelPlacement,
      EnumSet<SizeOptions> sizeOptions, EnumSet<SizeConstraint> sizeConstraints, PortConstraints constraints,
      HierarchyHandling hierarchyHandling) {
    if (kNodeLayout == null) {
      return;
    }
    kNodeLayout.setProperty(LayoutOptions.EDGE_ROUTING, edgeRouting != null ? edgeRouting : EdgeRouting.UNDEFINED);
    kNodeLayout.setProperty(LayoutOptions.DIRECTION, direction != null ? direction : Direction.UNDEFINED);
    kNodeLayout.setProperty(LayoutOptions.NODE_LABEL_PLACEMENT, nodeLabelPlacement != null ? nodeLabelPlacement
        : NodeLabelPlacement.outsideBottomCenter());
    kNodeLayout.setProperty(LayoutOptions.PORT_LABEL_PLACEMENT, portLabelPlacement != null ? portLabelPlacement
        : PortLabelPlacement.INSIDE);
    kNodeLayout.setProperty(LayoutOptions.SIZE_OPTIONS, sizeOptions != null ? sizeOptions : EnumSet
        .allOf(SizeOptions.class));
    kNodeLayout.setProperty(LayoutOptions.SIZE_CONSTRAINT, sizeConstraints != null ? sizeConstraints : EnumSet
        .allOf(SizeConstraint.class));
    kNodeLayout.setProperty(LayoutOptions.PORT_CONSTRAINTS, constraints != null ? constraints
        : PortConstraints.FREE);
    kNodeLayout.setProperty(LayoutOptions.HIERARCHY_HANDLING, hierarchyHandling != null ? hierarchyHandling
        : HierarchyHandling.INHERIT);
    kNodeLayout.setProperty(LayoutOptions.ALGORITHM, diagramLayoutAlgorithm);
  }

  /**
   * Both arguments are ignored; every gate gets LAYER_SWEEP.
   */
  private CrossingMinimizationStrategy getKNodeCrossingMinStrategy(NLGate gate,
      NLDiagramImporter.Bundle renderingData) {
    return CrossingMinimizationStrategy.LAYER_SWEEP;
  }

  private void setLNodeLayeredOptions(KShapeLayout kNodeLayout, CrossingMinimizationStrategy crossMinStrategy) {
    if (kNodeLayout == null) {
      return;
    }

    // Layered-specific settings stored on each node: crossing minimization, a linear-segments
    // deflection dampening of 0.3, Brandes-Koepf node placement, two-sided greedy switching, no
    // spreading of wide nodes over several layers, and no feedback edges.
    kNodeLayout.setProperty(Properties.CROSS_MIN, crossMinStrategy != null ? crossMinStrategy
        : CrossingMinimizationStrategy.INTERACTIVE);
    kNodeLayout.setProperty(Properties.LINEAR_SEGMENTS_DEFLECTION_DAMPENING, 0.3f);
    kNodeLayout.setProperty(Properties.NODE_PLACER, NodePlacementStrategy.BRANDES_KOEPF);
    kNodeLayout.setProperty(Properties.GREEDY_SWITCH_TYPE, GreedySwitchType.TWO_SIDED);
    kNodeLayout.setProperty(Properties.WIDE_NODES_ON_MULTIPLE_LAYERS, WideNodesStrategy.OFF);
    kNodeLayout.setProperty(Properties.FEEDBACK_EDGES, false);

  }

  private void setKEdgeLayoutOptions(KEdgeLayout kEdgeLayout, float edgeThicknes) {
    if (kEdgeLayout == null) {
      return;
    }
    // Thickness never drops below 1, so the 0 returned for a null connection still produces a
    // visible width.
    kEdgeLayout.setProperty(LayoutOptions.THICKNESS, Math.max(edgeThicknes, 1));
  }

  private void setKPortLayoutOptions(KShapeLayout kPortLayout, PortSide side) {
    if (kPortLayout == null) {
      return;
    }

    // A null side is stored as UNDEFINED, which updateKNodeInfo treats as a reason to free the
    // node's port constraints.
    kPortLayout.setProperty(LayoutOptions.PORT_SIDE, side != null ? side : PortSide.UNDEFINED);
  }

  /**
   * Returns the HierarchyHandling for the specified gate.
   *
   * @param gate
   *          The gate whose HierarchyHandling is needed
   * @return INCLUDE_CHILDREN for expanded gates, SEPARATE_CHILDREN otherwise
   */

  public HierarchyHandling getKNodeHierarchyHandling(NLGate gate) {

    // Logic gates count as expanded only when they have sub-gates. Every other gate is judged by
    // NLUtils.isExpanded.
    boolean isExpandedLogicGate = gate instanceof NLLogicGate && ((NLLogicGate) gate).hasSubGates();
    boolean isExpandedInstanceGate = !(gate instanceof NLLogicGate) && NLUtils.isExpanded(gate);

    // Expanded gates have their children laid out together with the enclosing level. Collapsed
    // gates have each level laid out separately.
    return isExpandedLogicGate || isExpandedInstanceGate ? HierarchyHandling.INCLUDE_CHILDREN
        : HierarchyHandling.SEPARATE_CHILDREN;
  }

  /**
   * Computes spacing for a given node.
   *
   * @param kNode
   *          The target KNode
   **/
  public final void setKNodeSpacingInfo(KNode kNode) {
    // Silently does nothing unless the node has a KLayWrapper whose origin is an NLGate and the
    // node has a shape layout.
    if (kNode == null) {
      return;
    }
    KLayWrapper kWrapper = kNode.getData(KLayWrapper.class);
    if (kWrapper == null) {
      return;
    }
    NLAbstractBase gNode = kWrapper.getOrigin(NLAbstractBase.class);
    if (!(gNode instanceof NLGate)) {
      return;
    }
    KShapeLayout kNodeLayout = kNode.getData(KShapeLayout.class);
    if (kNodeLayout == null) {
      return;
    }
    // Every gate node gets zero label spacing and a spacing of 20 before the kind-specific sizing.
    // labelSpacing is also passed on to the measurements below.
    float labelSpacing = 0F;
    float spacing = 20F;
    kNodeLayout.setProperty(LayoutOptions.LABEL_SPACING, labelSpacing);
    kNodeLayout.setProperty(LayoutOptions.SPACING, spacing);

    NLGate gateNode = (NLGate) gNode;
    switch (gateNode.getKind()) {
      case PORT:
      case BLOCK:
        // Port and block gates only get a minimum width equal to their widest label plus
        // labelSpacing. Their ports are not resized here and no minimum height is set.
        KLaySize nLSpace = computeSpaceForNodeLabels(kNodeLayout, kNode.getLabels(), labelSpacing);
        kNodeLayout.setProperty(LayoutOptions.MIN_WIDTH, nLSpace.width);
        break;
      case DESIGN:
      case INSTANCE:
      case POWER_DOMAIN:
      case POWER_SWITCH:
      case BUNDLE:
      case REFACTORING_OK:
      case REFACTORING_SIDE_EFFECT:
      case REFACTORING_SIDE_UNCONNECTED:
      case LOGIC:
        // These kinds get the full computation from ports, port labels and node labels. Kinds not
        // listed only receive the two spacing values above.
        setKNodeSpacingInfo(gateNode, kNodeLayout, kNode.getChildren(), kNode.getPorts(), kNode.getLabels(), labelSpacing);
        break;
    }
  }

  /**
   * Combines port-label insets with node-label sizes into MIN_WIDTH and MIN_HEIGHT. It never goes
   * below the node's current layout size.
   */
  private void setKNodeSpacingInfo(NLGate gNode, KShapeLayout kNodeLayout, List<KNode> children, List<KPort> kPorts,
      List<KLabel> kLabels, float labelSpacing) {
    float width = 0F, heigth = 0F;
    boolean hasKNodeSubGates = !children.isEmpty();
    // True for every node configured by setKNodeInfo, because getKNodePortLabelPlacement always
    // returns INSIDE. Only in that case do port label sizes add to the insets.
    boolean hasSmallInsideKPortsLabels = kNodeLayout.getProperty(LayoutOptions.PORT_LABEL_PLACEMENT) == PortLabelPlacement.INSIDE;
    KLayDiagramDebug.debugInfo(KLayDiagramDebug.DebugRegion.NL_DIAGRAM_ADAPT, "\nSpacing for node ", gNode);
    // Compute spacing for ports and (specific) ports labels
    boolean hasFlowPort = gNode.hasFlag(NLParameters.NLParametersFlag.IS_GATE_WITH_FLOW_CONNECTION);
    // Ports must be handled first. This call stores ADDITIONAL_PORT_SPACE, and
    // computeSpaceForNodeLabels then increases its top; in the reverse order that property would
    // be missing and no top spacing would be added.
    Spacing.Insets pLSpace = computeSpaceForPortsLabels(kNodeLayout, hasFlowPort, kPorts, hasKNodeSubGates,
        hasSmallInsideKPortsLabels, labelSpacing);
    // Width adds the left and right insets, while height takes the top and bottom sum. For
    // example, insets of left 40, right 30, top 20 and bottom 16 give 70 by 36.
    width += pLSpace.left + pLSpace.right;
    heigth = (float) Math.max(heigth, pLSpace.top + pLSpace.bottom);

    // Compute spacing for this node's labels; internal logic gates are skipped
    if (!NLUtils.isInternalLogicGate(gNode)) {
      // Width becomes at least the widest label, and the label heights are stacked onto the port
      // height. Continuing the example, two labels 50 wide and 14 high give 70 by 64.
      KLaySize nLSpace = computeSpaceForNodeLabels(kNodeLayout, kLabels, labelSpacing);
      width = Math.max(width, nLSpace.width);
      heigth += nLSpace.height;
    }

    // Taking the maximum with the current layout size means a previously set size is never shrunk.
    float fWidth = Math.max(width, kNodeLayout.getWidth());
    float fHeigth = Math.max(heigth, kNodeLayout.getHeight());
    kNodeLayout.setProperty(LayoutOptions.MIN_WIDTH, fWidth);
    kNodeLayout.setProperty(LayoutOptions.MIN_HEIGHT, fHeigth);
    KLayDiagramDebug.debugInfo(KLayDiagramDebug.DebugRegion.NL_DIAGRAM_ADAPT, "Total size ", fWidth, "x", fHeigth);
  }

  /**
   * Sets the node size directly, and ignores a null node, a null size or a missing layout.
   */
  private void setFixedSizeKNode(KNode kNode, KLaySize size) {
    if (kNode == null || size == null) {
      return;
    }
    KShapeLayout kNodeLayout = kNode.getData(KShapeLayout.class);
    if (kNodeLayout == null) {
      return;
    }
    kNodeLayout.setSize(size.width, size.height);
  }

  /**
   * Derives the port size, port spacing, border spacing and inside-label insets for one node,
   * starting from the flow or regular defaults. The port size and spacing only ever grow over the
   * loop, so the largest label font among the ports decides them.
   */
  private Spacing.Insets computeSpaceForPortsLabels(KShapeLayout kNodeLayout, boolean hasFlowPort, List<KPort> kPorts,
      boolean hasKNodeSubGates, boolean hasSmallInsideKPortsLabels, float labelSpacing) {
    Spacing.Insets insets = new Spacing.Insets();
    float borderSpacing = 15f, portSpacing = hasFlowPort ? NLDiagramAdapterConstants.DEFAULT_FLOW_PORT_SPACING
        : NLDiagramAdapterConstants.DEFAULT_PORT_SPACING;
    float portHeight = hasFlowPort ? NLDiagramAdapterConstants.DEFAULT_FLOW_PORT_SIZE.height
        : NLDiagramAdapterConstants.DEFAULT_PORT_SIZE.height;
    Point emSize = null;

    for (KPort kPort : kPorts) {
      EList<KLabel> kPLabels = kPort.getLabels();
      if (kPLabels == null || kPLabels.isEmpty()) {
        continue;
      }
      // It is assumed that all port labels from one side of the node have the same size
      KLabel aPortLabel = kPLabels.get(0); // pick the first label
      FontData fontData = NLRenderingUtils.getFontData(aPortLabel);

      if (fontData != null) {
        emSize = FontFactory.getInstance().emSize(fontData);
        // Worked example: an em height of 16 with labelSpacing 0 gives 10.4. Subtracting 10.4 % 2
        // (0.4) rounds it down to the even value 10. The port spacing then becomes at least 2.6 ×
        // 10 × label count, which is 52 for two labels.
        float roundedPortHeight = 0.65f * emSize.y + labelSpacing;
        portHeight = Math.max(portHeight, roundedPortHeight - (roundedPortHeight % 2));
        portSpacing = Math.max(portSpacing, 2.6f * portHeight * kPLabels.size());
      }

      // We need to know the port width for border spacing and for additional spacing around the ports
      if (hasSmallInsideKPortsLabels) {
        KShapeLayout kPLabelLayout = aPortLabel.getData(KShapeLayout.class);
        // With one label, the width is its width plus labelSpacing. With several labels, the other
        // label widths are compared without adding labelSpacing.
        float width = kPLabelLayout.getWidth() + labelSpacing;
        if (kPLabels.size() > 1) {
          for (KLabel kPLabel : kPLabels) {
            width = Math.max(width, kPLabel.getData(KShapeLayout.class).getWidth());
          }
        }
        float height = kPLabelLayout.getHeight() + labelSpacing;

        PortSide side = kPort.getData(KShapeLayout.class).getProperty(LayoutOptions.PORT_SIDE);
        if (side == null) {
          // A port without a side adds nothing to the insets or to the border spacing, but it is
          // still sized in the second loop.
          continue;
        }
        // Across a side the dimension takes the maximum, and along the side it accumulates. For
        // example, two west ports with 40x12 labels give left 40 and top 24.
        switch (side) {
          case NORTH:
            insets.top = Math.max(insets.top, height);
            insets.left += width;
            break;
          case EAST:
            insets.right = Math.max(insets.right, width);
            insets.bottom += height;
            break;
          case SOUTH:
            insets.bottom = Math.max(insets.bottom, height);
            insets.right += width;
            break;
          case WEST:
            insets.left = Math.max(insets.left, width);
            insets.top += height;
            break;
        }
        if (hasKNodeSubGates) {
          // Only nodes with children get this. Label width counts when the direction equals the
          // configured constant or LEFT; label height counts otherwise.
          if (diagramDirection == NLDiagramAdapterConstants.DIAGRAM_DIRECTION || diagramDirection == Direction.LEFT) {
            borderSpacing = Math.max(borderSpacing, width);
          } else {
            borderSpacing = Math.max(borderSpacing, height);
          }
        }
      }
    }
    kNodeLayout.setProperty(LayoutOptions.BORDER_SPACING, borderSpacing);
    KLayDiagramDebug.debugInfo(KLayDiagramDebug.DebugRegion.NL_DIAGRAM_ADAPT, "Border spacing ", borderSpacing);
    kNodeLayout.setProperty(LayoutOptions.PORT_SPACING, portSpacing);
    KLayDiagramDebug.debugInfo(KLayDiagramDebug.DebugRegion.NL_DIAGRAM_ADAPT, "Port spacing ", portSpacing);
    // Two of the margin components are 20% of the final port spacing; a port spacing of 52 gives
    // 10.4 each.
    Spacing.Margins additionalPortSpacing = new Spacing.Margins(0.2f * portSpacing, 0, 0.2f * portSpacing, 0);
    kNodeLayout.setProperty(LayoutOptions.ADDITIONAL_PORT_SPACE, additionalPortSpacing);
    KLayDiagramDebug.debugInfo(KLayDiagramDebug.DebugRegion.NL_DIAGRAM_ADAPT, "Margins spacing ", additionalPortSpacing);
    // Set port size
    for (KPort kPort : kPorts) {
      KShapeLayout kPortLayout = kPort.getData(KShapeLayout.class);
      // Every port, labeled or not, becomes a square with the final portHeight. This value can
      // exceed the one in effect when earlier ports were measured.
      kPortLayout.setSize(portHeight, portHeight);
      KLayDiagramDebug.debugInfo(KLayDiagramDebug.DebugRegion.NL_DIAGRAM_ADAPT, "Port size ", portHeight, "x", portHeight, "|", kPort);
    }

    // The insets stay zero when port labels are not inside, or when no port has labels.
    return insets;
  }

  /**
   * Returns the widest label plus labelSpacing as width and the stacked label heights as height;
   * without labels it returns 0x0 and leaves ADDITIONAL_PORT_SPACE alone.
   */
  private KLaySize computeSpaceForNodeLabels(KShapeLayout kNodeLayout, List<KLabel> kLabels, float labelSpacing) {
    KLaySize size = KLaySize.of(0, 0);

    if (kLabels == null || kLabels.isEmpty()) {
      return size;
    }
    for (KLabel kLabel : kLabels) {
      KShapeLayout kLabelLayout = kLabel.getData(KShapeLayout.class);
      float lWidth = kLabelLayout.getWidth() + labelSpacing;
      float lHeight = kLabelLayout.getHeight() + labelSpacing;
      if (size.width < lWidth) {
        size.width = lWidth;
      }
      size.height += lHeight;
    }

    // Reserve extra space above the ports, proportional to the total height of the node labels
    Spacing.Margins additionalPortSpacing = kNodeLayout.getProperty(LayoutOptions.ADDITIONAL_PORT_SPACE);
    if (additionalPortSpacing != null) {
      // Worked example: two 14-high labels with spacing 0 give a height of 28, so the top margin
      // grows by 33.6.
      float topSpacing = 1.2f * size.height;
      additionalPortSpacing.top += topSpacing;
      KLayDiagramDebug.debugInfo(KLayDiagramDebug.DebugRegion.NL_DIAGRAM_ADAPT, "Additional top spacing ", topSpacing);
    }
    return size;
  }

  /**
   * Sums each child's MIN_WIDTH plus spacing and keeps the largest MIN_HEIGHT. This happens only
   * for the configured direction or LEFT; other directions return 0x0.
   */
  private KLaySize computeSpaceForSubGates(List<KNode> children, float spacing) {
    KLaySize size = KLaySize.of(0, 0);

    if (children == null || children.isEmpty()) {
      return size;
    }

    for (KNode child : children) {
      if (diagramDirection == NLDiagramAdapterConstants.DIAGRAM_DIRECTION || diagramDirection == Direction.LEFT) {
        KShapeLayout kNLayout = child.getData(KShapeLayout.class);
        size.width += kNLayout.getProperty(LayoutOptions.MIN_WIDTH) + spacing;
        size.height = Math.max(size.height, kNLayout.getProperty(LayoutOptions.MIN_HEIGHT));
      }
    }
    return size;
  }

  /**
   * Unlike setKNodeLayoutOptions, the constructor values are stored without null defaults.
   * Including children lets the whole hierarchy under the root be laid out in one pass, and node
   * expansion is enabled.
   */
  public void setKNodeDummyRootInfo(KNode dummyRoot) {
    if (dummyRoot == null) {
      return;
    }
    NLRenderingUtils.renderDummyGate(dummyRoot);
    KShapeLayout kNodeLayout = dummyRoot.getData(KShapeLayout.class);
    kNodeLayout.setProperty(LayoutOptions.EXPAND_NODES, true);
    kNodeLayout.setProperty(LayoutOptions.HIERARCHY_HANDLING, HierarchyHandling.INCLUDE_CHILDREN);
    kNodeLayout.setProperty(LayoutOptions.EDGE_ROUTING, diagramEdgeRouting);
    kNodeLayout.setProperty(LayoutOptions.DIRECTION, diagramDirection);
    kNodeLayout.setProperty(LayoutOptions.ALGORITHM, diagramLayoutAlgorithm);
    kNodeLayout.setProperty(LayoutOptions.LABEL_SPACING, 0f);
  }

  /**
   * When the port has no defined side, the node's port constraints are relaxed to FREE, which
   * overrides the FIXED_SIDE or FIXED_ORDER stored by setKNodeInfo. The layouter can then choose
   * where to put that port.
   */
  public void updateKNodeInfo(KPort kPort, KNode kNode) {
    if (kPort == null || kNode == null) {
      return;
    }
    KShapeLayout kPortLayout = kPort.getData(KShapeLayout.class);
    KShapeLayout kNodeLayout = kNode.getData(KShapeLayout.class);

    if (kPortLayout.getProperty(LayoutOptions.PORT_SIDE) == PortSide.UNDEFINED) {
      kNodeLayout.setProperty(LayoutOptions.PORT_CONSTRAINTS, PortConstraints.FREE);
    }
  }

}
