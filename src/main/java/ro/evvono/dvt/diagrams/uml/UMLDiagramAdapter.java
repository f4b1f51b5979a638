package ro.evvono.dvt.diagrams.uml;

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
import de.cau.cs.kieler.klay.layered.properties.Properties;
import de.cau.cs.kieler.klay.layered.properties.SelfLoopPlacement;

import java.util.EnumSet;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Point;

import ro.evvono.dvt.diagrams.klay.model.KLaySize;
import ro.evvono.dvt.diagrams.klay.model.KLayWrapper;
import ro.evvono.dvt.diagrams.uml.model.IUMLElement;
import ro.evvono.dvt.diagrams.uml.model.UMLAbstractEdge;
import ro.evvono.dvt.diagrams.uml.model.UMLAssociationEdge;
import ro.evvono.dvt.diagrams.uml.model.UMLInheritanceEdge;
import ro.evvono.dvt.diagrams.uml.model.UMLModel;
import ro.evvono.dvt.diagrams.uml.model.UMLNode;
import ro.evvono.dvt.diagrams.uml.model.UMLNodeMember;
import ro.evvono.dvt.diagrams.uml.model.UMLPackage;
import ro.evvono.dvt.diagrams.uml.rendering.UMLRenderingUtils;
import ro.evvono.dvt.draw.utils.FontFactory;

/**
 * Class to initialize graph info with data specific to UML Diagram.
 */
public class UMLDiagramAdapter {

	private final UMLDiagramConfiguration config;
	private final UMLModel model;

	private final String layoutAlgorithm = "de.cau.cs.kieler.klay.layered";

	public UMLDiagramAdapter(UMLModel model) {
		this.config = model.getConfig();
		this.model = model;
	}

	/**
	 * Initializes with theses attributes a graph element representing a UML main panel Node
	 * 
	 * @param node
	 *            the graph node which should be initialized
	 * @param umlNode
	 *            from which we extract UML data
	 * @param diagramConfig
	 *            the diagram configuration used for rendering
	 */
	public void setKMainNodeInfo(final KNode node, UMLNode umlNode,
			UMLDiagramConfiguration diagramConfig) {

		setKIdentifier(node, getKIdentifier(umlNode));
		UMLRenderingUtils.renderNode(node, umlNode, diagramConfig);

		// generate the labels for the node
		if (node.getChildren().isEmpty()) {
			setKLabels(node, umlNode);
		}

		// KLayoutData properties for node
		final KShapeLayout nodeShapeLayout = node.getData(KShapeLayout.class);
		setKNodeLayoutOptions(nodeShapeLayout, Direction.RIGHT, getKNodeSizeOptions(),
				getKNodeSizeConstraint(), getKNodeHierarchyHandling(), getKNodePortContraints());
		setLNodeLayeredOptions(nodeShapeLayout);
	}

	/**
	 * Initializes with theses attributes a graph element representing the methods area of a UML
	 * Node
	 * 
	 * @param node
	 *            the graph node which should be initialized
	 * @param umlNode
	 *            from which we extract UML data
	 */
	public void setKMethodsNodeInfo(final KNode node, UMLNode umlNode) {
		// A null UML node leaves the graph node untouched, without an id, rendering or layout
		// options.
		if (umlNode == null)
			return;

		setKIdentifier(node, getKIdentifier(umlNode));

		// render the node
		UMLRenderingUtils.renderNode(node, umlNode, null);

		// generate labels
		setKMethodsLabels(node, umlNode);

		final KShapeLayout nodeShapeLayout = node.getData(KShapeLayout.class);

		setKNodeLayoutOptions(nodeShapeLayout, Direction.RIGHT, getKNodeSizeOptions(),
				getKNodeSizeConstraint(), getKNodeHierarchyHandling(), getKNodePortContraints());
		setLNodeLayeredOptions(nodeShapeLayout);
	}

