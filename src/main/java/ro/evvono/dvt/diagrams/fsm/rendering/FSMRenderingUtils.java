/*
 * Turns finite-state-machine elements into styled KIELER graph renderings. Gates (states), dummy
 * gates, ports, edges (transitions) and labels each get a base KRendering, have style objects
 * appended to its style list, and then have that rendering added to the graph element's data.
 * Every value comes from a two-level lookup: the FSMRendering singleton is asked first, and the
 * FSMDefaultRendering singleton is used when it answers with a "not set" sentinel. The sentinel is
 * null for object results and any value of -1 or below for int and float results. getFontData
 * reads a label's text styles back into SWT FontData.
 */
package ro.evvono.dvt.diagrams.fsm.rendering;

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

import ro.evvono.dvt.diagrams.fsm.FSMDiagramConfiguration;
import ro.evvono.dvt.diagrams.fsm.rendering.IFSMRendering.RenderingLayer;
import ro.evvono.dvt.diagrams.klay.rendering.KLayStyleFactory;
import ro.evvono.dvt.draw.utils.ColorFactory;
import ro.evvono.dvt.draw.utils.FontFactory;
import ro.evvono.dvt.fsm.model.IFSMBase;
import ro.evvono.dvt.fsm.model.IFSMState;
import ro.evvono.dvt.fsm.model.IFSMTransition;
import ro.evvono.dvt.model.reflection.NotNull;

/**
 * Acts only as a holder of static helpers: nothing here needs an instance, and the shared state is
 * the two rendering singletons plus the style factory.
 */
public interface FSMRenderingUtils {

	/**
	 * Every style object appended by the render methods is built by this one factory instance.
	 */
	public static final KLayStyleFactory STYLE_FACTORY = KLayStyleFactory.INSTANCE;

