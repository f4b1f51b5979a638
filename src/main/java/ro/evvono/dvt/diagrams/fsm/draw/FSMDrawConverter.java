package ro.evvono.dvt.diagrams.fsm.draw;

import de.cau.cs.kieler.core.kgraph.KEdge;
import de.cau.cs.kieler.core.kgraph.KGraphElement;
import de.cau.cs.kieler.core.kgraph.KLabel;
import de.cau.cs.kieler.core.kgraph.KLabeledGraphElement;
import de.cau.cs.kieler.core.kgraph.KNode;
import de.cau.cs.kieler.core.krendering.KBackground;
import de.cau.cs.kieler.core.krendering.KColor;
import de.cau.cs.kieler.core.krendering.KColoring;
import de.cau.cs.kieler.core.krendering.KEllipse;
import de.cau.cs.kieler.core.krendering.KFontBold;
import de.cau.cs.kieler.core.krendering.KFontItalic;
import de.cau.cs.kieler.core.krendering.KFontName;
import de.cau.cs.kieler.core.krendering.KFontSize;
import de.cau.cs.kieler.core.krendering.KForeground;
import de.cau.cs.kieler.core.krendering.KLineStyle;
import de.cau.cs.kieler.core.krendering.KLineWidth;
import de.cau.cs.kieler.core.krendering.KRendering;
import de.cau.cs.kieler.core.krendering.KRoundedRectangle;
import de.cau.cs.kieler.core.krendering.KStyle;
import de.cau.cs.kieler.core.krendering.KText;
import de.cau.cs.kieler.core.krendering.LineStyle;
import de.cau.cs.kieler.core.math.KVector;
import de.cau.cs.kieler.kiml.klayoutdata.KEdgeLayout;
import de.cau.cs.kieler.kiml.klayoutdata.KShapeLayout;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

import ro.evvono.dvt.diagrams.fsm.draw.obj.FSMDContainer;
import ro.evvono.dvt.diagrams.fsm.draw.obj.FSMDEdge;
import ro.evvono.dvt.diagrams.fsm.draw.obj.FSMDLabel;
import ro.evvono.dvt.diagrams.fsm.draw.obj.FSMDObject;
import ro.evvono.dvt.diagrams.fsm.draw.obj.FSMDScene;
import ro.evvono.dvt.diagrams.klay.rendering.styles.KSelectionBackground;
import ro.evvono.dvt.diagrams.klay.rendering.styles.KSelectionDriverAndLoadBackground;
import ro.evvono.dvt.diagrams.klay.rendering.styles.KSelectionDriverAndLoadForeground;
import ro.evvono.dvt.diagrams.klay.rendering.styles.KSelectionDriverAndLoadLineWidth;
import ro.evvono.dvt.diagrams.klay.rendering.styles.KSelectionDriverBackground;
import ro.evvono.dvt.diagrams.klay.rendering.styles.KSelectionDriverForeground;
import ro.evvono.dvt.diagrams.klay.rendering.styles.KSelectionDriverLineWidth;
import ro.evvono.dvt.diagrams.klay.rendering.styles.KSelectionForeground;
import ro.evvono.dvt.diagrams.klay.rendering.styles.KSelectionLineWidth;
import ro.evvono.dvt.diagrams.klay.rendering.styles.KSelectionLoadBackground;
import ro.evvono.dvt.diagrams.klay.rendering.styles.KSelectionLoadForeground;
import ro.evvono.dvt.diagrams.klay.rendering.styles.KSelectionLoadLineWidth;
import ro.evvono.dvt.draw.obj.utils.DProperties;
import ro.evvono.dvt.draw.obj.utils.RGBV;
import ro.evvono.dvt.draw.utils.ColorFactory;
import ro.evvono.dvt.draw.utils.FRectangle;
import ro.evvono.dvt.draw.utils.FontFactory;
import ro.evvono.dvt.wizards.specador.FSMTooltipDataWrapper;

/**
 * Converter for KGraph info into FSMDObjects
 */
public enum FSMDrawConverter {
    /**
     * Singleton instance
     */
    INSTANCE;