	/**
	 * Initializes with theses attributes a graph element representing the fields area of a UML
	 * Node
	 * 
	 * @param node
	 *            the graph node which should be initialized
	 * @param umlNode
	 *            from which we extract UML data
	 */
	public void setKFieldsNodeInfo(final KNode node, UMLNode umlNode) {
		if (umlNode == null)
			return;

		setKIdentifier(node, getKIdentifier(umlNode));

		// render the node
		UMLRenderingUtils.renderNode(node, umlNode, null);

		// generate labels
		setKFieldsLabels(node, umlNode);

		final KShapeLayout nodeShapeLayout = node.getData(KShapeLayout.class);

		setKNodeLayoutOptions(nodeShapeLayout, Direction.RIGHT, getKNodeSizeOptions(),
				getKNodeSizeConstraint(), getKNodeHierarchyHandling(), getKNodePortContraints());
		setLNodeLayeredOptions(nodeShapeLayout);
	}

	/**
	 * Initializes with theses attributes a graph element representing the events area of a UML
	 * Node
	 * 
	 * @param node
	 *            the graph node which should be initialized
	 * @param umlNode
	 *            from which we extract UML data
	 */
	public void setKEventsNodeInfo(final KNode node, UMLNode umlNode) {
		if (umlNode == null)
			return;

		setKIdentifier(node, getKIdentifier(umlNode));

		// render the node
		UMLRenderingUtils.renderNode(node, umlNode, null);

		// generate labels
		setKEventsLabels(node, umlNode);

		final KShapeLayout nodeShapeLayout = node.getData(KShapeLayout.class);

		setKNodeLayoutOptions(nodeShapeLayout, Direction.RIGHT, getKNodeSizeOptions(),
				getKNodeSizeConstraint(), getKNodeHierarchyHandling(), getKNodePortContraints());
		setLNodeLayeredOptions(nodeShapeLayout);
	}

	/**
	 * Initializes with theses attributes a graph element representing a UML edge
	 * 
	 * @param edge
	 *            the graph edge which should be initialized
	 * @param umlEdge
	 *            from which we extract UML data
	 * @param edgeType
	 *            the edge type, or null to derive it from the UML edge
	 * @param addLabels
	 *            whether labels should be created for the edge
	 */
	public void setKEdgeInfo(final KEdge edge, final UMLAbstractEdge umlEdge, EdgeType edgeType,
			boolean addLabels) {
		if (umlEdge == null)
			return;

		// create the id of the edge
		setKIdentifier(edge, getKIdentifier(umlEdge));

		if (umlEdge instanceof UMLAssociationEdge) {
			// set edge special attributes
			UMLRenderingUtils.renderAssociationEdge(edge, config);
			if (edgeType == null)
				edgeType = EdgeType.ASSOCIATION;

			// add edge to labels to allow hovering on labels and see then
			// highlited edges
			if (!umlEdge.getSource().fields.isEmpty()) {
				for (UMLNodeMember um : umlEdge.getSource().fields)
					if (um.getMarker() != null
							&& um.getMarker().equals(
									((UMLAssociationEdge) umlEdge).getMarker())) {

						um.setKEdge(edge);
						break;
					}
			}
		} else {
			// set edge special attributes
			UMLRenderingUtils.renderInheritanceEdge(edge, (UMLInheritanceEdge) umlEdge, config);
			if (edgeType == null) {
				// Implemented types become generalization edges; plain inheritance becomes a
				// directed edge. A caller-given type takes precedence in both branches.
				if (((UMLInheritanceEdge) umlEdge).isImplements()) {
					edgeType = EdgeType.GENERALIZATION;
				} else {
					edgeType = EdgeType.DIRECTED;
				}
			}
		}
		// create labels if we need to
		if (addLabels) {
			// Self-loop labels are left out when orthogonal routing is on; under splines, or for
			// edges between distinct nodes, labels are created.
			if (!umlEdge.getSource().equals(umlEdge.getDestination())
					|| !config
							.get(UMLDiagramConfiguration.UMLConfigKey.ORTHOGONAL_EDGE_ROUTING)) {
				setKLabels(edge, umlEdge);
			}
		}
		final KEdgeLayout edgeLayout = edge.getData(KEdgeLayout.class);
		setKEdgeLayoutOptions(edgeLayout, edgeType, getKEdgeThickness());
	}

