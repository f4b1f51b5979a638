package ro.evvono.dvt.diagrams.uml.draw;

import de.cau.cs.kieler.core.kgraph.KEdge;
import de.cau.cs.kieler.core.kgraph.KGraphElement;
import de.cau.cs.kieler.core.kgraph.KLabel;
import de.cau.cs.kieler.core.kgraph.KLabeledGraphElement;
import de.cau.cs.kieler.core.kgraph.KNode;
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
import de.cau.cs.kieler.core.krendering.KPolyline;
import de.cau.cs.kieler.core.krendering.KRectangle;
import de.cau.cs.kieler.core.krendering.KRendering;
import de.cau.cs.kieler.core.krendering.KSpline;
import de.cau.cs.kieler.core.krendering.KStyle;
import de.cau.cs.kieler.core.krendering.KText;
import de.cau.cs.kieler.core.krendering.LineStyle;
import de.cau.cs.kieler.core.math.KVector;
import de.cau.cs.kieler.core.math.KVectorChain;
import de.cau.cs.kieler.kiml.klayoutdata.KEdgeLayout;
import de.cau.cs.kieler.kiml.klayoutdata.KIdentifier;
import de.cau.cs.kieler.kiml.klayoutdata.KShapeLayout;
import de.cau.cs.kieler.kiml.options.EdgeType;
import de.cau.cs.kieler.kiml.options.LayoutOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.eclipse.emf.common.util.EList;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

import ro.evvono.dvt.diagrams.klay.rendering.styles.KSelectionBackground;
import ro.evvono.dvt.diagrams.klay.rendering.styles.KSelectionForeground;
import ro.evvono.dvt.diagrams.klay.rendering.styles.KSelectionLineWidth;
import ro.evvono.dvt.diagrams.uml.draw.obj.DUMLContainer;
import ro.evvono.dvt.diagrams.uml.draw.obj.DUMLEdge;
import ro.evvono.dvt.diagrams.uml.draw.obj.DUMLLabel;
import ro.evvono.dvt.diagrams.uml.draw.obj.DUMLObject;
import ro.evvono.dvt.diagrams.uml.draw.obj.DUMLScene;
import ro.evvono.dvt.diagrams.uml.model.IUMLElement;
import ro.evvono.dvt.diagrams.uml.model.UMLPackage;
import ro.evvono.dvt.draw.obj.utils.DProperties;
import ro.evvono.dvt.draw.obj.utils.RGBV;
import ro.evvono.dvt.draw.utils.ColorFactory;
import ro.evvono.dvt.draw.utils.FRectangle;
import ro.evvono.dvt.draw.utils.FontFactory;

/**
 * Conversion utility. Translates the KLay graph hierarchy to a DUML skin graph.
 */
public enum UMLDrawConverter {

	INSTANCE;
	
	/**
	 * Scratch property: the float layout of each object, used to place its children and edge
	 * points without adding rounding errors; removed again when the object is forged.
	 */
	private static final DProperties.Key<FRectangle> FLOAT_LAYOUT = new DProperties.Key<FRectangle>("UMLDrawConverter.FLOAT_LAYOUT");
	/**
	 * Scratch property: children collected during conversion, attached to the object only at forge
	 * time so they can be sorted first.
	 */
	private static final DProperties.Key<List<DUMLObject>> CHILDREN = new DProperties.Key<List<DUMLObject>>("UMLDrawConverter.CHILDREN");
	
	/**
	 * Builds the whole DUML tree in two passes: conversion registers and lays out every object,
	 * then forging attaches the sorted children from the root down.
	 */
	public DUMLScene convert(KNode kRoot) {
		// Create the scene from the KNode root.
		KShapeLayout kLayout = kRoot.getData(KShapeLayout.class);
		Rectangle bounds = new Rectangle(0, 0, Math.round(kLayout.getWidth()),
				Math.round(kLayout.getHeight()));
		DUMLScene dScene = new DUMLScene(kRoot, bounds);

		// Register it in the association map.
		registerDObject(dScene, kRoot, null, dScene);
		// The scene's float layout is the origin for every top-level node, so it must be set
		// before any child is converted.
		dScene.setProperty(FLOAT_LAYOUT, new FRectangle(kLayout.getXpos(), kLayout.getYpos(), kLayout.getWidth(),
				kLayout.getHeight()));

		// Convert and map all nodes.
		convertKNodes(kRoot.getChildren(), dScene);

		// Forge all children.
		forgeUMLObjects(dScene);

		return dScene;
	}
	
