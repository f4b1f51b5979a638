/*
 * Supplies the default shapes and styles for FSM diagrams as KIELER KRendering objects. Shape
 * methods return a fresh element from the shared EMF factory for each call, picked by diagram
 * configuration keys. Style methods branch on the model object's interface type, checking states
 * first and then transitions or conditions, and on the rendering layer. Each color comes from an
 * RGB constant in FSMDefaultRenderingConstants, turned into a KColor through KLayStyleFactory.
 * Objects that match no branch, null among them, get the DEFAULT_* constants.
 */
package ro.evvono.dvt.diagrams.fsm.rendering.gui;

import de.cau.cs.kieler.core.krendering.KColor;
import de.cau.cs.kieler.core.krendering.KFontBold;
import de.cau.cs.kieler.core.krendering.KFontItalic;
import de.cau.cs.kieler.core.krendering.KRendering;
import de.cau.cs.kieler.core.krendering.KRenderingFactory;
import de.cau.cs.kieler.core.krendering.KText;
import de.cau.cs.kieler.core.krendering.LineStyle;
import de.cau.cs.kieler.kiml.options.EdgeRouting;

import ro.evvono.dvt.diagrams.fsm.FSMDiagramConfiguration;
import ro.evvono.dvt.diagrams.fsm.rendering.FSMDefaultRendering;
import ro.evvono.dvt.diagrams.fsm.rendering.FSMDefaultRenderingConstants;
import ro.evvono.dvt.diagrams.fsm.rendering.IFSMRendering;
import ro.evvono.dvt.diagrams.klay.rendering.KLayStyleFactory;
import ro.evvono.dvt.fsm.model.IFSMBase;
import ro.evvono.dvt.fsm.model.IFSMCondition;
import ro.evvono.dvt.fsm.model.IFSMState;
import ro.evvono.dvt.fsm.model.IFSMTransition;
import ro.evvono.dvt.fsm.utils.FSMUtils;

public class FSMDefaultGUIRendering extends FSMDefaultRendering {
    /**
     * The EMF singleton factory, shared by every instance and used to build all shapes and font
     * styles.
     */
    public static final KRenderingFactory FACTORY = KRenderingFactory.eINSTANCE;

    @Override
    public KRendering getGateRendering(IFSMState gate, FSMDiagramConfiguration config) {
        // States are ellipses only when SHOW_STATE_AS_CIRCLE is set and rounded rectangles
        // otherwise; a null config throws here.
        if (config.contains(FSMDiagramConfiguration.FSMDiagramConfigurationKey.SHOW_STATE_AS_CIRCLE)) {
            return FACTORY.createKEllipse();
        }
        return FACTORY.createKRoundedRectangle();
    }

    @Override
    public KRendering getDummyGateRendering() {
        return FACTORY.createKRectangle();
    }

    @Override
    public KRendering getEdgeRendering(IFSMTransition edge, FSMDiagramConfiguration config) {
        EdgeRouting edgeRouting = config.get(FSMDiagramConfiguration.FSMDiagramConfigurationKey.EDGE_ROUTING);
        // Only SPLINES yields a spline; any other routing value, null included, falls back to a
        // polyline.
        if (edgeRouting == EdgeRouting.SPLINES) {
            return FACTORY.createKSpline();
        }
        return FACTORY.createKPolyline();
    }

    @Override
    public KRendering getPortRendering() {
        return FACTORY.createKRectangle();
    }

    @Override
    public KText getLabelRendering() {
        return FACTORY.createKText();
    }

    @Override
    public KColor getForegroundColor(IFSMBase object) {
        // The state check comes first, so if an object matched both interfaces it would get the
        // state colour.
        if (object instanceof IFSMState) {
            return KLayStyleFactory.createColorFromRGB(FSMDefaultRenderingConstants.FG_STATE_RGB);
        }
        if (object instanceof IFSMTransition) {
            return KLayStyleFactory.createColorFromRGB(FSMDefaultRenderingConstants.FG_TRANSITION_RGB);
        }
        return KLayStyleFactory.createColorFromRGB(FSMDefaultRenderingConstants.DEFAULT_FG_RGB);
    }

    @Override
    public KColor getSelectionForegroundColor(IFSMBase object, RenderingLayer layer) {
        if (object instanceof IFSMState) {
            // SELECTION_FOREGROUND and any layer other than the three driver/load variants reach
            // the default branch and get the plain selection color.
            switch (layer) {
                case SELECTION_DRIVER_FOREGROUND:
                    return KLayStyleFactory.createColorFromRGB(FSMDefaultRenderingConstants.SEL_DRIVER_FG_STATE_RGB);
                case SELECTION_LOAD_FOREGROUND:
                    return KLayStyleFactory.createColorFromRGB(FSMDefaultRenderingConstants.SEL_LOAD_FG_STATE_RGB);
                case SELECTION_DRIVER_AND_LOAD_FOREGROUND:
                    return KLayStyleFactory.createColorFromRGB(FSMDefaultRenderingConstants.SEL_DRIVER_AND_LOAD_FG_STATE_RGB);
                default:
                    return KLayStyleFactory.createColorFromRGB(FSMDefaultRenderingConstants.SEL_FG_STATE_RGB);
            }
        }
        if (object instanceof IFSMTransition) {
            switch (layer) {
                case SELECTION_DRIVER_FOREGROUND:
                    return KLayStyleFactory.createColorFromRGB(FSMDefaultRenderingConstants.SEL_DRIVER_FG_TRANSITION_RGB);
                case SELECTION_LOAD_FOREGROUND:
                    return KLayStyleFactory.createColorFromRGB(FSMDefaultRenderingConstants.SEL_LOAD_FG_TRANSITION_RGB);
                case SELECTION_DRIVER_AND_LOAD_FOREGROUND:
                    return KLayStyleFactory.createColorFromRGB(FSMDefaultRenderingConstants.SEL_DRIVER_AND_LOAD_FG_TRANSITION_RGB);
                default:
                    return KLayStyleFactory.createColorFromRGB(FSMDefaultRenderingConstants.SEL_FG_TRANSITION_RGB);
            }
        }
        return KLayStyleFactory.createColorFromRGB(FSMDefaultRenderingConstants.DEFAULT_SEL_RGB);
    }