    /**
     * The layout of the object with float coordinates.
     */
    private static final DProperties.Key<FRectangle> FLOAT_LAYOUT = new DProperties.Key<>("FSMDrawConverter.FLOAT_LAYOUT");
    /**
     * Temporary holder for the children and partial children of an object while building the tree.
     */
    private static final DProperties.Key<List<FSMDObject>> CHILDREN = new DProperties.Key<>("FSMDrawConverter.CHILDREN");


    /**
     * Convert the give KNode into a Scene with all the needed objects to draw.
     *
     * @param kRoot root of the KNode tree
     * @return FSM diagram with Drawing objects
     */
    public FSMDScene convert(final KNode kRoot) {
        final KShapeLayout kLayout = kRoot.getData(KShapeLayout.class);
        final Rectangle bounds = new Rectangle(0, 0, Math.round(kLayout.getWidth()), Math.round(kLayout.getHeight()));
        final FSMDScene dScene = new FSMDScene(kRoot, bounds);

        // The scene registers itself under the root KNode with no parent, so top-level nodes find
        // the scene as their parent through getDObject.
        registerDObject(dScene, kRoot, null, dScene);
        // The root float layout must be set before converting children, since every child layout
        // is computed relative to it.
        dScene.setProperty(FLOAT_LAYOUT, new FRectangle(kLayout.getXpos(), kLayout.getYpos(), kLayout.getWidth(), kLayout.getHeight()));

        // CHILDREN lists fill up during conversion and are only turned into real children by
        // forgeCHObjects afterwards, so this order must stay.
        convertKNodes(kRoot.getChildren(), dScene);
        forgeCHObjects(dScene);

        return dScene;
    }

    /**
     * Finish the forging of the Children objects in all the populated objects
     * FSMDrawConverter.CHILDREN property is not needed anymore.
     *
     * @param dObject the current father object
     */
    private void forgeCHObjects(final FSMDObject dObject) {
        // The object is forged before its children are attached, and each child is forged by the
        // recursion only after it has been added to its parent.
        dObject.forge();
        final List<FSMDObject> dChildren = dObject.getProperty(CHILDREN);

        // Both temporary keys are dropped here because they are needed only while building; after
        // this pass no object carries them.
        dObject.removeProperty(CHILDREN);
        dObject.removeProperty(FLOAT_LAYOUT);
        if (dChildren != null) {
            // Children are collected in traversal order, so they are sorted before attaching to
            // give a stable order independent of the KGraph lists.
            dChildren.sort(FSMDObject.COMPARATOR);
            dObject.addChildren(dChildren);

            for (FSMDObject dChild : dChildren) {
                forgeCHObjects(dChild);
            }
        }
    }

    /**
     * Convert FSMDObject of the KNodes in the FSMDObject tree.
     *
     * @param kNodes the list of KNodes children for the father node or the root children list
     * @param dScene the root of the tree
     */
    private void convertKNodes(final List<KNode> kNodes, final FSMDScene dScene) {
        for (KNode kNode : kNodes) {
            // Registration must precede recursing into the children, so each child finds this
            // container as its parent and its FLOAT_LAYOUT is already set.
            final FSMDContainer dContainer = registerDObject(new FSMDContainer(), kNode, kNode.getParent(), dScene);
            setLayoutProperties(kNode, kNode.getParent(), dContainer, dScene);
            setRenderingProperties(kNode, dContainer);

            convertKNodes(kNode.getChildren(), dScene);

            // The node's tooltip data, if present, is appended to the text of every label on the
            // node.
            FSMTooltipDataWrapper data = kNode.getData(FSMTooltipDataWrapper.class);

            convertKLabels(kNode.getLabels(), dScene, data);
            // Edges are converted after the children so that any node an edge layout could refer
            // to is already registered; an edge whose layout parent is an unconverted node would
            // fail.
            convertKEdges(kNode.getOutgoingEdges(), dScene);
        }
    }