	/**
	 * Forge DUML objects: compute all the needed rendering properties from the layout data.
	 */
	private void forgeUMLObjects(DUMLObject dObject) {

		// Forge only after all children have been added.
		dObject.forge();

		// CHILDREN and FLOAT_LAYOUT are removed so the finished objects keep no conversion-only
		// state.
		List<DUMLObject> dChildren = dObject.getProperty(CHILDREN);
		dObject.removeProperty(CHILDREN);

		dObject.removeProperty(FLOAT_LAYOUT); // FLOAT_LAYOUT was a temporary variable

		if (dChildren != null) {
			// sort children for correct draw order
			dChildren.sort(DUMLObject.COMPARATOR);

			// add children to object
			dObject.addChildren(dChildren);
			
			// forge them also
			for (DUMLObject dChild : dChildren) {
				// The recursion runs after this object's forge(), so a parent is always forged
				// before its children.
				forgeUMLObjects(dChild);
			}
		}
	}

	/**
	 * Converts the K nodes to the DUML style.
	 */
	private void convertKNodes(List<KNode> kNodes, DUMLScene dScene) {

		// We need to process the nodes in KLay order (depth first).
		for (KNode kNode : kNodes) {

			// A node must be registered before its labels, sections and edges, because they find
			// their DUML parent and its float layout through the scene map.
			DUMLContainer dContainer = registerDObject(new DUMLContainer(), kNode, kNode.getParent(), dScene);
			IUMLElement umlObject = (IUMLElement) UMLDrawUtils.getUMLObjectFromKElement(kNode);
			setLayoutProperties(kNode, kNode.getParent(), dContainer, dScene);
			setRenderingProperties(kNode, dContainer);

			if (umlObject instanceof UMLPackage) {
				/*
				 * Packages are converted differently than multilevel nodes:
				 * each child of a package needs to have a special dContainer parent (in order to have correct drag
				 * behavior), but the package must be parenting only its labels.
				 */
				for (KNode child : kNode.getChildren()) {

					// Each package child is parented to the package node, so it is dragged in
					// package-relative coordinates.
					DUMLContainer container = registerDObject(new DUMLContainer(), child, kNode, dScene);
					setLayoutProperties(child, kNode, container, dScene);
					setRenderingProperties(child, container);

					List<Integer> sectionYPositions = new ArrayList<>();
					convertSectionNodes(dScene, child, sectionYPositions);
					container.setProperty(DUMLContainer.SECTION_YPOSITIONS, sectionYPositions);

					// Labels of a package child come after its sections, so the section labels
					// come first in the child list.
					convertKLabels(child.getLabels(), child, dScene, 0);

					convertKEdges(child.getOutgoingEdges(), dScene);
				}
			
				// packages aren't made of sections
				dContainer.setProperty(DUMLContainer.SECTION_YPOSITIONS, Collections.emptyList());
			}
			else {
				// Here we will process all the sections found in the K node.
				List<Integer> sectionYPositions = new ArrayList<>();
				// For a plain node, its direct children are sections, not nested containers.
				convertSectionNodes(dScene, kNode, sectionYPositions);
				dContainer.setProperty(DUMLContainer.SECTION_YPOSITIONS, sectionYPositions);
			}

			// Convert the node's own labels; they get no section Y offset.
			convertKLabels(kNode.getLabels(), kNode, dScene, 0);

			// Now we will process the edges of the K node.
			convertKEdges(kNode.getOutgoingEdges(), dScene);

		}

	}

