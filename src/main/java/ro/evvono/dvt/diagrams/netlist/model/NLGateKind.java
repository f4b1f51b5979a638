package ro.evvono.dvt.diagrams.netlist.model;

/**
 * Classifies gates; hierarchy walks treat INSTANCE as a stopping point and BLOCK as transparent.
 */
public enum NLGateKind {
    /**
     * Instance, block or other design object instaniated in respective design.
     */
    INSTANCE,
    /**
     * Design top level instance
     */
    DESIGN,
    /**
     * Block element of respective language (IF, FOR, CODE, etc)
     */
    BLOCK,
    /**
     * Port element
     */
    PORT,
    /**
     * Element of a <b>Verilog</b> always block
     */
    LOGIC,
    /**
     * Group of design objects
     */
    BUNDLE,
    /**
     * Power domain instance gate
     */
    POWER_DOMAIN,
    /**
     * Power switch instance gate
     */
    POWER_SWITCH,
    /**
     * Gate to be replaced with instance gat and side effect number is zero, unconnected also is zero
     */
    REFACTORING_OK,
    /**
     * Gate to be replaced with instance gat and has side effects
     */
    REFACTORING_SIDE_EFFECT,
    /**
     * Gate to be replaced with instance gate and has no inputs connected but has connections to outputs
     */
    REFACTORING_SIDE_UNCONNECTED,
    /**
     * Gate to be replaced with instance gate and all signals becomes invisible.
     */
    REFACTORING_INVISIBLE_GATE,
    /**
     * Implicit instance created automatically on connect
     */
    IMPLICIT;

}