    /**
     * Convert FSMDObject of the KEdges in the FSMDObject tree.
     *
     * @param kEdges the list of Outgoing KEdges from a KNode
     * @param dScene the current scene
     */
    private void convertKEdges(final List<KEdge> kEdges, final FSMDScene dScene) {
        for (KEdge kEdge : kEdges) {
            final KNode kContainerParent = findEdgeContainerParent(kEdge.getSource(), kEdge.getTarget());
            // The edge is attached under the common ancestor of its ends in the tree, while its
            // points use the layout parent found below; these two nodes can differ.
            final FSMDEdge dEdge = registerDObject(new FSMDEdge(), kEdge, kContainerParent, dScene);

            setRenderingProperties(kEdge, dEdge);

            final KNode kLayoutParent = findEdgeLayoutParent(kEdge.getSource(), kEdge.getTarget());
            final FSMDObject dLayoutParent = dScene.getDObject(kLayoutParent);
            final FRectangle floatLayout = dLayoutParent.getProperty(FLOAT_LAYOUT);

            dEdge.setProperty(FSMDEdge.ARROW_SIZE, Math.round(8f));

            KEdgeLayout kEdgeLayout = kEdge.getData(KEdgeLayout.class);

            List<Point> dBendingPoints = new ArrayList<>();
            // Each layout point is rounded relative to the layout parent's float origin, so a
            // parent without FLOAT_LAYOUT here would throw; parents are converted before their
            // outgoing edges for that reason.
            for (KVector kPoint : kEdgeLayout.createVectorChain()) {
                dBendingPoints.add(floatLayout.relativeRound((float) kPoint.x, (float) kPoint.y));
            }

            // Both calls index into the chain, so an edge layout with fewer than two points would
            // throw; the start point moves by 1 pixel, the end point by 4 to leave room for the
            // arrow head.
            adjustEdge(dBendingPoints.get(0), dBendingPoints.get(1), false);
            adjustEdge(dBendingPoints.get(dBendingPoints.size() - 1), dBendingPoints.get(dBendingPoints.size() - 2), true);

            dEdge.setProperty(FSMDEdge.BENDING_POINTS, dBendingPoints);

            for (KLabel kLabel : kEdge.getLabels()) {
                // Edge labels become selectable labels and are placed relative to the edge layout
                // parent, not to the edge.
                final FSMDLabel dLabel = registerDObject(new FSMDLabel.FSMDSelectableLabel(), kLabel, kLayoutParent, dScene);

                setLayoutProperties(kLabel, kLayoutParent, dLabel, dScene);
                setRenderingProperties(kLabel, dLabel);
                setTextProperties(kLabel, dLabel);
                StringBuilder label = new StringBuilder(kLabel.getText());
                FSMTooltipDataWrapper data = kEdge.getData(FSMTooltipDataWrapper.class);
                if (data != null) {
                    // Tooltip text is appended directly with no separator.
                    label.append(data.getTooltip());
                }
                dLabel.setProperty(FSMDLabel.TEXT, label.toString());
            }
        }
    }

    /**
     * Move a point to avoid having a arrow at the same position.
     *
     * @param edgeP1   edge point
     * @param edgeP2   edge point
     * @param hasArrow if true we need to leave more room between the points
     */
    private void adjustEdge(final Point edgeP1, final Point edgeP2, boolean hasArrow) {
        // Only axis-aligned end segments are adjusted; a diagonal segment leaves the point
        // unchanged. The point is moved toward its neighbour, e.g. end (10,50) with neighbour
        // (10,20) becomes (10,46).
        int diff = hasArrow ? 4 : 1;
        if (edgeP1.x - edgeP2.x == 0) {
            // The Point is changed in place, so the change shows in dBendingPoints without
            // reassignment.
            diff *= edgeP1.y > edgeP2.y ? -1 : 1;
            edgeP1.y += diff;
        } else if (edgeP1.y - edgeP2.y == 0) {
            diff *= edgeP1.x > edgeP2.x ? -1 : 1;
            edgeP1.x += diff;
        }
    }

    /**
     * Find the Edge container position in the tree (choose the upper node)
     *
     * @param kNode1 one end of the edge
     * @param kNode2 the other end
     * @return the kNode which is closes to the tree root (upstream)
     */
    private KNode findEdgeContainerParent(final KNode kNode1, final KNode kNode2) {
        // Returns the lowest common ancestor of the two ends, or null when either end is null; the
        // edge then gets no parent in the CHILDREN tree.
        if (kNode1 != null && kNode2 != null) {
            if (kNode1.equals(kNode2)) {
                return kNode1;
            }
            // Collects the whole ancestor chain of the first node, itself included, so the first
            // hit walking up from the second node is the nearest shared ancestor.
            HashSet<KNode> parents = new HashSet<>();
            KNode kNode = kNode1;
            do {
                parents.add(kNode);
                kNode = kNode.getParent();
            } while (kNode != null);

            kNode = kNode2;
            do {
                if (parents.contains(kNode)) {
                    return kNode;
                }
                kNode = kNode.getParent();
            } while (kNode != null);
        }
        return null;
    }