	/**
	 * Iterates all children KNodes (sections), collecting their Y positions and pushing the section Y offsets down
	 * to their labels.
	 */
	private void convertSectionNodes(DUMLScene dScene, KNode kNode, List<Integer> sectionYPositions) {

		// Section nodes get no DUML object of their own; only their labels are kept, attached to
		// the owning node.
		for (KNode kSectionNode : kNode.getChildren()) {
			float sectionYPosition = kSectionNode.getData(KShapeLayout.class).getYpos();

			// If the section has a Y position > 0 then draw a line for it.
			int sectionYPositionRounded = Math.round(sectionYPosition);
			// A section at Y 0 is the top of the node and needs no separator line; for example,
			// sections at 0, 24.6 and 51.2 give lines at 25 and 51.
			if (sectionYPositionRounded > 0) {
				sectionYPositions.add(sectionYPositionRounded);
			}

			// Convert labels and push the Y position of sections down to them.
			convertKLabels(kSectionNode.getLabels(), kNode, dScene, sectionYPosition);

		}

	}

	/**
	 * Converts the K edge to the DUML style.
	 */
	private void convertKEdges(List<KEdge> kEdges, DUMLScene dScene) {

		for (KEdge kEdge : kEdges) {

			// The edge is parented to the nearest node that contains both ends, or to no parent if
			// either end is null or they share no ancestor.
			KNode kContainerParent = findEdgeContainerParent(kEdge.getSource(), kEdge.getTarget());
			DUMLEdge dEdge = registerDObject(new DUMLEdge(), kEdge, kContainerParent, dScene);
			setRenderingProperties(kEdge, dEdge);

			// Here we will get the parent K node with layout data for the arc. It will allow
			// translating the non integer KLay layout data to a DUML placement.
			KNode kLayoutParent = findEdgeLayoutParent(kEdge.getSource(), kEdge.getTarget());
			DUMLObject dLayoutParent = dScene.getDObject(kLayoutParent);
			// Edge points are relative to this layout parent, so its float layout is used to turn
			// them into absolute integer points.
			FRectangle floatLayout = dLayoutParent.getProperty(FLOAT_LAYOUT);

			// Assign the points to the edge.
			KEdgeLayout kEdgeLayout = kEdge.getData(KEdgeLayout.class);
			EdgeType edgeType = kEdgeLayout.getProperty(LayoutOptions.EDGE_TYPE);
			dEdge.setProperty(DUMLEdge.EDGE_TYPE, edgeType);

			List<Point> dBendingPoints = new ArrayList<>();
			KVectorChain kEdgePoints = kEdgeLayout.createVectorChain();

			for (KVector kPoint : kEdgePoints) {
				dBendingPoints.add(floatLayout.relativeRound((float) kPoint.x, (float) kPoint.y));
			}

			// Needs at least two points, or this throws. The start is always pulled back by 1
			// pixel; the end by 4 pixels when the edge type is not NONE, to leave room for the
			// arrow head.
			adjustEdge(dBendingPoints.get(0), dBendingPoints.get(1), false);
			if (edgeType == EdgeType.NONE) {
				adjustEdge(dBendingPoints.get(dBendingPoints.size() - 1), dBendingPoints.get(dBendingPoints.size() - 2), false);
			}
			else {
				adjustEdge(dBendingPoints.get(dBendingPoints.size() - 1), dBendingPoints.get(dBendingPoints.size() - 2), true);
			}

			dEdge.setProperty(DUMLEdge.BENDING_POINTS, dBendingPoints);

			// Process the edge labels.
			for (KLabel kLabel : kEdge.getLabels()) {

				String text = kLabel.getText();
				boolean isEmpty = text == null || text.trim().length() == 0;
				// Only a label with visible text is selectable and linked to its edge; a null or
				// blank label is still drawn but is not linked.
				DUMLLabel dLabel = registerDObject(isEmpty ? new DUMLLabel() : new DUMLLabel.DUMLSelectableLabel(
						/* package? */false), kLabel,
						kLayoutParent, dScene);

				setLayoutProperties(kLabel, kLayoutParent, dLabel, dScene);
				setTextProperties(kLabel, dLabel);
				setRenderingProperties(kLabel, dLabel);

				dLabel.setProperty(DUMLLabel.TEXT, text);

				// we need to associate a non empty label with the edge:
				if (isEmpty) {
					continue;
				}
				else {
					dEdge.setLabel((DUMLLabel.DUMLSelectableLabel) dLabel);
					((DUMLLabel.DUMLSelectableLabel) dLabel).setEdge(dEdge);
				}

			}
		}
	}

