package ro.evvono.dvt.diagrams.ch.draw;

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
import de.cau.cs.kieler.kiml.options.EdgeType;
import de.cau.cs.kieler.kiml.options.LayoutOptions;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.emf.common.util.EList;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

import ro.evvono.dvt.diagrams.DProgressMonitor;
import ro.evvono.dvt.diagrams.ch.draw.obj.CHDContainer;
import ro.evvono.dvt.diagrams.ch.draw.obj.CHDEdge;
import ro.evvono.dvt.diagrams.ch.draw.obj.CHDLabel;
import ro.evvono.dvt.diagrams.ch.draw.obj.CHDObject;
import ro.evvono.dvt.diagrams.ch.draw.obj.CHDPort;
import ro.evvono.dvt.diagrams.ch.draw.obj.CHDScene;
import ro.evvono.dvt.diagrams.ch.model.CHPort;
import ro.evvono.dvt.diagrams.ch.utils.CHAdapters;
import ro.evvono.dvt.diagrams.exceptions.DCanceledException;
import ro.evvono.dvt.diagrams.klay.rendering.styles.KSelectionBackground;
import ro.evvono.dvt.diagrams.klay.rendering.styles.KSelectionForeground;
import ro.evvono.dvt.diagrams.klay.rendering.styles.KSelectionLineWidth;
import ro.evvono.dvt.draw.obj.utils.DProperties;
import ro.evvono.dvt.draw.obj.utils.RGBV;
import ro.evvono.dvt.draw.utils.ColorFactory;
import ro.evvono.dvt.draw.utils.FRectangle;
import ro.evvono.dvt.draw.utils.FontFactory;

/**
 * Converts a laid out KGraph into drawable CH objects
 *
 */
public enum CHDrawConverter {
	INSTANCE;
	
	private static final DProperties.Key<FRectangle> FLOAT_LAYOUT = new DProperties.Key<>("CHDrawConverter.FLOAT_LAYOUT");
	private static final DProperties.Key<List<CHDObject>> CHILDREN = new DProperties.Key<>("CHDrawConverter.CHILDREN");
	
	/**
	 * converts a graph (KNode root) to drawable objects (CHDScene)
	 * @param kRoot graph root node
	 * @param monitor progress monitor
	 * @return drawable scene
	 * @throws DCanceledException if monitor was canceled
	 */
	public CHDScene convert(KNode kRoot, DProgressMonitor monitor) throws DCanceledException {
		monitor.checkCanceled();
		KShapeLayout kLayout = kRoot.getData(KShapeLayout.class);
		Rectangle bounds = new Rectangle(0,0,Math.round(kLayout.getWidth()),Math.round(kLayout.getHeight())) ;
		CHDScene dScene = new CHDScene(kRoot,bounds);
		registerDObject(dScene,kRoot,null,dScene);
		// Unrounded coordinates are kept so that nested children accumulate offsets without the
		// rounding error adding up at each level.
		dScene.setProperty(FLOAT_LAYOUT, new FRectangle(kLayout.getXpos(), kLayout.getYpos(), kLayout.getWidth(), kLayout.getHeight()));
		convertKNodes(kRoot.getChildren(),dScene,monitor);
		// This must run after every node has been converted, because it needs the bending points
		// and the port layouts of all edges. It must also run before forging, since forging drops
		// the FLOAT_LAYOUT helper properties.
		adjustDEdges(dScene);
		//now that we have all the drawable objects and their collected children
		//forge all drawable objects and attach their children
		forgeCHObjects(dScene);
		return dScene;
	}
	
	/**
	 * Forging goes parent first, then children. CHILDREN and FLOAT_LAYOUT are helper properties
	 * used only during conversion, so they are removed here and do not remain on the finished
	 * objects.
	 */
	private void forgeCHObjects(CHDObject dObject) {
		dObject.forge();
		List<CHDObject> dChildren = dObject.getProperty(CHILDREN);
		dObject.removeProperty(CHILDREN);
		dObject.removeProperty(FLOAT_LAYOUT);
		if (dChildren!=null) {
			// Children are collected in the order they were registered. Sorting gives a
			// deterministic drawing order that does not depend on that traversal order.
			dChildren.sort(CHDObject.COMPARATOR);
			dObject.addChildren(dChildren);
			for (CHDObject dChild : dChildren) {
				forgeCHObjects(dChild);
			}
		}
	}

