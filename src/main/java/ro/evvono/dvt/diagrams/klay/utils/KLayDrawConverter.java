/*
 * Converts a laid-out KIELER graph into a DDesignScene of drawing objects: modules, ports, edges
 * and labels. The input is KNodes, KPorts, KEdges and KLabels that carry KShapeLayout,
 * KEdgeLayout, KRendering and KText data. createScene walks the root's children depth-first, and
 * each element is entered in kdMap and appended to its parent's temporary CHILDREN list. Each
 * element's absolute unrounded position comes from its parent's FLOAT_LAYOUT, so a parent must be
 * converted before anything placed inside it. After the walk, edge ends are trimmed against their
 * now-registered ports. Then every object is created top-down, its sorted children are attached,
 * and the temporary properties are removed.
 */
package ro.evvono.dvt.diagrams.klay.utils;

import de.cau.cs.kieler.core.kgraph.KEdge;
import de.cau.cs.kieler.core.kgraph.KGraphElement;
import de.cau.cs.kieler.core.kgraph.KLabel;
import de.cau.cs.kieler.core.kgraph.KLabeledGraphElement;
import de.cau.cs.kieler.core.kgraph.KNode;
import de.cau.cs.kieler.core.kgraph.KPort;
import de.cau.cs.kieler.core.krendering.KBackground;
import de.cau.cs.kieler.core.krendering.KColor;
import de.cau.cs.kieler.core.krendering.KColoring;
import de.cau.cs.kieler.core.krendering.KFontBold;
import de.cau.cs.kieler.core.krendering.KFontItalic;
import de.cau.cs.kieler.core.krendering.KFontName;
import de.cau.cs.kieler.core.krendering.KFontSize;
import de.cau.cs.kieler.core.krendering.KForeground;
import de.cau.cs.kieler.core.krendering.KLineStyle;
import de.cau.cs.kieler.core.krendering.KLineWidth;
import de.cau.cs.kieler.core.krendering.KRectangle;
import de.cau.cs.kieler.core.krendering.KRendering;
import de.cau.cs.kieler.core.krendering.KRoundedRectangle;
import de.cau.cs.kieler.core.krendering.KStyle;
import de.cau.cs.kieler.core.krendering.KText;
import de.cau.cs.kieler.core.krendering.LineStyle;
import de.cau.cs.kieler.core.math.KVector;
import de.cau.cs.kieler.core.math.KVectorChain;
import de.cau.cs.kieler.kiml.klayoutdata.KEdgeLayout;
import de.cau.cs.kieler.kiml.klayoutdata.KShapeLayout;
import de.cau.cs.kieler.kiml.options.LayoutOptions;
import de.cau.cs.kieler.kiml.options.PortSide;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.eclipse.emf.common.util.EList;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

import ro.evvono.dvt.diagrams.klay.rendering.styles.KSelectionBackground;
import ro.evvono.dvt.diagrams.klay.rendering.styles.KSelectionForeground;
import ro.evvono.dvt.diagrams.klay.rendering.styles.KSelectionLineWidth;
import ro.evvono.dvt.diagrams.netlist.model.NLAbstractBase;
import ro.evvono.dvt.diagrams.netlist.model.NLConnection;
import ro.evvono.dvt.diagrams.netlist.model.NLGate;
import ro.evvono.dvt.diagrams.netlist.model.NLGateKind;
import ro.evvono.dvt.diagrams.netlist.model.NLLogicStatement;
import ro.evvono.dvt.diagrams.netlist.model.NLPDSwitchGate;
import ro.evvono.dvt.diagrams.netlist.model.NLPort;
import ro.evvono.dvt.diagrams.netlist.model.NLPortGate;
import ro.evvono.dvt.diagrams.netlist.utils.NLUtils;
import ro.evvono.dvt.draw.obj.design.DDesignObject;
import ro.evvono.dvt.draw.obj.design.DDesignScene;
import ro.evvono.dvt.draw.obj.design.DEdge;
import ro.evvono.dvt.draw.obj.design.DLabel;
import ro.evvono.dvt.draw.obj.design.DModule;
import ro.evvono.dvt.draw.obj.design.DPort;
import ro.evvono.dvt.draw.obj.utils.DProperties;
import ro.evvono.dvt.draw.obj.utils.RGBV;
import ro.evvono.dvt.draw.utils.ColorFactory;
import ro.evvono.dvt.draw.utils.FRectangle;
import ro.evvono.dvt.draw.utils.FontFactory;
import ro.evvono.dvt.ui.trace.connections.model.TCStatement;