	/**
	 * Set the KLayoutData properties for node with parameters.
	 * 
	 * @param nodeLayout
	 *            , the KShapeLayout data of node
	 * @param direction
	 *            , the direction of layout (LEFT, RIGHT, UP, DOWN)
	 * @param nodeSizeOptions
	 *            , options for size
	 * @param nodeSizeContraints
	 *            , constraints for size
	 * @param hierarchyHandling
	 *            , how it handle the nodes with more than one hierarchy level
	 * @param portConstraints
	 *            , the constraints for port
	 */
	private void setKNodeLayoutOptions(final KShapeLayout nodeLayout, final Direction direction,
			final EnumSet<SizeOptions> nodeSizeOptions,
			final EnumSet<SizeConstraint> nodeSizeContraints,
			final HierarchyHandling hierarchyHandling, final PortConstraints portConstraints) {

		if (nodeLayout == null)
			return;

		nodeLayout.setProperty(LayoutOptions.DIRECTION, direction);
		nodeLayout.setProperty(LayoutOptions.ALGORITHM, layoutAlgorithm);
		nodeLayout.setProperty(LayoutOptions.SIZE_OPTIONS, nodeSizeOptions);
		nodeLayout.setProperty(LayoutOptions.SIZE_CONSTRAINT, nodeSizeContraints);
		nodeLayout.setProperty(LayoutOptions.PORT_CONSTRAINTS, portConstraints);
		nodeLayout.setProperty(LayoutOptions.HIERARCHY_HANDLING, hierarchyHandling);
	}

	/**
	 * Set the KLayoutData properties for edge with parameters.
	 * 
	 * @param edgeLayout
	 *            , the KEdgeLayout data of edge
	 * @param edgeType
	 *            , the type of the edge
	 * @param edgeThickness
	 *            , the thickness of the edge
	 */
	private void setKEdgeLayoutOptions(final KEdgeLayout edgeLayout, final EdgeType edgeType,
			final float edgeThickness) {

		if (edgeLayout == null)
			return;

		if (edgeType != null)
			edgeLayout.setProperty(LayoutOptions.EDGE_TYPE, edgeType);
		edgeLayout.setProperty(LayoutOptions.EDGE_ROUTING, getEdgeRouting());
		// The thickness is never less than 2, whatever value is passed.
		edgeLayout.setProperty(LayoutOptions.THICKNESS, Math.max(edgeThickness, 2));
	}

	private void setKLabels(KLabeledGraphElement parent, final IUMLElement object) {
		if (parent == null || object == null)
			return;

		String text = null;
		if (object instanceof UMLPackage) {
			KLabel label = KimlUtil.createInitializedLabel(parent);
			// Package labels get the same two-space padding as the labels in setKLabel.
			String space = "  ";
			text = ((UMLPackage) object).getName();
			label.setText(space + text + space);
			label.getData().add(KLayWrapper.of(object));

			// Package labels get an id built from the package name, so two packages with the same
			// name share a label id.
			setKIdentifier(label, "package_label_for_" + text);
			// render the label
			UMLRenderingUtils.renderLabel(label, object);

			// Package labels are sized and placed outside the top of the node and skip the member
			// and edge label logic used by setKLabel.
			setKPackageLabelLayoutOptions(label.getData(KShapeLayout.class), getKLabelFixedSize(label));
			return;
		} else if (object instanceof UMLNode) {
			if (config.get(UMLDiagramConfiguration.UMLConfigKey.SHOW_PACKAGE_INFORMATION)) {
				text = ((UMLNode) object).getFullName();
			} else {
				text = ((UMLNode) object).getName();
			}

			// A node without a name gets no label and no identifier from this method.
			if (text == null)
				return;

		} else if (object instanceof UMLAssociationEdge) {
			text = ((UMLAssociationEdge) object).getInstanceName();
			if (text == null)
				return;

		} else {
			// Anything that is not a package, node or association edge is assumed to be an
			// inheritance edge; any other element type fails on this cast.
			text = ((UMLInheritanceEdge) object).getEdgeLabel();
		}

		setKLabel(object, text, parent);

	}