	/**
	 * converts KNodes to drawable objects and their associated children and adds them to the corresponding parent 
	 * @param kNodes nodes to be converted and added as children to the parents 
	 * @param dScene drawable scene where we register all the created drawable objects
	 * @param monitor progress monitor
	 * @throws DCanceledException if monitor was canceled
	 */
	private void convertKNodes(List<KNode> kNodes, CHDScene dScene,DProgressMonitor monitor) throws DCanceledException {
		monitor.checkCanceled();
		for (KNode kNode : kNodes) {
			// The parent has already been registered, whether it is the scene or a container from
			// the enclosing call. So registration can attach this node to the parent's CHILDREN,
			// and layout can read the parent's FLOAT_LAYOUT.
			CHDContainer dContainer = registerDObject(new CHDContainer(),kNode,kNode.getParent(),dScene);
			setLayoutProperties(kNode,kNode.getParent(),dContainer,dScene);
			setRenderingProperties(kNode,dContainer);
			//prepare children
			convertKNodes(kNode.getChildren(),dScene, monitor);
			convertKLabels(kNode.getLabels(), dScene);
			convertKEdges(kNode.getOutgoingEdges(), dScene);
			convertKPorts(kNode.getPorts(),dScene);
		}
	}
	
	/**
	 * converts KPorts to CHDPorts 
	 * @param kPorts ports to be converted
	 * @param dScene DScene to register created objects
	 */
	private void convertKPorts(List<KPort> kPorts, CHDScene dScene) {
		for (KPort kPort : kPorts) {
			CHDPort dPort = registerDObject(new CHDPort(),kPort,kPort.getNode(),dScene);
			setLayoutProperties(kPort,kPort.getNode(),dPort,dScene);
			setRenderingProperties(kPort,dPort);
			setPortDirection(kPort,dPort);
			CHPort chPort = (CHPort) CHAdapters.getCHObjectFromKElement(kPort);
			if(chPort.isSelected())
				dPort.setFocused(CHDPort.CHDPortFlags.IS_FOCUSED);
			convertKPortsLabels(dScene, kPort, dPort);
		}
	}
	
	/**
	 * converts KPort labels to CHDLabels 
	 * @param dScene DScene of which CHDLabels belong to
	 * @param kPort KPort associated to kLabels 
	 * @param dPort CHDPort associated to CHDLabels
	 */
	private void convertKPortsLabels(CHDScene dScene, KPort kPort, CHDPort dPort) {
		// A single set is shared by all labels of this port, so each label can reach its siblings.
		// The set is filled as the loop runs and is complete once it ends.
		Set<CHDLabel.CHDSelectableLabel> associatedLabels = new HashSet<>();
		for (KLabel kLabel : kPort.getLabels()) {
			KLabeledGraphElement kParent = kLabel.getParent();
			CHDLabel.CHDSelectableLabel dLabel = registerDObject(new CHDLabel.CHDSelectableLabel(),kLabel,kParent,dScene);
			setLayoutProperties(kLabel,kLabel.getParent(),dLabel,dScene);
			setTextProperties(kLabel,dLabel);
			dLabel.setPort(dPort);
			dLabel.setProperty(CHDLabel.TEXT, kLabel.getText());
			associatedLabels.add(dLabel);
			dLabel.setAssociatedLabels(associatedLabels);
		}
	}
	/**
	 * sets the drawing type of a port according to its kind
	 * @param kPort KPort to check kind
	 * @param dPort CHDPort that receives the type
	 */
	private void setPortDirection(KPort kPort,CHDPort dPort) {
		CHPort chPort = CHAdapters.getCHObjectFromKElement(kPort, CHPort.class);
		CHDPort.Type dPortType = CHDPort.Type.RECTANGLE;
		switch (chPort.getKind()) {
			case PORT:
				dPortType = CHDPort.Type.RECTANGLE;
				break;
			case EXPORT:
			case IMPLEMENTATION:
				dPortType = CHDPort.Type.CIRCLE;
				break;
			case INTERFACE:
				dPortType = CHDPort.Type.BAR;
				break;
			default:
				// Any kind not listed above is drawn as a cross.
				dPortType = CHDPort.Type.CROSS;
				break;
		}
		dPort.setProperty(CHDPort.TYPE, dPortType);
	}

