/*
 * Decorates the KIELER graph elements (root node, state nodes, transition edges, ports and their
 * labels) that stand for a finite state machine, so the klay layered algorithm can lay them out.
 * Each public set...Info method gives its element an identifier, has FSMRenderingUtils render it,
 * and writes layout properties onto its KShapeLayout or KEdgeLayout. Most property values come
 * from the shared FSMDiagramConfiguration. Labels are created and sized from their font extent
 * while a node or edge is decorated. So setKNodesSpacingInfo, which sizes nodes from those label
 * sizes, gives useful results only after setKNodeInfo has run for the same nodes.
 */
package ro.evvono.dvt.diagrams.fsm;

import de.cau.cs.kieler.core.kgraph.KEdge;
import de.cau.cs.kieler.core.kgraph.KGraphElement;
import de.cau.cs.kieler.core.kgraph.KLabel;
import de.cau.cs.kieler.core.kgraph.KLabeledGraphElement;
import de.cau.cs.kieler.core.kgraph.KNode;
import de.cau.cs.kieler.core.kgraph.KPort;
import de.cau.cs.kieler.kiml.klayoutdata.KEdgeLayout;
import de.cau.cs.kieler.kiml.klayoutdata.KIdentifier;
import de.cau.cs.kieler.kiml.klayoutdata.KLayoutDataFactory;
import de.cau.cs.kieler.kiml.klayoutdata.KShapeLayout;
import de.cau.cs.kieler.kiml.options.Direction;
import de.cau.cs.kieler.kiml.options.EdgeLabelPlacement;
import de.cau.cs.kieler.kiml.options.EdgeRouting;
import de.cau.cs.kieler.kiml.options.EdgeType;
import de.cau.cs.kieler.kiml.options.HierarchyHandling;
import de.cau.cs.kieler.kiml.options.LayoutOptions;
import de.cau.cs.kieler.kiml.options.NodeLabelPlacement;
import de.cau.cs.kieler.kiml.options.PortConstraints;
import de.cau.cs.kieler.kiml.options.PortSide;
import de.cau.cs.kieler.kiml.options.SizeConstraint;
import de.cau.cs.kieler.kiml.options.SizeOptions;
import de.cau.cs.kieler.kiml.util.KimlUtil;
import de.cau.cs.kieler.klay.layered.p2layers.LayeringStrategy;
import de.cau.cs.kieler.klay.layered.p3order.CrossingMinimizationStrategy;
import de.cau.cs.kieler.klay.layered.p4nodes.NodePlacementStrategy;
import de.cau.cs.kieler.klay.layered.properties.GreedySwitchType;
import de.cau.cs.kieler.klay.layered.properties.LayerConstraint;
import de.cau.cs.kieler.klay.layered.properties.Properties;
import de.cau.cs.kieler.klay.layered.properties.SelfLoopPlacement;

import java.util.Collection;
import java.util.EnumSet;
import java.util.List;

import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Point;

import ro.evvono.dvt.diagrams.fsm.FSMDiagramConfiguration.EnforceTransitionPortsOption;
import ro.evvono.dvt.diagrams.fsm.FSMDiagramConfiguration.FSMDiagramConfigurationKey;
import ro.evvono.dvt.diagrams.fsm.editor.actions.TransitionLabelType;
import ro.evvono.dvt.diagrams.fsm.model.FSMInput;
import ro.evvono.dvt.diagrams.fsm.rendering.FSMRenderingUtils;
import ro.evvono.dvt.diagrams.klay.model.KLaySize;
import ro.evvono.dvt.diagrams.klay.model.KLayWrapper;
import ro.evvono.dvt.draw.utils.FontFactory;
import ro.evvono.dvt.fsm.debug.FSMDebugUtils;
import ro.evvono.dvt.fsm.model.IFSMBase;
import ro.evvono.dvt.fsm.model.IFSMCondition;
import ro.evvono.dvt.fsm.model.IFSMInput;
import ro.evvono.dvt.fsm.model.IFSMState;
import ro.evvono.dvt.fsm.model.IFSMTransition;
import ro.evvono.dvt.fsm.utils.FSMUtils;
import ro.evvono.dvt.model.reflection.NotNull;

public class FSMDiagramAdapter {
	/**
	 * Configuration read on every call rather than cached, so changes to it apply to whatever is
	 * decorated next.
	 */
	private final FSMDiagramConfiguration config;
	/**
	 * Algorithm id written as LayoutOptions.ALGORITHM on both the root and each state node, taken
	 * from FSMDiagramAdapterConstants.LAYOUT_ALGORITHM.
	 */
	public final String layoutAlgorithm;

	
	
