/*
 * Supplies the KIELER rendering shapes and the styling values (colours, alpha, fonts, line widths
 * and line styles) for netlist diagram objects. Each styling method inspects the object's type,
 * gate or connection kind and parameter flags in a fixed priority order. It turns the chosen RGB
 * constant into a KColor through KLayStyleFactory. Several methods also take the hierarchy level
 * and depth, and compare them to decide whether the object gets type-specific styling or a plain
 * default. The class holds no per-instance state, so every method depends only on its arguments
 * and on the shared factory.
 */
package ro.evvono.dvt.diagrams.netlist.rendering.gui;

import de.cau.cs.kieler.core.krendering.KColor;
import de.cau.cs.kieler.core.krendering.KFontBold;
import de.cau.cs.kieler.core.krendering.KFontItalic;
import de.cau.cs.kieler.core.krendering.KRendering;
import de.cau.cs.kieler.core.krendering.KRenderingFactory;
import de.cau.cs.kieler.core.krendering.KText;
import de.cau.cs.kieler.core.krendering.LineStyle;

import org.eclipse.swt.graphics.RGB;

import ro.evvono.dvt.diagrams.klay.rendering.KLayStyleFactory;
import ro.evvono.dvt.diagrams.netlist.model.NLAbstractBase;
import ro.evvono.dvt.diagrams.netlist.model.NLConnection;
import ro.evvono.dvt.diagrams.netlist.model.NLConnection.NLConnectionKind;
import ro.evvono.dvt.diagrams.netlist.model.NLGate;
import ro.evvono.dvt.diagrams.netlist.model.NLGateKind;
import ro.evvono.dvt.diagrams.netlist.model.NLInstanceGate;
import ro.evvono.dvt.diagrams.netlist.model.NLLogicGate;
import ro.evvono.dvt.diagrams.netlist.model.NLPDInstanceGate;
import ro.evvono.dvt.diagrams.netlist.model.NLParameters;
import ro.evvono.dvt.diagrams.netlist.model.NLPort;
import ro.evvono.dvt.diagrams.netlist.model.NLPortGate;
import ro.evvono.dvt.diagrams.netlist.model.NLRefactoringGate;
import ro.evvono.dvt.diagrams.netlist.rendering.INLRendering;
import ro.evvono.dvt.diagrams.netlist.rendering.INLRendering.RenderingLayer;
import ro.evvono.dvt.diagrams.netlist.rendering.NLDefaultRendering;
import ro.evvono.dvt.diagrams.netlist.rendering.NLDefaultRenderingConstants;
import ro.evvono.dvt.diagrams.netlist.utils.NLConfig;
import ro.evvono.dvt.diagrams.netlist.utils.NLConfiguration;
import ro.evvono.dvt.diagrams.netlist.utils.NLUtils;
import ro.evvono.dvt.draw.utils.ColorFactory;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.NotNull;
import ro.evvono.dvt.power.format.DVTPFModel;
import ro.evvono.dvt.utils.Utils;

/**
 * The default implementation for the rendering options configuration used by KLay diagram generation. An
 * adapter for {@link INLRendering}.
 * 
 */
public class NLDefaultGUIRendering extends NLDefaultRendering {
    /**
     * Shared KRendering factory singleton, used by every method here that builds a shape, text, or
     * font attribute.
     */
    public static final KRenderingFactory FACTORY = KRenderingFactory.eINSTANCE;

    /**
     * Every gate gets a plain rectangle; the gate argument is not consulted, so gates differ only
     * through the colour, alpha and line methods below.
     */
    @Override
    public KRendering getGateRendering(NLGate gate) {
        return NLDefaultGUIRendering.FACTORY.createKRectangle();
    }
    
    /**
     * Dummy gates use the same plain rectangle shape as real gates.
     */
    @Override
    public KRendering getDummyGateRendering() {
        return NLDefaultGUIRendering.FACTORY.createKRectangle();
    }

    /**
     * Every connection is drawn as a polyline, whatever the edge argument holds.
     */
    @Override
    public KRendering getEdgeRendering(NLConnection edge) {
        return NLDefaultGUIRendering.FACTORY.createKPolyline();
    }

    /**
     * Ports are drawn as rectangles; the parameter is a port despite its name, and it is not
     * consulted.
     */
    @Override
    public KRendering getPortRendering(NLPort edge) {
        return NLDefaultGUIRendering.FACTORY.createKRectangle();
    }

