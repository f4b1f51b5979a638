package ro.evvono.dvt.diagrams.netlist.rendering;

import de.cau.cs.kieler.core.krendering.KColor;
import de.cau.cs.kieler.core.krendering.KFontBold;
import de.cau.cs.kieler.core.krendering.KFontItalic;
import de.cau.cs.kieler.core.krendering.KRendering;
import de.cau.cs.kieler.core.krendering.KText;
import de.cau.cs.kieler.core.krendering.LineStyle;

import ro.evvono.dvt.diagrams.klay.rendering.KLayStyleFactory;
import ro.evvono.dvt.diagrams.netlist.model.NLAbstractBase;
import ro.evvono.dvt.diagrams.netlist.model.NLConnection;
import ro.evvono.dvt.diagrams.netlist.model.NLGate;
import ro.evvono.dvt.diagrams.netlist.model.NLPort;
import ro.evvono.dvt.diagrams.netlist.utils.NLConfig;

/**
 * Contract shared by the GUI and batch renderers; per-element look is resolved through these
 * getters so callers never build renderings themselves.
 */
public interface INLRendering {

	/**
	 * Layers select which getter getColor dispatches to; getAlpha and getLineWidth also take a
	 * layer, so adding a constant means each of those callers must handle it.
	 */
	public static enum RenderingLayer {
		BACKGROUND, BACKGROUND_SELECTION, 
		FOREGROUND, FOREGROUND_SELECTION,
		BACKGROUND_LABEL, FOREGROUND_LABEL, LABEL_SELECTION;
	}
	
	/**
	 * <p>
	 * Get the rendering to be drawn for a gate. 
	 * This method should customize the gate's look, 
	 * and represents the entry point for the update mechanism.
	 * i.e. Instead of creating & updating the rendering, simply get
	 * the rendering back; the returned rendering may always be
	 * same instance, customized accordingly for every gate.
	 * </p>
	 * @param gate whose rendering must be customized.
	 * @return KRendering instance for a gate.
	 */
	public KRendering getGateRendering(NLGate gate);
	
	/**
	 * <p>
	 * Get the rendering to be drawn for a gate which must be eventually removed.
	 * </p>
	 * @return KRendering instance for a gate.
	 */
	public KRendering getDummyGateRendering();
	
	/**
	 * <p>
	 * Get the rendering to be drawn for an edge. This
	 * method should customize the edge's look, 
	 * and represents the entry point for the update mechanism.
	 * i.e. Instead of creating & updating the rendering, simply get
	 * the rendering back; the returned rendering may always be
	 * same instance, customized accordingly for every gate.
	 * </p>
	 * @param connection must return rendering for such edge.
	 * @return KRendering instance for given edge.
	 */
	public KRendering getEdgeRendering(NLConnection connection);
	
	/**
	 * <p>
	 * Get the rendering to be drawn for a port. This
	 * method should customize the port's look, 
	 * and represents the entry point for the update mechanism.
	 * i.e. Instead of creating & updating the rendering, simply get
	 * the rendering back; the returned rendering may always be
	 * same instance, customized accordingly for every element.
	 * </p>
	 * @param port must return rendering for such port.
	 * @return KRendering instance for given port.
	 */
	public KRendering getPortRendering(NLPort port);
	
	/**
	 * <p>
	 * Get the edge's label rendering. This
	 * method should customize the edge label's look, 
	 * and represents the entry point for the update mechanism.
	 * i.e. Instead of creating & updating the rendering, simply get
	 * the rendering back; the returned rendering may always be
	 * same instance, customized accordingly for every element.
	 * </p>
	 * @return KText instance for given edge label.
	 */
	public KText getLabelRendering();
	
	/**
	 * <p>
	 * Get the color resolution for the given element.
	 * </p>
	 * @param layout option that may configure the color.
	 * @param obj must return rendering for such element.
	 * @param what rendering layer whose color is requested.
	 * @param hLevel = hierarchy level at which given element resides.
	 * @param hDepth = hierarchy depth of the whole visible IUT. 
	 * @return {@link KColor} rendering color for given element.
	 */
	public default KColor getColor(NLConfig layout, 
			NLAbstractBase obj, RenderingLayer what,
			int hLevel, int hDepth) {
		// A null element cannot be asked for a per-element color, so it falls back to the shared
		// defaults: black for FOREGROUND and FOREGROUND_LABEL, white for every other layer,
		// including the selection layers.
		if(obj == null)
			return ((what == RenderingLayer.FOREGROUND) ||
				    (what == RenderingLayer.FOREGROUND_LABEL)) ? 
				KLayStyleFactory.createColorFromRGB(
						NLDefaultRenderingConstants.DEFAULT_FG_RGB) : 
					KLayStyleFactory.createColorFromRGB(
							NLDefaultRenderingConstants.DEFAULT_BG_RGB);
		// Stays null only if an override of a layer getter returns null; every branch below
		// assigns it.
		KColor result = null;
		// Each layer maps to exactly one abstract getter; only BACKGROUND also receives the layout
		// config, the others are resolved from the element and hierarchy alone.
		switch(what) {
		case BACKGROUND: {
			result = getBackgroundColor(layout, obj, hLevel, hDepth);
			break;
		}
		case BACKGROUND_SELECTION: {
			result = getBackgroundSelectionColor(obj, hLevel, hDepth);
			break;
		}
		case FOREGROUND: {
			result = getForegroundColor(obj, hLevel, hDepth);
			break;
		}
		case FOREGROUND_SELECTION: {
			result = getForegroundSelectionColor(obj, hLevel, hDepth);
			break;
		}
		case FOREGROUND_LABEL: {
			result = getForegroundLabelColor(obj, hLevel, hDepth);
			break;
		}
		case BACKGROUND_LABEL: {
			result = getBackgroundLabelColor(obj, hLevel, hDepth);
			break;
		}
		case LABEL_SELECTION: {
			// LABEL_SELECTION resolves to the label foreground selection color, so a selected
			// label changes its text color rather than its background.
			result = getLabelForegroundSelectionColor(obj, hLevel, hDepth);
			break;
		}
		// Unreachable with the current enum constants; kept so a newly added layer still gets a
		// non-null white instead of null.
		default: {
			result = KLayStyleFactory.createColorFromRGB(
					NLDefaultRenderingConstants.DEFAULT_BG_RGB);
		}
		}
		// A fresh KColor is built on each fallback call, so callers may attach it to a rendering
		// without sharing one instance.
		return result;
	}
	