	/**
	 * converts KEdges to CHDEdges
	 * @param kEdges edges to be converted
	 * @param dScene drawable scene
	 */
	private void convertKEdges(List<KEdge> kEdges, CHDScene dScene) {
		for (KEdge kEdge : kEdges) {
			// The edge becomes a child of the closest common ancestor of its endpoints. When an
			// endpoint is null or the nodes share no ancestor, the parent is null and the edge is
			// registered but attached to no parent.
			KNode kContainerParent = findEdgeContainerParent(kEdge.getSource(),kEdge.getTarget());
			CHDEdge dEdge = registerDObject(new CHDEdge(),kEdge,kContainerParent,dScene);
			setRenderingProperties(kEdge,dEdge);
			//find CHDEdge parent for layout computation
			KNode kLayoutParent = findEdgeLayoutParent(kEdge.getSource(),kEdge.getTarget());
			// Bending and junction points are relative to the layout parent. Its FLOAT_LAYOUT must
			// already be set, or relativeRound fails on null.
			CHDObject dLayoutParent = dScene.getDObject(kLayoutParent);
			FRectangle floatLayout = dLayoutParent.getProperty(FLOAT_LAYOUT);
			//We do not provide any arrow data to drawable properties
			dEdge.setProperty(CHDEdge.TYPE, CHDEdge.Type.NONE);
			//retrieve edge bending points
			KEdgeLayout kEdgeLayout = kEdge.getData(KEdgeLayout.class);
			List<Point> dBendingPoints = new ArrayList<Point>();
			KVectorChain kEdgePoints = kEdgeLayout.createVectorChain();
			for (KVector kPoint : kEdgePoints) {
				dBendingPoints.add(floatLayout.relativeRound((float)kPoint.x, (float)kPoint.y));
			}
			dEdge.setProperty(CHDEdge.BENDING_POINTS, dBendingPoints);
			//retrieve edge junction points
			List<Point> dJunctionPoints = new ArrayList<Point>();
			// This assumes the layout always supplies a JUNCTION_POINTS chain. A null chain would
			// fail in the loop.
			KVectorChain kJunctionPoints = kEdgeLayout.getProperty(LayoutOptions.JUNCTION_POINTS);
			for (KVector kPoint : kJunctionPoints) {
				dJunctionPoints.add(floatLayout.relativeRound((float)kPoint.x, (float)kPoint.y));
			}
			dEdge.setProperty(CHDEdge.JUNCTION_POINTS, dJunctionPoints);
			
			for (KLabel kLabel : kEdge.getLabels()) {
				CHDLabel.CHDSelectableLabel dLabel = 
					registerDObject(new CHDLabel.CHDSelectableLabel(),kLabel,kLayoutParent,dScene); //register CHDLabel on its proper parent
				setLayoutProperties(kLabel,kLayoutParent,dLabel,dScene);
				setTextProperties(kLabel,dLabel);
				dLabel.setProperty(CHDLabel.TEXT, kLabel.getText());
				dLabel.setEdge(dEdge);
				// Only one label is kept per edge, so when there are several labels the last one
				// wins.
				dEdge.setLabel(dLabel);
			}
		}
	}
	
	/**
	 * finds the closest common parent among two nodes
	 * @param kNode1 first node to check parent
	 * @param kNode2 second node to check parent
	 * @return closest common parent among nodes
	 */
	private KNode findEdgeContainerParent(KNode kNode1, KNode kNode2) {
		// This returns null when either node is null or the two nodes have no common ancestor.
		if (kNode1==null || kNode2==null) return null;
		if (kNode1.equals(kNode2)) return kNode1;
		HashSet<KNode> parents= new HashSet<>();
		do {
			parents.add(kNode1);
		} while ((kNode1=kNode1.getParent())!=null);
		
		do {
			if (parents.contains(kNode2)) {
				return kNode2;
			}
		} while ((kNode2=kNode2.getParent())!=null);
		return null;
	}
	
