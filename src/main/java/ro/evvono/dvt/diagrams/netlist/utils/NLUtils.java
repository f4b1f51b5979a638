/*
 * Static helpers for building and querying netlist diagrams. They resolve design signals into
 * diagram-worthy elements and classify port directions as source or destination. They also produce
 * names, labels and hierarchical paths for gates, ports and connections, and toggle visibility
 * flags on model elements. Two helpers flatten connections through logic gates into the ports they
 * really drive or read, and another deep-copies a model while tagging the selected copies. The
 * helpers keep no state of their own: every effect goes through the NLParametersFlag flags and the
 * child lists of the model objects passed in.
 */
package ro.evvono.dvt.diagrams.netlist.utils;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Function;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.diagrams.DProgressMonitor;
import ro.evvono.dvt.diagrams.exceptions.DCanceledException;
import ro.evvono.dvt.diagrams.klay.KLayDiagramDebug;
import ro.evvono.dvt.diagrams.klay.KLayDiagramDebug.DebugRegion;
import ro.evvono.dvt.diagrams.netlist.model.NLAbstractBase;
import ro.evvono.dvt.diagrams.netlist.model.NLConnection;
import ro.evvono.dvt.diagrams.netlist.model.NLELInstanceGate;
import ro.evvono.dvt.diagrams.netlist.model.NLGate;
import ro.evvono.dvt.diagrams.netlist.model.NLGateKind;
import ro.evvono.dvt.diagrams.netlist.model.NLImplicitGate;
import ro.evvono.dvt.diagrams.netlist.model.NLInstanceGate;
import ro.evvono.dvt.diagrams.netlist.model.NLInstanceGateExpandState;
import ro.evvono.dvt.diagrams.netlist.model.NLLogicGate;
import ro.evvono.dvt.diagrams.netlist.model.NLLogicGate.NLInternalLogicGate;
import ro.evvono.dvt.diagrams.netlist.model.NLLogicStatement;
import ro.evvono.dvt.diagrams.netlist.model.NLPDInstanceGate;
import ro.evvono.dvt.diagrams.netlist.model.NLParameters;
import ro.evvono.dvt.diagrams.netlist.model.NLParameters.NLParametersFlag;
import ro.evvono.dvt.diagrams.netlist.model.NLPort;
import ro.evvono.dvt.diagrams.netlist.model.NLPort.NLPortDirection;
import ro.evvono.dvt.diagrams.netlist.model.NLPortGate;
import ro.evvono.dvt.diagrams.netlist.model.NLPortLabelOptions;
import ro.evvono.dvt.diagrams.netlist.model.NLTCInstanceGate;
import ro.evvono.dvt.elaboration.core.ELInstance;
import ro.evvono.dvt.elaboration.model.DiagramInstanceWrapper;
import ro.evvono.dvt.logic.form.model.LFResolvedFanIn;
import ro.evvono.dvt.model.reflection.DummyInstance;
import ro.evvono.dvt.model.reflection.DummyPort;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.HierarchicalElement;
import ro.evvono.dvt.model.reflection.IRfBlockElement;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfEntityComplement;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement.ElementKind;
import ro.evvono.dvt.model.reflection.IRfPortElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.NotNull;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.model.reflection.RfMixedLangProject;
import ro.evvono.dvt.model.reflection.semantic.extension.HidImplicit;
import ro.evvono.dvt.model.reflection.util.DesignUtils;
import ro.evvono.dvt.model.reflection.util.DesignUtils.DesignRequest;
import ro.evvono.dvt.model.reflection.util.MethodCallUtils;
import ro.evvono.dvt.power.format.DVTPFModel;
import ro.evvono.dvt.ui.editor.breadcrumb.BreadcrumbSegment;
import ro.evvono.dvt.ui.editor.dhbreadcrumb.DHBreadcrumbUtils;
import ro.evvono.dvt.ui.trace.connections.model.TCConnSignal;
import ro.evvono.dvt.ui.trace.connections.model.TCNode;
import ro.evvono.dvt.ui.trace.connections.utils.TCUtils;

/**
 * Used only as a holder of constants, static methods and one nested result class; nothing
 * implements it to add behaviour, so every member is reached as NLUtils.member.
 */
@SuppressWarnings("hiding")
public interface NLUtils {

    /// maximum number of characters for labels
    int NLLABEL_MAX_CHARACTERS = 20;
    /// Utility for joining a source name and a target name into a unique edge identifier
    String FLOW_EDGE_SEPARATOR = " - ";

    /// minimum HDepth of NLInstanceGate
    int MIN_HDEPTH = 1;

    /// minimum level of NLInstanceGate
    int MIN_HLEVEL = 0;

    /**
     * Helper function that will resolve a signal that is used belongs to the given design element (for text linking).
     * It is in fact invoking DesignUtils.resolveSignal but additionally checks that the element is a 
     * some kind of object suitable for diagram (signal, port, method argument).
     * @param request The design-aware request to resolve the object/signal
     * @param dummyPortMap A map which caches all the dummy ports in use. It can be null.
     */
    static IRfNamedElement resolveSignal(final Object signal, DesignRequest request, ELInstance closestAncestorInstance,
        boolean acceptVariables, Map<IRfInstanceElement, Set<DummyPort>> dummyPortMap) {
        // DesignUtils does the actual lookup. The result is returned by the first filter below
        // that accepts it: a valid signal for the request's instance path, then a method argument,
        // then (only when acceptVariables is set) a VHDL or Verilog variable.
        IRfNamedElement signalElement = DesignUtils.resolveSignal(signal, request, closestAncestorInstance, dummyPortMap);
        // A null request is allowed; the candidate check then receives a null instance path
        // instead of dereferencing the request.
        if (DesignUtils.isValidSignalCandidate(signalElement, request == null ? null : request.instancePath)) {
            return signalElement;
        }
        if (MethodCallUtils.isValidMethodArgument(signalElement)) {
            return signalElement;
        }
        // Variables are accepted only on request, so a caller passing false gets null for a
        // resolved variable even though the lookup found it.
        if (acceptVariables) {
            if (DesignUtils.isVHDLVariable(signalElement) || DesignUtils.isVLOGVariable(signalElement)) {
                return signalElement;
            }
        }
        // The resolved element fits none of the accepted categories, so callers treat it as not
        // linkable in the diagram.
        return null;
    }

    /**
     * @param signalElement
     * @return <ul>
     * <li>true if the element is a VHDL or Verilog variable</li>
     * <li>false otherwise</li>
     * </ul>
     */
    static boolean isVlogOrVHDLVariable(Object signalElement) {
        // Same pair of checks that resolveSignal applies in its acceptVariables branch.
        if (DesignUtils.isVHDLVariable(signalElement) || DesignUtils.isVLOGVariable(signalElement)) {
            return true;
        }
        return false;
    }