	public FSMDiagramAdapter(FSMDiagramConfiguration config) {
		this.config = config;
		layoutAlgorithm = FSMDiagramAdapterConstants.LAYOUT_ALGORITHM;
	}
	
	/**
	 * Takes the identifier from the state's ID, and adds the state's label before the layout
	 * options are set. Start states also get a layer constraint; other states get null.
	 */
	public void setKNodeInfo(KNode node, IFSMState state) {
		setKIdentifier(node, getKIdentifier(state));
		FSMRenderingUtils.renderGate(node, state, config);
		setKLabels(node, state);
		
		KShapeLayout nodeShapeLayout = node.getData(KShapeLayout.class);
		EnumSet<NodeLabelPlacement> nodeLabelPlacement = getKNodeLabelPlacement();
		setKNodeLayoutOptions(nodeShapeLayout, nodeLabelPlacement, getKNodeSizeOptions(), getKNodeSizeConstraint(), 
				getKNodeHierarchyHandling(), getKNodePortContraints());
		setLNodeLayeredOptions(nodeShapeLayout, getKNodeLayerConstraint(state));
	}
	
	private float getKNodeLabelSpacing() {
		return FSMDiagramAdapterConstants.DEFAULT_LABEL_SPACING;
	}
	
	/**
	 * Must agree with getKPortSide: when ports are not enforced, ports get UNDEFINED sides and the
	 * node leaves them FREE; otherwise sides are fixed from the diagram direction.
	 */
	private PortConstraints getKNodePortContraints() {
		return config.get(FSMDiagramConfigurationKey.ENFORCE_TRANSITION_PORTS) == EnforceTransitionPortsOption.NONE ? 
				 PortConstraints.FREE : PortConstraints.FIXED_SIDE;
	}
	
	/**
	 * Nodes inherit hierarchy handling, so the root's INCLUDE_CHILDREN setting decides how the
	 * whole hierarchy is laid out.
	 */
	private HierarchyHandling getKNodeHierarchyHandling() {
		return HierarchyHandling.INHERIT;
	}
	
	/**
	 * Returns the largest label-box dimension over all nodes, or 0 for a null or empty collection;
	 * the two branches differ only in how they write minimum sizes.
	 */
	public float setKNodesSpacingInfo(Collection<KNode> kNodes) {
		if (config.contains(FSMDiagramConfigurationKey.SHOW_STATE_AS_CIRCLE)) {
			return setKNodeCircleSpacingInfo(kNodes);
		}
		
		return setKNodeRectangleSpacing(kNodes);
	}

	/**
	 * Two passes are needed: the first finds the largest width or height of any node's label box,
	 * the second writes that one value as both minimum width and height of every node, so all
	 * circles come out the same size. For example, boxes 42x26 and 30x50 give max 50, and each
	 * node gets a 50x50 minimum.
	 */
	private float setKNodeCircleSpacingInfo(Collection<KNode> kNodes) {
		if (kNodes == null || kNodes.isEmpty()) {
			return 0f;
		}
		
		float labelSpacing = getKNodeLabelSpacing();
		float max = 0;
		for (KNode kNode : kNodes) {
			// A node without a KShapeLayout yields a 0x0 box here, so it cannot raise max, and the
			// second pass skips it.
			KLaySize local = getKNodeSpacingInfo(kNode, labelSpacing);
			float localMax = Math.max(local.height, local.width);
			if (localMax > max) {
				max = localMax;
			}
		}
		
		FSMDebugUtils.debugLevelThree("Found max dimension to be " + max);
		
		for (KNode kNode : kNodes) {
			KShapeLayout nodeLayout = kNode.getData(KShapeLayout.class);
			if (nodeLayout == null) {
				continue;
			}
			
			nodeLayout.setProperty(LayoutOptions.MIN_WIDTH, max);
			nodeLayout.setProperty(LayoutOptions.MIN_HEIGHT, max);
		}
		
		return max;
	}
	
