/*
 * Attaches KIELER rendering objects to the KGraph nodes, ports, edges and labels of a UML diagram,
 * styled from named colours, line widths and line styles looked up through the UMLRendering
 * singleton. Each render method fetches a rendering from UMLRendering and returns without changes
 * if that rendering is null. Otherwise it appends normal and selection styles to the rendering's
 * style list and only then adds the rendering to the graph element's data. getFontData works the
 * other way round: it reads the font styles that renderLabel stored on a label's KText and turns
 * them into SWT FontData.
 */
package ro.evvono.dvt.diagrams.uml.rendering;

import de.cau.cs.kieler.core.kgraph.KEdge;
import de.cau.cs.kieler.core.kgraph.KLabel;
import de.cau.cs.kieler.core.kgraph.KNode;
import de.cau.cs.kieler.core.kgraph.KPort;
import de.cau.cs.kieler.core.krendering.KColor;
import de.cau.cs.kieler.core.krendering.KFontBold;
import de.cau.cs.kieler.core.krendering.KFontItalic;
import de.cau.cs.kieler.core.krendering.KFontName;
import de.cau.cs.kieler.core.krendering.KFontSize;
import de.cau.cs.kieler.core.krendering.KRendering;
import de.cau.cs.kieler.core.krendering.KStyle;
import de.cau.cs.kieler.core.krendering.KText;
import de.cau.cs.kieler.core.krendering.LineStyle;

import java.util.List;

import org.eclipse.emf.common.util.EList;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.RGB;

import ro.evvono.dvt.diagrams.klay.rendering.KLayStyleFactory;
import ro.evvono.dvt.diagrams.uml.UMLDiagramConfiguration;
import ro.evvono.dvt.diagrams.uml.model.IUMLElement;
import ro.evvono.dvt.diagrams.uml.model.UMLInheritanceEdge;
import ro.evvono.dvt.diagrams.uml.model.UMLNode;
import ro.evvono.dvt.diagrams.uml.model.UMLPackage;
import ro.evvono.dvt.draw.utils.ColorFactory;
import ro.evvono.dvt.draw.utils.FontFactory;

/**
 * Holds only static methods plus the shared STYLE_FACTORY constant, which every render method uses
 * to build its style objects.
 */
public interface UMLRenderingUtils {
	//CHECKSTYLE:OFF
	static final KLayStyleFactory STYLE_FACTORY = KLayStyleFactory.INSTANCE;
	//CHECKSTYLE:ON

	public static void renderNode(KNode node, UMLNode umlNode, UMLDiagramConfiguration config) {

		// The rendering returned here is styled in place; if UMLRendering has none, the KNode is
		// left without any rendering.
		KRendering nodeRendering = UMLRendering.getInstance().getNodeRenderingOrDefault();
		if (nodeRendering == null) {
			return;
		}
		EList<KStyle> styles = nodeRendering.getStyles();

		KColor bgColor;

		// The background is chosen in priority order: selected first, then gray, then the plain
		// class colour. For example, a node that is both selected and predefined gets the selected
		// colour, not gray.
		if (umlNode.isSelected()) {
			bgColor = getColor("umldiagrams.background_selected_class_rgb");
			// Both null checks are needed before booleanValue(): a null config or an unset
			// FOR_SPECADOR key keeps the configured selected colour instead of throwing.
			if ((config != null) && (config.get(UMLDiagramConfiguration.UMLConfigKey.FOR_SPECADOR) != null)
			        && config.get(UMLDiagramConfiguration.UMLConfigKey.FOR_SPECADOR).booleanValue()) {
				bgColor = KLayStyleFactory.createColorFromRGB(UMLRenderingConstants.VANILLA);
			}
			styles.add(STYLE_FACTORY.createBackground(bgColor, 255));

		} else if (umlNode.isExtendedDeterminant() || umlNode.hasGoToSource().isEmpty() || umlNode.isPredefined()) {
			// Gray marks nodes that are extended determinants, have an empty hasGoToSource()
			// result, or are predefined.
			bgColor = KLayStyleFactory.createColorFromRGB(UMLRenderingConstants.GRAY);
			styles.add(STYLE_FACTORY.createBackground(bgColor, 255));

		} else {
			bgColor = getColor("umldiagrams.background_class_rgb");
			styles.add(STYLE_FACTORY.createBackground(bgColor, 255));
		}

		KColor fgColor = getColor("umldiagrams.foreground_class_rgb");
		styles.add(STYLE_FACTORY.createForeground(fgColor, 255));

		float lineWidth = UMLRendering.getInstance().getLineWidth("umldiagrams.line_width");
		styles.add(STYLE_FACTORY.createLineWidth(lineWidth));
		// Extended-determinant nodes take the association line style, so their border differs from
		// the node line style used by every other class node.
		if (umlNode.isExtendedDeterminant()) {
			LineStyle lineStyle = UMLRendering.getInstance()
			        .getLineStyleOrDefault("umldiagrams.association_line_style");
			styles.add(STYLE_FACTORY.createLineStyle(lineStyle));
		} else {
			LineStyle lineStyle = UMLRendering.getInstance()
			        .getLineStyleOrDefault("umldiagrams.node_line_style");
			styles.add(STYLE_FACTORY.createLineStyle(lineStyle));
		}

		// bgColor and fgColor are reused for the selection styles, which apply while the node is
		// selected in the viewer.
		bgColor = getColor("umldiagrams.selection_background_class_rgb");
		styles.add(STYLE_FACTORY.createSelectionBackground(bgColor, 255));

		fgColor = getColor("umldiagrams.selection_foreground_class_rgb");
		styles.add(STYLE_FACTORY.createSelectionForeground(fgColor, 255));
		// Reads the same "umldiagrams.line_width" key as the normal width, so a selected class
		// node keeps its border width. Edges and package nodes use
		// "umldiagrams.selection_line_width" instead.
		lineWidth = UMLRendering.getInstance().getLineWidth("umldiagrams.line_width");
		styles.add(STYLE_FACTORY.createSelectionLineWidth(lineWidth));

		// The rendering is attached only after all its styles have been added.
		node.getData().add(nodeRendering);
	}