public class KLayDrawConverter {

	/**
	 * Unrounded absolute bounds kept on each object during conversion, so nested offsets add up in
	 * floats and each element is rounded only once; removed again in createDDesignObjects.
	 */
	private static final DProperties.Key<FRectangle> FLOAT_LAYOUT =
			new DProperties.Key<FRectangle>("KLayDrawConverter.FLOAT_LAYOUT");
	/**
	 * Children gathered by registerDDesignObject while converting, attached and removed in
	 * createDDesignObjects.
	 */
	private static final DProperties.Key<List<DDesignObject>> CHILDREN =
			new DProperties.Key<List<DDesignObject>>("KLayDrawConverter.CHILDREN");

	/**
	 * Only the root's children and size are used; the root itself is never registered, so lookups
	 * for it in kdMap give null and therefore a zero offset and no parent list.
	 */
	private final KNode kRoot;
	/**
	 * Maps each converted graph element to its design object; rebuilt on every createScene call
	 * and handed to the resulting scene.
	 */
	private Map<KGraphElement, DDesignObject> kdMap;

	private KLayDrawConverter(KNode root) {
		kRoot = root;
	}

	/**
	 * Entry point; call createScene on the returned converter to run the conversion.
	 */
	public static KLayDrawConverter use(KNode root) {
		return new KLayDrawConverter(root);
	}

	public DDesignScene createScene() {
		kdMap = new HashMap<>();
		List<KNode> kChildren = kRoot.getChildren();
		// true marks these modules as top-level; nested nodes are converted with false.
		convertKNodes(kChildren, true);
		// Runs only after the whole tree is converted, because a node's edges are converted before
		// its own ports and before the ports of nodes visited later, so ports are not all in kdMap
		// earlier.
		adjustDEdges();
		List<DDesignObject> dChildren = new ArrayList<>();
		// Top-level objects are taken from kdMap in the root's child order; they have no
		// registered parent, so no CHILDREN list holds them.
		for (KNode kChild : kChildren) {
			dChildren.add(kdMap.get(kChild));
		}
		createDDesignObjects(dChildren);
		KShapeLayout kLayout = kRoot.getData(KShapeLayout.class);
		// Scene bounds start at the origin and use the root's width and height, each rounded to
		// the nearest int.
		Rectangle bounds = new Rectangle(0, 0, Math.round(kLayout.getWidth()), Math.round(kLayout.getHeight()));
		return new DDesignScene(bounds, dChildren, kdMap, kRoot);
	}

	/**
	 * Creates the design objects recursively, attaching the collected children and dropping the temporary
	 * conversion properties.
	 */
	private void createDDesignObjects(List<DDesignObject> dDesignObjects) {
		for (DDesignObject dDesignObject : dDesignObjects) {
			// create runs on a parent before its children are attached and created, so creation
			// goes top-down through the tree.
			dDesignObject.create();
			// The list is read before the property is removed; objects without registered children
			// have null here and stay leaves.
			List<DDesignObject> dChildren = dDesignObject.getProperty(CHILDREN);
			dDesignObject.removeProperty(CHILDREN);
			dDesignObject.removeProperty(FLOAT_LAYOUT);
			if (dChildren != null) {
				dChildren.sort(DDesignObject.COMPARATOR);
				dDesignObject.addChildren(dChildren);
				createDDesignObjects(dChildren);
			}
		}
	}