	/**
	 * Each RenderingLayer lookup goes through the custom-then-default helpers below. The styles
	 * are appended to the rendering's existing style list, never replacing it, and the rendering
	 * is attached to the node only after all of them are in place. The plain selection, driver,
	 * load and driver-and-load selection states each get a background, a foreground and a line
	 * width.
	 */
	public static void renderGate(KNode node, IFSMState gate, FSMDiagramConfiguration bundle) {
		KRendering gateRendering = getGateRenderingOrDefault(gate, bundle);
		// The getter is marked @NotNull, but if both providers return null the node is left
		// without a rendering and no styles are built.
		if (gateRendering == null) return;
		// add styles
		EList<KStyle> styles = gateRendering.getStyles();
		KColor color;
		int alpha;
		// background
		color = getColorOrDefault(gate, RenderingLayer.BACKGROUND);
		alpha = getAlphaOrDefault(gate, RenderingLayer.BACKGROUND);
		styles.add(STYLE_FACTORY.createBackground(color, alpha));
		// foreground
		color = getColorOrDefault(gate, RenderingLayer.FOREGROUND);
		alpha = getAlphaOrDefault(gate, RenderingLayer.FOREGROUND);
		styles.add(STYLE_FACTORY.createForeground(color, alpha));
		// The line width and line style belong to the unselected foreground. The selection layers
		// further down get only their own line width, with no line style.
		float lineWidth = getLineWidthOrDefault(gate, RenderingLayer.FOREGROUND);
		styles.add(STYLE_FACTORY.createLineWidth(lineWidth));
		LineStyle lineStyle = getLineStyleOrDefault(gate);
		styles.add(STYLE_FACTORY.createLineStyle(lineStyle));
		// selection background
		color = getColorOrDefault(gate, RenderingLayer.SELECTION_BACKGROUND);
		alpha = getAlphaOrDefault(gate, RenderingLayer.SELECTION_BACKGROUND);
		styles.add(STYLE_FACTORY.createSelectionBackground(color, alpha));
		// selection foreground
		color = getColorOrDefault(gate, RenderingLayer.SELECTION_FOREGROUND);
		alpha = getAlphaOrDefault(gate, RenderingLayer.SELECTION_FOREGROUND);
		styles.add(STYLE_FACTORY.createSelectionForeground(color, alpha));
		lineWidth = getLineWidthOrDefault(gate, RenderingLayer.SELECTION_FOREGROUND);
		styles.add(STYLE_FACTORY.createSelectionLineWidth(lineWidth));
		// selection driver background
		color = getColorOrDefault(gate, RenderingLayer.SELECTION_DRIVER_BACKGROUND);
		alpha = getAlphaOrDefault(gate, RenderingLayer.SELECTION_DRIVER_BACKGROUND);
		styles.add(STYLE_FACTORY.createSelectionDriverBackground(color, alpha));
		// selection driver foreground
		color = getColorOrDefault(gate, RenderingLayer.SELECTION_DRIVER_FOREGROUND);
		alpha = getAlphaOrDefault(gate, RenderingLayer.SELECTION_DRIVER_FOREGROUND);
		styles.add(STYLE_FACTORY.createSelectionDriverForeground(color, alpha));
		lineWidth = getLineWidthOrDefault(gate, RenderingLayer.SELECTION_DRIVER_FOREGROUND);
		styles.add(STYLE_FACTORY.createSelectionDriverLineWidth(lineWidth));
		// selection load background
		color = getColorOrDefault(gate, RenderingLayer.SELECTION_LOAD_BACKGROUND);
		alpha = getAlphaOrDefault(gate, RenderingLayer.SELECTION_LOAD_BACKGROUND);
		styles.add(STYLE_FACTORY.createSelectionLoadBackground(color, alpha));
		// selection load foreground
		color = getColorOrDefault(gate, RenderingLayer.SELECTION_LOAD_FOREGROUND);
		alpha = getAlphaOrDefault(gate, RenderingLayer.SELECTION_LOAD_FOREGROUND);
		styles.add(STYLE_FACTORY.createSelectionLoadForeground(color, alpha));
		lineWidth = getLineWidthOrDefault(gate, RenderingLayer.SELECTION_LOAD_FOREGROUND);
		styles.add(STYLE_FACTORY.createSelectionLoadLineWidth(lineWidth));
		// selection driver and load background
		color = getColorOrDefault(gate, RenderingLayer.SELECTION_DRIVER_AND_LOAD_BACKGROUND);
		alpha = getAlphaOrDefault(gate, RenderingLayer.SELECTION_DRIVER_AND_LOAD_BACKGROUND);
		styles.add(STYLE_FACTORY.createSelectionDriverAndLoadBackground(color, alpha));
		// selection driver and load foreground
		color = getColorOrDefault(gate, RenderingLayer.SELECTION_DRIVER_AND_LOAD_FOREGROUND);
		alpha = getAlphaOrDefault(gate, RenderingLayer.SELECTION_DRIVER_AND_LOAD_FOREGROUND);
		styles.add(STYLE_FACTORY.createSelectionDriverAndLoadForeground(color, alpha));
		lineWidth = getLineWidthOrDefault(gate, RenderingLayer.SELECTION_DRIVER_AND_LOAD_FOREGROUND);
		styles.add(STYLE_FACTORY.createSelectionDriverAndLoadLineWidth(lineWidth));
		// add style data
		node.getData().add(gateRendering);
	}

	/**
	 * Uses fixed values instead of per-element lookups, because there is no model object to
	 * consult. White is paired with alpha 0 for both background and foreground.
	 */
	public static void renderDummyGate(KNode dummyNode) {
		KRendering gateRendering = getDummyGateRenderingOrDefault();
		if (gateRendering == null) return;
		// add styles
		EList<KStyle> styles = gateRendering.getStyles();
		KColor color;
		int alpha;
		// background
		color = KLayStyleFactory.createColorFromRGB(ColorFactory.getInstance().getRGB(255, 255, 255));
		alpha = 0;
		styles.add(STYLE_FACTORY.createBackground(color, alpha));
		// foreground
		color = KLayStyleFactory.createColorFromRGB(ColorFactory.getInstance().getRGB(255, 255, 255));
		alpha = 0;
		styles.add(STYLE_FACTORY.createForeground(color, alpha));
		// add style data
		dummyNode.getData().add(gateRendering);
	}

