/*
 * Implements every rendering query with an empty answer. Every shape, color, font and line-style
 * method returns null, and getAlpha, getFontSize and getLineWidth return -1. FSMBatchRendering
 * extends it without overrides and so gives the same answers. Callers get no usable rendering or
 * style from this class and must handle null results.
 */
package ro.evvono.dvt.diagrams.fsm.rendering.gui;

import de.cau.cs.kieler.core.krendering.KColor;
import de.cau.cs.kieler.core.krendering.KFontBold;
import de.cau.cs.kieler.core.krendering.KFontItalic;
import de.cau.cs.kieler.core.krendering.KRendering;
import de.cau.cs.kieler.core.krendering.KText;
import de.cau.cs.kieler.core.krendering.LineStyle;

import ro.evvono.dvt.diagrams.fsm.FSMDiagramConfiguration;
import ro.evvono.dvt.diagrams.fsm.rendering.FSMRendering;
import ro.evvono.dvt.fsm.model.IFSMBase;
import ro.evvono.dvt.fsm.model.IFSMState;
import ro.evvono.dvt.fsm.model.IFSMTransition;

public class FSMGUIRendering extends FSMRendering {

    @Override
    public KRendering getGateRendering(IFSMState gate, FSMDiagramConfiguration config) {
        // No shape is built, so callers receive null instead of a KRendering.
        return null;
    }

    @Override
    public KRendering getDummyGateRendering() {
        return null;
    }

    @Override
    public KRendering getEdgeRendering(IFSMTransition edge, FSMDiagramConfiguration config) {
        return null;
    }

    @Override
    public KRendering getPortRendering() {
        return null;
    }

    @Override
    public KText getLabelRendering() {
        return null;
    }

    @Override
    public KColor getForegroundColor(IFSMBase object) {
        return null;
    }

    @Override
    public KColor getSelectionForegroundColor(IFSMBase object, RenderingLayer layer) {
        return null;
    }

    @Override
    public KColor getBackgroundColor(IFSMBase object) {
        return null;
    }

    @Override
    public KColor getSelectionBackgroundColor(IFSMBase object, RenderingLayer layer) {
        return null;
    }

    @Override
    public KColor getLabelForegroundColor(IFSMBase object) {
        return null;
    }

    @Override
    public KColor getLabelSelectionForegroundColor(IFSMBase object) {
        return null;
    }

    @Override
    public int getAlpha(IFSMBase object, RenderingLayer layer) {
        // -1 lies outside the 0-255 alpha range used by FSMDefaultGUIRendering.
        return -1;
    }

    @Override
    public int getFontSize(IFSMBase ifsmBase) {
        // -1 is not a valid font size, unlike the positive sizes of the default rendering.
        return -1;
    }

    @Override
    public String getFontName(IFSMBase ifsmBase) {
        return null;
    }

    @Override
    public KFontBold getFontBold(IFSMBase ifsmBase) {
        return null;
    }

    @Override
    public KFontItalic getFontItalic(IFSMBase ifsmBase) {
        return null;
    }

    @Override
    public float getLineWidth(IFSMBase ifsmBase, RenderingLayer BACKGROUND) {
        // Returns -1 for every layer, whatever the parameter name suggests.
        return -1;
    }

    @Override
    public LineStyle getLineStyle(IFSMBase ifsmBase) {
        return null;
    }
}