    /**
     * Find the Edge wrt layout position in the tree.
     *
     * @param kNode1 one end of the edge
     * @param kNode2 the other end
     * @return the node to whose layout the edge points are relative
     */
    private KNode findEdgeLayoutParent(final KNode kNode1, final KNode kNode2) {
        // Edge points are relative to the source node itself when the target lies inside it,
        // otherwise to the source's parent; a self-loop also uses the parent.
        if (kNode1 != null && kNode2 != null) {
            if (kNode1.equals(kNode2)) {
                return kNode1.getParent();
            }

            // Walks up from the target; reaching the root without meeting the source means the
            // target is not nested in the source.
            KNode kNode = kNode2;
            do {
                kNode = kNode.getParent();
                if (kNode == null) {
                    return kNode1.getParent();
                }
            } while (!kNode1.equals(kNode));
            return kNode1;
        }
        return null;
    }

    /**
     * Convert FSMDObject of the KLabels in the FSMDLabel tree.
     *
     * @param kLables list of the KLabels in a KNode
     * @param dScene  the current scene
     * @param data    tooltip data appended to the label text, or null
     */
    private void convertKLabels(final List<KLabel> kLables, final FSMDScene dScene, FSMTooltipDataWrapper data) {
        for (KLabel kLabel : kLables) {
            final KLabeledGraphElement kParent = kLabel.getParent();
            final FSMDLabel dLabel = registerDObject(new FSMDLabel(), kLabel, kParent, dScene);

            setLayoutProperties(kLabel, kLabel.getParent(), dLabel, dScene);
            setTextProperties(kLabel, dLabel);

            StringBuilder label = new StringBuilder(kLabel.getText());
            if (data != null) {
                label.append(data.getTooltip());
            }
            dLabel.setProperty(FSMDLabel.TEXT, label.toString());
        }
    }

    /**
     * Populate the rendering information in the FSMDLabel
     *
     * @param kLabel the source Klabel
     * @param dLabel the destination FSMDLabel
     */
    private void setTextProperties(final KLabel kLabel, final FSMDLabel dLabel) {
        final KText kText = kLabel.getData(KText.class);
        String fontName = null;
        int fontSize = 0;
        int fontStyle = SWT.NORMAL;

        // Missing font styles keep a null name and size 0, passed to FontFactory as they are; a
        // later KFontName or KFontSize overrides an earlier one.
        for (KStyle kStyle : kText.getStyles()) {
            if (kStyle instanceof KFontName) {
                fontName = ((KFontName) kStyle).getName();
            } else if (kStyle instanceof KFontSize) {
                fontSize = ((KFontSize) kStyle).getSize();
            } else if (kStyle instanceof KFontBold && ((KFontBold) kStyle).isBold()) {
                fontStyle |= SWT.BOLD;
            } else if (kStyle instanceof KFontItalic && ((KFontItalic) kStyle).isItalic()) {
                fontStyle |= SWT.ITALIC;
            } else if (kStyle instanceof KForeground) {
                dLabel.setProperty(FSMDObject.LINE_COLOR, convertKColoring((KForeground) kStyle));
            }
        }
        dLabel.setProperty(FSMDLabel.FONT, FontFactory.getInstance().getFontData(fontName, fontSize, fontStyle));
    }