	private void convertKNodes(List<KNode> kNodes, boolean isFirst) {
		for (KNode kNode : kNodes) {
			NLAbstractBase nlObject = KLayDrawUtils.getNLObject(kNode);
			// A module is selectable unless its netlist object is an internal logic gate, a PD top
			// instance or an implicit gate.
			boolean isSelectable = !NLUtils.isInternalLogicGate(nlObject) && !NLUtils.isPDTopInstance(nlObject)
					&& !NLUtils.isImplicitGate(nlObject);
			DModule dModule = registerDDesignObject(DModule.newInstance(isSelectable, isFirst), kNode,
					kNode.getParent());
			// Layout is set before children are converted, because their float layouts are offset
			// from this module's FLOAT_LAYOUT.
			setLayoutProperties(kNode, kNode.getParent(), dModule);
			setRenderingProperties(kNode, dModule);
			convertKNodes(kNode.getChildren(), false);
			convertKLabels(kNode.getLabels(), null);
			convertKEdges(kNode.getOutgoingEdges());
			convertKPorts(kNode.getPorts());
			// If a child label's trimmed text starts with "Ground: " and it has a fill color, the
			// module takes that color and the label's bottom edge as its PD line; for example, a
			// label with LAYOUT y 40 and height 12 gives PD_LINE_Y 52. With several matching
			// labels, findAny picks any one.
			List<DDesignObject> children = dModule.getProperty(CHILDREN);
			if (children != null) {
				Optional<DDesignObject> pdLabel = children.stream().filter(child -> {
					if (child instanceof DLabel) {
						String text = child.getProperty(DLabel.TEXT);
						return text == null ? false : text.trim().startsWith("Ground: ");
					} else {
						return false;
					}
				}).findAny();
				if (pdLabel.isPresent() && pdLabel.get().getProperty(DDesignObject.FILL_COLOR) != null) {
					Rectangle layout = pdLabel.get().getProperty(DDesignObject.LAYOUT);
					dModule.setProperty(DModule.PD_LINE_Y, layout.y + layout.height);
					dModule.setProperty(DModule.PD_FILL_COLOR,
							pdLabel.get().getProperty(DDesignObject.FILL_COLOR));
				}
			}
		}
	}

	private void convertKPorts(List<KPort> kPorts) {
		for (KPort kPort : kPorts) {
			// Each port is registered under its node, and its labels are converted with the port
			// so they can be made selectable for it.
			NLAbstractBase nlObject = KLayDrawUtils.getNLObject(kPort);
			DPort dPort = registerDDesignObject(new DPort(NLUtils.isInternalLogicGatePort(nlObject)), kPort,
					kPort.getNode());
			setLayoutProperties(kPort, kPort.getNode(), dPort);
			setRenderingProperties(kPort, dPort);
			setPortDirection(kPort, dPort);
			convertKLabels(kPort.getLabels(), dPort);
		}
	}

	/**
	 * Picks the port's marker shape. It stays NONE when the port has no shape layout, its netlist
	 * object is not an NLPort, or that port belongs to an NLPortGate.
	 */
	private void setPortDirection(KPort kPort, DPort dPort) {
		DPort.Type dPortType = DPort.Type.NONE;
		KShapeLayout kLayout = kPort.getData(KShapeLayout.class);
		if (kLayout != null) {
			NLPort.NLPortDirection nlPortDirection = null;
			NLAbstractBase origin = KLayDrawUtils.getNLObject(kPort);
			if (origin instanceof NLPort && !(origin.getEnclosingGate() instanceof NLPortGate)) {
				NLConnection.NLConnectionKind portKind = ((NLPort) origin).getKind();
				// An unknown design port gets CROSS, whatever its kind.
				if (((NLPort) origin).isUnknownDesignPort()) {
					dPortType = DPort.Type.CROSS;
				} else if (portKind == NLConnection.NLConnectionKind.COMMON_SIGNAL
						|| portKind == NLConnection.NLConnectionKind.COMMON_EDGE) {
					nlPortDirection = ((NLPort) origin).getDirection();
					if (nlPortDirection == NLPort.NLPortDirection.DIR_INOUT) {
						dPortType = DPort.Type.DIAMOND;
					} else if (nlPortDirection == NLPort.NLPortDirection.DIR_IN ||
							nlPortDirection == NLPort.NLPortDirection.DIR_OUT) {
						// Inputs take the side opposite their laid-out side. An output in a
						// bidirectional connection is also flipped. For example, a WEST input
						// gives EAST, a WEST output gives WEST, and a WEST output in a
						// bidirectional connection gives EAST.
						PortSide portSide = kLayout.getProperty(LayoutOptions.PORT_SIDE);
						if (nlPortDirection == NLPort.NLPortDirection.DIR_IN) {
							portSide = portSide.opposed();
						}
						if (((NLPort) origin).isPortInBidirectionalConnection() && nlPortDirection ==
								NLPort.NLPortDirection.DIR_OUT) {
							portSide = portSide.opposed();
						}
						switch (portSide) {
							case NORTH:
								dPortType = DPort.Type.NORTH;
								break;
							case EAST:
								dPortType = DPort.Type.EAST;
								break;
							case SOUTH:
								dPortType = DPort.Type.SOUTH;
								break;
							case WEST:
								dPortType = DPort.Type.WEST;
								break;
							default:
								dPortType = DPort.Type.NONE;
								break;
						}
					}
				} else if (portKind == NLConnection.NLConnectionKind.BUNDLE_SIGNAL) {
					dPortType = DPort.Type.BAR;
				}
			}
		}
		dPort.setProperty(DPort.TYPE, dPortType);
	}