	private void setKLabel(IUMLElement object, String text, KLabeledGraphElement parent) {
		// Null or empty text makes no label, so the element stays unlabeled instead of getting a
		// blank label.
		if (text == null || text.isEmpty())
			return;

		final KLabel label = KimlUtil.createInitializedLabel(parent);

		if (object != null)
			label.getData().add(KLayWrapper.of(object));

		// if the label is for a field, assign label
		if (object instanceof UMLNodeMember) {
			// The reverse link: the association edge whose marker equals this member's marker gets
			// this label. Only the first match is set, and members with a null marker never match.
			for (final UMLAbstractEdge edge : model.diagramEdges.keySet()) {
				if (edge instanceof UMLAssociationEdge
						&& ((UMLAssociationEdge) edge).getMarker() != null
						&& ((UMLAssociationEdge) edge).getMarker().equals(
								((UMLNodeMember) object).getMarker())) {
					((UMLAssociationEdge) edge).setKLabel(label);
					break;
				}
			}
		}

		final String space = "  ";
		label.setText(space + text + space);

		setKLabelInfo(label, object);
	}

	private void setKLabelInfo(KLabel label, IUMLElement object) {
		setKIdentifier(label, getKIdentifier(object));

		UMLRenderingUtils.renderLabel(label, object);
		setKLabelLayoutOptions(label.getData(KShapeLayout.class), getKLabelFixedSize(label), label,
				object);
	}

	/**
	 * Get the port constraints for nodes.
	 * 
	 * @return PortConstraints, FIXED SIDE, means that all the ports have fixed side
	 */
	private PortConstraints getKNodePortContraints() {
		return PortConstraints.FIXED_SIDE;
	}

	/**
	 * Set the identifier of a graph element, if it has none yet.
	 * 
	 * @param kElement
	 *            , the element that has KLayoutData data
	 * @param id
	 *            , the id to be set for the element
	 */

	private void setKIdentifier(final KGraphElement kElement, final String id) {

		// An existing identifier is kept, so the first call wins; later calls with another id do
		// nothing.
		KIdentifier identifier = kElement.getData(KIdentifier.class);

		if (identifier != null)
			return;

		identifier = KLayoutDataFactory.eINSTANCE.createKIdentifier();
		identifier.setId(id);
		kElement.getData().add(identifier);
	}

	/**
	 * Get the identifier for a UML element.
	 * 
	 * @param object
	 *            , the UML element, or null for the root
	 * @return the identifier of the element
	 */
	private String getKIdentifier(final IUMLElement object) {
		// A null element maps to the fixed id "Root", which is the id the title label of the root
		// node receives.
		if (object == null)
			return "Root";
		return object.getID();
	}

	private void setLNodeLayeredOptions(final KShapeLayout nodeLayout) {
		if (nodeLayout == null)
			return;

		nodeLayout.setProperty(Properties.FEEDBACK_EDGES, true);
		nodeLayout.setProperty(Properties.SPLINE_SELF_LOOP_PLACEMENT,
				SelfLoopPlacement.EQUALLY_DISTRIBUTED);

	}

	/**
	 * Get the hierarchy handling for nodes.
	 * 
	 * @return HierarchyHandling, the type of handling for children hierarchy
	 */
	private HierarchyHandling getKNodeHierarchyHandling() {
		return HierarchyHandling.INHERIT;
	}

	/**
	 * Get the size constraints for nodes.
	 * 
	 * @return EnumSet<SizeConstraint>, the constraints for node size
	 */
	private EnumSet<SizeConstraint> getKNodeSizeConstraint() {
		return EnumSet.of(SizeConstraint.MINIMUM_SIZE, SizeConstraint.NODE_LABELS);
	}

	/**
	 * Get the size options for nodes.
	 * 
	 * @return EnumSet<SizeOptions>, the type of size options
	 */
	private EnumSet<SizeOptions> getKNodeSizeOptions() {
		return EnumSet.of(SizeOptions.DEFAULT_MINIMUM_SIZE);
	}