	/**
	 * Each node keeps its own label-box size as its minimum, so rectangles can differ in size. The
	 * returned max is still the largest single dimension, the same measure the circle case
	 * returns.
	 */
	private float setKNodeRectangleSpacing(Collection<KNode> kNodes) {
		if (kNodes == null || kNodes.isEmpty()) {
			return 0f;
		}
		
		float labelSpacing = getKNodeLabelSpacing();
		float max = 0;
		for (KNode kNode : kNodes) {
			KShapeLayout nodeLayout = kNode.getData(KShapeLayout.class);
			if (nodeLayout == null) {
				continue;
			}
			
			KLaySize local = getKNodeSpacingInfo(kNode, labelSpacing);
			float localMax = Math.max(local.height, local.width);
			if (localMax > max) {
				max = localMax;
			}
			
			nodeLayout.setProperty(LayoutOptions.MIN_WIDTH, local.width);
			nodeLayout.setProperty(LayoutOptions.MIN_HEIGHT, local.height);
		}
		
		return max;
	}

	/**
	 * Also sets LABEL_SPACING on the node, so the spacing added to each label here matches the
	 * spacing the layout later uses around the labels.
	 */
	private KLaySize getKNodeSpacingInfo(KNode node, float labelSpacing) {
		if (node == null) {
			return KLaySize.of(0f, 0f);
		}
		
		KShapeLayout nodeLayout = node.getData(KShapeLayout.class);
		if (nodeLayout == null) {
			return KLaySize.of(0f, 0f);
		}
		
		nodeLayout.setProperty(LayoutOptions.LABEL_SPACING, labelSpacing);
		KLaySize nLSpace = computeSpaceForNodeLabels(node.getLabels(), labelSpacing);
		
		return nLSpace;
	}
	
	/**
	 * Labels are stacked vertically: the width is the widest label plus spacing, and the height is
	 * the sum of each label's height plus spacing. With spacing 2 and labels 40x10 and 30x12, the
	 * result is width max(42, 32) = 42 and height 12 + 14 = 26. The label sizes read here are
	 * those written by setKLabelLayoutOptions.
	 */
	private KLaySize computeSpaceForNodeLabels(List<KLabel> nodeLabels, float labelSpacing) {
		KLaySize size = KLaySize.of(0f, 0f);
		if (nodeLabels == null || nodeLabels.isEmpty()) {
			return size;
		}
		
		for (KLabel nodeLabel : nodeLabels) {
			KShapeLayout labelLayout = nodeLabel.getData(KShapeLayout.class);
			
			float lWidth = labelLayout.getWidth() + labelSpacing;
			float lHeight = labelLayout.getHeight() + labelSpacing;
			
			if (size.width < lWidth) {
				size.width = lWidth;
			}
			size.height += lHeight;
		}
		
		return size;
	}
	
	/**
	 * Non-start states return null, which sets LAYER_CONSTRAINT to null. A start state with no
	 * configured layer gets LayerConstraint.NONE.
	 */
	private LayerConstraint getKNodeLayerConstraint(IFSMState state) {
		if (!FSMUtils.isStartState(state)) {
			return null;
		}
		
		LayerConstraint layer = config.get(FSMDiagramConfigurationKey.ENFORCE_INITIAL_STATE_LAYER);
		return layer != null ? layer : LayerConstraint.NONE;
	}
	
	/**
	 * MINIMUM_SIZE together with NODE_LABELS lets the layout grow a node to fit its labels, while
	 * honouring the MIN_WIDTH and MIN_HEIGHT written by the spacing methods.
	 */
	private EnumSet<SizeConstraint> getKNodeSizeConstraint() {
		return EnumSet.of(SizeConstraint.MINIMUM_SIZE, SizeConstraint.NODE_LABELS);
	}
	
	private EnumSet<SizeOptions> getKNodeSizeOptions() {
		return EnumSet.of(SizeOptions.DEFAULT_MINIMUM_SIZE);
	}
	
	private void setKNodeLayoutOptions(KShapeLayout nodeLayout, 
			EnumSet<NodeLabelPlacement> nodeLabelPlacement, 
			EnumSet<SizeOptions> nodeSizeOptions,
			EnumSet<SizeConstraint> nodeSizeContraints,
			HierarchyHandling hierarchyHandling,
			PortConstraints portConstraints) {
		if (nodeLayout == null) {
			return;
		}
		
		// Direction and edge routing are repeated on every node as well as on the root, so each
		// node carries the same values as the root.
		nodeLayout.setProperty(LayoutOptions.DIRECTION, config.get(FSMDiagramConfigurationKey.DIRECTION));
		nodeLayout.setProperty(LayoutOptions.EDGE_ROUTING, config.get(FSMDiagramConfigurationKey.EDGE_ROUTING));
		nodeLayout.setProperty(LayoutOptions.ALGORITHM, layoutAlgorithm);
		
		nodeLayout.setProperty(LayoutOptions.NODE_LABEL_PLACEMENT, nodeLabelPlacement);
		nodeLayout.setProperty(LayoutOptions.SIZE_OPTIONS, nodeSizeOptions);
		nodeLayout.setProperty(LayoutOptions.SIZE_CONSTRAINT, nodeSizeContraints);
		nodeLayout.setProperty(LayoutOptions.PORT_CONSTRAINTS, portConstraints);
		
		nodeLayout.setProperty(LayoutOptions.HIERARCHY_HANDLING, hierarchyHandling);
	}
	