	private void convertKEdges(List<KEdge> kEdges) {
		for (KEdge kEdge : kEdges) {
			NLAbstractBase nlObject = KLayDrawUtils.getNLObject(kEdge);
			// The edge is listed under the lowest common ancestor of its end nodes. If there is
			// none, it gets no parent list.
			KNode kContainerParent = findEdgeContainerParent(kEdge.getSource(), kEdge.getTarget());
			// Internal logic gate connections become plain, non-selectable edges; all others are
			// selectable.
			DEdge dEdge = registerDDesignObject(NLUtils.isInternalLogicGateConnection(nlObject) ? new DEdge() :
					new DEdge.DSelectableEdge(), kEdge, kContainerParent);
			setRenderingProperties(kEdge, dEdge);
			// Bending and junction points are KIML coordinates relative to this layout parent, so
			// they are shifted by its float layout before rounding. A parent not in kdMap, such as
			// the root, gives an offset of zero.
			KNode kLayoutParent = findEdgeLayoutParent(kEdge.getSource(), kEdge.getTarget());
			DDesignObject dLayoutParent = kdMap.get(kLayoutParent);
			FRectangle floatLayout = dLayoutParent == null ? new FRectangle(0, 0, 0, 0)
					: dLayoutParent.getProperty(FLOAT_LAYOUT);
			setEdgeArrowRendering(kEdge, dEdge);
			KEdgeLayout kEdgeLayout = kEdge.getData(KEdgeLayout.class);
			List<Point> dBendingPoints = new ArrayList<>();
			// The chain runs from the source point through the bends to the target point.
			// adjustDEdges relies on this when it reads the first two and last two entries.
			KVectorChain kEdgePoints = kEdgeLayout.createVectorChain();
			for (KVector kPoint : kEdgePoints) {
				dBendingPoints.add(floatLayout.relativeRound((float) kPoint.x, (float) kPoint.y));
			}
			dEdge.setProperty(DEdge.BENDING_POINTS, dBendingPoints);
			List<Point> dJunctionPoints = new ArrayList<>();
			// Junction points are shifted and rounded in the same way as the bending points.
			KVectorChain kJunctionPoints = kEdgeLayout.getProperty(LayoutOptions.JUNCTION_POINTS);
			for (KVector kPoint : kJunctionPoints) {
				dJunctionPoints.add(floatLayout.relativeRound((float) kPoint.x, (float) kPoint.y));
			}
			dEdge.setProperty(DEdge.JUNCTION_POINTS, dJunctionPoints);
			// Edge labels are laid out relative to the same parent as the bending points.
			convertKLabels(kEdge, dEdge, kLayoutParent);
		}
	}

