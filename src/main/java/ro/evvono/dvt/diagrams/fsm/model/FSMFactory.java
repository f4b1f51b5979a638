package ro.evvono.dvt.diagrams.fsm.model;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.fsm.model.IFSMCondition;
import ro.evvono.dvt.fsm.model.IFSMState;
import ro.evvono.dvt.fsm.model.IFSMTransition;
import ro.evvono.dvt.logic.form.model.LFFormula;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.RfElementPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidImplicit;
import ro.evvono.dvt.utils.DVTStringUtil;

/**
 * Factory class for the entities of {@link FSMModel}.
 */
public final class FSMFactory {

	/**
	 * Creates a model object based on the languageKind
	 *
	 * @param languageKind the language of the file.
	 * @return FSMModel object
	 */
	public static FSMModel createModel(LanguageKind languageKind) {
		// Only Verilog and VHDL models are supported; callers must handle null for every other
		// language.
		if ((languageKind != LanguageKind.VLOG) && (languageKind != LanguageKind.VHDL))
			return null;

		return new FSMModel(languageKind);
	}

	/**
	 * Creates a state object.
	 *
	 * @param theID        the theID associated with the state.
	 * @param scope        scope of the state.
	 * @param languageKind the language of the file
	 * @return FSMState object
	 */
	public static FSMState createState(IHid theID, IRfNamedElement scope, LanguageKind languageKind) {
		// Returns null for a missing or nameless identifier so that callers skip it and do not add
		// an unnamed state.
		if (theID == null)
			return null;

		String uniqueID = HidUtils.toNiceString(theID);
		if (uniqueID.isEmpty())
			return null;

		// The original spelling is kept for display, while the key is lowercased for VHDL because
		// VHDL identifiers are case-insensitive. This way "IDLE" and "idle" end up as one state.
		String niceID = uniqueID;
		if (languageKind == LanguageKind.VHDL) {
			uniqueID = uniqueID.toLowerCase();
		}

		String numberValueText = null;

		// Only implicit numeric identifiers get a value; for named states the parsers below
		// receive null text.
		if (theID instanceof IHidImplicit) {
			if (((IHidImplicit) theID).isNumber()) {
				numberValueText = theID.getName();
			}
		}
		
		Number numberValue = null;
		if(languageKind == LanguageKind.VLOG) {
			numberValue = DVTStringUtil.parseNumberVLOG(numberValueText, null, false);
		}
		else if(languageKind == LanguageKind.VHDL){
			numberValue = DVTStringUtil.parseNumberVHDL(numberValueText, null);
		}
		
		// Integer.MIN_VALUE means "no numeric encoding". A float value is excluded because it
		// cannot encode a state; larger integers are truncated by intValue.
		int number = (numberValue == null || numberValue instanceof Float) ? Integer.MIN_VALUE: numberValue.intValue();
		
		return new FSMState(uniqueID, niceID, (scope == null ? null : RfElementPath.pathInProject(scope)), number);
	}
	
	/**
	 * Creates a state object.
	 *
	 * @param theID        the element associated with the state.
	 * @param languageKind the language of the file
	 * @return FSMState object
	 */
	public static FSMState createState(IRfNamedElement theID, LanguageKind languageKind) {
		if (theID == null)
			return null;

		String uniqueID = theID.getName();
		if (uniqueID.isEmpty())
			return null;

		String niceID = uniqueID;
		if (languageKind == LanguageKind.VHDL) {
			uniqueID = uniqueID.toLowerCase();
		}

		// States created from declared elements never carry a numeric encoding.
		return new FSMState(uniqueID, niceID, RfElementPath.pathInProject(theID), Integer.MIN_VALUE);
	}

	
	/**
	 * Creates a condition based on a {@link LFFormula}
	 * 
	 * @param formula live formula that contains a condition
	 * @return the created condition
	 */
	public static FSMCondition createCondition(LFFormula formula) {
		if (formula == null)
			return null;
		
		return new FSMCondition(formula);
	}

	/**
	 * Creates an FSMInput object based on a formula
	 *
	 * @param formula the formula containing the condition
	 * @return the Input object
	 */
	public static FSMInput createInput(LFFormula formula) {
		if (formula == null)
			return null;

		// A null condition from createCondition would be skipped by the overload below, but
		// formula is already known to be non-null here.
		return createInput(Collections.singletonList(createCondition(formula)));
	}
	
	/**
	 * Creates an FSMInput object based on the conditions
	 * 
	 * @param conditions list of conditions
	 * @return the Input object
	 */
	public static FSMInput createInput(Collection<IFSMCondition> conditions) {
		// The shared EMPTY instance is returned instead of a new empty input. It is a shared
		// singleton, so callers must not add conditions to it.
		if(conditions == null || conditions.isEmpty())
			return FSMInput.EMPTY;

		FSMInput input = new FSMInput();
		for (IFSMCondition condition : conditions) {
			if(condition == null)
				continue;
			
			input.addCondition(condition);
		}
		
		// When every condition is null, the result is again the shared EMPTY instance.
		if(input.getConditions().isEmpty())
			return FSMInput.EMPTY;
		else
			return input;
	}
	
	/**
	 * Creates a starting transition based on the initial (starting) state
	 *
	 * @param dest the initial state.
	 * @return the transition object
	 */
	public static FSMTransition createStartTransition(IFSMState dest) {
		if (dest == null)
			return null;
		
		// A start transition comes out of the VOID pseudo-state with no input or variables. Unlike
		// createTransition, it is not registered on either state.
		return new FSMTransition(FSMInput.EMPTY, FSMState.VOID, dest, null, null);
	}

	/**
	 * Creates a transition object.
	 *
	 * @param input         input object for the transition
	 * @param src           source state
	 * @param dest          destination state
	 * @param nextStateVar  variable representing the next state
	 * @param stateVar      variable representing the current state (outgoing)
	 * @return the transition object
	 */
	public static FSMTransition createTransition(FSMInput input, IFSMState src, IFSMState dest, String stateVar,
			String nextStateVar) {
		if (input == null || src == null || dest == null)
			return null;

		// The transition is registered on both endpoints, so the state's transition lists stay
		// consistent for the table and selection code.
		FSMTransition trans = new FSMTransition(input, src, dest, stateVar, nextStateVar);
		src.addOutgoingTransition(trans);
		dest.addIncomingTransition(trans);
		return trans;
	}
	

	/**
	 * Remove transitions between two states inside the diagram.
	 *
	 * @param src  source state
	 * @param dest destination state
	 * @return true if at least one transition was removed
	 */
	public static boolean removeTransitions(IFSMState src, IFSMState dest) {
		if (src == null || dest == null)
			return false;

		// Removal goes through the iterator of the outgoing collection, so that collection must be
		// the state's own mutable list and not a copy.
		Collection<? extends IFSMTransition> transitions = src.getOutgoingTransitions();
		if (transitions == null || transitions.isEmpty())
			return false;
		boolean isRemoved = false;
		Iterator<? extends IFSMTransition> iterator = transitions.iterator();
		while (iterator.hasNext()) {
			IFSMTransition trans = iterator.next();
			// Destinations are matched by identity, not equals, and the incoming list of the
			// destination is updated to keep both sides in sync.
			if (trans.getDestination() == dest) {
				iterator.remove();
				dest.removeIncomingTransition(trans);
				isRemoved = true;
			}
		}
		return isRemoved;
	}
}