	private void setLNodeLayeredOptions(KShapeLayout nodeLayout, LayerConstraint layerConstraint) {
		if (nodeLayout == null) {
			return;
		}
		
		// Feedback edges and self-loop placement are set per node as well as on the root, covering
		// the back-transitions and self-transitions a state machine commonly has.
		nodeLayout.setProperty(Properties.FEEDBACK_EDGES, true);
		nodeLayout.setProperty(Properties.SPLINE_SELF_LOOP_PLACEMENT, SelfLoopPlacement.EQUALLY_DISTRIBUTED);
		
		nodeLayout.setProperty(Properties.LAYER_CONSTRAINT, layerConstraint);
	}
	
	private EnumSet<NodeLabelPlacement> getKNodeLabelPlacement() {
		return NodeLabelPlacement.insideCenter();
	}
	
	/**
	 * Returns early for a null root, and again after setting the identifier if the root has no
	 * KShapeLayout. In that case the dummy gate and identifier are kept but no layout options are
	 * written.
	 */
	public void setRootKNodeInfo(String title, KNode root) {
		if (root == null) {
			return;
		}
		
		FSMRenderingUtils.renderDummyGate(root);
		// The diagram title becomes the root's identifier unless one is already attached.
		setKIdentifier(root, title);
		
		KShapeLayout layout = root.getData(KShapeLayout.class);
		if (layout == null) {
			return;
		}
		
		setRootKNodeLayoutOptions(layout);
		setRootLNodeLayeredOptions(layout, getRootKNodePlacement());
		setRootKNodeSpacingOptions(layout);
	}
	
	private NodePlacementStrategy getRootKNodePlacement() {
		NodePlacementStrategy nodePlacementStrategy = config.get(FSMDiagramConfigurationKey.NODE_PLACEMENT_STRATEGY);
		
		// BRANDES_KOEPF is the placer used when the configuration gives none.
		return nodePlacementStrategy != null ? nodePlacementStrategy : NodePlacementStrategy.BRANDES_KOEPF;
	}
	
	private void setRootKNodeLayoutOptions(KShapeLayout nodeLayout) {
		if (nodeLayout == null) {
			return;
		}
		
		nodeLayout.setProperty(LayoutOptions.DIRECTION, config.get(FSMDiagramConfigurationKey.DIRECTION));
		nodeLayout.setProperty(LayoutOptions.EDGE_ROUTING, config.get(FSMDiagramConfigurationKey.EDGE_ROUTING));
		
		nodeLayout.setProperty(LayoutOptions.ALGORITHM, layoutAlgorithm);
		nodeLayout.setProperty(LayoutOptions.EXPAND_NODES, true);
		// INCLUDE_CHILDREN makes the layout handle the root together with all its descendants,
		// which the child nodes pick up through their INHERIT setting.
		nodeLayout.setProperty(LayoutOptions.HIERARCHY_HANDLING, HierarchyHandling.INCLUDE_CHILDREN);
	}
	
	private void setRootLNodeLayeredOptions(KShapeLayout nodeLayout, NodePlacementStrategy nodePlacementStrategy) {
		if (nodeLayout == null) {
			return;
		}
		
		nodeLayout.setProperty(Properties.NODE_PLACER, nodePlacementStrategy);
		nodeLayout.setProperty(Properties.GREEDY_SWITCH_TYPE, GreedySwitchType.TWO_SIDED_BEST_OF_UP_OR_DOWN);
		nodeLayout.setProperty(Properties.NODE_LAYERING, LayeringStrategy.NETWORK_SIMPLEX);
		nodeLayout.setProperty(Properties.CROSS_MIN, CrossingMinimizationStrategy.LAYER_SWEEP);
		nodeLayout.setProperty(Properties.FEEDBACK_EDGES, true);
		nodeLayout.setProperty(Properties.SPLINE_SELF_LOOP_PLACEMENT, SelfLoopPlacement.EQUALLY_DISTRIBUTED);
	}
	
