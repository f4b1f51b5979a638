/*
 * Subclass of NLRendering in which every override returns no real value. Methods that return
 * objects give null; these cover label and shape colors, selection colors, font name, bold and
 * italic, line style, and the gate, edge, port, dummy-gate and label renderings. The three methods
 * that return numbers (font size, alpha, line width) give -1.
 */
package ro.evvono.dvt.diagrams.netlist.rendering.gui;

import de.cau.cs.kieler.core.krendering.KColor;
import de.cau.cs.kieler.core.krendering.KFontBold;
import de.cau.cs.kieler.core.krendering.KFontItalic;
import de.cau.cs.kieler.core.krendering.KRendering;
import de.cau.cs.kieler.core.krendering.KText;
import de.cau.cs.kieler.core.krendering.LineStyle;

import ro.evvono.dvt.diagrams.netlist.model.NLAbstractBase;
import ro.evvono.dvt.diagrams.netlist.model.NLConnection;
import ro.evvono.dvt.diagrams.netlist.model.NLGate;
import ro.evvono.dvt.diagrams.netlist.model.NLPort;
import ro.evvono.dvt.diagrams.netlist.rendering.INLRendering;
import ro.evvono.dvt.diagrams.netlist.rendering.NLRendering;
import ro.evvono.dvt.diagrams.netlist.utils.NLConfig;

/**
 * GUI rendering object, derived from {@link NLRendering}
 */
public class NLGUIRendering extends NLRendering {

	@Override
	public KColor getForegroundLabelColor(NLAbstractBase object, int hLevel, int hDepth) {
		// No color is built here; the result is null whatever object, level or depth is given.
		return null;
	}

	@Override
	public KColor getBackgroundLabelColor(NLAbstractBase object, int hLevel, int hDepth) {
		return null;
	}

	@Override
	public KColor getForegroundColor(NLAbstractBase object, int hLevel, int hDepth) {
		return null;
	}

	@Override
	public KColor getForegroundSelectionColor(NLAbstractBase object, int hLevel, int hDepth) {
		return null;
	}

	@Override
	public KColor getLabelForegroundSelectionColor(NLAbstractBase object, int hLevel, int hDepth) {
		return null;
	}

	@Override
	public KColor getBackgroundColor(NLConfig config, NLAbstractBase object, int hLevel, int hDepth) {
		return null;
	}

	@Override
	public KColor getBackgroundSelectionColor(NLAbstractBase object, int hLevel, int hDepth) {
		return null;
	}

	@Override
	public KRendering getDummyGateRendering() {
		return null;
	}

	@Override
	public int getFontSize(NLAbstractBase object) {
		// The result is a primitive int and cannot be null, so -1 is returned for every object.
		return -1;
	}

	@Override
	public String getFontName(NLAbstractBase object) {
		return null;
	}

	@Override
	public KFontBold getFontBold(NLAbstractBase object) {
		return null;
	}

	@Override
	public KFontItalic getFontItalic(NLAbstractBase object) {
		return null;
	}

	@Override
	public int getAlpha(NLAbstractBase object, INLRendering.RenderingLayer layer, int currentDepth, int maxDepth) {
		// Returns -1 for every layer and depth pair; for example, getAlpha(x, layer, 2, 5) still
		// gives -1.
		return -1;
	}

	@Override
	public float getLineWidth(INLRendering.RenderingLayer layer, NLAbstractBase object) {
		// The int literal -1 widens to the float -1.0f.
		return -1;
	}

	@Override
	public LineStyle getLineStyle(NLAbstractBase object) {
		return null;
	}

	@Override
	public KRendering getGateRendering(NLGate gate) {
		return null;
	}

	@Override
	public KRendering getEdgeRendering(NLConnection edge) {
		return null;
	}

	@Override
	public KRendering getPortRendering(NLPort port) {
		return null;
	}

	@Override
	public KText getLabelRendering() {
		// Takes no arguments, so every call yields the same null KText.
		return null;
	}

}