    /**
     * Labels get a bare KText; font and colour are supplied by the font and label colour methods.
     */
    @Override
    public KText getLabelRendering() {
        return NLDefaultGUIRendering.FACTORY.createKText();
    }

    /**
     * Any gate gets the gate selection background; ports, connections and null fall to the default
     * selection colour.
     */
    @Override
    public @NotNull
    KColor getBackgroundSelectionColor(NLAbstractBase object, int hLevel, int hDepth) {
        if (object instanceof NLGate) {
            return KLayStyleFactory.createColorFromRGB(NLDefaultRenderingConstants.SEL_BG_ANY_GATE_RGB);
        } else {
            return KLayStyleFactory.createColorFromRGB(NLDefaultRenderingConstants.SEL_DEFAULT_RGB);
        }
    }

    /**
     * Checks run in this order: gates first, then implicit-signal ports, then connections, then
     * the default. Null matches no instanceof test, so it gets the default colour. Among gates,
     * only top gates are further split by kind.
     */
    @Override
    public @NotNull
    KColor getForegroundSelectionColor(NLAbstractBase object, int hLevel, int hDepth) {
        if (object instanceof NLGate) {
            if (!((NLGate) object).isTopGate()) {
                return KLayStyleFactory.createColorFromRGB(NLDefaultRenderingConstants.SEL_FG_ANY_GATE_RGB);
            } else {
                // A top gate that is an invisible refactoring gate or implicit gate gets the
                // invisible colour, so its selection outline matches its body.
                if (((NLGate) object).getKind() == NLGateKind.REFACTORING_INVISIBLE_GATE
                        || ((NLGate) object).getKind() == NLGateKind.IMPLICIT) {
                    return KLayStyleFactory.createColorFromRGB(NLDefaultRenderingConstants.REFACTORING_INVISIBLE_GATE_RGB);
                } else {
                    return KLayStyleFactory.createColorFromRGB(NLDefaultRenderingConstants.SEL_FG_TOP_GATE_RGB);
                }
            }
        } else if (object instanceof NLPort && ((NLPort) object).getKind()==NLConnectionKind.IMPLICIT_SIGNAL) {
            return KLayStyleFactory.createColorFromRGB(NLDefaultRenderingConstants.REFACTORING_INVISIBLE_GATE_RGB);
        } else if (object instanceof NLConnection) {
            return KLayStyleFactory.createColorFromRGB(NLDefaultRenderingConstants.SEL_FG_CONNECTION_RGB);
        } else {
            return KLayStyleFactory.createColorFromRGB(NLDefaultRenderingConstants.SEL_DEFAULT_RGB);
        }
    }

