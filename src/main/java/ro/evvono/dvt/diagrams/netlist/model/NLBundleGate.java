package ro.evvono.dvt.diagrams.netlist.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import ro.evvono.dvt.diagrams.netlist.utils.NLBusUtils;
import ro.evvono.dvt.diagrams.netlist.utils.NLUtils;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.util.DesignUtils;

/**
 * A NetList Gate
 * 
 *
 */
public class NLBundleGate extends NLInstanceGate {

    /** Specifies the bus width for the bus gate diagram label. */
    private String busWidthLabel;

    /**
     * Specifies whether the gate ports were added manually or based on the underlying signals.
     */
    private boolean isGateAdjusted;

    /**
     * Instantiates a new NLBundle gate.
     *
     * @param name
     *            the name
     * @param enclosingGate
     *            the enclosing gate
     */
    protected NLBundleGate(String name, NLInstanceGate enclosingGate) {
        super(name, enclosingGate);
    }

    /**
     * Inits the Netlist Bundle structure based on a design element
     *
     * @param source
     *            a design element
     *
     * @return the gate, or null if the source is not a bundle element
     */
    @Override
    protected NLBundleGate init(Object source) {
        // Init runs once; a second call returns the already built gate without touching kind,
        // mapping or ports again.
        if (isInit()) {
            return this;
        }
        boolean isInterfaceInstance = DesignUtils.isInterfaceInstance(source);
        boolean isInterfacePort = DesignUtils.isInterfacePort(source);
        boolean isCompositeSignal = DesignUtils.isCompositeSignal(source);

        // Only interface instances, interface ports and composite signals become bundle gates; any
        // other source yields null so the caller can try another gate type.
        if (!isInterfaceInstance && !isInterfacePort && !isCompositeSignal) {
            return null;
        }

        setKind(NLGateKind.BUNDLE);
        setMapping(source);

        // Interface instances get the full instance structure, while interface ports and composite
        // signals only get the same-named signal and port.
        return isInterfaceInstance ? initAsInstance(source) : initAsSimple(source);
    }

    @Override
    protected NLBundleGate initAsInstance(Object instance) {
        // A source that is not an instance element leaves the gate as it is, with only kind and
        // mapping set by init.
        if (!(instance instanceof IRfInstanceElement)) {
            return this;
        }

        super.initAsInstance(instance);

        // A gate drawn as a block keeps no inner same-named signal or port.
        if (hasFlag(NLParameters.NLParametersFlag.IS_GATE_AS_BLOCK)) {
            return this;
        }

        addSameNamedSignalAndPort(NLConnection.NLConnectionKind.BUNDLE_SIGNAL);
        return this;
    }

    /**
     * Creates a bus gate for a list of declared signals, which have the same name.
     *
     * @param source
     *            design element
     *
     * @return the NLBundle gate
     */
    private NLBundleGate initAsSimple(Object source) {
        addSameNamedSignalAndPort(NLConnection.NLConnectionKind.BUNDLE_SIGNAL);
        // Only composite signals get a port label and a bus width; interface ports keep the
        // defaults.
        if (isBusGate()) {
            computeSameNamedPortLabel(source);
            computeBusWidth(source);
        }
        return this;
    }

    /**
     * Gets the design.
     *
     * @return the design
     */
    @Override
    public IRfDesignElement getDesign() {
        // The design is looked up once and cached; a null result is not cached, so the lookup
        // repeats on each call until it finds one.
        if (design != null) {
            return design;
        }
        design = DesignUtils.getDesign(DesignUtils.DesignRequest.of(getMapping(IRfInstanceElement.class)));
        return design;
    }

    /**
     * Add all local connections inside the instance gate to the model
     *
     * @param ports
     *            the ports
     */
    @Override
    protected void addInternalSignalConnections(Collection<NLPort> ports) {
        List<NLPort> actualPorts = new ArrayList<>(ports);
        // The same-named port is linked through its own bundle signal, so it is dropped from the
        // list before the parent class wires the internal connections.
        actualPorts.remove(getSameNamedPort());

        super.addInternalSignalConnections(actualPorts);
    }

    /**
     * Gets the copy of itself.
     *
     * @param enclosingGate
     *            the enclosingGate
     * @return copy
     */
    @Override
    public NLGate getCopy(NLInstanceGate enclosingGate) {
        // The ports, the connections and the bus width label are not copied; the copy gets its
        // name, parameters, label, kind, mapping and adjusted flag only.
        NLGate copy = new NLBundleGate(getName(), enclosingGate);
        copy.setParameters(getParameters().getCopy());
        copy.setLabel(getLabel());
        copy.setKind(getKind());
        copy.setMapping(getMapping());
        ((NLBundleGate) copy).setGateAdjusted(isGateAdjusted());
        return copy;
    }

    /**
     * Checks if is a NLBundle gate.
     * 
     * @return true, if is NLBundle gate
     */
    public boolean isBusGate() {
        return DesignUtils.isCompositeSignal(getMapping());
    }

    public NLPort getOutputSameNamedPort() {
        if (ports == null || ports.isEmpty()) {
            return null;
        }

        // The output port is found by name in the ports map, using the output form of the gate's
        // same-named port name; it returns null if no such port exists.
        return ports.get(NLBusUtils.getOutputPortOrConnectionName(NLUtils.getSameNamedPortName(getName())));
    }

    private void computeSameNamedPortLabel(Object source) {
        NLPortLabelOptions portLabelOptions = NLPortLabelOptions.getFromParameters(getParameters());
        NLPort sameNamedPort = getSameNamedPort();
        // This assumes addSameNamedSignalAndPort already created the same-named port, which
        // initAsSimple guarantees by calling it first.
        sameNamedPort.setLabel(NLUtils.getNLLabel(source, null, portLabelOptions));
    }

    private void computeBusWidth(Object source) {
        String busLabel = NLUtils.getNLLabel(source, null,
                NLPortLabelOptions.of(NLPortLabelOptions.NLPortLabelOptionsFlag.DIAGRAM_SHOW_PORT_WIDTH));
        // The width is the text after the first colon of the label, trimmed; a label with no colon
        // leaves busWidthLabel unset (null).
        String[] splitPortLabel = busLabel.split(":");
        if (splitPortLabel.length < 2) {
            return;
        }

        setBusWidthLabel(splitPortLabel[1].trim());
    }

    public String getBusWidthLabel() {
        return busWidthLabel;
    }

    public void setBusWidthLabel(String portWidthLabel) {
        this.busWidthLabel = portWidthLabel;
    }

    public boolean isGateAdjusted() {
        return isGateAdjusted;
    }

    public void setGateAdjusted(boolean isGateAdjusted) {
        this.isGateAdjusted = isGateAdjusted;
    }
}
