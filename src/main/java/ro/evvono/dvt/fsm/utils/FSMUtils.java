/*
 * Static helpers for FSM diagrams: state and transition classification, and parsing of preference
 * strings into layout and label options. State comparisons build a state through FSMFactory and
 * rely on its equals. Start transitions are recognized by the VOID state and EMPTY input
 * constants, compared by identity. The string parsers map each unrecognized value to a fixed
 * default instead of failing.
 */
package ro.evvono.dvt.fsm.utils;

import de.cau.cs.kieler.kiml.options.Direction;
import de.cau.cs.kieler.klay.layered.p4nodes.NodePlacementStrategy;
import de.cau.cs.kieler.klay.layered.properties.LayerConstraint;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.diagrams.fsm.FSMDiagramConfiguration;
import ro.evvono.dvt.diagrams.fsm.editor.actions.TransitionLabelType;
import ro.evvono.dvt.diagrams.fsm.model.FSMCondition;
import ro.evvono.dvt.diagrams.fsm.model.FSMFactory;
import ro.evvono.dvt.diagrams.fsm.model.FSMInput;
import ro.evvono.dvt.diagrams.fsm.model.FSMState;
import ro.evvono.dvt.fsm.model.IFSMBase;
import ro.evvono.dvt.fsm.model.IFSMCondition;
import ro.evvono.dvt.fsm.model.IFSMInput;
import ro.evvono.dvt.fsm.model.IFSMState;
import ro.evvono.dvt.fsm.model.IFSMTransition;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.utils.DVTStringUtil;

public final class FSMUtils {
    private FSMUtils() {
    }

    public static final boolean isEqual(IFSMState fsmState, IHid rn, LanguageKind lk) {
        if (fsmState == null || rn == null) {
            return false;
        }

        // Equality depends on FSMState.equals matching a state built from the same identifier and
        // its element.
        IFSMState st = FSMFactory.createState(rn, rn.getElement(), lk);
        return fsmState.equals(st);
    }

    public static final boolean isEqual(IFSMState fsmState, IRfNamedElement ne, LanguageKind lk) {
        if (fsmState == null || ne == null) {
            return false;
        }

        IFSMState st = FSMFactory.createState(ne, lk);
        return fsmState.equals(st);
    }

    public static final boolean isEqual(IFSMState fsmState, IFSMState comparedState) {
        if (fsmState == null || comparedState == null) {
            return false;
        }

        return fsmState.equals(comparedState);
    }

    public static final boolean isStartTransition(IFSMTransition tran) {
        if (tran == null) {
            return false;
        }

        // Identity checks: source must be the VOID constant and input the EMPTY constant, and a
        // transition from VOID to VOID is not a start transition.
        if (tran.getSource() == FSMState.VOID && tran.getSourceInput() == FSMInput.EMPTY
                && tran.getDestination() != FSMState.VOID)
            return true;

        return false;
    }

    public static final boolean isLoopbackTransition(IFSMTransition tran) {
        if (tran == null) {
            return false;
        }

        // Compares by identity, so two equal but distinct state objects do not count as a
        // loopback.
        if (tran.getSource() == tran.getDestination())
            return true;

        return false;
    }

    public static final boolean isStartState(IFSMBase base){
        if(base instanceof FSMState){
            if(((FSMState)base).isStart()){
                return true;
            }
        }
        return false;
    }
    
    public static final boolean isEmptyCondition(IFSMCondition cond) {
        if(cond instanceof FSMCondition && ((FSMCondition)cond).isEmpty()){
            return true;
        }
        return false;
    }
    
    /**
     * Returns true as soon as any condition is non-empty, and false for a non-FSMInput, an input
     * without conditions or one whose conditions are all empty.
     */
    public static final boolean isEmptyInput(IFSMInput input) {
        if(!(input instanceof FSMInput)){
            return false;
        }
    	
	    FSMInput fsmInput = (FSMInput)input;
	    
	    List<IFSMCondition> conditions = fsmInput.getConditions();
	    
	    for (IFSMCondition condition : conditions) {
			if(!isEmptyCondition(condition)) {
				return true;
			}
		}
	    
    	return false;
    }

	public static Direction getDirectionFromString(String direction) {
		// Uppercased before lookup, so "down" maps to DOWN; a name with no matching constant makes
		// valueOf throw IllegalArgumentException.
		return Direction.valueOf(direction.toUpperCase());
	}

	public static NodePlacementStrategy getNodePlacementStrategyFromString(String nodePlacementStrategy) {

		// Exact, case-sensitive match; any other text falls through to BRANDES_KOEPF, and a null
		// string throws NullPointerException in the switch.
		switch (nodePlacementStrategy) {
		case "Network Simplex":
			return NodePlacementStrategy.NETWORK_SIMPLEX;
		case "Brandes Koepf":
		default:
			return NodePlacementStrategy.BRANDES_KOEPF;
		}
	}

	public static FSMDiagramConfiguration.EnforceTransitionPortsOption getEnforceTransitionPortsFromString(String enforceTransitionPorts) {

		// The value is normalized to title case before matching; unmatched text falls back to
		// ALL_STATES_EXCEPT_INITIAL.
		String niceTitleCase = DVTStringUtil.toNiceTitleCase(enforceTransitionPorts);
		switch (niceTitleCase) {
		case "None":
			return FSMDiagramConfiguration.EnforceTransitionPortsOption.NONE;
		case "All States":
			return FSMDiagramConfiguration.EnforceTransitionPortsOption.ALL_STATES;
		case "All States Except Initial":
		default:
			return FSMDiagramConfiguration.EnforceTransitionPortsOption.ALL_STATES_EXCEPT_INITIAL;
		}
	}

	public static LayerConstraint getLayerConstraintFromString(String layerConstraint) {
		// "Free" maps to NONE and "Last" to LAST_SEPARATE; anything else yields FIRST_SEPARATE.
		switch (layerConstraint) {
		case "Free":
			return LayerConstraint.NONE;
		case "Last":
			return LayerConstraint.LAST_SEPARATE;
		case "First":
		default:
			return LayerConstraint.FIRST_SEPARATE;
		}
	}

	public static TransitionLabelType getTransitionLabelTypeFromString(String transitionLabelType) {
		// Unrecognized labels fall back to INDEX.
		switch (transitionLabelType) {
		case "None":
			return TransitionLabelType.NONE;
		case "Condition":
			return TransitionLabelType.CONDITION;
		case "Index":
		default:
			return TransitionLabelType.INDEX;
		}
	}

	public static Set<String> getNamesFilteredInCondition(String namesInCondition) {
		// For " a, ,b ," split gives " a", " " and "b " because trailing empty strings are
		// dropped, and trimming and skipping blanks leaves {a, b} in input order.
		String[] newValueArray = namesInCondition.split(",");
		Set<String> newValues = Collections.emptySet();

		// Only input made of commas alone, such as ",,", splits to zero elements and returns the
		// immutable empty set; every other input gets a new mutable set.
		if (newValueArray.length > 0) {
			newValues = new LinkedHashSet<>(newValueArray.length);
			for (String newValue : newValueArray) {
				newValue = newValue.trim();
				if (newValue.isEmpty()) {
					continue;
				}

				newValues.add(newValue);
			}

		}
		return newValues;
	}

}