    @Override
    public @NotNull
    KColor getForegroundColor(NLAbstractBase object, int hLevel, int hDepth) {
        // Implicit-signal ports win over every other rule, including focus, so they keep the
        // invisible colour even when focused.
        if (object instanceof NLPort && ((NLPort) object).getKind()==NLConnectionKind.IMPLICIT_SIGNAL) {
            return KLayStyleFactory.createColorFromRGB(NLDefaultRenderingConstants.REFACTORING_INVISIBLE_GATE_RGB);
        }
        // The focus colour comes before the refactoring and kind colours. For example, a focused
        // connection that also has the conflict flag returns the signal action colour. A focused
        // object that is not a gate, connection or port falls through to the checks below.
        if (object != null && object.hasFlag(NLParameters.NLParametersFlag.IS_FOCUSED)) {
            if (object instanceof NLGate) {
                return KLayStyleFactory.createColorFromRGB(NLDefaultRenderingConstants.ACTION_FG_GATE_RGB);
            } else if (object instanceof NLConnection) {
                return KLayStyleFactory.createColorFromRGB(NLDefaultRenderingConstants.ACTION_FG_SIGNAL_RGB);
            } else if (object instanceof NLPort) {
                return KLayStyleFactory.createColorFromRGB(NLDefaultRenderingConstants.ACTION_FG_PORT_RGB);
            }
        }
        // This check follows the focus check, so a focused invisible refactoring gate shows the
        // gate focus colour rather than the invisible colour.
        if (object instanceof NLGate && ((NLGate) object).getKind() == NLGateKind.REFACTORING_INVISIBLE_GATE) {
            return KLayStyleFactory.createColorFromRGB(NLDefaultRenderingConstants.REFACTORING_INVISIBLE_GATE_RGB);
        }
        // Conflict outranks initial-gate, so an object with both flags gets the conflict colour.
        if (object != null && object.hasFlag(NLParameters.NLParametersFlag.IS_REFACTORING_CONFLICT)) {
            return KLayStyleFactory
                    .createColorFromRGB(NLDefaultRenderingConstants.FG_REFACTORING_CONFLICT_RGB);
        } else if (object != null && object.hasFlag(NLParameters.NLParametersFlag.IS_REFACTORING_INITIAL_GATE)) {
            return KLayStyleFactory
                    .createColorFromRGB(NLDefaultRenderingConstants.FG_REFACTORING_INITIAL_GATE_RGB);
        }

        // Type-specific colours apply only while the level is below the depth. For example, hLevel
        // 1 with hDepth 3 qualifies, but hLevel 3 with hDepth 3 goes to the plain default. Both
        // branches yield DEFAULT_FG for any object that is not a matching connection.
        if (object != null && hLevel < hDepth) {
            if (object instanceof NLConnection) {
                NLConnection nlConn = (NLConnection) object;

                // Interface connections are tested before the edge and signal tests. An interface
                // connection that is also an edge therefore gets the interface colour.
                if (nlConn.isInterfaceConnection()) {
                    return KLayStyleFactory
                            .createColorFromRGB(NLDefaultRenderingConstants.FG_INTERFACE_CONNECTION_RGB);

                } else if (nlConn.isEdge()) {
                    // An edge's colour depends only on whether it is bidirectional; a
                    // non-bidirectional edge gets the unidirectional colour.
                    if (nlConn.isBidirectional()) {
                        return KLayStyleFactory.createColorFromRGB(NLDefaultRenderingConstants.FG_BIDIR_EDGE_RGB);
                    } else {
                        return KLayStyleFactory.createColorFromRGB(NLDefaultRenderingConstants.FG_UNI_EDGE_RGB);
                    }

                } else if (nlConn.isSignal()) {
                    return KLayStyleFactory.createColorFromRGB(NLDefaultRenderingConstants.FG_SIGNAL_RGB);
                }
            }
            return KLayStyleFactory.createColorFromRGB(NLDefaultRenderingConstants.DEFAULT_FG_RGB);
        } else {
            return KLayStyleFactory.createColorFromRGB(NLDefaultRenderingConstants.DEFAULT_FG_RGB);
        }
    }

    /**
     * Only ports get the label selection colour; all other objects, and null, get the default
     * selection colour.
     */
    @Override
    public @NotNull
    KColor getLabelForegroundSelectionColor(NLAbstractBase object, int hLevel, int hDepth) {
        if (object instanceof NLPort) {
            return KLayStyleFactory.createColorFromRGB(NLDefaultRenderingConstants.SEL_FG_LABEL_RGB);
        } else {
            return KLayStyleFactory.createColorFromRGB(NLDefaultRenderingConstants.SEL_DEFAULT_RGB);
        }
    }