	/**
	 * finds the node whose layout is used for the edge:
	 * the first node if it is an ancestor of the second one, otherwise the parent of the first node
	 * @param kNode1 first node to check parent
	 * @param kNode2 second node to check parent
	 * @return layout parent of the edge
	 */
	private KNode findEdgeLayoutParent(KNode kNode1, KNode kNode2) {
		if (kNode1==null || kNode2==null) return null;
		// A self-loop is laid out relative to the parent of its node.
		if (kNode1.equals(kNode2)) return kNode1.getParent();
		do {
			KNode parent = kNode2.getParent();
			// Once the second node's ancestor chain reaches the root without meeting the first
			// node, the first node's parent is used.
			if (parent==null) return kNode1.getParent();
			if (kNode1.equals(parent)) return kNode1;
		} while ((kNode2=kNode2.getParent())!=null);
		return null;
	}

	/**
	 * converts KLabels to CHDLabels
	 * @param kLables labels to be converted
	 * @param dScene drawable scene to register created drawable labels
	 */
	private void convertKLabels(List<KLabel> kLables, CHDScene dScene) {
		for (KLabel kLabel : kLables) {
			KLabeledGraphElement kParent = kLabel.getParent();
			CHDLabel dLabel = registerDObject(new CHDLabel(),kLabel,kParent,dScene);
			setLayoutProperties(kLabel,kLabel.getParent(),dLabel,dScene);
			setTextProperties(kLabel,dLabel);
			dLabel.setProperty(CHDLabel.TEXT, kLabel.getText());
		}
	}
	
	/**
	 * sets drawable label text properties
	 * @param kLabel KLabel to extract text properties from 
	 * @param dLabel CHDLabel to set drawable properties on
	 */
	private void setTextProperties(KLabel kLabel, CHDLabel dLabel) {
		KText kText = kLabel.getData(KText.class);
		String fontName = null;
		// A null name and a size of 0 are passed through as they are when the text has no font
		// styles. Resolving them is left to FontFactory.
		int fontSize = 0;
		int fontStyle = SWT.NORMAL;
		EList<KStyle> styles = kText.getStyles();
		for (KStyle kStyle : styles) {
			 if (kStyle instanceof KFontName) {
				 fontName = ((KFontName)kStyle).getName();
			 } else if (kStyle instanceof KFontSize) {
				 fontSize = ((KFontSize)kStyle).getSize();
			 } else if (kStyle instanceof KFontBold && ((KFontBold)kStyle).isBold()) {
				 fontStyle|=SWT.BOLD;
			 } else if (kStyle instanceof KFontItalic && ((KFontItalic)kStyle).isItalic()) {
				 fontStyle|=SWT.ITALIC;
			 } else  if (kStyle instanceof KForeground) {
				 dLabel.setProperty(CHDObject.LINE_COLOR, convertKColoring((KForeground)kStyle));
			 } else if (kStyle instanceof KSelectionForeground) {
				 dLabel.setProperty(CHDLabel.SELECTED_LINE_COLOR, convertKColoring((KSelectionForeground)kStyle));
			} 
		}
		dLabel.setProperty(CHDLabel.FONT, FontFactory.getInstance().getFontData(fontName, fontSize, fontStyle));
	}
	
	/**
	 * registers drawable objects to drawable scene
	 * @param dObject drawable thas has KElement associated
	 * @param kElement KElement to assign drawable object to
	 * @param kParent KParent of KElement
	 * @param dScene Drawable scene
	 * @return drawable object
	 */
	private <T extends CHDObject> T registerDObject(T dObject, KGraphElement kElement, KGraphElement kParent,CHDScene dScene) {
			dObject.setProperty(CHDObject.KELEMENT, kElement);
			dScene.putDObject(kElement,dObject);
			CHDObject dParent = dScene.getDObject(kParent);
			if (dParent!=null) {
				List<CHDObject> children = dParent.getProperty(CHILDREN);
				if (children==null) {
					children=new ArrayList<CHDObject>();
					dParent.setProperty(CHILDREN, children);
				}
				children.add(dObject);
			}
			return dObject;
	}
	