	/**
	 * Converts the RGB that UMLRendering holds for the given id into a KColor. Every configured
	 * colour in this interface passes through here.
	 */
	public static KColor getColor(String colorID) {
		RGB rgb = UMLRendering.getInstance().getColor(colorID);
		return KLayStyleFactory.createColorFromRGB(rgb);
	}

	/**
	 * Both colours are white with alpha 0, so the dummy node's fill and outline are fully
	 * transparent.
	 */
	public static void renderDummyGate(KNode dummyNode) {
		KRendering gateRendering = UMLRendering.getInstance().getDummyNodeRenderingOrDefault();
		if (gateRendering == null) {
			return;
		}
		EList<KStyle> styles = gateRendering.getStyles();
		KColor bgColor = KLayStyleFactory
		        .createColorFromRGB(ColorFactory.getInstance().getRGB(255, 255, 255));
		int bgAlpha = 0;
		styles.add(STYLE_FACTORY.createBackground(bgColor, bgAlpha));
		KColor fgColor = KLayStyleFactory
		        .createColorFromRGB(ColorFactory.getInstance().getRGB(255, 255, 255));
		int fgAlpha = 0;
		styles.add(STYLE_FACTORY.createForeground(fgColor, fgAlpha));
		dummyNode.getData().add(gateRendering);
	}

	/**
	 * Renders a port. The node's port shapes are not visible but are only used for connecting to the edge ports.
	 */
	public static void renderPort(KPort port) {
		// Uses the same transparent white fill and outline as renderDummyGate, so the port is
		// never drawn but still exists for edge attachment.
		KRendering rendering = UMLRendering.getInstance().getPortRenderingOrDefault();
		if (rendering == null) {
			return;
		}
		EList<KStyle> styles = rendering.getStyles();
		KColor bgColor = KLayStyleFactory
		        .createColorFromRGB(ColorFactory.getInstance().getRGB(255, 255, 255));
		int bgAlpha = 0;
		styles.add(STYLE_FACTORY.createBackground(bgColor, bgAlpha));
		KColor fgColor = KLayStyleFactory
		        .createColorFromRGB(ColorFactory.getInstance().getRGB(255, 255, 255));
		int fgAlpha = 0;
		styles.add(STYLE_FACTORY.createForeground(fgColor, fgAlpha));
		port.getData().add(rendering);
	}