	/**
	 * Set the KLayoutData properties for node and edge label.
	 * 
	 * @param layout
	 *            , the KShapeLayout data of label
	 * @param size
	 *            , the size of the label
	 * @param label
	 *            , the label
	 * @param object
	 *            , the UML element the label belongs to
	 */
	private void setKLabelLayoutOptions(KShapeLayout layout, Point size, KLabel label,
			IUMLElement object) {

		if (layout == null)
			return;

		layout.setSize(size.x, size.y);

		String text = label.getText();

		// Labels are padded with two spaces each side, so text is trimmed before the first
		// character and blank checks are made; an all-space label gets only the edge placement
		// below.
		if (text.trim().length() > 0) {

			final char c = text.trim().charAt(0);

			// A node label contains the node name whether or not the package prefix is shown, so
			// both forms are centered at the top.
			if ((object instanceof UMLNode) && text.contains(((UMLNode) object).getName())) {
				layout.setProperty(LayoutOptions.NODE_LABEL_PLACEMENT,
						NodeLabelPlacement.insideTopCenter());

			}

			// Visibility prefixes mark member labels; this runs after the node-name check, so a
			// member label that also contains the node name ends up placed top-left, not
			// top-center.
			if (c == '+' || c == '#' || c == '-' || c == '~') {
				layout.setProperty(LayoutOptions.NODE_LABEL_PLACEMENT,
						NodeLabelPlacement.insideTopLeft());
			}

			// A label of only underscores (or empty after trimming) is treated like a member row
			// and aligned top-left.
			if (text.trim().matches("_*")) {
				layout.setProperty(LayoutOptions.NODE_LABEL_PLACEMENT,
						NodeLabelPlacement.insideTopLeft());
			}
		}

		layout.setProperty(LayoutOptions.EDGE_LABEL_PLACEMENT, EdgeLabelPlacement.CENTER);
	}

	/**
	 * Get the fixed size for node and edge label.
	 * 
	 * @param label
	 *            , the label
	 * @return the fixed size as Point(width, height), defined with FontFactory
	 */
	private Point getKLabelFixedSize(final KLabel label) {
		// The size is zero when there is no label or no font data, so the label takes no space
		// when computing node sizes.
		if (label == null)
			return new Point(0, 0);

		final FontData fontData = UMLRenderingUtils.getFontData(label);

		if (fontData == null)
			return new Point(0, 0);

		// The measured text includes the two-space padding on each side, so labels get a margin in
		// their width.
		return FontFactory.getInstance().stringExtent(label.getText(), fontData);
	}

	/**
	 * Get the edge thickness.
	 * 
	 * @return a default edge thickness
	 */
	private float getKEdgeThickness() {
		return 2;
	}

	/**
	 * Sets the id, rendering and layout info of this port
	 * 
	 * @param port
	 * @param portID
	 * @param isOutgoing
	 */
	public void setKPortInfo(final KPort port, final String portID, final boolean isOutgoing) {
		setKIdentifier(port, portID);
		UMLRenderingUtils.renderPort(port);
		setKPortLayoutOptions(port.getData(KShapeLayout.class), getKPortSide(isOutgoing));
	}

	/**
	 * Sets the layout info for the port
	 * 
	 * @param portLayout
	 * @param side
	 */
	private void setKPortLayoutOptions(final KShapeLayout portLayout, final PortSide side) {
		if (portLayout == null)
			return;

		// A null side falls back to UNDEFINED, so the layouter may pick the side.
		portLayout.setProperty(LayoutOptions.PORT_SIDE, side != null ? side : PortSide.UNDEFINED);
		// Ports are zero-sized, so edges attach at a point on the node border.
		portLayout.setSize(0, 0);

	}

	/**
	 * Gets the side of the node where this port should register, depending on the diagram
	 * direction
	 * 
	 * @param isOutgoing
	 * @return the port side
	 */
	private PortSide getKPortSide(final boolean isOutgoing) {
		// Outgoing ports sit on the side that faces the layout direction and incoming ports on the
		// opposite side. With RIGHT, for example, outgoing is EAST and incoming is WEST.
		final Direction diagramDirection = config
				.get(UMLDiagramConfiguration.UMLConfigKey.DIRECTION);

		switch (diagramDirection) {
		case RIGHT:
			return isOutgoing ? PortSide.EAST : PortSide.WEST;

		case LEFT:
			return isOutgoing ? PortSide.WEST : PortSide.EAST;
		case DOWN:
			return isOutgoing ? PortSide.SOUTH : PortSide.NORTH;

		case UP:
			return isOutgoing ? PortSide.NORTH : PortSide.SOUTH;
		// Any other direction value leaves the side undefined.
		default:
			return PortSide.UNDEFINED;
		}
	}