    /**
     * The checks run in a fixed order and the first true one wins, so an element reporting several
     * flags maps to the earliest, with output checked before input. Interface ports fall into
     * DIR_INOUT like real inout ports, and a null element or one with no recognised flag gives
     * DIR_NONE.
     */
    static NLPort.NLPortDirection getPortDirectionFrom(IRfPortElement portElement) {
        if (portElement == null) {
            return NLPort.NLPortDirection.DIR_NONE;
        }
        if (portElement.isOutput()) {
            return NLPort.NLPortDirection.DIR_OUT;
        }
        if (portElement.isInput()) {
            return NLPort.NLPortDirection.DIR_IN;
        }
        if (portElement.isInout()) {
            return NLPort.NLPortDirection.DIR_INOUT;
        }
        if (portElement.isInterfacePort()) {
            return NLPort.NLPortDirection.DIR_INOUT;
        }
        if (portElement.isLinkage()) {
            return NLPort.NLPortDirection.DIR_LINKAGE;
        }
        if (portElement.isBuffer()) {
            return NLPort.NLPortDirection.DIR_BUFFER;
        }
        if (portElement.isRef()) {
            return NLPort.NLPortDirection.DIR_REF;
        }
        return NLPort.NLPortDirection.DIR_NONE;
    }

    /**
     * On an NLPortGate, the gate standing for a boundary port, the gate's own direction is
     * inverted: a DIR_IN port gate yields DIR_OUT and vice versa. Any other port reports its own
     * direction. Unlike getOppositePortDirection, a null port returns null rather than DIR_NONE.
     */
    static NLPort.NLPortDirection getPortDirectionOfPort(NLPort nlPort) {
        if (nlPort == null) {
            return null;
        }
        NLGate enclosingGate = nlPort.getEnclosingGate();
        if (enclosingGate instanceof NLPortGate) {
            return NLUtils.getOppositePortDirection(((NLPortGate) enclosingGate).getDirection());
        } else {
            return nlPort.getDirection();
        }
    }

    /**
     * Only IN and OUT swap. INOUT, LINKAGE, BUFFER, REF and NONE are returned unchanged, and null
     * becomes DIR_NONE.
     */
    static NLPort.NLPortDirection getOppositePortDirection(NLPort.NLPortDirection direction) {
        if (direction == null) {
            return NLPortDirection.DIR_NONE;
        }
        switch (direction) {
        case DIR_IN:
                return NLPort.NLPortDirection.DIR_OUT;
        case DIR_OUT:
                return NLPort.NLPortDirection.DIR_IN;
        default: return direction;
        }
    }