    /**
     * Objects at or beyond the depth, and null, get DEFAULT_BG. Inside the depth, ports and
     * connections are handled first. Gates nested below level 0 and refactoring gates at any level
     * get a kind-based colour. Remaining objects at level 0 get the top-instance colour.
     */
    @Override
    public @NotNull
    KColor getBackgroundColor(NLConfig config, NLAbstractBase object, int hLevel, int hDepth) {

        if (object != null && hLevel < hDepth) {
            if (object instanceof NLPort) {
                boolean isSource = object.hasFlag(NLParameters.NLParametersFlag.IS_TRACE_SOURCE);
                boolean isDestination = object.hasFlag(NLParameters.NLParametersFlag.IS_TRACE_DESTINATION);
                // A port flagged as both trace source and trace destination is shown in the source
                // red, since source is tested first.
                if (isSource) {
                    return KLayStyleFactory.createColorFromRGB(NLDefaultRenderingConstants.DRIVER_RED);
                } else if (isDestination) {
                    return KLayStyleFactory.createColorFromRGB(NLDefaultRenderingConstants.LOAD_GREEN);
                }
                else if (((NLPort) object).getKind()==NLConnectionKind.IMPLICIT_SIGNAL) {
                    return KLayStyleFactory.createColorFromRGB(NLDefaultRenderingConstants.REFACTORING_INVISIBLE_GATE_RGB);
                }
                return KLayStyleFactory.createColorFromRGB(NLDefaultRenderingConstants.BG_INSTANCE_PORT_RGB);

            } else if (object instanceof NLConnection) {
                if (((NLConnection) object).isImplicitSignal()) {
                    return KLayStyleFactory.createColorFromRGB(NLDefaultRenderingConstants.REFACTORING_INVISIBLE_GATE_RGB);
                }
                return KLayStyleFactory.createColorFromRGB(NLDefaultRenderingConstants.BG_CONNECTION_RGB);
            } else if (hLevel > 0 || (object instanceof NLRefactoringGate)) {
                if (object instanceof NLGate) {
                    // Gate kinds with no case below, and LOGIC gates that are neither assign,
                    // alias nor always block, keep this generic gate colour.
                    RGB startingGateRGB = NLDefaultRenderingConstants.BG_ANY_GATE_RGB;

                    switch (((NLGate) object).getKind()) {
                    case INSTANCE: {
                        if (object.hasFlag(NLParameters.NLParametersFlag.IS_PRIMITIVE_INSTANCE)) {
                            startingGateRGB = NLDefaultRenderingConstants.BG_ASSIGN_GATE_RGB;
                        } else {
                            // The config argument is read only here, for non-primitive instance
                            // gates, and chooses a separate colour for the FOR_SPECADOR
                            // configuration.
                            if (config.getFlags().contains(NLConfiguration.FOR_SPECADOR)) {
                                startingGateRGB = NLDefaultRenderingConstants.BG_SPECADOR_INSTANCE_GATE_RGB;
                            } else {
                                startingGateRGB = NLDefaultRenderingConstants.BG_INSTANCE_GATE_RGB;
                            }
                        }
                        break;
                    }
                    case DESIGN: {
                        startingGateRGB = NLDefaultRenderingConstants.BG_DESIGN_GATE_RGB;
                        break;
                    }
                    case BLOCK: {
                        startingGateRGB = NLDefaultRenderingConstants.BG_BLOCK_GATE_RGB;
                        break;
                    }
                    case PORT: {
                        // The PORT kind is assumed to always belong to an NLPortGate; another
                        // class with this kind would make the cast throw. A port gate that is
                        // neither input nor output is treated as inout.
                        NLPortGate portGate = (NLPortGate) object;
                        if (portGate.isInput()) {
                            startingGateRGB = NLDefaultRenderingConstants.BG_INPUT_PORT_GATE_RGB;
                        } else if (portGate.isOutput()) {
                            startingGateRGB = NLDefaultRenderingConstants.BG_OUTPUT_PORT_GATE_RGB;
                        } else {
                            startingGateRGB = NLDefaultRenderingConstants.BG_INOUT_PORT_GATE_RGB;
                        }
                        break;
                    }
                    case LOGIC: {
                        // The LOGIC kind is assumed to belong to an NLLogicGate, so the cast does
                        // not throw.
                        NLLogicGate logicGate = (NLLogicGate) object;
                        if (logicGate.isAssign() || logicGate.isAlias()) {
                            startingGateRGB = NLDefaultRenderingConstants.BG_ASSIGN_GATE_RGB;
                        } else if (logicGate.isAlwaysBlock()) {
                            startingGateRGB = logicGate.isSequentialAlwaysBlock() ? 
                                    NLDefaultRenderingConstants.BG_SEQ_ALWAYS_BLOCK_GATE_RGB
                                    : NLDefaultRenderingConstants.BG_CONC_ALWAYS_BLOCK_GATE_RGB;
                        }
                        break;
                    }
                    case BUNDLE:
                        startingGateRGB = NLDefaultRenderingConstants.BG_BUNDLE_GATE_RGB;
                        break;
                    case POWER_DOMAIN:
                        // A power-domain gate uses its own colour when it is an NLPDInstanceGate
                        // that has one. Otherwise it falls back to the instance gate colour, so
                        // startingGateRGB is not null when passed on.
                        startingGateRGB = object instanceof NLPDInstanceGate ? ((NLPDInstanceGate) object)
                                .getColor() : null;
                        if (startingGateRGB == null) {
                            startingGateRGB = NLDefaultRenderingConstants.BG_INSTANCE_GATE_RGB;
                        }
                        break;
                    case POWER_SWITCH:
                        startingGateRGB = NLDefaultRenderingConstants.BG_BUNDLE_GATE_RGB;
                        break;
                    case REFACTORING_OK: {
                        startingGateRGB = NLDefaultRenderingConstants.BG_REFACTORING_OK_RGB;
                        break;
                    }
                    case REFACTORING_SIDE_EFFECT:
                    case REFACTORING_SIDE_UNCONNECTED: {
                        startingGateRGB = NLDefaultRenderingConstants.BG_REFACTORING_SIDE_EFFECT_RGB;
                        break;
                    }
                    case REFACTORING_INVISIBLE_GATE:
                    case IMPLICIT: {
                        startingGateRGB = NLDefaultRenderingConstants.REFACTORING_INVISIBLE_GATE_RGB;
                        break;
                    }
                    default:
                        break;
                    }

                    // The kind-based base colour is passed to ColorFactory.depthRGB along with
                    // hDepth and hLevel, so the final shade depends on how deep the gate sits.
                    return KLayStyleFactory.createColorFromRGB(ColorFactory.getInstance().depthRGB(
                            startingGateRGB, hDepth, hLevel));
                } else {
                    // A nested object that is not a port, connection or gate gets the plain
                    // default background.
                    return KLayStyleFactory.createColorFromRGB(NLDefaultRenderingConstants.DEFAULT_BG_RGB);
                }
            } else {
                return KLayStyleFactory.createColorFromRGB(NLDefaultRenderingConstants.BG_TOP_INSTANCE_RGB);
            }
        } else {
            return KLayStyleFactory.createColorFromRGB(NLDefaultRenderingConstants.DEFAULT_BG_RGB);
        }

    }