	/**
	 * Set the size of the nodes to accommodate the labels and nodes inside it
	 */
	public void setKNodesSpacingInfo(final Map<String, KNode> kNodes) {

		if (kNodes == null || kNodes.isEmpty())
			return;

		for (final KNode kNode : kNodes.values()) {

			final KLayWrapper data = kNode.getData(KLayWrapper.class);

			// Package nodes are skipped: their size comes from their children, with the border
			// spacing set in setPackageNodeInfo.
			if (data != null && data.getOrigin() instanceof UMLPackage) {
				continue;
			}

			KShapeLayout nodeLayout = kNode.getData(KShapeLayout.class);
			if (nodeLayout == null)
				continue;

			final float labelSpacing = 4;
			// the node properties
			KLaySize size = getKNodeSpacingInfo(nodeLayout, kNode.getLabels(), labelSpacing);

			// the children properties
			for (KNode child : kNode.getChildren()) {

				// The node layout variable is reused for the children; it is reloaded from the
				// node after both loops because by then it holds the last child's layout.
				nodeLayout = child.getData(KShapeLayout.class);
				if (nodeLayout == null)
					continue;

				final KLaySize localNew = getKNodeSpacingInfo(nodeLayout, child.getLabels(), labelSpacing);
				// Each compartment is held to at least its own label height, while the parent
				// height below is the sum of the node's own labels and all compartments.
				nodeLayout.setProperty(LayoutOptions.MIN_HEIGHT, localNew.height);

				// object size
				if (size.width < localNew.width) {
					size.width = localNew.width;
				}
				size.height += localNew.height;
			}

			// The width is only final after all children are seen, so it needs this second pass.
			for (KNode child : kNode.getChildren()) {

				nodeLayout = child.getData(KShapeLayout.class);

				if (nodeLayout == null)
					continue;

				nodeLayout.setProperty(LayoutOptions.MIN_WIDTH, size.width);
			}

			nodeLayout = kNode.getData(KShapeLayout.class);
			nodeLayout.setProperty(LayoutOptions.MIN_HEIGHT, size.height);
			nodeLayout.setProperty(LayoutOptions.MIN_WIDTH, size.width);
		}
	}

	/**
	 * Set the spacing options of a node and compute its size based on its labels
	 * 
	 * @param nodeLayout
	 *            , the KShapeLayout data of node
	 * @param labels
	 *            , list of the labels of the node
	 * @param labelSpacing
	 *            , the space between labels and neighbors
	 * @return the node size (width, height), considering labels space
	 */
	private KLaySize getKNodeSpacingInfo(final KShapeLayout nodeLayout, final List<KLabel> labels,
			final float labelSpacing) {

		nodeLayout.setProperty(LayoutOptions.LABEL_SPACING, labelSpacing);

		// Zero border and node spacing makes the compartments stack tightly inside the class box;
		// the label spacing alone provides the margins.
		nodeLayout.setProperty(LayoutOptions.BORDER_SPACING, 0f);
		nodeLayout.setProperty(LayoutOptions.SPACING, 0f);

		// Generate actual size of node, based on labels
		KLaySize nLSpace = computeSpaceForNodeLabels(labels, labelSpacing);

		return nLSpace;
	}