    /**
     * A port on an NLPortGate is a destination exactly when that port gate is not an input. Any
     * other port is a destination when its own direction is DIR_IN or DIR_INOUT.
     */
    static boolean isDestinationPort(NLPort port) {
        if (port == null) {
            return false;
        } else {
            NLGate enclosingGate = port.getEnclosingGate();
            if (enclosingGate instanceof NLPortGate) {
                return !((NLPortGate) enclosingGate).isInput();
            } else {
                NLPort.NLPortDirection direction = port.getDirection();
                if (direction == NLPortDirection.DIR_IN || direction == NLPortDirection.DIR_INOUT) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Only the port's own direction is read here (DIR_OUT or DIR_INOUT), with no special case for
     * ports on an NLPortGate as isDestinationPort has.
     */
    static boolean isSourcePort(NLPort port) {
        if (port == null) {
            return false;
        } else {
            NLPort.NLPortDirection direction = port.getDirection();
            if (direction == NLPortDirection.DIR_OUT || direction == NLPortDirection.DIR_INOUT) {
                return true;
            }
        }
        return false;
    }

    /**
     *
     * @param port - the port that is checked.
     * @return true if it is only destination-type of port, or false otherwise.
     */
    static boolean isDestinationPortExclusive(NLPort port) {
        // Example: an INOUT port on an ordinary gate is both source and destination, so this
        // returns false for it; a plain DIR_IN port returns true.
        if (port == null) {
            return false;
        } else {
            if (NLUtils.isSourcePort(port) == false) {
                if (NLUtils.isDestinationPort(port) == true) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     *
     * @param port - the port that is checked.
     * @return true if it is only source-type of port, or false otherwise.
     */
    static boolean isSourcePortExclusive(NLPort port) {
        // Mirror of isDestinationPortExclusive: a DIR_OUT port on an ordinary gate gives true,
        // while an INOUT one gives false because it is also a destination.
        if (port == null) {
            return false;
        } else {
            if (NLUtils.isSourcePort(port) == true) {
                if (NLUtils.isDestinationPort(port) == false) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * @return <ul>
     * <li> true - if the port has source and destination direction</li>
     * <li> false - otherwise</li>
     * </ul>
     */
    static boolean isSourceAndDestinationPort(NLPort port) {
        // True only when both isSourcePort and isDestinationPort hold, for example an INOUT port
        // on an ordinary gate.
        if (port == null) {
            return false;
        } else {
            if (NLUtils.isSourcePort(port) == true) {
                if (NLUtils.isDestinationPort(port) == true) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The branches test runtime types in sequence and the first match wins. Any type not listed,
     * and a TCConnSignal whose signal is not a HidImplicit, yields null.
     */
    static String getNLName(Object element) {
        if (element == null) {
            return null;
        }
        if (element instanceof String) {
            return (String) element;
        } else if (element instanceof HierarchicalElement) {
            return ((HierarchicalElement) element).getFullName();
        } else if (element instanceof NLAbstractBase) {
            return ((NLAbstractBase) element).getName();
        } else if (element instanceof NLLogicStatement) {
            return ((NLLogicStatement) element).toString();
        } else if (element instanceof LFResolvedFanIn) {
            return ((LFResolvedFanIn) element).toString();
        } else if (element instanceof TCNode) {
            // A TCNode without elaboration memory takes its named element's diagram name.
            // Otherwise its label is prefixed with the generate-block prefix, where a null prefix
            // counts as empty.
            if (TCUtils.getELMemory((TCNode) element) == null) {
                return ((TCNode) element).namedElement.getNameForDiagram();
            } else {
                String genBlockPrefixForDiagram = ((TCNode) element).genBlockPrefixForDiagram;
                genBlockPrefixForDiagram = genBlockPrefixForDiagram == null ? "" : genBlockPrefixForDiagram;
                return genBlockPrefixForDiagram + ((TCNode) element).getLabel();
            }
        } else if (element instanceof IRfNamedElement) {
            return ((IRfNamedElement) element).getNameForDiagram();
        } else if (element instanceof DiagramInstanceWrapper) {
            return ((DiagramInstanceWrapper) element).getNameForDiagram();
        } else if (element instanceof TCConnSignal) {
            // HID
            if (((TCConnSignal) element).signal instanceof HidImplicit) {
                HidImplicit hidImplicit = (HidImplicit) ((TCConnSignal) element).signal;
                return hidImplicit.getName();
            }
        }
        return null;
    }

    /**
     * getNLName returns toString for a logic statement, so the label is the text of FLOW_SEQ
     * followed by a space and the gate's name.
     */
    static String getSeqNLName(NLGate enclosingGate) {
        String label = NLUtils.getNLName(NLLogicStatement.FLOW_SEQ);
        label += " " + enclosingGate.getName();
        return label;
    }

    /**
     * Unlike getNLName, the result is never null: every unmatched or null-producing branch ends as
     * an empty string. Logic statements and resolved fan-ins are deliberately given empty labels.
     */
    static String getNLLabel(Object element, ElementPath instancePath, NLPortLabelOptions portLabelOptions) {
        // A TCNode is unwrapped to its named element first, so the branches below label the
        // underlying design element.
        if (element instanceof TCNode) {
            element = ((TCNode) element).namedElement;
        }
        String result = "";
        if (element instanceof String) {
            result = (String) element;
        } else if (element instanceof NLLogicStatement) {
            result = "";
        } else if (element instanceof LFResolvedFanIn) {
            result = "";
        } else if (element instanceof HierarchicalElement) {
            result = ((HierarchicalElement) element).getFullName();
        } else
            if (element instanceof DummyPort) {
                result = ((DummyPort) element).getLabel();
            } else if (element instanceof IRfInstanceElement
                || DesignUtils.getDesignKind(element) != ElementKind.UNKNOWN) {
                // convert and apply getLabel for generic design elements(e.g. entities, components)
                result = NLUtils.getDesignNLLabel((IRfNamedElement) element, DesignUtils.getDesign(
                    DesignRequest.of((IRfNamedElement) element, instancePath, null, true, null)), null);
            } else {
                // The second part of the condition only assigns fieldElement and is always true
                // once the instanceof test passes. Fields get a diagram-specific label, and their
                // plain name is used if that label is null.
                IRfFieldElement fieldElement;
                if ((element instanceof IRfFieldElement)
                    && (fieldElement = (IRfFieldElement) element) == (IRfFieldElement) element) {
                    result = fieldElement.getLabelForDiagram(instancePath, portLabelOptions);
                    if (result == null) {
                        result = fieldElement.getName();
                    }
                } else if (element instanceof IRfNamedElement) {
                    result = ((IRfNamedElement) element).getName();
                }
            }
        return result != null ? result : "";
    }

    /**
     * Convenience overload with no instance path.
     */
    static String getNLLabel(Object element, NLPortLabelOptions portLabelOptions) {
        return getNLLabel(element, null, portLabelOptions);
    }

    /**
     * Convenience overload with neither instance path nor port label options.
     */
    static String getNLLabel(Object element) {
        return getNLLabel(element, null, null);
    }

    /**
     * A wrapper around a DummyInstance is labelled with its diagram name only. Any other wrapper
     * gets its generate-block prefix followed by the design label, computed with the wrapper's
     * hierarchy path.
     */
    static String getDesignNLLabel(DiagramInstanceWrapper instance, IRfNamedElement resolvedDesign) {
        IRfInstanceElement description = instance.getDescription();
        if (description instanceof DummyInstance) {
            return instance.getNameForDiagram();
        } else {
            return instance.getGenblockPrefixForDiagram()
                + NLUtils.getDesignNLLabel(description, resolvedDesign, instance.getHierarchyPath());
        }
    }

    /**
     * Builds the text that names an instance or design in a diagram node. Instances yield
     * "name\n(design)" via getDesignNLInstanceLabel, and design units are named according to their
     * VHDL kind. Resolved designs are labelled recursively with a null resolvedDesign, so the
     * bracketed form is applied at one level only.
     */
    static String getDesignNLLabel(IRfNamedElement element, IRfNamedElement resolvedDesign,
        ElementPath instancePath) {
        if (element == null) {
            return "";
        }

        // A DummyInstance carries the element it stands for in its design field. Every other
        // element is first converted to its generic design element, so the branches below see a
        // uniform kind.
        if (element instanceof DummyInstance) {
            //original instance is stored in the design attribute
            element = ((DummyInstance) element).design;
        } else {
            //convert to the generic design element
            element = DesignUtils.toGenericDesignElement(element);
        }
        if (element instanceof IRfInstanceElement) {
            // For an array instance with a known path, the path's last segment is used instead of
            // the declared name, so each array element gets its own label.
            String instanceName =
                instancePath != null && ((IRfInstanceElement) element).isArray() ? instancePath.lastSegment()
                    : ((IRfInstanceElement) element).getName();
            return NLUtils.getDesignNLInstanceLabel(instanceName, (IRfInstanceElement) element, resolvedDesign,
                instancePath);
        } else if (element instanceof IRfDesignElement) {
            final StringBuilder result = new StringBuilder();
            IRfDesignElement designElement = (IRfDesignElement) element;
            switch (designElement.getKind()) {
            // An architecture is shown as its entity name, and is qualified as "arch of entity"
            // only when the entity has more than one architecture. Example: entity alu with
            // architectures rtl and beh, labelling rtl, gives "rtl of alu"; with rtl alone it
            // gives "alu".
            case VHDL_ARCHITECTURE: {
                    IRfDesignElement entity = ((IRfBlockElement) designElement).getEntity();
                    if (entity != null) {
                        final Collection<? extends IRfBlockElement> architectures = entity.getArchitectures();
                        if (architectures != null && architectures.size() > 1) {
                            result.append(designElement.getName()).append(" of ");
                        }
                        result.append(entity.getName());
                    } else {
                        result.append(designElement.getName());
                    }
                    break;
                }
            // An entity that reports an architecture is labelled like that architecture, which
            // gives the same "arch of entity" or plain entity form.
            case VHDL_ENTITY: {
                    IRfDesignElement architecture = designElement.getArchitecture();
                    if (architecture != null) {
                        result.append(NLUtils.getDesignNLLabel(architecture, null, instancePath));
                    } else {
                        result.append(designElement.getName());
                    }
                    break;
                }
            // A component bound to a different design shows both names. Example: component fifo
            // resolved to a design labelled queue gives "fifo [queue]". A label that already ends
            // in the component name, such as "rtl of fifo", is used alone.
            case VHDL_COMPONENT: {
                    String componentName = designElement.getName();
                    if (resolvedDesign == null) {
                        result.append(componentName);
                    } else {
                        String actualTypeLabel = NLUtils.getDesignNLLabel(resolvedDesign, null, instancePath);
                        if (actualTypeLabel.endsWith(componentName)) {
                            result.append(actualTypeLabel);
                        } else {
                            result.append(componentName).append(" ").append("[").append(actualTypeLabel).append("]");
                        }
                    }
                    break;
                }
            default: {
                    result.append(designElement.getName());
                    break;
                }
            }
            return result.toString();
        } else if (element != null) {
            return element.getName();
        } else {
            return "";
        }
    }

    /**
     * Returns the instance name, then a newline, then the design label in parentheses, for example
     * "u_core\n(core)". getDiagramPath relies on this layout when it takes the text before the
     * first newline as the instance name.
     */
    static String getDesignNLInstanceLabel(String instanceName, IRfInstanceElement instance,
        IRfNamedElement resolvedDesign, ElementPath instancePath) {
        StringBuilder result = new StringBuilder();
        IRfNamedElement design = instance.getGenericDesign(instancePath);
        //unnamed primitive instances are labeled with the primitive name
        if (DesignUtils.getDesignKind(design) == ElementKind.VLOG_PRIMITIVE
            && (instanceName == null || instanceName.startsWith("__n_"))) {
            return design.getName();
        }
        result.append(instanceName);
        if (design instanceof IRfDesignElement) {
            result.append("\n").append("(").append(NLUtils.getDesignNLLabel(design, resolvedDesign, instancePath))
                .append(")");
        } else {
            /*design not resolved, fall back to the associated type name*/
            String designName = instance.getAssociatedTypeName();
            // With no resolved design and no associated type name, the label is just the instance
            // name.
            if (designName != null) {
                result.append("\n").append("(").append(designName).append(")");
            }

        }
        return result.toString();
    }

    /**
     * Only instance gates can be expanded, and every expand state except COLLAPSED counts,
     * INVISIBLE included.
     */
    static boolean isExpanded(NLGate gate) {
        if ((gate instanceof NLInstanceGate)) {
            if (((NLInstanceGate) gate).getExpandState() != NLInstanceGateExpandState.COLLAPSED) {
                return true;
            }
        }
        return false;
    }

    /**
     * Decided by the gate's kind, whereas isInternalLogicGate below tests the runtime class.
     */
    static boolean isLogicGate(NLAbstractBase object) {
        if (object instanceof NLGate) {
            final NLGate gate = (NLGate) object;
            if (gate.getKind() == NLGateKind.LOGIC) {
                return true;
            }
        }
        return false;
    }

    static boolean isInternalLogicGate(NLAbstractBase object) {
        return object instanceof NLInternalLogicGate;
    }

    /**
     * A power-domain instance gate counts as top only when it has no enclosing gate.
     */
    static boolean isPDTopInstance(NLAbstractBase object) {
        if (object instanceof NLPDInstanceGate) {
            if (object.getEnclosingGate() == null) {
                return true;
            }
        }
        return false;
    }

    static boolean isImplicitGate(NLAbstractBase object) {
        return object instanceof NLImplicitGate;
    }

    /**
     * True for ports whose owning gate is an internal logic gate, not for ports of ordinary logic
     * gates.
     */
    static boolean isInternalLogicGatePort(NLAbstractBase object) {
        if (object instanceof NLPort) {
            final NLPort port = (NLPort) object;
            if (port.getEnclosingGate() instanceof NLLogicGate.NLInternalLogicGate) {
                return true;
            }
        }
        return false;
    }

    /**
     * Unlike isInternalLogicGatePort, any NLLogicGate as enclosing gate qualifies here, internal
     * or not.
     */
    static boolean isInternalLogicGateConnection(NLAbstractBase object) {
        if (object instanceof NLConnection) {
            final NLConnection conn = (NLConnection) object;
            if (conn.getEnclosingGate() instanceof NLLogicGate) {
                return true;
            }
        }

        return false;
    }

    /**
     * The flag is honoured only on instance gates; on any other base this returns false even if
     * the flag is set.
     */
    static boolean isDiagramsShowConstants(NLAbstractBase gate) {
        if (gate != null) {
            if (gate instanceof NLInstanceGate) {
                if (gate.hasFlag(NLParametersFlag.SCHEMATIC_SHOW_CONSTANTS)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Null-safe test of the port fully-qualified-name flag on any model element.
     */
    static boolean isDiagramsShowPortFullyQualifiedName(NLAbstractBase gate) {
        if (gate != null) {
            if (gate.hasFlag(NLParametersFlag.DIAGRAM_SHOW_PORT_FULLY_QUALIFIED_NAME)) {
                return true;
            }
        }
        return false;
    }

    /*
     * Detects whether the enclosing gate of the object is a top gate
     */
    static boolean hasTopEnclosingGate(NLAbstractBase elem) {
        // elem itself must not be null. A missing enclosing gate gives false.
        final NLGate enclosingGate = elem.getEnclosingGate();
        if (enclosingGate != null) {
            if (enclosingGate.isTopGate()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Null-safe accessor for the gate's kind.
     */
    static NLGateKind getGateKind(NLGate gate) {
        if (gate == null) {
            return null;
        }
        return gate.getKind();
    }

    /**
     * True as soon as any non-null argument carries IS_VISIBLE. A null array, an empty argument
     * list or only null entries give false.
     */
    static boolean isVisible(NLAbstractBase... bases) {
        if (bases == null) {
            return false;
        }
        for (NLAbstractBase base : bases) {
            if (base != null) {
                if (base.getParameters().hasFlag(NLParametersFlag.IS_VISIBLE)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * IS_DELETED is cleared together with setting IS_VISIBLE, so a previously deleted element
     * shown again is no longer treated as deleted. Null entries are skipped.
     */
    static void makeVisible(NLAbstractBase... bases) {
        if (bases == null) {
            return;
        }
        for (NLAbstractBase base : bases) {
            if (base != null) {
                base.addFlag(NLParametersFlag.IS_VISIBLE);
                base.removeFlag(NLParametersFlag.IS_DELETED);
            }
        }
    }

    /**
     * The gate and each of its ports become visible. Logic gates also reveal the implicit gates
     * connected to them, so their inputs and outputs stay drawn.
     */
    static void makeGateAndPortsVisible(NLGate gate) {
        if (gate == null) {
            return;
        }
        makeVisible(gate);
        for (NLPort port : gate.getPorts()) {
            makeVisible(port);
        }
        if (gate instanceof NLLogicGate) {
            final NLLogicGate logicGate = (NLLogicGate) gate;
            logicGate.makeConnectedImplicitGateVisible();
        }
    }

    /**
     * After the gate and its ports, each enclosing BLOCK gate is made visible in turn, so the gate
     * is not hidden inside an invisible block. The climb stops at the first non-BLOCK ancestor,
     * which is left unchanged.
     */
    static void makeGateAndGenerateBlocksVisible(NLGate sourceGate) {
        if (sourceGate == null) {
            return;
        }

        makeGateAndPortsVisible(sourceGate);

        //navigate up while the gate is not null and is of BLOCK kind
        sourceGate = sourceGate.getEnclosingGate();
        while (sourceGate != null && (sourceGate.getKind() == NLGateKind.BLOCK)) {
            makeVisible(sourceGate);
            sourceGate = sourceGate.getEnclosingGate();
        }
    }

    /**
     * Plain hiding: the visibility-side flags are cleared rather than the element being marked as
     * filtered.
     */
    static void makeInvisible(NLAbstractBase... bases) {
        makeInvisible(false, bases);
    }

    /**
     * Only elements that are currently visible are touched; others keep all their flags. With
     * addIsFiltered the element is marked IS_FILTERED and keeps its INNER_VISIBLE and
     * OUTER_VISIBLE flags. Without it, those two flags are cleared as well.
     */
    static void makeInvisible(boolean addIsFiltered, NLAbstractBase... bases) {
        if (bases == null) {
            return;
        }

        for (NLAbstractBase base : bases) {
            if (base != null) {
                if (base.hasFlag(NLParametersFlag.IS_VISIBLE)) {
                    base.removeFlag(NLParametersFlag.IS_VISIBLE);

                    if (addIsFiltered) {
                        base.addFlag(NLParametersFlag.IS_FILTERED);
                    } else {
                        base.removeFlag(NLParametersFlag.INNER_VISIBLE);
                        base.removeFlag(NLParametersFlag.OUTER_VISIBLE);
                    }
                }
            }
        }
    }

    /**
     * Elaborated gates are handed to the elaboration-aware variant before any null check; a null
     * start gate fails that instanceof test and returns null below. The search walks up from
     * startGate and returns the first gate whose mapping or design matches the signal's scope,
     * climbing only through BLOCK gates.
     */
    static NLInstanceGate findEnclosingScopeGate(NLInstanceGate startGate, IRfScopeElement signalScope) {
        if (startGate instanceof NLELInstanceGate) {
            return NLUtils.findELEnclosingScopeGate((NLELInstanceGate) startGate, signalScope);
        }
        if ((startGate == null) || !(signalScope instanceof IRfNamedElement)) {
            return null;
        }
        NLInstanceGate ret = null;
        // resolve the design of the signal scope
        signalScope = DesignUtils.getDesign(DesignUtils.DesignRequest.of((IRfNamedElement) signalScope, true));
        NLInstanceGate parentGate = startGate;
        while (true) {
            final IRfNamedElement mapping = parentGate.getMapping(IRfNamedElement.class);
            if (mapping == null) {
                break;
            }
            if (signalScope == mapping) {
                ret = parentGate;
                break;
            }
            IRfNamedElement mappingDesign = parentGate.getDesign();
            IRfNamedElement signalScopeDesign = (IRfNamedElement) signalScope;
            if (mappingDesign == signalScopeDesign) {
                ret = parentGate;
                break;
            }
            // VHDL architectures are reduced to their entities on both sides. Example: a signal
            // scoped in architecture rtl of entity e matches a gate whose design is architecture
            // beh of e, because both reduce to e. The reduction is recomputed on each iteration
            // from the unreduced values.
            if (DesignUtils.getDesignKind(mappingDesign) == ElementKind.VHDL_ARCHITECTURE) {
                mappingDesign = ((IRfEntityComplement) mappingDesign).getEntity();
            }
            if (DesignUtils.getDesignKind(signalScopeDesign) == ElementKind.VHDL_ARCHITECTURE) {
                signalScopeDesign = ((IRfEntityComplement) signalScopeDesign).getEntity();
            }
            if (mappingDesign == signalScopeDesign) {
                ret = parentGate;
                break;
            }
            // A non-BLOCK gate that did not match ends the search with null, so only block nesting
            // is climbed, not instance boundaries.
            if (parentGate.getKind() != NLGateKind.BLOCK) {
                break;
            }
            parentGate = parentGate.getEnclosingGate();
            if (parentGate == null) {
                break;
            }
        }
        return ret;
    }

    /**
     * Same walk as findEnclosingScopeGate, but the scope is compared with the description of each
     * gate's DiagramInstanceWrapper, and it is not resolved to a design up front.
     */
    static NLInstanceGate findELEnclosingScopeGate(NLELInstanceGate startGate, IRfScopeElement signalScope) {
        if ((startGate == null) || !(signalScope instanceof IRfNamedElement)) {
            return null;
        }
        NLInstanceGate ret = null;
        NLInstanceGate parentGate = startGate;
        while (true) {
            DiagramInstanceWrapper mapping = parentGate.getMapping(DiagramInstanceWrapper.class);
            if (mapping == null) {
                break;
            }
            if (signalScope == mapping.getDescription()) {
                ret = parentGate;
                break;
            }
            IRfNamedElement mappingDesign = parentGate.getDesign();
            IRfNamedElement signalScopeDesign = (IRfNamedElement) signalScope;
            if (mappingDesign == signalScopeDesign) {
                ret = parentGate;
                break;
            }
            if (DesignUtils.getDesignKind(mappingDesign) == ElementKind.VHDL_ARCHITECTURE) {
                mappingDesign = ((IRfEntityComplement) mappingDesign).getEntity();
            }
            if (DesignUtils.getDesignKind(signalScopeDesign) == ElementKind.VHDL_ARCHITECTURE) {
                signalScopeDesign = ((IRfEntityComplement) signalScopeDesign).getEntity();
            }
            if (mappingDesign == signalScopeDesign) {
                ret = parentGate;
                break;
            }
            if (parentGate.getKind() != NLGateKind.BLOCK) {
                break;
            }
            parentGate = parentGate.getEnclosingGate();
            if (parentGate == null) {
                break;
            }
        }
        return ret;
    }

    /**
     * Returns the ports that actually drive the connection, looking through logic gates. Each
     * source port that sits on a combinational logic gate is replaced by that gate's own source
     * ports, repeatedly, until none remain. Sequential always blocks are looked through only when
     * allowSequentialLogic is set and the block lives in a different gate from the connection. The
     * list returned by signal.getSourcePorts() is edited in place and returned.
     */
    @NotNull
    static List<NLPort> getSourcePortsSkippingLogic(final NLConnection signal, boolean allowSequentialLogic,
        DProgressMonitor monitor) throws DCanceledException {
        // Cancellation is checked before the null test and again for every port visited, so a long
        // flattening can be interrupted.
        checkCanceled(monitor);
        if (signal == null) {
            return Collections.emptyList();
        }
        KLayDiagramDebug.debugInfo(DebugRegion.FLOW_DIAGRAM_CONSTRUCTION, "Source ports skipping logic for ", signal);
        final List<NLPort> sourcePorts = signal.getSourcePorts();
        final Set<NLPort> visited = new HashSet<>();
        ListIterator<NLPort> listIterator = sourcePorts.listIterator();
        final NLGate signalGate = signal.getEnclosingGate();
        while (listIterator.hasNext()) {
            final NLPort port = listIterator.next();
            checkCanceled(monitor);

            final NLGate portEnclosingGate = port.getEnclosingGate();
            if (portEnclosingGate instanceof NLLogicGate) {
                // Parsed as "not sequential, or (sequential allowed and in a different gate)". A
                // sequential block in the same gate as the connection therefore always stays as a
                // source.
                if (portEnclosingGate.isSequentialAlwaysBlock() == false
                    || allowSequentialLogic && signalGate != portEnclosingGate.getEnclosingGate()) {
                    //since it has been visited
                    listIterator.remove();
                    visited.add(port);
                    KLayDiagramDebug.debugInfo(DebugRegion.FLOW_DIAGRAM_CONSTRUCTION, "Removed port", port);
                    //replacing the logic gate port with the logic gate's source ports
                    for (NLPort logicsourceport : portEnclosingGate.getSourcePorts()) {
                        //do not add if it is visited or if its present into the list
                        if (!visited.contains(logicsourceport) && !sourcePorts.contains(logicsourceport)) {
                            // ListIterator.add inserts at the removed port's position, in the
                            // order the logic gate lists them. Example: sources [p, q] where p is
                            // on combinational gate L with sources a and b become [a, b, q].
                            listIterator.add(logicsourceport);
                            KLayDiagramDebug.debugInfo(DebugRegion.FLOW_DIAGRAM_CONSTRUCTION, "Added port",
                                logicsourceport);
                        }
                    }
                    // we have modified the listIterator and we need to go to the state 
                    // of the initial iterator and restart to iterate
                    listIterator = sourcePorts.listIterator();
                }
            }
        }
        // The edited list itself is returned, not a copy.
        return sourcePorts;
    }

    /**
     * Destination-side twin of getSourcePortsSkippingLogic. Ports on eligible logic gates are
     * replaced by those gates' destination ports until none remain, and the list from
     * signal.getDestinationPorts() is edited in place.
     */
    @NotNull
    static List<NLPort> getDestinationPortsSkippingLogic(final NLConnection signal, boolean allowSequentialLogic,
        DProgressMonitor monitor) throws DCanceledException {
        checkCanceled(monitor);
        if (signal == null) {
            return Collections.emptyList();
        }
        KLayDiagramDebug.debugInfo(DebugRegion.FLOW_DIAGRAM_CONSTRUCTION, "Destination ports skipping logic for ",
            signal);
        final List<NLPort> destinationPorts = signal.getDestinationPorts();
        final Set<NLPort> visited = new HashSet<>();
        ListIterator<NLPort> listIterator = destinationPorts.listIterator();
        final NLGate signalGate = signal.getEnclosingGate();
        while (listIterator.hasNext()) {
            final NLPort port = listIterator.next();
            checkCanceled(monitor);
            final NLGate portEnclosingGate = port.getEnclosingGate();
            if (portEnclosingGate instanceof NLLogicGate) {
                // Same precedence as on the source side: a sequential block in the connection's
                // own gate is kept as a destination.
                if (portEnclosingGate.isSequentialAlwaysBlock() == false
                    || allowSequentialLogic && signalGate != portEnclosingGate.getEnclosingGate()) {
                    //since it has been visited
                    listIterator.remove();
                    // Removed ports are recorded so that cycles through logic gates cannot
                    // reinsert them.
                    visited.add(port);
                    KLayDiagramDebug.debugInfo(DebugRegion.FLOW_DIAGRAM_CONSTRUCTION, "Removed port", port);
                    //replacing the logic gate port with the logic gate's destination ports
                    for (NLPort logicdestinationport : portEnclosingGate.getDestinationPorts()) {
                        //do not add if it is visited or if its present into the list
                        if (!visited.contains(logicdestinationport) && !destinationPorts.contains(logicdestinationport)) {
                            listIterator.add(logicdestinationport);
                            KLayDiagramDebug.debugInfo(DebugRegion.FLOW_DIAGRAM_CONSTRUCTION, "Added port",
                                logicdestinationport);
                        }
                    }
                    // we have modified the listIterator and we need to go to the state 
                    // of the initial iterator and restart to iterate
                    listIterator = destinationPorts.listIterator();
                }
            }
        }
        return destinationPorts;
    }

    /**
     * Returns the name of an edge based on the names of the source and target
     * @param source source gate
     * @param destination target gate
     * @return the flow edge name
     */
    static String getFlowEdgeName(final NLGate source, final NLGate destination) {
        // Example: gates named u1 and u2 give "u1 - u2". A missing gate or a missing name gives an
        // empty string. getNLName returns a String argument unchanged.
        StringBuilder builder = new StringBuilder();
        if (source == null || destination == null) {
            return builder.toString();
        }
        final String sourceName = source.getName();
        final String destinationName = destination.getName();
        if (sourceName == null || destinationName == null) {
            return builder.toString();
        }
        builder.append(sourceName).append(FLOW_EDGE_SEPARATOR).append(destinationName);
        return NLUtils.getNLName(builder.toString());
    }

    static String getFlowEdgeName(final Collection<NLGate> sourceGates, final Collection<NLGate> destinationGates,
        NLPortDirection portDirection) {
        StringBuilder builder = new StringBuilder();
        // A null or empty collection on either side gives an empty name.
        if (sourceGates == null || destinationGates == null || sourceGates.isEmpty() || destinationGates.isEmpty()) {
            return builder.toString();
        }
        // Each collection contributes its own toString form, followed by the direction unless it
        // is DIR_NONE, so the same gate sets with different directions produce distinct names.
        builder.append(sourceGates).append(FLOW_EDGE_SEPARATOR).append(destinationGates);
        if (portDirection != NLPortDirection.DIR_NONE) {
            builder.append(FLOW_EDGE_SEPARATOR).append(portDirection);
        }

        return NLUtils.getNLName(builder.toString());
    }

    //utils used for resolving the same port names issues
    static String getSameNamedPortName(String nlName) {
        return nlName + "__dvt__internal__me__port";
    }

    /**
     * Null-safe; matches the marker at any position, not only as a suffix.
     */
    static boolean isSameNamedPortName(String nlName) {
        return nlName != null ? nlName.indexOf("__dvt__internal__me__port") > -1 : false;
    }

    /**
     * Example: "clk" becomes "clk" followed by the self-loop marker.
     * getPortNameFromSelfLoopPortName turns it back into "clk".
     */
    static String getSelfLoopPortName(String portName) {
        return portName + "__dvt__internal__self__loop_ port";
    }

    /**
     * Null-safe and requires the marker to be at the very end, whereas
     * getPortNameFromSelfLoopPortName cuts at its first occurrence.
     */
    static boolean isSelfLoopPortName(String portName) {
        if (portName != null && portName.endsWith("__dvt__internal__self__loop_ port")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns the text before the first occurrence of the self-loop marker, or null if the name is
     * null or lacks the marker.
     */
    static String getPortNameFromSelfLoopPortName(String selfLoopPortName) {
        if (selfLoopPortName == null) {
            return null;
        }
        final String selfLoopPortNameSuffix = "__dvt__internal__self__loop_ port";
        int index = selfLoopPortName.indexOf(selfLoopPortNameSuffix);
        if (index == -1) {
            return null;
        }
        return selfLoopPortName.substring(0, index);
    }

    /**
     * An instance gate that is neither COLLAPSED nor INVISIBLE counts one more level than its
     * deepest sub-gate; anything else counts 1. Example: an expanded top holding an expanded child
     * whose sub-gates are leaves gives leaf 1, child 2, top 3. An expanded gate with no sub-gates
     * stays at MIN_HDEPTH.
     */
    static int getHDepth(NLGate gate) {
        if (gate instanceof NLInstanceGate
            && ((NLInstanceGate) gate).getExpandState() != NLInstanceGateExpandState.COLLAPSED
            && ((NLInstanceGate) gate).getExpandState() != NLInstanceGateExpandState.INVISIBLE) {
            int max = MIN_HDEPTH;
            for (NLGate subGate : ((NLInstanceGate) gate).getSubGates()) {
                max = Math.max(max, 1 + getHDepth(subGate));
            }
            return max;
        } else {
            return 1;
        }
    }

    /**
     * Counts the enclosing gates up to the top: the top gate, or null, is level MIN_HLEVEL and
     * each nesting step adds one.
     */
    static int getHLevel(NLGate gate) {
        if (gate == null || gate.getEnclosingGate() == null) {
            return MIN_HLEVEL;
        } else {
            return Math.max(MIN_HLEVEL, 1 + getHLevel(gate.getEnclosingGate()));
        }
    }

    /**
     * Joins gate names from the top down to this gate. A gate without a name yields EMPTY_PATH,
     * which drops the ancestors' names for that call. The top gate is joined onto a null parent.
     */
    static ElementPath getPath(NLGate gate) {
        if (gate == null) {
            return ElementPath.EMPTY_PATH;
        }
        String name = gate.getName();
        if (name == null) {
            return ElementPath.EMPTY_PATH;
        }
        final NLInstanceGate enclosingGate = gate.getEnclosingGate();
        return ElementPath.join(enclosingGate != null ? getPath(enclosingGate) : null, name);
    }

    /**
     * @return the path with the names from the top instance to the specified gate.
     * NamedElements may be given labels to be used in diagrams. 
     * These labels are part of the gate.getLabel. This method extracts the names from the label of the gate.
     *
     * @param gate           - the gate for which the path is calculated
     */
    static ElementPath getDiagramPath(NLGate gate) {
        // Uses the first line of the label as the segment name, so an instance label
        // "u_core\n(core)" contributes "u_core". An empty first line, or a null label, falls back
        // to the gate's name. Ancestors are resolved the same way recursively.
        if (gate == null) {
            return ElementPath.EMPTY_PATH;
        }
        String label = gate.getLabel() != null ? gate.getLabel() : "";
        String name;
        if (label.contains("\n")) {
            name = label.substring(0, label.indexOf("\n"));
        } else {
            name = label;
        }
        if (name.isEmpty()) {
            name = gate.getName();
        }
        final NLInstanceGate enclosingGate = gate.getEnclosingGate();
        return ElementPath.join(enclosingGate != null ? getDiagramPath(enclosingGate) : null, name);
    }

    /**
     * @return the path with the names from the top instance to the specified connection.
     * NamedElements may be given labels to be used in diagrams. 
     * These labels are part of the connection.getLabel() and connection.getEnclosingGate().getLabel().
     * This method extracts the names from the labels. 
     */
    static ElementPath getConnectionPath(NLConnection connection) {
        // A connection with no enclosing gate has no diagram path; otherwise its label is appended
        // to the enclosing gate's diagram path.
        if (connection == null || connection.getEnclosingGate() == null) {
            return ElementPath.EMPTY_PATH;
        }
        final ElementPath path =
            ElementPath.join(NLUtils.getDiagramPath(connection.getEnclosingGate()), connection.getLabel());
        return path;
    }

    /**
     * @return the path with the names from the top instance to the specified port.
     * NamedElements may be given labels to be used in diagrams. 
     * These labels are part of the port.getLabel() and port.getEnclosingGate().getLabel().
     * This method extracts the names from the labels. 
     */
    static ElementPath getPortPath(NLPort port) {
        // The port's label is appended to the diagram path of its enclosing gate.
        if (port == null) {
            return ElementPath.EMPTY_PATH;
        }
        final ElementPath path = ElementPath.join(NLUtils.getDiagramPath(port.getEnclosingGate()), port.getLabel());
        return path;
    }

    /*provides a path for a NLGate*/
    static ElementPath getPath(NLGate gate, Function<NLGate, String> getName) {
        if (gate == null) {
            return ElementPath.EMPTY_PATH;
        }
        String name = getName.apply(gate);
        if (name == null) {
            return ElementPath.EMPTY_PATH;
        }
        final NLInstanceGate enclosingGate = gate.getEnclosingGate();
        return ElementPath.join(enclosingGate != null ? getPath(enclosingGate, getName) : null, name);
    }

    /*provides a path for a TCNode*/
    static ElementPath getPath(TCNode node) {
        if (node == null) {
            return ElementPath.EMPTY_PATH;
        }
        String name = NLUtils.getNLName(node);
        if (name == null) {
            return ElementPath.EMPTY_PATH;
        }
        final TCNode parent = node.parent;
        return ElementPath.join(parent != null && parent.hotVisible() ? getPath(parent) : null, name);
    }

    /*provides path segments for the breadcrumb for a NLInstanceGate*/
    static List<BreadcrumbSegment> getPathSegments(NLInstanceGate gate) {
        if (gate == null) {
            return Collections.emptyList();
        }

        if (gate.isTopGate()) {
            return Collections.emptyList();
        }

        final NLInstanceGate enclosingGate = gate.getEnclosingGate();
        if (enclosingGate == null) {
            return Collections.emptyList();
        }
        return DHBreadcrumbUtils.toBreadcrumbSegments(gate.getMapping(DiagramInstanceWrapper.class).getHierarchyPath(),
            false);
    }

    /**
     * A wrapper's binding is returned directly. Other inputs are resolved and the design is kept
     * only if its design kind is known, otherwise null. Several checks can match one object, and
     * the later assignment wins.
     */
    static IRfNamedElement getNLDesign(Object element) {
        if (element instanceof DiagramInstanceWrapper) {
            return ((DiagramInstanceWrapper) element).getBinding(true);
        }

        IRfNamedElement design = null;

        if (element instanceof TCNode) {
            design = DesignUtils.getDesign(((TCNode) element).designRequest());
        }
        if (element instanceof IRfNamedElement) {
            design = DesignUtils.getDesign(DesignRequest.of((IRfNamedElement) element, true));
        }
        if (element instanceof ELInstance) {
            design = ((ELInstance) element).getBinding(false);
        }

        return DesignUtils.getDesignKind(design) != ElementKind.UNKNOWN ? design : null;
    }

    /**
     * Resolution order: a TC gate uses its TCNode path. The top gate uses its stored top path
     * split on "." (or null when it has none). An elaborated non-BLOCK gate uses its wrapper's
     * hierarchy path. Everything else appends its name to the parent's path, so a null anywhere
     * above makes the result null.
     */
    static ElementPath getGatePathToTop(NLInstanceGate gate) {
        if (gate instanceof NLTCInstanceGate) {
            TCNode mapping = gate.getMapping(TCNode.class);
            if (mapping != null) {
                return mapping.getElementPath();
            }
        }

        final NLInstanceGate parentGate = gate.getEnclosingGate();

        if (parentGate == null) {
            return gate.getParameters().hasPath()
                ? ElementPath.from(gate.getParameters().getTopPath().toString(), ".")
                : null;
        } else if (gate instanceof NLELInstanceGate && gate.getKind() != NLGateKind.BLOCK) {
            DiagramInstanceWrapper mapping = gate.getMapping(DiagramInstanceWrapper.class);

            return mapping.getHierarchyPath();

        }
        ElementPath parentPath = getGatePathToTop(parentGate);
        if (parentPath == null) {
            return null;
        }
        parentPath = ElementPath.join(parentPath, gate.getName());

        return parentPath;

    }

    /**
     * Follows instance gate, then reflection project, then workspace project, then mixed-language
     * project, returning null at the first missing link. A power format model is returned only if
     * it defines power domains.
     */
    static DVTPFModel getPFModel(Object object) {
        final NLInstanceGate instance = object instanceof NLInstanceGate ? (NLInstanceGate) object : null;
        if (instance == null) {
            return null;
        }

        final IRfSingleLangProject rfProject = instance.getRfProject();
        if (rfProject == null) {
            return null;
        }
        final IProject iproject = rfProject.getProject();
        if (iproject == null) {
            return null;
        }
        final RfMixedLangProject rfMLP = RfMixedLangManager.getInstance().getRfMixedLangProject(iproject, false);
        if (rfMLP == null) {
            return null;
        }

        DVTPFModel pfModel;
        pfModel = rfMLP.getPFModel();

        return pfModel != null && pfModel.hasPowerDomains() ? pfModel : null;
    }

    /**
     * Recurses depth-first through the sub-gates and returns true at the first focused sub-gate or
     * focused signal of a sub instance gate. The signals of the given gate itself are not
     * examined, only those of its descendants.
     */
    static boolean containsSelectedElements(NLAbstractBase object) {
        final NLInstanceGate gate = object instanceof NLInstanceGate ? (NLInstanceGate) object : null;
        if (gate == null) {
            return false;
        }

        for (NLGate subGate : gate.getSubGates()) {
            if (subGate.hasFlag(NLParametersFlag.IS_FOCUSED)) {
                return true;
            }

            if (subGate instanceof NLInstanceGate) {
                for (NLConnection connection : ((NLInstanceGate) subGate).getSignals()) {
                    if (connection.hasFlag(NLParametersFlag.IS_FOCUSED)) {
                        return true;
                    }
                }
            }
            if (containsSelectedElements(subGate)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns a deep-copy of the model considering a selection
     * @param selection set of copied objects
     * @param config config
     * @param flags flags to be added to the copied elements (e.g. deleted)
     * @return the copied model and the selection within the copied model
     *
     */
    static SelectionNewModel copyModelForSelection(final Set<NLAbstractBase> selection, NLConfig config,
        final NLParametersFlag... flags) {
        // config must be non-null when the selection is non-empty.
        if ((selection == null) || selection.isEmpty()) {
            return null;
        }
        // Without a configured top instance, the top gate of an arbitrary selected element is used
        // and is assumed to be an NLInstanceGate.
        NLInstanceGate topInstance = config.getTopInstance();
        NLAbstractBase firstSelectedElement = selection.iterator().next();
        if (topInstance == null) {
            topInstance = (NLInstanceGate) firstSelectedElement.getTopGate();
        }
        // The selection is collected into an insertion-ordered set while the copy runs. The top
        // gate is filled in once copying returns.
        final SelectionNewModel result = new SelectionNewModel(null, new LinkedHashSet<NLAbstractBase>());
        final NLInstanceGate newModel =
            NLProcessors.copyModel(topInstance, new BiConsumer<NLAbstractBase, NLAbstractBase>() {
                @Override
                public void accept(NLAbstractBase original, NLAbstractBase copy) {
                    // The callback receives each original and its copy; only copies of selected
                    // originals are recorded and flagged.
                    if (!selection.contains(original)) {
                        return;
                    }
                    result.selection.add(copy);
                    for (int i = 0; i < flags.length; i++) {
                        // IS_DELETED first resets the copy: it clears all its flags, marks the
                        // parent for the action, empties instance gates and clears their ports'
                        // flags. Because the clearing happens as that flag is processed, flags
                        // listed before IS_DELETED are lost. Example: flags (IS_FOCUSED,
                        // IS_DELETED) leave only IS_DELETED on the copy.
                        if (flags[i] == NLParametersFlag.IS_DELETED) {
                            copy.removeAllFlags();

                            if (copy.getEnclosingGate() != null) {
                                copy.getEnclosingGate().addFlag(NLParametersFlag.IS_ACTION_SELECTED);
                            }

                            if (copy instanceof NLInstanceGate) {
                                //reset all contained after a delete
                                ((NLInstanceGate) copy).setSubGates(null);
                                ((NLInstanceGate) copy).setSignals(null);

                                for (NLPort port : ((NLInstanceGate) copy).getPorts()) {
                                    port.removeAllFlags();
                                }
                            }

                            if (copy instanceof NLConnection) {

                                // Targets inside the connection's own gate lose INNER_VISIBLE, and
                                // targets on other gates lose OUTER_VISIBLE.
                                for (NLPort target : ((NLConnection) copy).getTargets()) {
                                    if (target.getEnclosingGate().equals(copy.getEnclosingGate())) {
                                        target.removeFlag(NLParametersFlag.INNER_VISIBLE);
                                    } else {
                                        target.removeFlag(NLParametersFlag.OUTER_VISIBLE);
                                    }
                                }
                            }
                        }

                        //the given flag is added to the newly created objects
                        copy.addFlag(flags[i]);
                    }
                }
            });

        result.topGate = newModel;
        return result;
    }

    /**
     * VHDL entities and components are replaced by their resolved design. Every other kind is
     * returned unchanged.
     */
    static IRfNamedElement adjustTopElement(IRfNamedElement topElement) {
        final ElementKind designKind = DesignUtils.getDesignKind(topElement);
        if (designKind == ElementKind.VHDL_ENTITY || designKind == ElementKind.VHDL_COMPONENT) {
            topElement = DesignUtils.getDesign(DesignRequest.of(topElement, true));
        }
        return topElement;
    }

    /**
     * Checks is monitor is canceled only if it is not null
     * @param monitor having a cancel operation
     * @throws DCanceledException
     */
    static void checkCanceled(DProgressMonitor monitor) throws DCanceledException {
        // A null monitor means the operation cannot be cancelled, so the check is skipped.
        if (monitor != null) {
            monitor.checkCanceled();
        }
    }

    /**
     * Result of copyModelForSelection: the copied top gate and the copies of the selected
     * elements. Its fields are package-private and filled in by that method.
     */
    class SelectionNewModel {
        NLInstanceGate topGate;
        Set<NLAbstractBase> selection;

        SelectionNewModel(NLInstanceGate topGate, Set<NLAbstractBase> selection) {
            this.topGate = topGate;
            this.selection = selection;
        }

        public NLInstanceGate getTopGate() {
            return topGate;
        }

        public Set<NLAbstractBase> getSelection() {
            return selection;
        }
    }
}