    /**
     * Create a corresponding FSMDObject for the given KObject and set its kParent as
     * this is needed in different phases. In the end the children of an object
     * could be set properly.
     *
     * @param dObject  the newly allocated FSMDObject
     * @param kElement the KNode/KEdge/KLabel to be registered
     * @param kParent  the parent of the register object
     * @param dScene   the current scene
     * @param <T>      the particular type for the FSMDObject (FSMDEdge, FSMDLabel, FSMDContainer)
     * @return the allocated and set FSMDObject
     */
    private <T extends FSMDObject> T registerDObject(final T dObject, final KGraphElement kElement, final KGraphElement kParent,
                                                     final FSMDScene dScene) {
        dObject.setProperty(FSMDObject.KELEMENT, kElement);
        dScene.putDObject(kElement, dObject);

        // A null or unregistered parent yields no parent object, so the element is registered but
        // attached nowhere; this is how the scene itself is added.
        final FSMDObject dParent = dScene.getDObject(kParent);
        if (dParent != null) {
            List<FSMDObject> children = dParent.getProperty(CHILDREN);

            // The CHILDREN list is created lazily, so leaves never carry this property and
            // forgeCHObjects treats null as no children.
            if (children == null) {
                children = new ArrayList<>();
                dParent.setProperty(CHILDREN, children);
            }
            children.add(dObject);
        }
        return dObject;
    }

    /**
     * Compute the global layout for the current object from the KLayout and
     * its parent's global layout using float point arithmetic. Save the float
     * layout based on the already saved floating layout in its parent and
     * do the rounding on the current object to optimize the effort.
     * <p>
     * assure that the FLOAT_LAYOUT property of all the parents is set before calling
     * this method.
     *
     * @param kElement the KNode/KEdge/KLabel for which the layout is set
     * @param kParent  the parent of the register object
     * @param dObject  the newly allocated FSMDObject
     * @param dScene   the current scene
     */
    private void setLayoutProperties(final KGraphElement kElement, final KGraphElement kParent, final FSMDObject dObject, final FSMDScene dScene) {
        final FSMDObject dParent = dScene.getDObject(kParent);
        FRectangle parentLayout = null;
        // With no registered parent, the element's layout is taken as absolute from origin zero.
        if (dParent == null) {
            parentLayout = new FRectangle(0f, 0f, 0f, 0f);
        } else {
            parentLayout = dParent.getProperty(FLOAT_LAYOUT);
        }
        final KShapeLayout kLayout = kElement.getData(KShapeLayout.class);
        FRectangle currentLayout = parentLayout.relative(kLayout.getXpos(), kLayout.getYpos(), kLayout.getWidth(), kLayout.getHeight());

        dObject.setProperty(FLOAT_LAYOUT, currentLayout);
        // FLOAT_LAYOUT keeps full precision for the children while LAYOUT holds the rounded value,
        // so rounding errors do not add up down the tree.
        dObject.setProperty(FSMDObject.LAYOUT, currentLayout.round());
    }

