package ro.evvono.dvt.diagrams.netlist.model;

import ro.evvono.dvt.diagrams.netlist.model.NLParameters.NLParametersFlag;

/**
 * Base of the netlist model elements (gates, ports and connections): a name, a label shown in the
 * diagram, the gate that encloses the element and the parameters (flags) of the element.
 */
public abstract class NLAbstractBase {

    private String name;
    protected String label;
    private NLGate enclosingGate;
    /**
     * Null until parameters are set or a flag is added; the flag methods treat null as having no
     * flags.
     */
    private NLParameters parameters;

    protected NLAbstractBase(String name, NLGate enclosingGate) {
        this.name = name;
        this.enclosingGate = enclosingGate;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return the part of the name after the enclosing generate blocks; the whole name here
     */
    public String getLastSegmentName() {
        return getName();
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public NLGate getEnclosingGate() {
        return enclosingGate;
    }

    public void setEnclosingGate(NLGate enclosingGate) {
        this.enclosingGate = enclosingGate;
    }

    /**
     * @return the first enclosing gate that is not a generate block (a BLOCK gate), or null
     */
    public NLGate getEnclosingGateExcludingGenerateBlocks() {
        NLGate gate = getEnclosingGate();
        // Walks up through any number of nested BLOCK gates; for example, an element in a block
        // inside a block inside gate G gets G. A gate starts from its enclosing gate, not from
        // itself.
        while (gate != null && gate.getKind() == NLGateKind.BLOCK) {
            gate = gate.getEnclosingGate();
        }
        return gate;
    }

    /**
     * @return the outermost gate of the netlist this element belongs to; a gate without an
     *         enclosing gate is its own top gate
     */
    public NLGate getTopGate() {
        // A gate starts the walk from itself, so a gate with no enclosing gate is its own top
        // gate. Any other element without an enclosing gate gets null.
        NLGate gate = this instanceof NLGate ? (NLGate) this : getEnclosingGate();
        while (gate != null && gate.getEnclosingGate() != null) {
            gate = gate.getEnclosingGate();
        }
        return gate;
    }

    public NLParameters getParameters() {
        return parameters;
    }

    public void setParameters(NLParameters parameters) {
        this.parameters = parameters;
    }

    /**
     * An element without parameters gets empty ones first.
     */
    public void addFlag(NLParametersFlag flag) {
        if (parameters == null) {
            parameters = new NLParameters();
        }
        parameters.addFlag(flag);
    }

    public void removeFlag(NLParametersFlag flag) {
        // Removing a flag from an element without parameters does nothing, and no parameters are
        // created.
        if (parameters != null) {
            parameters.removeFlag(flag);
        }
    }

    public void removeAllFlags() {
        if (parameters != null) {
            parameters.removeAllFlags();
        }
    }

    /**
     * @return whether the flag is set; an element without parameters has no flag
     */
    public boolean hasFlag(NLParametersFlag flag) {
        return parameters != null && parameters.hasFlag(flag);
    }

    /**
     * @return whether any of the given flag bits is set
     */
    public boolean hasFlags(long flagValues) {
        return parameters != null && parameters.hasFlags(flagValues);
    }

    /**
     * Drops the links to the enclosing gate and the parameters, so the element no longer takes
     * part in the netlist.
     */
    protected void dispose() {
        // The name and label are kept. Afterwards hasFlag is false and getTopGate of a non-gate is
        // null, while addFlag would create fresh parameters.
        enclosingGate = null;
        parameters = null;
    }
}