	/**
	 * The arrow size is the rounded width of the port at the arrowed end; for example, a target
	 * port 6.4 wide gives 6. DIRECTED sets only the target size, UNDIRECTED sets both, and any
	 * other edge type sets no size.
	 */
	private void setEdgeArrowRendering(KEdge kEdge, DDesignObject dDesignObject) {
		KEdgeLayout kEdgeLayout = kEdge.getData(KEdgeLayout.class);
		DEdge.Type dEdgeType = DEdge.Type.NONE;
		switch (kEdgeLayout.getProperty(LayoutOptions.EDGE_TYPE)) {
			case DIRECTED:
				dEdgeType = DEdge.Type.DIRECTED;
				dDesignObject.setProperty(DEdge.TARGET_ARROW_SIZE,
						Math.round(kEdge.getTargetPort().getData(KShapeLayout.class).getWidth()));
				break;
			case UNDIRECTED:
				dEdgeType = DEdge.Type.UNDIRECTED;
				dDesignObject.setProperty(DEdge.SOURCE_ARROW_SIZE,
						Math.round(kEdge.getSourcePort().getData(KShapeLayout.class).getWidth()));
				dDesignObject.setProperty(DEdge.TARGET_ARROW_SIZE,
						Math.round(kEdge.getTargetPort().getData(KShapeLayout.class).getWidth()));
				break;
			default:
				dEdgeType = DEdge.Type.NONE;
		}
		dDesignObject.setProperty(DEdge.TYPE, dEdgeType);
	}

	/**
	 * Returns the lowest common ancestor, counting each node as its own ancestor. For siblings
	 * under P it returns P; if the target lies inside the source, it returns the source. If the
	 * chains never meet, it returns null.
	 */
	private KNode findEdgeContainerParent(KNode kNode1, KNode kNode2) {
		if (kNode1 == null || kNode2 == null) {
			return null;
		}
		// Both ends are on the same node
		if (kNode1.equals(kNode2)) {
			return kNode1;
		}

		// find a common parent for both nodes
		HashSet<KNode> parents = new HashSet<>();
		// Collects kNode1 and all of its ancestors.
		do {
			parents.add(kNode1);
		} while ((kNode1 = kNode1.getParent()) != null);
		// Walks up from kNode2; the first node found in the set is the lowest shared one.
		do {
			if (parents.contains(kNode2)) {
				return kNode2;
			}
		} while ((kNode2 = kNode2.getParent()) != null);
		return null;
	}

	/**
	 * When an edge connects two children of the same parent the renderer will layout the edge inside the parent. If
	 * one of the ends is not inside the parent compute which of the parents to use as a base layout
	 */

	private KNode findEdgeLayoutParent(KNode kNode1, KNode kNode2) {
		// If kNode1 is kNode2 or an ancestor of it, the layout parent is kNode1 itself; otherwise
		// it is kNode1's parent. For example, an edge from N to its child C uses N, and an edge
		// between siblings uses their parent. A self-loop uses the node's parent.
		if (kNode1 == null || kNode2 == null) {
			return null;
		}
		if (kNode1.equals(kNode2)) {
			return kNode1.getParent();
		}
		do {
			KNode parent2 = kNode2.getParent();
			if (parent2 == null) {
				return kNode1.getParent();
			}
			kNode2 = parent2;
			if (kNode1.equals(kNode2)) {
				return kNode1;
			}
		} while (true);
	}

	private void convertKLabels(KEdge kEdge, DEdge dEdge, KNode kLayoutParent) {
		// kLayoutParent is null only when an edge end is null; such edges get no label objects.
		if (kEdge == null || dEdge == null || kLayoutParent == null) {
			return;
		}
		EList<KLabel> labels = kEdge.getLabels();
		if (labels == null) {
			return;
		}
		for (KLabel kLabel : labels) {
			DLabel.DSelectableLabel dSelectableLabel = new DLabel.DSelectableLabel(dEdge);
			// Labels are registered under the layout parent rather than the edge, so their
			// positions share the base used for the bending points.
			dSelectableLabel = registerDDesignObject(dSelectableLabel, kLabel, kLayoutParent);
			setLayoutProperties(kLabel, kLayoutParent, dSelectableLabel);
			dSelectableLabel.setProperty(DLabel.TYPE, DLabel.Type.TEXT);
			setTextProperties(kLabel, dSelectableLabel);
			dSelectableLabel.setProperty(DLabel.TEXT, kLabel.getText());
			// The label takes the edge's selected line color as its own.
			dSelectableLabel.setProperty(DLabel.SELECTED_LINE_COLOR, dEdge.getProperty(DPort.SELECTED_LINE_COLOR));
			// Add the edge label to its counterpart if exists
			DDesignObject connectedDesignObject = dSelectableLabel.getConnectedDesignObject();
			if (connectedDesignObject instanceof DEdge.DSelectableEdge) {
				((DEdge.DSelectableEdge) connectedDesignObject).addLabel(dSelectableLabel);
			}
		}
	}