	/**
	 * converts drawable object layout to absolute coordinates 
	 * @param kElement KElement thas has layout data
	 * @param kParent KParent whose layout the KElement layout is relative to
	 * @param dObject Drawable object thas receives layout properties
	 * @param dScene drawable scene to obtain parent objects
	 */
	private void setLayoutProperties(KGraphElement kElement, KGraphElement kParent, CHDObject dObject,CHDScene dScene) {
		CHDObject dParent = dScene.getDObject(kParent);
		FRectangle parentLayout=null;
		// An element without a registered parent is positioned relative to the origin (0,0).
		if (dParent==null) {
			parentLayout = new FRectangle(0, 0, 0, 0);
		} else {
			parentLayout = dParent.getProperty(FLOAT_LAYOUT);
		}
		KShapeLayout kLayout = kElement.getData(KShapeLayout.class);
		FRectangle currentLayout = parentLayout.relative(kLayout.getXpos(), kLayout.getYpos(), kLayout.getWidth(), kLayout.getHeight());
		dObject.setProperty(FLOAT_LAYOUT, currentLayout);
		// LAYOUT holds the rounded rectangle used for drawing. FLOAT_LAYOUT keeps the exact values
		// for the children's relative positions.
		dObject.setProperty(CHDObject.LAYOUT, currentLayout.round());
	}
	
	/**
	 * converts drawable object rendering properties to be understood by
	 * API agnostic drawable objects
	 * @param kElement KElement thas has rendering data
	 * @param dObject Drawable object thas receives rendering properties
	 */
	private void setRenderingProperties(KGraphElement kElement, CHDObject dObject) {
		KRendering kRendering = kElement.getData(KRendering.class);
		if (kRendering instanceof KRectangle) {
			dObject.setProperty(CHDContainer.ROUNDED, false);
		} else if (kRendering instanceof KRoundedRectangle) {
			dObject.setProperty(CHDContainer.ROUNDED, true);
		}
		EList<KStyle> kStyles = kRendering.getStyles();
		for (KStyle kStyle : kStyles) {
			// The selection styles are tested before their base types. If KSelectionBackground or
			// KSelectionForeground extends the base style, checking the base first would catch
			// them as well.
			if (kStyle instanceof KSelectionBackground) {
				dObject.setProperty(CHDObject.SELECTED_FILL_COLOR, convertKColoring((KSelectionBackground)kStyle));
			} else if (kStyle instanceof KBackground) {
				dObject.setProperty(CHDObject.FILL_COLOR, convertKColoring((KBackground)kStyle));
			} else if (kStyle instanceof KSelectionForeground) {
				dObject.setProperty(CHDObject.SELECTED_LINE_COLOR, convertKColoring((KSelectionForeground)kStyle));
			} else if (kStyle instanceof KForeground) {
				dObject.setProperty(CHDObject.LINE_COLOR, convertKColoring((KForeground)kStyle));
			} else if (kStyle instanceof KSelectionLineWidth) {
				dObject.setProperty(CHDObject.SELECTED_LINE_WIDTH, Math.round(((KSelectionLineWidth)kStyle).getLineWidth()));
			} else if (kStyle instanceof KLineWidth) {
				dObject.setProperty(CHDObject.LINE_WIDTH, Math.round(((KLineWidth)kStyle).getLineWidth()));
			} else if (kStyle instanceof KLineStyle) {
				dObject.setProperty(CHDObject.LINE_STYLE, convertKLineStyle(((KLineStyle)kStyle).getLineStyle()));
			}
		}
	}
	
	/**
	 * converts KColoring (KRendering coloring) to RGB values (SWT coloring)
	 * @param kColoring KRendering coloring
	 */
	private RGBV convertKColoring(KColoring<?> kColoring) {
		KColor color = kColoring.getColor();
		// Alpha is reduced to a yes-or-no visibility flag. Any alpha above 0 counts as visible.
		return ColorFactory.getInstance().getRGBV(color.getRed(), color.getGreen(), color.getBlue(),kColoring.getAlpha()>0);
	}
	
