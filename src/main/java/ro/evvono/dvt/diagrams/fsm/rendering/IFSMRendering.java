/*
 * Defines the rendering contract that the FSM diagram code uses for states, transitions, ports and
 * labels. The shape methods hand back KRendering or KText objects, and the style methods answer
 * per model object with colors, alpha, font and line settings. The RenderingLayer enum says which
 * visual layer a color is for. The default getColor method sends each layer to the matching colour
 * hook, so implementers only fill in the per-kind hooks.
 */
package ro.evvono.dvt.diagrams.fsm.rendering;

import de.cau.cs.kieler.core.krendering.KColor;
import de.cau.cs.kieler.core.krendering.KFontBold;
import de.cau.cs.kieler.core.krendering.KFontItalic;
import de.cau.cs.kieler.core.krendering.KRendering;
import de.cau.cs.kieler.core.krendering.KText;
import de.cau.cs.kieler.core.krendering.LineStyle;

import ro.evvono.dvt.diagrams.fsm.FSMDiagramConfiguration;
import ro.evvono.dvt.diagrams.klay.rendering.KLayStyleFactory;
import ro.evvono.dvt.fsm.model.IFSMBase;
import ro.evvono.dvt.fsm.model.IFSMState;
import ro.evvono.dvt.fsm.model.IFSMTransition;

public interface IFSMRendering {
    /**
     * Twelve layers. Background and foreground each have a plain layer, a plain selection layer
     * and driver, load and driver-and-load selection variants; labels have only a plain and a
     * selection layer.
     */
    enum RenderingLayer {
        BACKGROUND,
        SELECTION_BACKGROUND,
        SELECTION_DRIVER_BACKGROUND,
        SELECTION_LOAD_BACKGROUND,
        SELECTION_DRIVER_AND_LOAD_BACKGROUND,
        FOREGROUND,
        SELECTION_FOREGROUND,
        SELECTION_DRIVER_FOREGROUND,
        SELECTION_LOAD_FOREGROUND,
        SELECTION_DRIVER_AND_LOAD_FOREGROUND,
        LABEL_FOREGROUND,
        SELECTION_LABEL_FOREGROUND
    }

    KRendering getGateRendering(IFSMState gate, FSMDiagramConfiguration config);

    KRendering getDummyGateRendering();

    KRendering getEdgeRendering(IFSMTransition edge, FSMDiagramConfiguration config);

    KRendering getPortRendering();

    KText getLabelRendering();

    /**
     * A null object gets a fallback color with no hook called: DEFAULT_FG_RGB for FOREGROUND and
     * DEFAULT_BG_RGB for every other layer, label layers included. For a non-null object the
     * switch picks the hook, and the selection hooks also get the layer so they can tell the
     * variants apart. For example, getColor(state, SELECTION_LOAD_BACKGROUND) returns
     * getSelectionBackgroundColor(state, SELECTION_LOAD_BACKGROUND). A null layer with a non-null
     * object throws NullPointerException in the switch.
     */
    default KColor getColor(IFSMBase object, RenderingLayer layer) {
        if (object == null) {
            if (layer == RenderingLayer.FOREGROUND) {
                return KLayStyleFactory.createColorFromRGB(FSMDefaultRenderingConstants.DEFAULT_FG_RGB);
            } else {
                return KLayStyleFactory.createColorFromRGB(FSMDefaultRenderingConstants.DEFAULT_BG_RGB);
            }
        }
        switch (layer) {
            case BACKGROUND:
                return getBackgroundColor(object);
            case SELECTION_BACKGROUND:
            case SELECTION_DRIVER_BACKGROUND:
            case SELECTION_LOAD_BACKGROUND:
            case SELECTION_DRIVER_AND_LOAD_BACKGROUND:
                return getSelectionBackgroundColor(object, layer);
            case FOREGROUND:
                return getForegroundColor(object);
            case SELECTION_FOREGROUND:
            case SELECTION_DRIVER_FOREGROUND:
            case SELECTION_LOAD_FOREGROUND:
            case SELECTION_DRIVER_AND_LOAD_FOREGROUND:
                return getSelectionForegroundColor(object, layer);
            case LABEL_FOREGROUND:
                return getLabelForegroundColor(object);
            case SELECTION_LABEL_FOREGROUND:
                return getLabelSelectionForegroundColor(object);
            default:
                return KLayStyleFactory.createColorFromRGB(FSMDefaultRenderingConstants.DEFAULT_BG_RGB);
        }
    }

    KColor getForegroundColor(IFSMBase object);

    KColor getSelectionForegroundColor(IFSMBase object, RenderingLayer layer);

    KColor getBackgroundColor(IFSMBase object);

    KColor getSelectionBackgroundColor(IFSMBase object, IFSMRendering.RenderingLayer layer);

    KColor getLabelForegroundColor(IFSMBase object);

    KColor getLabelSelectionForegroundColor(IFSMBase object);

    int getAlpha(IFSMBase object, RenderingLayer layer);

    int getFontSize(IFSMBase ifsmBase);

    String getFontName(IFSMBase ifsmBase);

    KFontBold getFontBold(IFSMBase ifsmBase);

    KFontItalic getFontItalic(IFSMBase ifsmBase);

    float getLineWidth(IFSMBase ifsmBase, RenderingLayer BACKGROUND);

    LineStyle getLineStyle(IFSMBase ifsmBase);
}