    /**
     * Only focused ports get a distinct label colour; focused gates and connections keep the
     * default label foreground.
     */
    @Override
    public @NotNull
    KColor getForegroundLabelColor(NLAbstractBase object, int hLevel, int hDepth) {
        if (object instanceof NLPort && object.hasFlag(NLParameters.NLParametersFlag.IS_FOCUSED)) {
            return KLayStyleFactory.createColorFromRGB(NLDefaultRenderingConstants.ACTION_FG_PORT_RGB);
        } else {
            return KLayStyleFactory.createColorFromRGB(NLDefaultRenderingConstants.DEFAULT_FG_RGB);
        }
    }

    /**
     * Returns a colour only for instance gates while power-domain info display is enabled. The
     * colour is the power-domain background RGB that the format model gives for the gate's path to
     * the top. Null is returned when that option is off, the object is another type, or the model,
     * the path or the RGB lookup yields nothing.
     */
    @Override
    public @NotNull
    KColor getBackgroundLabelColor(NLAbstractBase object, int hLevel, int hDepth) {
        if (object instanceof NLInstanceGate && Utils.isDiagramsShowPDInfo()) {
            DVTPFModel upfModel = NLUtils.getPFModel(object);
            if (upfModel == null) {
                return null;
            }
            ElementPath path = NLUtils.getGatePathToTop((NLInstanceGate) object);
            if (path == null) {
                return null;
            }
            RGB upfBgRGBForPath = upfModel.getPDBgRGBForPath(path);
            if (upfBgRGBForPath == null) {
                return null;
            }
            return KLayStyleFactory.createColorFromRGB(upfBgRGBForPath);
        } else {
            return null;
        }
    }

    @Override
    public int getAlpha(NLAbstractBase object, RenderingLayer layer, int hLevel, int hDepth) {
        NLPort port;
        // The comparison only binds port; it holds whenever the instanceof test passes. A mirrored
        // port is fully transparent on every layer.
        if (object instanceof NLPort && (port = (NLPort) object) == (NLPort) object) {
            if (port.isMirroredPort()) {
                return 0;
            }
        }

        // Invisible refactoring gates and implicit gates are fully transparent on every layer,
        // matching the invisible colour they receive elsewhere.
        if (object instanceof NLGate && (((NLGate) object).getKind() == NLGateKind.REFACTORING_INVISIBLE_GATE
                || ((NLGate) object).getKind() == NLGateKind.IMPLICIT)) {
            return 0;
        }

        // On the background layer, the kind comes from NLUtils.getGateKind rather than getKind.
        // Logic gates, bundle gates and primitive instances get alpha 0 there. All other gates,
        // and all other layer and object combinations, are fully opaque at 255.
        if (object instanceof NLGate && layer == RenderingLayer.BACKGROUND) {
            NLGateKind gateKind = NLUtils.getGateKind((NLGate)object);
            if (gateKind == NLGateKind.LOGIC || gateKind == NLGateKind.BUNDLE) {
                return 0;
            } else if(object.hasFlag(NLParameters.NLParametersFlag.IS_PRIMITIVE_INSTANCE)) {
                return 0;
            }
            return 255;
        }
        return 255;
    }