	/**
	 * Only the label spacing is fixed here; node spacing and the three spacing factors are read
	 * from the configuration.
	 */
	private void setRootKNodeSpacingOptions(KShapeLayout nodeLayout) {
		if (nodeLayout == null) {
			return;
		}
		
		float labelSpacing = getKNodeLabelSpacing();
		nodeLayout.setProperty(LayoutOptions.SPACING, config.get(FSMDiagramConfigurationKey.SPACING));
		nodeLayout.setProperty(LayoutOptions.LABEL_SPACING, labelSpacing);
		nodeLayout.setProperty(Properties.EDGE_NODE_SPACING_FACTOR, config.get(FSMDiagramConfigurationKey.EDGE_NODE_SPACING_FACTOR));
		nodeLayout.setProperty(Properties.EDGE_SPACING_FACTOR, config.get(FSMDiagramConfigurationKey.EDGE_SPACING_FACTOR));
		nodeLayout.setProperty(Properties.OBJ_SPACING_IN_LAYER_FACTOR, config.get(FSMDiagramConfigurationKey.OBJ_SPACING_IN_LAYER_FACTOR));
	}
	
	/**
	 * A state gets one label. A transition gets one label per non-empty condition of its source
	 * input, and only when transition labels are set to CONDITION. Any other object gets no label.
	 */
	private void setKLabels(KLabeledGraphElement parent, IFSMBase object) {
		if (parent == null || object == null) {
			return;
		}
		
		if (object instanceof IFSMState) {
			IFSMState state = (IFSMState)object;
			// Default states show their nice ID in upper case; a null nice ID leaves the state
			// without a label.
			String text = state.isDefault() && state.getNiceID() != null ? state.getNiceID().toUpperCase() : state.getNiceID();
			if (text == null) {
				return;
			}

			setKLabel(object, text, parent);
		} else
		if (object instanceof IFSMTransition) {
			if (config.get(FSMDiagramConfigurationKey.SHOW_TRANSITION_LABELS) != TransitionLabelType.CONDITION) {
				return;
			}
			
			IFSMInput input = ((IFSMTransition) object).getSourceInput();
			if (input instanceof FSMInput && ((FSMInput) input).hasConditions()) {
				for (IFSMCondition condition : ((FSMInput)input).getConditions()) {
					if (FSMUtils.isEmptyCondition(condition)) {
						continue;
					}

					String text = condition.toString();
					// A null condition text ends the loop, so conditions after it are not
					// labelled.
					if (text == null) {
						return;
					}
					
					setKLabel(condition, text, parent);
				}
				
				return;
			}
			
			return;
		}
	}
	
	/**
	 * The padding is added before measuring, so the label size set in setKLabelInfo includes it.
	 * The model object, when given, is attached as a KLayWrapper in the label's data list.
	 */
	public void setKLabel(IFSMBase object, String text, KLabeledGraphElement parent) {
		if (text == null) {
			return;
		}
		
		KLabel label = KimlUtil.createInitializedLabel(parent);
		
		if (object != null) {
			label.getData().add(KLayWrapper.of(object));
		}
		
		String padding = FSMDiagramAdapterConstants.LABEL_PADDING;
		label.setText(padding + text + padding);
		
		setKLabelInfo(label, object);
	}
	
	/**
	 * The label is sized last, after rendering, because getKLabelFixedSize reads the font data
	 * that rendering leaves on the label.
	 */
	private void setKLabelInfo(KLabel label, IFSMBase object) {
		setKIdentifier(label, getKIdentifier(object));
		FSMRenderingUtils.renderLabel(label, object);
		setKLabelLayoutOptions(label.getData(KShapeLayout.class), getKLabelFixedSize(label));
	}
	
	private void setKLabelLayoutOptions(KShapeLayout layout, Point size) {
		if (layout == null) {
			return;
		}
		
		layout.setSize(size.x, size.y);
	}
	
	/**
	 * The size is the pixel extent of the padded text in the label's font, or 0x0 when the label
	 * is null or has no font data.
	 */
	private Point getKLabelFixedSize(KLabel label) {
		if (label == null) {
			return new Point(0, 0);
		}
		
		FontData fontData = FSMRenderingUtils.getFontData(label);
		if (fontData == null) {
			return new Point(0, 0);
		}
		
		return FontFactory.getInstance().stringExtent(label.getText(), fontData);
	}
	