	/**
	 * Styled the same way as a dummy gate, with white at alpha 0. The bundle argument plays no
	 * part in the styling.
	 */
	public static void renderPort(KPort port, FSMDiagramConfiguration bundle) {
		KRendering rendering = getPortRenderingOrDefault();
		if (rendering == null) return;
		// add styles
		EList<KStyle> styles = rendering.getStyles();
		KColor color;
		int alpha;
		// background
		color = KLayStyleFactory.createColorFromRGB(ColorFactory.getInstance().getRGB(255, 255, 255));
		alpha = 0;
		styles.add(STYLE_FACTORY.createBackground(color, alpha));
		// foreground
		color = KLayStyleFactory.createColorFromRGB(ColorFactory.getInstance().getRGB(255, 255, 255));
		alpha = 0;
		styles.add(STYLE_FACTORY.createForeground(color, alpha));
		// add style data
		port.getData().add(rendering);
	}

	/**
	 * Follows the same pattern as renderGate, but an edge gets only foreground-type layers: no
	 * background style is added for any state.
	 */
	public static void renderEdge(KEdge edge, IFSMTransition transaction, FSMDiagramConfiguration bundle) {
		KRendering edgeRendering = getEdgeRenderingOrDefault(transaction, bundle);
		if (edgeRendering == null) return;
		// add styles
		EList<KStyle> styles = edgeRendering.getStyles();
		KColor color;
		int alpha;
		// foreground
		color = getColorOrDefault(transaction, RenderingLayer.FOREGROUND);
		alpha = getAlphaOrDefault(transaction, RenderingLayer.FOREGROUND);
		styles.add(STYLE_FACTORY.createForeground(color, alpha));
		float lineWidth = getLineWidthOrDefault(transaction, RenderingLayer.FOREGROUND);
		styles.add(STYLE_FACTORY.createLineWidth(lineWidth));
		LineStyle lineStyle = getLineStyleOrDefault(transaction);
		styles.add(STYLE_FACTORY.createLineStyle(lineStyle));
		// selection foreground
		color = getColorOrDefault(transaction, RenderingLayer.SELECTION_FOREGROUND);
		alpha = getAlphaOrDefault(transaction, RenderingLayer.SELECTION_FOREGROUND);
		styles.add(STYLE_FACTORY.createSelectionForeground(color, alpha));
		lineWidth = getLineWidthOrDefault(transaction, RenderingLayer.SELECTION_FOREGROUND);
		styles.add(STYLE_FACTORY.createSelectionLineWidth(lineWidth));
		// selection driver foreground
		color = getColorOrDefault(transaction, RenderingLayer.SELECTION_DRIVER_FOREGROUND);
		alpha = getAlphaOrDefault(transaction, RenderingLayer.SELECTION_DRIVER_FOREGROUND);
		styles.add(STYLE_FACTORY.createSelectionDriverForeground(color, alpha));
		lineWidth = getLineWidthOrDefault(transaction, RenderingLayer.SELECTION_DRIVER_FOREGROUND);
		styles.add(STYLE_FACTORY.createSelectionDriverLineWidth(lineWidth));
		// selection load foreground
		color = getColorOrDefault(transaction, RenderingLayer.SELECTION_LOAD_FOREGROUND);
		alpha = getAlphaOrDefault(transaction, RenderingLayer.SELECTION_LOAD_FOREGROUND);
		styles.add(STYLE_FACTORY.createSelectionLoadForeground(color, alpha));
		lineWidth = getLineWidthOrDefault(transaction, RenderingLayer.SELECTION_LOAD_FOREGROUND);
		styles.add(STYLE_FACTORY.createSelectionLoadLineWidth(lineWidth));
		// selection driver and load foreground
		color = getColorOrDefault(transaction, RenderingLayer.SELECTION_DRIVER_AND_LOAD_FOREGROUND);
		alpha = getAlphaOrDefault(transaction, RenderingLayer.SELECTION_DRIVER_AND_LOAD_FOREGROUND);
		styles.add(STYLE_FACTORY.createSelectionDriverAndLoadForeground(color, alpha));
		lineWidth = getLineWidthOrDefault(transaction, RenderingLayer.SELECTION_DRIVER_AND_LOAD_FOREGROUND);
		styles.add(STYLE_FACTORY.createSelectionDriverAndLoadLineWidth(lineWidth));
		// add style data
		edge.getData().add(edgeRendering);
	}