	/**
	 * Node labels, labels of inner gate ports, and texts that start with "(" or end with ")", such
	 * as "(3:0)", become plain labels. All other port labels become selectable labels bound to the
	 * port.
	 */
	private void convertKLabels(List<KLabel> kLables, DPort port) {
		for (KLabel kLabel : kLables) {
			KLabeledGraphElement kParent = kLabel.getParent();
			String label = kLabel.getText().trim();
			DLabel dLabel = null;
			if (port == null || port.isInnerGatePort() || (label.startsWith("(") || label.endsWith(")"))) {
				dLabel = registerDDesignObject(new DLabel(), kLabel, kParent);
			} else {
				dLabel = registerDDesignObject(new DLabel.DSelectableLabel(port), kLabel, kParent);
			}
			// The layout is relative to the label's owner, which is already registered because
			// labels are converted after their node or port.
			setLayoutProperties(kLabel, kLabel.getParent(), dLabel);
			NLAbstractBase origin = KLayDrawUtils.getNLObject(kParent);
			// Labels of logic gates get only a type and no text or font. A sequential always block
			// gives SEQUENTIAL; any other statement gives COMBINATIONAL.
			if (origin instanceof NLGate && ((NLGate) origin).getKind() == NLGateKind.LOGIC) {
				NLLogicStatement logicStatement = ((NLGate) origin).getMapping(NLLogicStatement.class);
				if (logicStatement == null) {
					// Without a logic statement mapping, the label keeps only its layout: no type
					// and no selected line color are set.
					continue;
				}
				dLabel.setProperty(DLabel.TYPE, logicStatement.statement.kind ==
						TCStatement.TCStatementKind.SEQUENTIAL_ALWAYS_BLOCK ? DLabel.Type.SEQUENTIAL : DLabel.Type
						.COMBINATIONAL);
			} else {
				// The "PS :" label of a power switch gate is drawn as a power switch symbol
				// instead of text.
				if (origin instanceof NLPDSwitchGate && ((NLPDSwitchGate) origin).getKind() == NLGateKind
						.POWER_SWITCH &&
						kLabel.getText().trim().equals("PS :")) {
					dLabel.setProperty(DLabel.TYPE, DLabel.Type.POWER_SWITCH);
				} else {
					dLabel.setProperty(DLabel.TYPE, DLabel.Type.TEXT);
					setTextProperties(kLabel, dLabel);
					dLabel.setProperty(DLabel.TEXT, kLabel.getText());
				}
			}
			if (port != null) {
				dLabel.setProperty(DLabel.SELECTED_LINE_COLOR, port.getProperty(DPort.SELECTED_LINE_COLOR));
			}
		}
	}

	/**
	 * Folds the label's KText styles into one font and its colors. For a repeated font name, size
	 * or color style, the last one wins. Bold and italic are OR-ed into SWT style bits, so both
	 * together give SWT.BOLD | SWT.ITALIC. With no font styles, FontFactory gets a null name, size
	 * 0 and style 0.
	 */
	private void setTextProperties(KLabel kLabel, DLabel dLabel) {
		KText kText = kLabel.getData(KText.class);
		String fontName = null;
		int fontSize = 0;
		int fontStyle = 0;
		EList<KStyle> styles = kText.getStyles();
		for (KStyle kStyle : styles) {
			if (kStyle instanceof KFontName) {
				fontName = ((KFontName) kStyle).getName();
			} else if (kStyle instanceof KFontSize) {
				fontSize = ((KFontSize) kStyle).getSize();
			} else if (kStyle instanceof KFontBold && ((KFontBold) kStyle).isBold()) {
				fontStyle |= SWT.BOLD;
			} else if (kStyle instanceof KFontItalic && ((KFontItalic) kStyle).isItalic()) {
				fontStyle |= SWT.ITALIC;
			} else if (kStyle instanceof KForeground) {
				dLabel.setProperty(DDesignObject.LINE_COLOR, convertKColoring((KColoring) (KForeground) kStyle));
			} else if (kStyle instanceof KBackground) {
				dLabel.setProperty(DDesignObject.FILL_COLOR, convertKColoring((KColoring) (KBackground) kStyle));
			}
		}
		dLabel.setProperty(DLabel.FONT, FontFactory.getInstance().getFontData(fontName, fontSize, fontStyle));
	}

