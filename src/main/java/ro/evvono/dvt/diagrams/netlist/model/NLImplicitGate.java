/*
 * Instance gate of kind IMPLICIT with fresh factory parameters, no go-to source and an optional
 * reference to a connected gate. It can be copied under a new parent and can report whether all of
 * its signals are invisible. A static check tells whether a name is one of the reserved words.
 */
package ro.evvono.dvt.diagrams.netlist.model;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;

import ro.evvono.dvt.model.reflection.GoToInfo;

public class NLImplicitGate extends NLInstanceGate {

    private static final Set<String> RESERVED_WORDS = Set.of("default", "others");

    private NLGate connectedGate;

    /**
     * Constructor.
     *
     * @param name the name of the new instance gate
     * @param enclosingGate the enclosing gate in the hierarchy
     */
    protected NLImplicitGate(String name, NLInstanceGate enclosingGate) {
        super(name, enclosingGate);

        // Runs after super, so these parameters replace any copied in NLGate's constructor; the
        // overriding setParameters still carries the two port display flags across.
        this.setParameters(NLFactory.createParameters());
        this.setKind(NLGateKind.IMPLICIT);
    }

    public NLGate getConnectedGate() {
        return connectedGate;
    }

    public void setConnectedGate(NLGate connectedGate) {
        this.connectedGate = connectedGate;
    }

    @Override
    public Collection<GoToInfo> getGoToSource() {
        return Collections.emptyList();
    }

    @Override
    public NLGate getCopy(NLInstanceGate parentGate) {
        // connectedGate is not carried to the copy; parameters are copied, and label, kind and
        // mapping are passed on.
        NLImplicitGate gate = new NLImplicitGate(getName(), parentGate);
        gate.setParameters(getParameters().getCopy());
        gate.setLabel(getLabel());
        gate.setKind(getKind());
        gate.setMapping(getMapping());

        return gate;
    }

    /**
     * Check if all signal from all ports are invisible
     *
     * @return true is all signals are invisible
     */
    public boolean hasAllSignalsInvisible() {

        // Also returns true for a gate with no ports or no connections.
        for (NLPort port : getPorts()) {
            for (NLConnection signal : port.getConnections()) {
                if (signal.hasFlag(NLParameters.NLParametersFlag.IS_VISIBLE)) {
                    return false;
                }
            }
        }
        return true;
    }

    public static boolean isReservedWord(String name) {
        // A null name is never reserved.
        return name != null ? RESERVED_WORDS.contains(name) : false;
    }

}