	/**
	 * Font size, font name, bold, italic and two foreground colours are appended to a KText, which
	 * getFontData can later read back.
	 */
	public static void renderLabel(KLabel label, IFSMBase elem) {
		KText labelRendering = getLabelRenderingOrDefault();
		if (labelRendering == null) return;
		EList<KStyle> styles = labelRendering.getStyles();
		// font size
		int size = getFontSizeOrDefault(elem);
		styles.add(STYLE_FACTORY.createFontSize(size));
		// font name
		String fontName = getFontNameOrDefault(elem);
		styles.add(STYLE_FACTORY.createFontName(fontName));
		// bold
		KFontBold fontBold = getFontBoldOrDefault(elem);
		styles.add(fontBold);
		// italic
		KFontItalic fontItalic = getFontItalicOrDefault(elem);
		styles.add(fontItalic);
		// foreground
		KColor color;
		int alpha;
		color = getColorOrDefault(elem, RenderingLayer.LABEL_FOREGROUND);
		alpha = getAlphaOrDefault(elem, RenderingLayer.LABEL_FOREGROUND);
		styles.add(STYLE_FACTORY.createForeground(color, alpha));
		// selection foreground
		color = getColorOrDefault(elem, RenderingLayer.SELECTION_LABEL_FOREGROUND);
		alpha = getAlphaOrDefault(elem, RenderingLayer.SELECTION_LABEL_FOREGROUND);
		styles.add(STYLE_FACTORY.createSelectionForeground(color, alpha));
		// add style data
		label.getData().add(labelRendering);
	}

	/**
	 * Returns null when the label is null or its KRendering data entry is not a KText. Otherwise
	 * it gathers the font properties from the text's styles.
	 */
	public static FontData getFontData(KLabel label) {
		if (label == null) return null;
		KRendering text = label.getData(KRendering.class);
		if (!(text instanceof KText)) return null;
		// read the label
		String fontName = null;
		int fontSize = 0;
		int fontStyle = 0;
		List<KStyle> styles = ((KText) text).getStyles();
		// For size and name, a later style overwrites an earlier one. Bold and italic are OR-ed
		// into a bitmask, so a true KFontBold plus a true KFontItalic gives SWT.BOLD | SWT.ITALIC,
		// while a false flag adds nothing.
		for (KStyle style : styles) {
			if (style instanceof KFontSize) {
				fontSize = ((KFontSize) style).getSize();
			} else if (style instanceof KFontName) {
				fontName = ((KFontName) style).getName();
			} else if (style instanceof KFontBold) {
				if (((KFontBold) style).isBold()) {
					fontStyle |= SWT.BOLD;
				}
			} else if (style instanceof KFontItalic) {
				if (((KFontItalic) style).isItalic()) {
					fontStyle |= SWT.ITALIC;
				}
			}
		}
		// FontFactory receives the values as read, including the null name and size 0 when no such
		// styles were found.
		return FontFactory.getInstance().getFontData(fontName, fontSize, fontStyle);
	}

	/**
	 * The provider order used by every getter starts here: a non-null rendering from FSMRendering
	 * wins, and FSMDefaultRendering's answer is returned as is otherwise.
	 */
	@NotNull
	public static KRendering getGateRenderingOrDefault(IFSMState state, FSMDiagramConfiguration bundle) {
		KRendering rendering = FSMRendering.getInstance().getGateRendering(state, bundle);
		if (rendering != null) return rendering;
		return FSMDefaultRendering.getInstance().getGateRendering(state, bundle);
	}

	@NotNull
	public static KRendering getDummyGateRenderingOrDefault() {
		KRendering rendering = FSMRendering.getInstance().getDummyGateRendering();
		if (rendering != null) return rendering;
		return FSMDefaultRendering.getInstance().getDummyGateRendering();
	}