	/**
	 * Compute the size of node based on labels and node space.
	 * 
	 * @param nodeLabels
	 *            , the list of the labels of the node
	 * @param labelSpacing
	 *            , the space between labels and neighbors
	 * @return the node size (width, height), considering labels space
	 */
	private KLaySize computeSpaceForNodeLabels(List<KLabel> nodeLabels, final float labelSpacing) {
		final KLaySize size = KLaySize.of(0f, 0f);

		if (nodeLabels == null || nodeLabels.isEmpty())
			return size;

		for (KLabel nodeLabel : nodeLabels) {
			final KShapeLayout labelLayout = nodeLabel.getData(KShapeLayout.class);

			// Each label adds the spacing once to both dimensions; for example, a 40x12 label with
			// spacing 4 counts as 44 wide and 16 high.
			final float lWidth = labelLayout.getWidth() + labelSpacing;
			final float lHeight = labelLayout.getHeight() + labelSpacing;

			if (size.width < lWidth)
				size.width = lWidth;

			// Whitespace-only labels still count toward the width but add no height, so padding
			// rows do not make the node taller.
			if (!nodeLabel.getText().matches("\\s*"))
				size.height += lHeight;
		}
		return size;
	}

	/**
	 * Initializes with theses attributes a class representing a graph
	 * 
	 * @param title
	 *            of the diagram
	 * @param root
	 */
	public void setRootKNodeInfo(final String title, final KNode root) {

		if (root == null)
			return;

		UMLRenderingUtils.renderDummyGate(root);

		// The title label is linked to no UML element, so it gets the "Root" id and no wrapper
		// data.
		setKLabel(null, title, root);

		KShapeLayout layout = root.getData(KShapeLayout.class);

		// Without a shape layout, the root keeps its rendering and title but gets no layout
		// options.
		if (layout == null)
			return;

		setRootKNodeLayoutOptions(layout);
		setRootLNodeLayeredOptions(layout, getRootKNodePlacement());
		setRootKNodeSpacingOptions(layout);
	}

	/**
	 * Set the properties for layered layout mode.
	 * 
	 * @param layout
	 * @param nodePlacementStrategy
	 */
	private void setRootLNodeLayeredOptions(final KShapeLayout layout,
			final NodePlacementStrategy nodePlacementStrategy) {
		if (layout == null)
			return;

		layout.setProperty(Properties.NODE_PLACER, nodePlacementStrategy);
		layout.setProperty(Properties.GREEDY_SWITCH_TYPE, GreedySwitchType.TWO_SIDED_BEST_OF_UP_OR_DOWN);
		layout.setProperty(Properties.NODE_LAYERING, LayeringStrategy.NETWORK_SIMPLEX);
		layout.setProperty(Properties.CROSS_MIN, CrossingMinimizationStrategy.LAYER_SWEEP);

		layout.setProperty(Properties.FEEDBACK_EDGES, true);
		layout.setProperty(Properties.SPLINE_SELF_LOOP_PLACEMENT,
				SelfLoopPlacement.EQUALLY_DISTRIBUTED);
	}

	/**
	 * Set the space between nodes and other items of graph.
	 * 
	 * @param layout
	 */
	private void setRootKNodeSpacingOptions(final KShapeLayout layout) {
		if (layout == null)
			return;

		// Spacing at the root is wider so that class boxes and packages stand apart, even though
		// inner nodes use zero.
		layout.setProperty(LayoutOptions.SPACING, 20f);
		layout.setProperty(LayoutOptions.BORDER_SPACING, 12f);
		layout.setProperty(Properties.EDGE_NODE_SPACING_FACTOR, 1f);
		layout.setProperty(Properties.EDGE_SPACING_FACTOR, 1f);
		layout.setProperty(Properties.OBJ_SPACING_IN_LAYER_FACTOR, 1f);
	}

	/**
	 * Define the node placement strategy for the root node.
	 * 
	 * @return the node placement strategy
	 */
	private NodePlacementStrategy getRootKNodePlacement() {
		return NodePlacementStrategy.BRANDES_KOEPF;
	}

	/**
	 * Get the type of edge (Spline or Orthogonal)
	 * 
	 * @return EdgeRouting.ORTHOGONAL or default routing type (EdgeRouting.SPLINES)
	 */
	private EdgeRouting getEdgeRouting() {
		return config.get(UMLDiagramConfiguration.UMLConfigKey.ORTHOGONAL_EDGE_ROUTING) ? EdgeRouting.ORTHOGONAL
				: EdgeRouting.SPLINES;
	}