	/**
	 * Inheritance edges share the edge rendering with association edges and differ only in
	 * background and selection-background colour keys and in the line style chosen below.
	 */
	public static void renderInheritanceEdge(KEdge edge, UMLInheritanceEdge umlEdge, UMLDiagramConfiguration config) {
		// Unlike the node and label renderings, the edge rendering lookup receives the diagram
		// configuration.
		KRendering edgeRendering = UMLRendering.getInstance().getEdgeRenderingOrDefault(config);
		if (edgeRendering == null) {
			return;
		}

		EList<KStyle> styles = edgeRendering.getStyles();

		KColor fgColor = getColor("umldiagrams.foreground_edge_rgb");
		styles.add(STYLE_FACTORY.createForeground(fgColor, 255));

		KColor bgColor = getColor("umldiagrams.background_inheritance_edge_rgb");
		styles.add(STYLE_FACTORY.createBackground(bgColor, 255));

		float lineWidth = UMLRendering.getInstance().getLineWidth("umldiagrams.line_width");
		styles.add(STYLE_FACTORY.createLineWidth(lineWidth));

		// Implements-edges borrow the association line style, which sets them apart from
		// extends-edges drawn with the inheritance line style.
		if (umlEdge.isImplements()) {
			LineStyle lineStyle = UMLRendering.getInstance()
			        .getLineStyleOrDefault("umldiagrams.association_line_style");
			styles.add(STYLE_FACTORY.createLineStyle(lineStyle));
		} else {
			LineStyle lineStyle = UMLRendering.getInstance()
			        .getLineStyleOrDefault("umldiagrams.inheritance_line_style");
			styles.add(STYLE_FACTORY.createLineStyle(lineStyle));
		}

		fgColor = getColor("umldiagrams.selection_label_foreground_edge_rgb");
		styles.add(STYLE_FACTORY.createSelectionForeground(fgColor, 255));

		bgColor = getColor("umldiagrams.selection_inheritance_background_edge_rgb");
		styles.add(STYLE_FACTORY.createSelectionBackground(bgColor, 255));

		// Selected edges use their own width key rather than "umldiagrams.line_width".
		lineWidth = UMLRendering.getInstance()
		        .getLineWidth("umldiagrams.selection_line_width");
		styles.add(STYLE_FACTORY.createSelectionLineWidth(lineWidth));

		edge.getData().add(edgeRendering);
	}

	/**
	 * Same sequence as renderInheritanceEdge, but it always uses the association line style and
	 * the association colour keys, and needs no model edge.
	 */
	public static void renderAssociationEdge(KEdge edge, UMLDiagramConfiguration config) {
		KRendering edgeRendering = UMLRendering.getInstance().getEdgeRenderingOrDefault(config);
		if (edgeRendering == null) {
			return;
		}

		EList<KStyle> styles = edgeRendering.getStyles();

		KColor fgColor = getColor("umldiagrams.foreground_edge_rgb");
		styles.add(STYLE_FACTORY.createForeground(fgColor, 255));

		KColor bgColor = getColor("umldiagrams.background_association_edge_rgb");
		styles.add(STYLE_FACTORY.createBackground(bgColor, 255));

		float lineWidth = UMLRendering.getInstance().getLineWidth("umldiagrams.line_width");
		styles.add(STYLE_FACTORY.createLineWidth(lineWidth));

		LineStyle lineStyle = UMLRendering.getInstance()
		        .getLineStyleOrDefault("umldiagrams.association_line_style");
		styles.add(STYLE_FACTORY.createLineStyle(lineStyle));

		fgColor = getColor("umldiagrams.selection_label_foreground_edge_rgb");
		styles.add(STYLE_FACTORY.createSelectionForeground(fgColor, 255));

		bgColor = getColor("umldiagrams.selection_association_background_edge_rgb");
		styles.add(STYLE_FACTORY.createSelectionBackground(bgColor, 255));

		lineWidth = UMLRendering.getInstance().getLineWidth(
		        "umldiagrams.selection_line_width");
		styles.add(STYLE_FACTORY.createSelectionLineWidth(lineWidth));

		edge.getData().add(edgeRendering);

	}