	/**
	 * Tags the object with its source element and maps the element to it; a repeated element
	 * replaces the earlier mapping. The object is appended to its parent's CHILDREN list, which is
	 * made on first use, unless the parent is not registered. It returns the same object with its
	 * concrete type.
	 */
	private <T extends DDesignObject> T registerDDesignObject(T dDesignObject, KGraphElement kElement,
			KGraphElement kParent) {
		dDesignObject.setProperty(DDesignObject.KELEMENT, kElement);
		kdMap.put(kElement, dDesignObject);
		DDesignObject dParent = kdMap.get(kParent);
		if (dParent != null) {
			List<DDesignObject> children = dParent.getProperty(CHILDREN);
			if (children == null) {
				children = new ArrayList<>();
				dParent.setProperty(CHILDREN, children);
			}
			children.add(dDesignObject);
		}
		return dDesignObject;
	}

	/**
	 * The element's position, relative to its parent, is offset by the parent's float layout; a
	 * parent not in kdMap gives a zero origin. The float result is kept for descendants, and only
	 * its rounded copy becomes LAYOUT.
	 */
	private void setLayoutProperties(KGraphElement kElement, KGraphElement kParent, DDesignObject dDesignObject) {
		DDesignObject dParent = kdMap.get(kParent);
		FRectangle parentLayout = null;
		if (dParent == null) {
			parentLayout = new FRectangle(0, 0, 0, 0);
		} else {
			parentLayout = dParent.getProperty(FLOAT_LAYOUT);
		}
		KShapeLayout kLayout = kElement.getData(KShapeLayout.class);
		FRectangle currentLayout = parentLayout.relative(
				kLayout.getXpos(),
				kLayout.getYpos(),
				kLayout.getWidth(),
				kLayout.getHeight());
		dDesignObject.setProperty(FLOAT_LAYOUT, currentLayout);
		dDesignObject.setProperty(DDesignObject.LAYOUT, currentLayout.round());
	}

	private void setRenderingProperties(KGraphElement kElement, DDesignObject dDesignObject) {
		// ROUNDED is set only for plain and rounded rectangles; other shapes leave it unset.
		KRendering kRendering = kElement.getData(KRendering.class);
		if (kRendering instanceof KRectangle) {
			dDesignObject.setProperty(DModule.ROUNDED, false);
		} else if (kRendering instanceof KRoundedRectangle) {
			dDesignObject.setProperty(DModule.ROUNDED, true);
		}
		EList<KStyle> kStyles = kRendering.getStyles();
		for (KStyle kStyle : kStyles) {
			// Each selection style is tested before its plain counterpart. If a selection style is
			// also an instance of the plain type, it sets only the selected property. Later styles
			// of the same kind overwrite earlier ones.
			if (kStyle instanceof KSelectionBackground) {
				dDesignObject.setProperty(DDesignObject.SELECTED_FILL_COLOR,
						convertKColoring((KSelectionBackground) kStyle));
			} else if (kStyle instanceof KBackground) {
				dDesignObject.setProperty(DDesignObject.FILL_COLOR,
						convertKColoring((KColoring) (KBackground) kStyle));
			} else if (kStyle instanceof KSelectionForeground) {
				dDesignObject.setProperty(DDesignObject.SELECTED_LINE_COLOR,
						convertKColoring((KSelectionForeground) kStyle));
			} else if (kStyle instanceof KForeground) {
				dDesignObject.setProperty(DDesignObject.LINE_COLOR,
						convertKColoring((KColoring) (KForeground) kStyle));
			} else if (kStyle instanceof KSelectionLineWidth) {
				dDesignObject.setProperty(DDesignObject.SELECTED_LINE_WIDTH,
						Math.round(((KSelectionLineWidth) kStyle).getLineWidth()));
			} else if (kStyle instanceof KLineWidth) {
				dDesignObject.setProperty(DDesignObject.LINE_WIDTH,
						Math.round(((KLineWidth) kStyle).getLineWidth()));
			} else if (kStyle instanceof KLineStyle) {
				dDesignObject.setProperty(DDesignObject.LINE_STYLE,
						convertKLineStyle(((KLineStyle) kStyle).getLineStyle()));
			}
		}
	}