	/**
	 * Define how it should render this root node.
	 * 
	 * @param layout
	 *            , the KShapeLayout data of root node
	 */
	private void setRootKNodeLayoutOptions(final KShapeLayout layout) {
		if (layout == null)
			return;

		layout.setProperty(LayoutOptions.DIRECTION,
				config.get(UMLDiagramConfiguration.UMLConfigKey.DIRECTION));

		layout.setProperty(LayoutOptions.EDGE_ROUTING, getEdgeRouting());
		layout.setProperty(LayoutOptions.ALGORITHM, layoutAlgorithm);
		// The root lays out its whole hierarchy in one pass, while compartment nodes inherit this
		// setting.
		layout.setProperty(LayoutOptions.EXPAND_NODES, true);
		layout.setProperty(LayoutOptions.HIERARCHY_HANDLING, HierarchyHandling.INCLUDE_CHILDREN);
	}

	/**
	 * Generate labels for the elements in Methods Section
	 * 
	 * @param node
	 *            , the KGraphElement data of node
	 * @param umlNode
	 *            , the UMLNode data of node
	 */
	private void setKMethodsLabels(final KNode node, UMLNode umlNode) {
		for (final UMLNodeMember method : umlNode.methods) {
			String text = method.getMemberName();
			setKLabel(method, text, node);
		}
	}

	/**
	 * Generate labels for the elements in FIelds Section
	 * 
	 * @param node
	 *            , the KGraphElement data of node
	 * @param umlNode
	 *            , the UMLNode data of node
	 */
	private void setKFieldsLabels(final KNode node, UMLNode umlNode) {
		// When fields are hidden, the compartment node still gets its id, rendering and layout but
		// no labels.
		if (!umlNode.showFields)
			return;
		for (final UMLNodeMember field : umlNode.fields) {
			String text = field.getMemberName();
			setKLabel(field, text, node);
		}
	}

	/**
	 * Generate labels for the elements in EVENTS Section
	 * 
	 * @param node
	 *            , the KGraphElement data of node
	 * @param umlNode
	 *            , the UMLNode data of node
	 */
	private void setKEventsLabels(final KNode node, UMLNode umlNode) {
		// When events are hidden, the compartment node still gets its id, rendering and layout but
		// no labels.
		if (!umlNode.showEvents)
			return;
		for (final UMLNodeMember event : umlNode.events) {
			String text = event.getMemberName();
			setKLabel(event, text, node);
		}
	}

	public void setPackageNodeInfo(final KNode node, UMLPackage packageNode) {

		// The package node id is built from the name only, so packages with the same name collide
		// and the second keeps the first node's id rule.
		setKIdentifier(node, "package_node__" + packageNode.getName());
		node.getData().add(KLayWrapper.of(packageNode));

		// render this nodes
		UMLRenderingUtils.renderPackageNode(node);

		// create labels area for nodes
		setKLabels(node, packageNode);

		// Unlike the other setters, this one does not check the layout for null before the border
		// spacing is set.
		KShapeLayout nodeShapeLayout = node.getData(KShapeLayout.class);

		// The border spacing of 50 leaves room inside the package for its label and its contained
		// nodes.
		nodeShapeLayout.setProperty(LayoutOptions.BORDER_SPACING, 50f);

		// set the layout data
		setKNodeLayoutOptions(nodeShapeLayout, config.get(UMLDiagramConfiguration.UMLConfigKey.DIRECTION),
				getKNodeSizeOptions(), getKNodeSizeConstraint(), HierarchyHandling.INCLUDE_CHILDREN,
				getKNodePortContraints());

		setLNodeLayeredOptions(nodeShapeLayout);
	}

	/**
	 * Set the fixed size of the label that is associated to the node that represents a package.
	 * 
	 * @param layout
	 *            , the KShapeLayout data of label
	 * @param size
	 *            , the size of the label
	 */
	private void setKPackageLabelLayoutOptions(final KShapeLayout layout, Point size) {
		if (layout == null)
			return;

		// render layout
		layout.setSize(size.x, size.y);

		// define the position of the labels
		layout.setProperty(LayoutOptions.NODE_LABEL_PLACEMENT, NodeLabelPlacement.outsideTopCenter());
	}
}