    @Override
    public KColor getLabelForegroundColor(IFSMBase object) {
        // Label colors ignore the object and use the transition label constants for states as
        // well.
        return KLayStyleFactory.createColorFromRGB(FSMDefaultRenderingConstants.LABEL_FG_TRANSITION_RGB);
    }

    @Override
    public KColor getLabelSelectionForegroundColor(IFSMBase object) {
        return KLayStyleFactory.createColorFromRGB(FSMDefaultRenderingConstants.SEL_LABEL_FG_TRANSITION_RGB);
    }

    @Override
    public KColor getBackgroundColor(IFSMBase object) {
        if (object instanceof IFSMState) {

            // Start states and default states share one background colour. isDefault is only
            // evaluated when isStartState is false, which is safe because the cast is guarded by
            // the instanceof check above.
            if (FSMUtils.isStartState(object) || ((IFSMState) object).isDefault()) {
                return KLayStyleFactory.createColorFromRGB(FSMDefaultRenderingConstants.BG_START_STATE_RGB);
            } else {
                return KLayStyleFactory.createColorFromRGB(FSMDefaultRenderingConstants.BG_STATE_RGB);
            }
        }
        return KLayStyleFactory.createColorFromRGB(FSMDefaultRenderingConstants.DEFAULT_BG_RGB);
    }

    @Override
    public KColor getSelectionBackgroundColor(IFSMBase object, IFSMRendering.RenderingLayer layer) {
        // Only states get a selection background that depends on the layer; transitions and all
        // other objects get DEFAULT_SEL_RGB.
        if (object instanceof IFSMState) {
            switch (layer) {
                case SELECTION_DRIVER_BACKGROUND:
                    return KLayStyleFactory.createColorFromRGB(FSMDefaultRenderingConstants.SEL_DRIVER_BG_STATE_RGB);
                case SELECTION_LOAD_BACKGROUND:
                    return KLayStyleFactory.createColorFromRGB(FSMDefaultRenderingConstants.SEL_LOAD_BG_STATE_RGB);
                case SELECTION_DRIVER_AND_LOAD_BACKGROUND:
                    return KLayStyleFactory.createColorFromRGB(FSMDefaultRenderingConstants.SEL_DRIVER_AND_LOAD_BG_STATE_RGB);
                default:
                    return KLayStyleFactory.createColorFromRGB(FSMDefaultRenderingConstants.SEL_BG_STATE_RGB);
            }
        }
        return KLayStyleFactory.createColorFromRGB(FSMDefaultRenderingConstants.DEFAULT_SEL_RGB);
    }

    @Override
    public int getAlpha(IFSMBase object, RenderingLayer layer) {
        // A fixed 255 for every object and layer, the top of the 0-255 alpha range.
        int backgroundAlpha = 255;
        return backgroundAlpha;
    }

    @Override
    public int getFontSize(IFSMBase object) {
        // The first matching check wins, so the order state, condition, transition decides the
        // size for an object that implements more than one of them. Objects matching none get 0.
        if (object instanceof IFSMState) {
            return 20;
        }
        if (object instanceof IFSMCondition) {
            return 10;
        }
        if (object instanceof IFSMTransition) {
            return 25;
        }
        return 0;
    }

    @Override
    public String getFontName(IFSMBase object) {
        return "Ubuntu Mono";
    }

    @Override
    public KFontBold getFontBold(IFSMBase object) {
        // Returned as created, with no bold flag set here.
        KFontBold fontBold = FACTORY.createKFontBold();
        return fontBold;
    }

    @Override
    public KFontItalic getFontItalic(IFSMBase object) {
        KFontItalic fontItalic = FACTORY.createKFontItalic();
        // Italic is switched off explicitly, so text is upright for every object.
        fontItalic.setItalic(false);
        return fontItalic;
    }

    @Override
    public float getLineWidth(IFSMBase object, RenderingLayer layer) {
        // All five selection foreground and label layers draw 3 wide, and every other layer,
        // selection backgrounds included, draws 1. A null layer throws in the switch.
        switch (layer) {
            case SELECTION_FOREGROUND:
                return 3;
            case SELECTION_DRIVER_FOREGROUND:
                return 3;
            case SELECTION_LOAD_FOREGROUND:
                return 3;
            case SELECTION_DRIVER_AND_LOAD_FOREGROUND:
                return 3;
            case SELECTION_LABEL_FOREGROUND:
                return 3;
            default:
                return 1;
        }
    }

    @Override
    public LineStyle getLineStyle(IFSMBase object) {
        return FSMDefaultRenderingConstants.LINE_STYLE;
    }
}