	/**
	 * Alpha is reduced to a flag: any alpha above zero gives true, and zero gives false.
	 */
	private RGBV convertKColoring(KColoring<?> coloring) {
		KColor color = coloring.getColor();
		return ColorFactory.getInstance().getRGBV(color.getRed(), color.getGreen(),
				color.getBlue(), coloring.getAlpha() > 0);
	}

	/**
	 * Styles with no match here, null included, map to solid.
	 */
	private int convertKLineStyle(LineStyle style) {
		if (style == LineStyle.SOLID) {
			return SWT.LINE_SOLID;
		} else if (style == LineStyle.DASH) {
			return SWT.LINE_DASH;
		} else if (style == LineStyle.DASHDOT) {
			return SWT.LINE_DASHDOT;
		} else if (style == LineStyle.DASHDOTDOT) {
			return SWT.LINE_DASHDOTDOT;
		} else if (style == LineStyle.DOT) {
			return SWT.LINE_DOT;
		}
		return SWT.LINE_SOLID;
	}

	/**
	 * Moves each edge's first point off its source port and its last point off its target port.
	 * The Point objects in BENDING_POINTS are changed in place. Ends whose port has no design
	 * object are left as they are.
	 */
	private void adjustDEdges() {
		for (Map.Entry<KGraphElement, DDesignObject> entry : kdMap.entrySet()) {
			if (entry.getKey() instanceof KEdge) {
				KEdge kEdge = (KEdge) entry.getKey();
				List<Point> dBendingPoints = entry.getValue().getProperty(DEdge.BENDING_POINTS);
				DEdge.Type type = entry.getValue().getProperty(DEdge.TYPE);
				DDesignObject source = kdMap.get(kEdge.getSourcePort());
				if (source != null) {
					// The source end leaves room for an arrow only on undirected edges, because
					// directed edges have an arrow at the target only.
					trimEdgeEnd(dBendingPoints.get(0), dBendingPoints.get(1), source.getProperty(DDesignObject.LAYOUT),
							type == DEdge.Type.UNDIRECTED);
				}
				DDesignObject target = kdMap.get(kEdge.getTargetPort());
				if (target != null) {
					trimEdgeEnd(dBendingPoints.get(dBendingPoints.size() - 1),
							dBendingPoints.get(dBendingPoints.size() - 2),
							target.getProperty(DDesignObject.LAYOUT),
							type == DEdge.Type.DIRECTED || type == DEdge.Type.UNDIRECTED);
				}
			}
		}
	}

	/**
	 * Moves an edge end that lies over the port horizontally outside of it, leaving room for an arrow if needed.
	 */
	private void trimEdgeEnd(Point edgeP1, Point edgeP2, Rectangle portLayout, boolean hasArrow) {
		// Applies only when the end's x lies within the port's horizontal span, edges included; y
		// is never changed. Take a port at x 20 with width 6 and an end at x 22. If the next point
		// is to the right, x becomes 27, or 30 with an arrow. Otherwise x becomes 19, or 16 with
		// an arrow. Equal x counts as "otherwise".
		if (edgeP1.x >= portLayout.x && edgeP1.x <= portLayout.x + portLayout.width) {
			if (edgeP2.x > edgeP1.x) {
				edgeP1.x = portLayout.x + portLayout.width + 1 + (hasArrow ? 3 : 0);
			} else {
				edgeP1.x = portLayout.x - 1 - (hasArrow ? 3 : 0);
			}
		}
	}
}