	/**
	 * Gets the common parent of two nodes.
	 */
	private KNode findEdgeContainerParent(KNode kNode1, KNode kNode2) {

		// The same node for both ends counts as its own common parent, which keeps a self loop
		// inside its node.
		if ((kNode1 == null) || (kNode2 == null)) {
			return null;
		}
		else if (kNode1.equals(kNode2)) {
			return kNode1;
		}

		// Add the first hierarchy set to a hash set.
		HashSet<KNode> parents = new HashSet<>();
		// Collects the first node and all its ancestors; the second chain is then walked up until
		// it meets this set.
		do {
			parents.add(kNode1);
		}
		while ((kNode1 = kNode1.getParent()) != null);

		do {
			// Check if any of the second hierarchy set items is found in the first set.
			if (parents.contains(kNode2)) {
				return kNode2;
			}
		}
		while ((kNode2 = kNode2.getParent()) != null);

		return null;
	}

	/**
	 * Gets the common parent of two nodes for layout coordinate translation.
	 */
	private KNode findEdgeLayoutParent(KNode kNode1, KNode kNode2) {

		// Edge coordinates are relative to the source's parent, unless the target lies inside the
		// source, in which case they are relative to the source itself.
		if ((kNode1 == null) || (kNode2 == null)) {
			return null;
		}
		else if (kNode1.equals(kNode2)) {
			return kNode1.getParent();
		}

		do {
			if ((kNode2 = kNode2.getParent()) == null) {
				break;
			}
			else if (kNode1.equals(kNode2)) {
				return kNode1;
			}
		}
		while (true);

		return kNode1.getParent();
	}

	/**
	 * Converts the K labels and makes them selectable if they are package labels or start with +, -, # or ~.
	 * The Y position of the area they exist on is also provided, so the relative label position can be recomputed to
	 * the top of the area.
	 */
	private void convertKLabels(List<KLabel> kLables, KLabeledGraphElement kParent, DUMLScene dScene, float areaYpos) {

		for (KLabel kLabel : kLables) {

			// Create the DUML label.
			DUMLLabel dLabel;
			// The text is trimmed only for the visibility-marker test; the untrimmed text is what
			// gets stored. A null text would throw here.
			String labelText = kLabel.getText().trim();
			String labelID = kLabel.getData(KIdentifier.class).getId();
			
			// The label identifier prefix takes precedence over the text, so a package label is
			// selectable whatever its text is.
			if (labelID.startsWith("package_label_for")) {
				// Pick the labels of the UML package elements.
				dLabel = registerDObject(new DUMLLabel.DUMLSelectableLabel(/* package? */true), kLabel, kParent, dScene);
			}
			else if (labelText.startsWith("+") || labelText.startsWith("-") || labelText.startsWith("#")
					|| labelText.startsWith("~")) {
				// Labels starting with a visibility marker (+, -, #, ~) are selectable members.
				dLabel = registerDObject(new DUMLLabel.DUMLSelectableLabel(/* package? */false), kLabel, kParent,
						dScene);
			}
			else {
				// Create a simple, non-selectable, content label.
				dLabel = registerDObject(new DUMLLabel(), kLabel, kParent, dScene);
			}

			// Section labels are relative to their section, so the section's Y is added to place
			// them within the owning node.
			setLayoutProperties(kLabel, kParent, dLabel, dScene, areaYpos);
			setTextProperties(kLabel, dLabel);
			setRenderingProperties(kLabel, dLabel);

			dLabel.setProperty(DUMLLabel.TEXT, kLabel.getText());

		}

	}