	@NotNull
	public static KRendering getEdgeRenderingOrDefault(IFSMTransition trans, FSMDiagramConfiguration bundle) {
		KRendering rendering = FSMRendering.getInstance().getEdgeRendering(trans, bundle);
		if (rendering != null) return rendering;
		return FSMDefaultRendering.getInstance().getEdgeRendering(trans, bundle);
	}

	@NotNull
	public static KRendering getPortRenderingOrDefault() {
		KRendering rendering = FSMRendering.getInstance().getPortRendering();
		if (rendering != null) return rendering;
		return FSMDefaultRendering.getInstance().getPortRendering();
	}

	@NotNull
	public static KText getLabelRenderingOrDefault() {
		KText rendering = FSMRendering.getInstance().getLabelRendering();
		if (rendering != null) return rendering;
		return FSMDefaultRendering.getInstance().getLabelRendering();
	}

	/**
	 * A null colour from the custom provider means "not set" for this object and layer, and the
	 * default provider's colour is used instead.
	 */
	@NotNull
	public static KColor getColorOrDefault(IFSMBase object, RenderingLayer layer) {
		KColor color = FSMRendering.getInstance().getColor(object, layer);
		if (color != null) return color;
		return FSMDefaultRendering.getInstance().getColor(object, layer);
	}

	/**
	 * Here -1 is the sentinel: the custom value is kept when it is greater than -1. For example, 0
	 * is returned unchanged, while -1 falls through to the default provider.
	 */
	@NotNull
	public static int getAlphaOrDefault(IFSMBase object, RenderingLayer layer) {
		int alpha = FSMRendering.getInstance().getAlpha(object, layer);
		if (alpha > -1) return alpha;
		return FSMDefaultRendering.getInstance().getAlpha(object, layer);
	}

	/**
	 * Uses the same greater-than-minus-one test as alpha, so a custom font size of 0 is accepted
	 * and any negative value falls back.
	 */
	@NotNull
	public static int getFontSizeOrDefault(IFSMBase object) {
		int fontSize = FSMRendering.getInstance().getFontSize(object);
		if (fontSize > -1) return fontSize;
		return FSMDefaultRendering.getInstance().getFontSize(object);
	}

	/**
	 * A null name falls back to the default provider; any non-null string, even an empty one, is
	 * kept.
	 */
	@NotNull
	public static String getFontNameOrDefault(IFSMBase object) {
		String fontName = FSMRendering.getInstance().getFontName(object);
		if (fontName != null) return fontName;
		return FSMDefaultRendering.getInstance().getFontName(object);
	}

	/**
	 * Custom provider first, default second, with null as the "not set" marker.
	 */
	@NotNull
	public static KFontBold getFontBoldOrDefault(IFSMBase object) {
		KFontBold fontBold = FSMRendering.getInstance().getFontBold(object);
		if (fontBold != null) return fontBold;
		return FSMDefaultRendering.getInstance().getFontBold(object);
	}

	@NotNull
	public static KFontItalic getFontItalicOrDefault(IFSMBase object) {
		KFontItalic fontItalic = FSMRendering.getInstance().getFontItalic(object);
		if (fontItalic != null) return fontItalic;
		return FSMDefaultRendering.getInstance().getFontItalic(object);
	}

	/**
	 * The float is compared with -1 as well. For example, a custom 0.5f is kept, while -1f or
	 * -2.5f is replaced by the default provider's width.
	 */
	@NotNull
	public static float getLineWidthOrDefault(IFSMBase object, RenderingLayer layer) {
		float lineWidth = FSMRendering.getInstance().getLineWidth(object, layer);
		if (lineWidth > -1) return lineWidth;
		return FSMDefaultRendering.getInstance().getLineWidth(object, layer);
	}

	/**
	 * A null line style falls back to the default provider. Both renderGate and renderEdge call
	 * this once, for the unselected foreground.
	 */
	@NotNull
	public static LineStyle getLineStyleOrDefault(IFSMBase object) {
		LineStyle lineStyle = FSMRendering.getInstance().getLineStyle(object);
		if (lineStyle != null) return lineStyle;
		return FSMDefaultRendering.getInstance().getLineStyle(object);
	}

}