	/**
	 * Edges are always DIRECTED, with centred labels and at least unit thickness; only the routing
	 * comes from the configuration.
	 */
	public void setKEdgeInfo(KEdge edge, IFSMTransition transition) {
		setKIdentifier(edge, getKIdentifier(transition));
		FSMRenderingUtils.renderEdge(edge, transition, config);
		setKLabels(edge, transition);
		setKEdgeLayoutOptions(edge.getData(KEdgeLayout.class), 
				getKEdgeType(transition), getKEdgeThickness(transition), getKEdgeLabelPlacement(transition));
	}
	
	private EdgeLabelPlacement getKEdgeLabelPlacement(IFSMTransition transition) {
		return EdgeLabelPlacement.CENTER;
	}
	
	private void setKEdgeLayoutOptions(KEdgeLayout edgeLayout, EdgeType edgeType, float edgeThicknes, EdgeLabelPlacement edgeLabelPlacement) {
		if (edgeLayout == null) {
			return;
		}
		
		if (edgeType != null) {
			edgeLayout.setProperty(LayoutOptions.EDGE_TYPE, edgeType);
		}
		
		edgeLayout.setProperty(LayoutOptions.EDGE_ROUTING, config.get(FSMDiagramConfigurationKey.EDGE_ROUTING));
		// Thickness is clamped to at least 1, so a configured value of 0 or less still draws a
		// visible edge.
		edgeLayout.setProperty(LayoutOptions.THICKNESS, Math.max(edgeThicknes, 1f));
		edgeLayout.setProperty(LayoutOptions.EDGE_LABEL_PLACEMENT, 
				edgeLabelPlacement != null ? edgeLabelPlacement : EdgeLabelPlacement.CENTER);
	}
	
	private float getKEdgeThickness(IFSMTransition transition) {
		return FSMDiagramAdapterConstants.EDGE_COMMON_THICKNESS;
	}
	
	private EdgeType getKEdgeType(IFSMTransition transition) {
		return EdgeType.DIRECTED;
	}
	
	/**
	 * The first identifier attached wins; later calls leave it unchanged, so the id an element
	 * receives first is the one that stays.
	 */
	private void setKIdentifier(KGraphElement kElement, String id) {
		KIdentifier identifier = kElement.getData(KIdentifier.class);
		if (identifier != null) {
			return;
		}
		
		identifier = KLayoutDataFactory.eINSTANCE.createKIdentifier();
		identifier.setId(id);
		kElement.getData().add(identifier);
	}
	
	@NotNull
	private String getKIdentifier(IFSMBase element) {
		if (element instanceof IFSMState) {
			return ((IFSMState)element).getID();
		} else
		if (element instanceof IFSMTransition) {
			return element.toString();
		} else
		if (element instanceof IFSMCondition) {
			return element.toString();
		}
		
		return "";
	}

	/**
	 * Ports are given zero size, so they act as attachment points on the node's border rather than
	 * drawn shapes.
	 */
	public void setKPortInfo(KPort port, String portID, boolean isOutgoing) {
		setKIdentifier(port, portID);
		FSMRenderingUtils.renderPort(port, config);
		setKPortLayoutOptions(port.getData(KShapeLayout.class), getKPortSide(isOutgoing));
	}
	
	private void setKPortLayoutOptions(KShapeLayout portLayout, PortSide side) {
		if (portLayout == null) {
			return;
		}
		
		portLayout.setProperty(LayoutOptions.PORT_SIDE, side != null ? side : PortSide.UNDEFINED);
		portLayout.setSize(0, 0);
	}

	/**
	 * Outgoing ports sit on the side the flow leaves from and incoming ports on the opposite side.
	 * For example, with direction DOWN an outgoing port goes SOUTH and an incoming port goes
	 * NORTH.
	 */
	private PortSide getKPortSide(boolean isOutgoing) {
		if (config.get(FSMDiagramConfigurationKey.ENFORCE_TRANSITION_PORTS) == EnforceTransitionPortsOption.NONE) {
			return PortSide.UNDEFINED;
		}
		
		Direction diagramDirection = config.get(FSMDiagramConfigurationKey.DIRECTION);
		switch (diagramDirection) {
		case DOWN :
			return isOutgoing ? PortSide.SOUTH : PortSide.NORTH;
		case LEFT : 
			return isOutgoing ? PortSide.WEST : PortSide.EAST;
		case RIGHT : 
			return isOutgoing ? PortSide.EAST : PortSide.WEST;
		case UP: 
			return isOutgoing ? PortSide.NORTH : PortSide.SOUTH;
		case UNDEFINED:
		default :
			return PortSide.UNDEFINED;
		}
	}
}