	/**
	 * 
	 * @param obj must return rendering for such element.
	 * @param hLevel = hierarchy level at which given element resides.
	 * @param hDepth = hierarchy depth of the whole visible IUT.
	 * @return {@link KColor} rendering color for given element.
	 */
	public KColor getForegroundColor(NLAbstractBase obj, int hLevel, int hDepth);
	
	/**
	 * 
	 * @param obj must return rendering for such element.
	 * @param hLevel = hierarchy level at which given element resides.
	 * @param hDepth = hierarchy depth of the whole visible IUT.
	 * @return {@link KColor} rendering color for given element.
	 */
	public KColor getForegroundSelectionColor(NLAbstractBase obj, int hLevel, int hDepth);
	
	/**
	 * 
	 * @param obj must return rendering for such element.
	 * @param hLevel = hierarchy level at which given element resides.
	 * @param hDepth = hierarchy depth of the whole visible IUT. 
	 * @return {@link KColor} rendering color for given element.
	 */
	public KColor getLabelForegroundSelectionColor(NLAbstractBase obj, int hLevel, int hDepth);
	
	/**
	 * 
	 * @param layout option that may configure the color.
	 * @param obj must return rendering for such element.
	 * @param hLevel = hierarchy level at which given element resides.
	 * @param hDepth = hierarchy depth of the whole visible IUT.
	 * @return {@link KColor} rendering color for given element.
	 */
	public KColor getBackgroundColor(NLConfig layout, NLAbstractBase obj, int hLevel, int hDepth);
	
	/**
	 * 
	 * @param obj must return rendering for such element.
	 * @param hLevel = hierarchy level at which given element resides.
	 * @param hDepth = hierarchy depth of the whole visible IUT.
	 * @return {@link KColor} rendering color for given element.
	 */
	public KColor getBackgroundSelectionColor(NLAbstractBase obj, int hLevel, int hDepth);
	
	/**
	 * 
	 * @param obj must return rendering for such element.
	 * @param hLevel = hierarchy level at which given element resides.
	 * @param hDepth = hierarchy depth of the whole visible IUT.
	 * @return {@link KColor} rendering color for given element.
	 */
	public KColor getForegroundLabelColor(NLAbstractBase obj, int hLevel, int hDepth);
	
	/**
	 * 
	 * @param obj must return rendering for such element.
	 * @param hLevel = hierarchy level at which given element resides.
	 * @param hDepth = hierarchy depth of the whole visible IUT.
	 * @return {@link KColor} rendering color for given element.
	 */
	public KColor getBackgroundLabelColor(NLAbstractBase obj, int hLevel, int hDepth);
	
	/**
	 * 
	 * @param obj must return transparency for such element.
	 * @param what rendering layer whose transparency is requested.
	 * @param hLevel = hierarchy level at which given element resides.
	 * @param hDepth = hierarchy depth of the whole visible IUT.
	 * @return int value transparency for given element.
	 */
	public int getAlpha(NLAbstractBase obj, RenderingLayer what, int hLevel, int hDepth);
	
	/**
	 * 
	 * @param obj must return rendering for such element.
	 * @return int value rendering font size for given element.
	 */
	public int getFontSize(NLAbstractBase obj);

	/**
	 * 
	 * @param obj must return rendering for such element.
	 * @return {@link String} value rendering font name for given element.
	 */
	public String getFontName(NLAbstractBase obj);
	
	/**
	 * 
	 * @param obj must return rendering for such element.
	 * @return {@link KFontBold} value rendering font for given element.
	 */
	public KFontBold getFontBold(NLAbstractBase obj);
		
	/**
	 * 
	 * @param obj must return rendering for such element.
	 * @return {@link KFontItalic} value rendering font for given element.
	 */
	public KFontItalic getFontItalic(NLAbstractBase obj);

	/**
	 * 
	 * @param layer rendering layer whose line width is requested.
	 * @param obj must return rendering for such element.
	 * @return float value rendering line width for given element.
	 */
	public float getLineWidth(RenderingLayer layer, NLAbstractBase obj);
	
	/**
	 * 
	 * @param obj must return rendering for such element.
	 * @return {@link LineStyle} value rendering line style for given element.
	 */
	public LineStyle getLineStyle(NLAbstractBase obj);
	
}