	/**
	 * Font size and boldness depend on both the label and its model element, so UMLRendering
	 * receives both.
	 */
	public static void renderLabel(KLabel label, IUMLElement elem) {
		KText labelRendering = UMLRendering.getInstance().getLabelRenderingOrDefault();
		if (labelRendering == null) {
			return;
		}
		EList<KStyle> styles = labelRendering.getStyles();

		int size = UMLRendering.getInstance().getFontSize(label, elem);
		styles.add(STYLE_FACTORY.createFontSize(size));

		String fontName = UMLRendering.getInstance().getFontName();
		styles.add(STYLE_FACTORY.createFontName(fontName));

		KFontBold fontBold = UMLRendering.getInstance().getFontBoldOrDefault(label, elem);
		// The KFontBold comes from UMLRendering as a finished style and is added directly, not
		// built by STYLE_FACTORY.
		styles.add(fontBold);

		KColor fgColor = getColor("umldiagrams.label_foregound_edge_rgb");
		styles.add(STYLE_FACTORY.createForeground(fgColor, 255));

		// Edge labels and package labels share the edge-label selection colour. All other labels,
		// such as class members, use the member selection colour.
		if ((label.getParent() instanceof KEdge) || (elem instanceof UMLPackage)) {
			fgColor = getColor("umldiagrams.selection_label_foreground_edge_rgb");
			styles.add(STYLE_FACTORY.createSelectionForeground(fgColor, 255));
		} else {
			fgColor = getColor("umldiagrams.selection_member_label_foreground_rgb");
			styles.add(STYLE_FACTORY.createSelectionForeground(fgColor, 255));
		}
		label.getData().add(labelRendering);

	}

	/**
	 * Rebuilds SWT font data from the styles on the label's KText. It returns null for a null
	 * label or when the label's rendering is not a KText.
	 */
	public static FontData getFontData(KLabel label) {
		if (label == null) {
			return null;
		}

		KRendering text = label.getData(KRendering.class);
		if (!(text instanceof KText)) {
			return null;
		}

		String fontName = null;
		// If no KFontName or KFontSize style is found, a null name and size 0 are passed on to
		// FontFactory unchanged.
		int fontSize = 0;
		int fontStyle = 0;
		List<KStyle> styles = ((KText) text).getStyles();
		// A later KFontSize or KFontName overwrites an earlier one, so the last of each kind wins.
		// Bold and italic bits are OR-ed together; for example, bold true and italic true give
		// SWT.BOLD | SWT.ITALIC.
		for (KStyle style : styles) {
			if (style instanceof KFontSize) {
				fontSize = ((KFontSize) style).getSize();
			} else if (style instanceof KFontName) {
				fontName = ((KFontName) style).getName();
			} else if ((style instanceof KFontBold) && ((KFontBold) style).isBold()) {
				fontStyle |= SWT.BOLD;
			} else if ((style instanceof KFontItalic) && ((KFontItalic) style).isItalic()) {
				fontStyle |= SWT.ITALIC;
			}
		}

		return FontFactory.getInstance().getFontData(fontName, fontSize, fontStyle);
	}

	/**
	 * Package nodes draw only an outline. Both the background and the selection background use
	 * alpha 0, so the interior stays transparent while the foreground border remains visible.
	 */
	public static void renderPackageNode(KNode node) {
		KRendering nodeRendering = UMLRendering.getInstance().getNodeRenderingOrDefault();
		if (nodeRendering == null) {
			return;
		}
		EList<KStyle> styles = nodeRendering.getStyles();

		KColor bgColor = getColor("umldiagrams.background_class_rgb");
		styles.add(STYLE_FACTORY.createBackground(bgColor, 0));

		KColor fgColor = getColor("umldiagrams.foreground_class_rgb");
		styles.add(STYLE_FACTORY.createForeground(fgColor, 255));

		// The normal border width also comes from the selection width key, so a package outline
		// keeps the same width whether or not it is selected.
		float lineWidth = UMLRendering.getInstance()
		        .getLineWidth("umldiagrams.selection_line_width");
		styles.add(STYLE_FACTORY.createLineWidth(lineWidth));

		LineStyle lineStyle = UMLRendering.getInstance()
		        .getLineStyleOrDefault("umldiagrams.node_line_style");
		styles.add(STYLE_FACTORY.createLineStyle(lineStyle));

		bgColor = getColor("umldiagrams.selection_background_class_rgb");
		styles.add(STYLE_FACTORY.createSelectionBackground(bgColor, 0));

		fgColor = getColor("umldiagrams.selection_foreground_package_rgb");
		styles.add(STYLE_FACTORY.createSelectionForeground(fgColor, 255));

		lineWidth = UMLRendering.getInstance()
		        .getLineWidth("umldiagrams.selection_line_width");
		styles.add(STYLE_FACTORY.createSelectionLineWidth(lineWidth));

		node.getData().add(nodeRendering);

	}
}