	/**
	 * converts KRendering LineStyle to SWT LineStyle
	 * @param kStyle KRendering Line Style
	 * @return SWT line style
	 */
	private int convertKLineStyle(LineStyle kStyle) {
		if (kStyle==LineStyle.SOLID) {
			return SWT.LINE_SOLID;
		} else if (kStyle==LineStyle.DASH) {
			return SWT.LINE_DASH;
		} else if (kStyle==LineStyle.DASHDOT) {
			return SWT.LINE_DASHDOT;
		} else if (kStyle==LineStyle.DASHDOTDOT) {
			return SWT.LINE_DASHDOTDOT;
		} else if (kStyle==LineStyle.DOT) {
			return SWT.LINE_DOT;
		}
		// Unrecognised or null line styles fall back to solid.
		return SWT.LINE_SOLID;
	}
	
	/**
	 * Trim DEdges
	 * @param dScene drawable scene holding the edges
	 */
	private void adjustDEdges(CHDScene dScene) {
		for (Map.Entry<KGraphElement, CHDObject> entry : dScene.getKDEntries()) {
			if (entry.getKey() instanceof KEdge) {
				KEdge kEdge = (KEdge) entry.getKey();
				KEdgeLayout data = kEdge.getData(KEdgeLayout.class);
				// Edges whose layout edge type is NONE keep their bending points exactly as laid
				// out.
				if (data!=null && data.getProperty(LayoutOptions.EDGE_TYPE)==EdgeType.NONE)
					continue;
				List<Point> dBendingPoints = entry.getValue().getProperty(CHDEdge.BENDING_POINTS);
				CHDEdge.Type type = entry.getValue().getProperty(CHDEdge.TYPE);
				// Only the two end segments are adjusted. An edge needs at least two bending
				// points, and both its source and target port must be registered in the scene.
				// Otherwise get(1) or the port lookup fails.
				trimEdgeEnd(dBendingPoints.get(0), dBendingPoints.get(1),dScene.getDObject(kEdge.getSourcePort()).getProperty(CHDObject.LAYOUT),type==CHDEdge.Type.UNDIRECTED);
				// The target end reserves arrow room for both DIRECTED and UNDIRECTED edges. The
				// source end, above, reserves it only for UNDIRECTED.
				trimEdgeEnd(dBendingPoints.get(dBendingPoints.size()-1), dBendingPoints.get(dBendingPoints.size()-2),dScene.getDObject(kEdge.getTargetPort()).getProperty(CHDObject.LAYOUT),type==CHDEdge.Type.DIRECTED || type==CHDEdge.Type.UNDIRECTED);
			}
		}
	}
	
	/**
	 * trim edge end to be outside of its port 
	 * @param edgeP1 end bending point of edge
	 * @param edgeP0 neighbouring bending point of edge
	 * @param portLayout portLayout
	 * @param hasArrow whether room for an arrow is left at the end
	 */
	private void trimEdgeEnd(Point edgeP1, Point edgeP0, Rectangle portLayout, boolean hasArrow) {
		// Trimming applies only when the end point's x lies inside the port's horizontal span,
		// edges included. The end point is changed in place, so the Point in BENDING_POINTS is
		// modified directly.
		if (edgeP1.x >= portLayout.x && edgeP1.x <= portLayout.x + portLayout.width) {
			if (edgeP0.x > edgeP1.x) {
				// The neighbouring point is to the right, so the end is pushed 1 pixel past the
				// right border, plus 3 more when an arrow needs room. For example, a port at x=10
				// with width 6 moves the end to 17, or to 20 with an arrow.
				edgeP1.x = portLayout.x+portLayout.width+1+(hasArrow?3:0);
			} else {
				// The neighbouring point is to the left or at the same x, so the end is pushed 1
				// pixel (plus 3 for an arrow) left of the port. For example, x=10 gives 9, or 6
				// with an arrow.
				edgeP1.x = portLayout.x-1-(hasArrow?3:0);
			}
		}
	}
}