    /**
     * Populate the rendering information in the FSMDObject
     *
     * @param kElement the KNode/KEdge/KLabel for which the rendering is available
     * @param dObject  the current allocated FSMDObject
     */
    private void setRenderingProperties(final KGraphElement kElement, final FSMDObject dObject) {
        final KRendering kRendering = kElement.getData(KRendering.class);

        // Shapes other than ellipse and rounded rectangle leave SHAPE unset.
        if (kRendering instanceof KEllipse) {
            dObject.setProperty(FSMDContainer.SHAPE, FSMDContainer.Shape.ELLIPSE);
        } else if (kRendering instanceof KRoundedRectangle) {
            dObject.setProperty(FSMDContainer.SHAPE, FSMDContainer.Shape.ROUNDED_RECTANGLE);
        }

        // When a style type repeats, the last one in the list wins.
        for (KStyle kStyle : kRendering.getStyles()) {
            // The selection style checks come before their plain counterparts so that a subclass
            // of KBackground, KForeground or KLineWidth would not fall into the general branch;
            // keep this order when adding styles.
            if (kStyle instanceof KSelectionBackground) {
                dObject.setProperty(FSMDObject.SELECTED_FILL_COLOR, convertKColoring((KSelectionBackground) kStyle));
            } else if (kStyle instanceof KSelectionDriverBackground) {
                dObject.setProperty(FSMDObject.SELECTED_DRIVER_FILL_COLOR, convertKColoring((KSelectionDriverBackground) kStyle));
            } else if (kStyle instanceof KSelectionLoadBackground) {
                dObject.setProperty(FSMDObject.SELECTED_LOAD_FILL_COLOR, convertKColoring((KSelectionLoadBackground) kStyle));
            } else if (kStyle instanceof KSelectionDriverAndLoadBackground) {
                dObject.setProperty(FSMDObject.SELECTED_DRIVER_AND_LOAD_FILL_COLOR, convertKColoring((KSelectionDriverAndLoadBackground) kStyle));
            } else if (kStyle instanceof KBackground) {
                dObject.setProperty(FSMDObject.FILL_COLOR, convertKColoring((KBackground) kStyle));
            } else if (kStyle instanceof KSelectionForeground) {
                dObject.setProperty(FSMDObject.SELECTED_LINE_COLOR, convertKColoring((KSelectionForeground) kStyle));
            } else if (kStyle instanceof KSelectionDriverForeground) {
                dObject.setProperty(FSMDObject.SELECTED_DRIVER_LINE_COLOR, convertKColoring((KSelectionDriverForeground) kStyle));
            } else if (kStyle instanceof KSelectionLoadForeground) {
                dObject.setProperty(FSMDObject.SELECTED_LOAD_LINE_COLOR, convertKColoring((KSelectionLoadForeground) kStyle));
            } else if (kStyle instanceof KSelectionDriverAndLoadForeground) {
                dObject.setProperty(FSMDObject.SELECTED_DRIVER_AND_LOAD_LINE_COLOR, convertKColoring((KSelectionDriverAndLoadForeground) kStyle));
            } else if (kStyle instanceof KForeground) {
                dObject.setProperty(FSMDObject.LINE_COLOR, convertKColoring((KForeground) kStyle));
            } else if (kStyle instanceof KSelectionLineWidth) {
                dObject.setProperty(FSMDObject.SELECTED_LINE_WIDTH, Math.round(((KSelectionLineWidth) kStyle).getLineWidth()));
            } else if (kStyle instanceof KSelectionDriverLineWidth) {
                dObject.setProperty(FSMDObject.SELECTED_DRIVER_LINE_WIDTH, Math.round(((KSelectionDriverLineWidth) kStyle).getLineWidth()));
            } else if (kStyle instanceof KSelectionLoadLineWidth) {
                dObject.setProperty(FSMDObject.SELECTED_LOAD_LINE_WIDTH, Math.round(((KSelectionLoadLineWidth) kStyle).getLineWidth()));
            } else if (kStyle instanceof KSelectionDriverAndLoadLineWidth) {
                dObject.setProperty(FSMDObject.SELECTED_DRIVER_AND_LOAD_LINE_WIDTH, Math.round(((KSelectionDriverAndLoadLineWidth) kStyle).getLineWidth()));
            } else if (kStyle instanceof KLineWidth) {
                dObject.setProperty(FSMDObject.LINE_WIDTH, Math.round(((KLineWidth) kStyle).getLineWidth()));
            } else if (kStyle instanceof KLineStyle) {
                dObject.setProperty(FSMDObject.LINE_STYLE, convertKLineStyle(((KLineStyle) kStyle).getLineStyle()));
            }
        }
    }

    /**
     * Convert KColoring into Red Green Blue Values.
     *
     * @param kColoring the KColoring object
     * @return the RGB values
     */
    private RGBV convertKColoring(final KColoring<?> kColoring) {
        final KColor color = kColoring.getColor();
        return ColorFactory.
                getInstance().
                getRGBV(
                        color.getRed(),
                        color.getGreen(),
                        color.getBlue(),
                        kColoring.getAlpha() > 0);
    }

    /**
     * Convert the KLineStyle to SWT values
     *
     * @param kStyle KLineStyle
     * @return the SWT value for the given KLineStyle
     */
    private int convertKLineStyle(final LineStyle kStyle) {
        if (kStyle == LineStyle.SOLID) {
            return SWT.LINE_SOLID;
        }
        if (kStyle == LineStyle.DASH) {
            return SWT.LINE_DASH;
        }
        if (kStyle == LineStyle.DASHDOT) {
            return SWT.LINE_DASHDOT;
        }
        if (kStyle == LineStyle.DASHDOTDOT) {
            return SWT.LINE_DASHDOTDOT;
        }
        if (kStyle == LineStyle.DOT) {
            return SWT.LINE_DOT;
        }
        // Any line style not listed falls back to solid.
        return SWT.LINE_SOLID;
    }
}