	/**
	 * Converts the K text properties to the DUML text properties.
	 */
	private void setTextProperties(KLabel kLabel, DUMLLabel dLabel) {
		KText kText = kLabel.getData(KText.class);

		// If a style is missing, the name stays null, the size 0 and the style plain, and the
		// FontFactory gets those values.
		String fontName = null;
		int fontSize = 0;
		int fontStyle = 0;

		EList<KStyle> styles = kText.getStyles();

		for (KStyle kStyle : styles) {
			if (kStyle instanceof KFontName) {
				fontName = ((KFontName) kStyle).getName();
			}
			else if (kStyle instanceof KFontSize) {
				fontSize = ((KFontSize) kStyle).getSize();
			}
			else if (kStyle instanceof KFontBold) {
				if (((KFontBold) kStyle).isBold())
					fontStyle |= SWT.BOLD;
			}
			else if (kStyle instanceof KFontItalic) {
				if (((KFontItalic) kStyle).isItalic())
					fontStyle |= SWT.ITALIC;
			}
			else if (kStyle instanceof KForeground) {
				// A label's text colour is stored as its line colour.
				dLabel.setProperty(DUMLObject.LINE_COLOR, convertKColoring((KColoring<?>) kStyle));
			}
		}

		dLabel.setProperty(DUMLLabel.FONT, FontFactory.getInstance().getFontData(fontName, fontSize, fontStyle));
	}

	/**
	 * Registers the DUML object and adds it to the parent, also marking the associations in the DUMLScene. It will
	 * also setup the KELEMENT property.
	 * 
	 * @return the registered DUMLObject
	 */
	private <T extends DUMLObject> T registerDObject(T dObject, KGraphElement kElement, KGraphElement kParent, DUMLScene dScene) {

		dObject.setProperty(DUMLObject.KELEMENT, kElement);
		dScene.putDObject(kElement, dObject);

		// Objects with no registered parent, such as the scene itself, are put in the map but
		// belong to no child list.
		DUMLObject dParent = dScene.getDObject(kParent);
		if (dParent != null) {
			List<DUMLObject> children = dParent.getProperty(CHILDREN);
			if (children == null) {
				children = new ArrayList<>();
				dParent.setProperty(CHILDREN, children);
			}

			children.add(dObject);
		}

		return dObject;
	}

	/**
	 * Maps the K layout to the DUML layout using the dParent and updates the FRectangle needed by children.
	 */
	private void setLayoutProperties(KGraphElement kElement, KGraphElement kParent, DUMLObject dObject, DUMLScene dScene) {
		setLayoutProperties(kElement, kParent, dObject, dScene, 0);
	}

	/**
	 * Maps the K layout to the DUML layout using the dParent and updates the FRectangle needed by children.
	 * Also it allows adding a Y offset, needed for labels positioned relative to a section.
	 */
	private void setLayoutProperties(KGraphElement kElement, KGraphElement kParent, DUMLObject dObject, DUMLScene dScene,
			float deltaY) {

		DUMLObject dParent = dScene.getDObject(kParent);
		FRectangle parentLayout = null;

		// Without a registered parent the layout is taken as absolute, relative to a zero
		// rectangle.
		if (dParent == null) {
			parentLayout = new FRectangle(0, 0, 0, 0);
		}
		else {
			parentLayout = dParent.getProperty(FLOAT_LAYOUT);
		}

		KShapeLayout kLayout = kElement.getData(KShapeLayout.class);
		// The float layout is kept so that rounding happens once per object rather than adding up
		// down the hierarchy.
		FRectangle currentLayout = parentLayout.relative(kLayout.getXpos(), kLayout.getYpos() + deltaY,
				kLayout.getWidth(), kLayout.getHeight());

		dObject.setProperty(FLOAT_LAYOUT, currentLayout);
		dObject.setProperty(DUMLObject.LAYOUT, currentLayout.round());
	}