    @Override
    public int getFontSize(NLAbstractBase object) {

        // Logic gates and primitive instances use size 10; every other gate uses 12.
        if (object instanceof NLGate) {
            boolean hasLogicGateFontSize = NLUtils.isLogicGate(object)
                    || object.hasFlag(NLParameters.NLParametersFlag.IS_PRIMITIVE_INSTANCE);
            return hasLogicGateFontSize ? 10 : 12;
        }

        NLPort port;
        // Bus-name ports return 9 before the enclosing gate is examined. Other ports read their
        // enclosing gate, which must be present for the flag lookup.
        if (object instanceof NLPort && (port = (NLPort) object) == (NLPort) object) {
            NLGate enclosingGate = port.getEnclosingGate();
            if (port.isBusNamePort()) {
                return 9;
            }
            boolean hasLogicPortFontSize = NLUtils.isLogicGate(enclosingGate)
                    || enclosingGate.hasFlag(NLParameters.NLParametersFlag.IS_PRIMITIVE_INSTANCE);
            // Both outcomes give 8, so non-bus ports use size 8 whether or not the enclosing gate
            // is logic or primitive.
            return hasLogicPortFontSize ? 8 : 8;
        }
        
        if (object instanceof NLConnection) {
            return 8;
        }

        // Objects that are not gates, ports or connections, including null, get a font size of 0.
        return 0;
    }

    @Override
    public String getFontName(NLAbstractBase object) {
        // The same font family is used for every object, null included.
        return "Ubuntu Mono";
    }

    /**
     * Non-bus ports and connections are explicitly set to non-bold. Gates, bus-name ports and
     * other objects keep whatever bold value the factory gives a new KFontBold.
     */
    @Override
    public @NotNull
    KFontBold getFontBold(NLAbstractBase object) {
        KFontBold fontBold = NLDefaultGUIRendering.FACTORY.createKFontBold();
        NLPort port;
        if (object instanceof NLPort && (port = (NLPort) object) == (NLPort) object && !port.isBusNamePort()) {
            fontBold.setBold(false);
        } else if(object instanceof NLConnection) {
            fontBold.setBold(false);
        }
        return fontBold;
    }

    @Override
    public @NotNull
    KFontItalic getFontItalic(NLAbstractBase object) {
        // Italic is switched off for every object.
        KFontItalic fontItalic = NLDefaultGUIRendering.FACTORY.createKFontItalic();
        fontItalic.setItalic(false);
        return fontItalic;
    }

    @Override
    public @NotNull
    float getLineWidth(RenderingLayer layer, NLAbstractBase object) {
        // The selection layer is 3 wide for any object. On other layers, width 3 marks gates that
        // are focused, in conflict or the initial refactoring gate. Interface connections get 2,
        // and everything else gets 1.
        if (layer == RenderingLayer.FOREGROUND_SELECTION) {
            return 3;
        } else {
            if (object instanceof NLGate && 
                    (((NLGate) object).hasFlag(NLParameters.NLParametersFlag.IS_FOCUSED)
                    || ((NLGate) object).hasFlag(NLParameters.NLParametersFlag.IS_REFACTORING_CONFLICT)
                    || ((NLGate) object).hasFlag(NLParameters.NLParametersFlag.IS_REFACTORING_INITIAL_GATE))) {
                return 3.0f;
            } else if (object instanceof NLConnection && ((NLConnection) object).isInterfaceConnection()) {
                return 2.0f;
            }
        }

        return 1;
    }

    @Override
    public @NotNull
    LineStyle getLineStyle(NLAbstractBase object) {
        // Only BLOCK gates get their own line style; all other objects, and null, use the default
        // style.
        if (object instanceof NLGate && ((NLGate) object).getKind() == NLGateKind.BLOCK) {
            return NLDefaultRenderingConstants.LINE_STYLE_BLOCK_GATE;
        } else {
            return NLDefaultRenderingConstants.DEFAULT_LINE_STYLE;
        }
    }

}