	/**
	 * Converts the rendering properties to rendering properties as needed by the DUML object.
	 */
	private void setRenderingProperties(KGraphElement kElement, DUMLObject dObject) {

		KRendering kRendering = kElement.getData(KRendering.class);

		if (kRendering instanceof KRectangle) {
			dObject.setProperty(DUMLContainer.ROUNDED, false);
		}
		else if (kRendering instanceof KSpline) {
			dObject.setProperty(DUMLEdge.SPLINE, true);
		}
		else if (kRendering instanceof KPolyline) {
			dObject.setProperty(DUMLEdge.SPLINE, false);
		}

		EList<KStyle> kStyles = kRendering.getStyles();
		for (KStyle kStyle : kStyles) {

			// The selection styles are tested before their base styles, so they must extend
			// KBackground, KForeground and KLineWidth; the selection branches only run if they
			// come first.
			if (kStyle instanceof KSelectionBackground) {
				dObject.setProperty(DUMLObject.SELECTED_FILL_COLOR,
						convertKColoring((KColoring<?>) kStyle));
			}
			else if (kStyle instanceof KBackground) {
				dObject.setProperty(DUMLObject.FILL_COLOR, convertKColoring((KColoring<?>) kStyle));
			}
			else if (kStyle instanceof KSelectionForeground) {
				dObject.setProperty(DUMLObject.SELECTED_LINE_COLOR,
						convertKColoring((KColoring<?>) kStyle));
			}
			else if (kStyle instanceof KForeground) {
				dObject.setProperty(DUMLObject.LINE_COLOR, convertKColoring((KColoring<?>) kStyle));
			}
			else if (kStyle instanceof KSelectionLineWidth) {
				dObject.setProperty(DUMLObject.SELECTED_LINE_WIDTH,
						Math.round(((KSelectionLineWidth) kStyle).getLineWidth()));
			}
			else if (kStyle instanceof KLineWidth) {
				dObject.setProperty(DUMLObject.LINE_WIDTH, Math.round(((KLineWidth) kStyle).getLineWidth()));
			}
			else if (kStyle instanceof KLineStyle) {
				dObject.setProperty(DUMLObject.LINE_STYLE, convertKLineStyle(((KLineStyle) kStyle).getLineStyle()));
			}

		}

	}

	/**
	 * Creates a color style based on a K color value, using the ColorFactory.
	 */
	private RGBV convertKColoring(KColoring<?> kColoring) {

		KColor color = kColoring.getColor();
		// Only the presence of alpha is kept: any alpha above 0 becomes true, so partial
		// transparency is lost.
		return ColorFactory.getInstance().getRGBV(color.getRed(), color.getGreen(), color.getBlue(),
				kColoring.getAlpha() > 0);

	}

	/**
	 * Converts a K line style to a SWT line style.
	 */
	private int convertKLineStyle(LineStyle kStyle) {

		if (kStyle == LineStyle.SOLID)
			return SWT.LINE_SOLID;
		if (kStyle == LineStyle.DASH)
			return SWT.LINE_DASH;
		if (kStyle == LineStyle.DASHDOT)
			return SWT.LINE_DASHDOT;
		if (kStyle == LineStyle.DASHDOTDOT)
			return SWT.LINE_DASHDOTDOT;
		if (kStyle == LineStyle.DOT)
			return SWT.LINE_DOT;

		// Any other or null line style is drawn solid.
		return SWT.LINE_SOLID;
	}

	/**
	 * Adjust the edge end position so that it doesn't get inside the connected shape.
	 */
	private void adjustEdge(Point edgeP1, Point edgeP2, boolean hasArrow) {

		// arrow length
		int diff = hasArrow ? 4 : 1;

		// Only horizontal or vertical end segments are shortened; a diagonal end is left as is.
		// The shift moves the end toward the other point.
		if (edgeP1.x - edgeP2.x == 0) {

			diff *= (edgeP1.y > edgeP2.y ? -1 : 1);
			edgeP1.y += diff;
		}
		else if (edgeP1.y - edgeP2.y == 0) {

			diff *= (edgeP1.x > edgeP2.x ? -1 : 1);
			edgeP1.x += diff;
		}

	}

}
