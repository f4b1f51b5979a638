/*
 * Builds finite-state-machine models from design code by treating one variable as the state
 * register. For that variable it collects the values it is assigned or compared with, and detects
 * a combinational next-state variable whose assigned values become states too. It then turns each
 * guarded assignment in a filtered normalized logic form into transitions between those states.
 * Single-variable conversion tries the enclosing design first and falls back to designs bound to
 * the variable through instance ports. Whole-design conversion picks candidates that are both
 * sequentially assigned and compared, then builds their models on a thread pool sharing one
 * normalized form.
 */
package ro.evvono.dvt.fsm.convert;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.IProgressMonitor;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.ElaborationDebugZone;
import ro.evvono.dvt.buildconfig.ElaborationExpressionControl;
import ro.evvono.dvt.diagrams.fsm.model.FSMFactory;
import ro.evvono.dvt.diagrams.fsm.model.FSMInput;
import ro.evvono.dvt.diagrams.fsm.model.FSMModel;
import ro.evvono.dvt.diagrams.fsm.model.FSMState;
import ro.evvono.dvt.diagrams.fsm.model.FSMTransition;
import ro.evvono.dvt.diagrams.fsm.model.IFSMViewSelectable;
import ro.evvono.dvt.elaboration.ELConstants;
import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.core.ELBuildPhase;
import ro.evvono.dvt.elaboration.core.ELConstantsManager;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.elaboration.core.ELManagerConfiguration;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.ELParamValuesHidEvaluator;
import ro.evvono.dvt.elaboration.model.IELMemory;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.fsm.debug.FSMDebugUtils;
import ro.evvono.dvt.fsm.model.IFSMModel;
import ro.evvono.dvt.fsm.model.IFSMState;
import ro.evvono.dvt.fsm.model.IFSMTransition;
import ro.evvono.dvt.fsm.utils.FSMUtils;
import ro.evvono.dvt.interpreter.XUtils;
import ro.evvono.dvt.logic.form.LFConverter;
import ro.evvono.dvt.logic.form.LFConverterOptions;
import ro.evvono.dvt.logic.form.LFElementConverter;
import ro.evvono.dvt.logic.form.LogicForm;
import ro.evvono.dvt.logic.form.model.LFFanIn;
import ro.evvono.dvt.logic.form.model.LFFormula;
import ro.evvono.dvt.logic.form.model.LFProgram;
import ro.evvono.dvt.logic.form.utils.LFCloneTransformation;
import ro.evvono.dvt.logic.form.utils.LFFilterTransformation;
import ro.evvono.dvt.logic.form.utils.LFUtils;
import ro.evvono.dvt.model.reflection.GoToInfo;
import ro.evvono.dvt.model.reflection.IReparseElement;
import ro.evvono.dvt.model.reflection.IRfActionBlockElement;
import ro.evvono.dvt.model.reflection.IRfBlockElement;
import ro.evvono.dvt.model.reflection.IRfConstantsHolderElement;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfEnumElement;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfListType;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.IRfTypeAliasElement;
import ro.evvono.dvt.model.reflection.NotNull;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidAccess;
import ro.evvono.dvt.model.reflection.semantic.extension.HidFlatteningOption;
import ro.evvono.dvt.model.reflection.semantic.extension.HidImplicit;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorVisitor;
import ro.evvono.dvt.model.reflection.semantic.extension.HidQualifierCache;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidImplicit;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperatorConstants;
import ro.evvono.dvt.model.reflection.util.DesignUtils;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.utils.BitVectorContext;
import ro.evvono.dvt.utils.DVTNumber;
import ro.evvono.dvt.utils.VlogBitVector;

/**
 * Converts a variable to an FSM.<br>
 * The convertion works using the normalized form of a design element.<br>
 * Keep in mind that only ActionBlocks are supported at this moment.
 */
public final class FSMConverter {
	
	/**
	 * MessageFormat pattern; {0} becomes the variable's string form, and the result is only
	 * written to the level-one debug output.
	 */
	private static final String NULL_NORMALIZED_FORM_MESSAGE = "NULL normalized form for variable: {0}\n";
	private static final String FINAL_STATE_VALUES_MESSAGE = "Final state values are: ";
	private static final String STATE_VARIABLES_MESSAGE = "State variables are: ";
	private static final String STARTING_STATE_VALUES_MESSAGE = "Starting state values are: ";
	private static final String NO_STATE_VALUES_MESSAGE = "Could not determine state values for variable: {0}\n";
	
	/**
	 * Qualifier mask passed to hasOccurrence to recognize operators that write a value, covering
	 * simple assignments and aliases; select assignments are checked separately with their own
	 * mask.
	 */
	private static final long ASSIGNMENT_QUALIFIERS = 
			HidQualifierCache.ALL_SIMPLE_ASSIGN_QUALIFIERS | HidQualifierCache.IS_ALIAS_QUALIFIER;

	/**
	 * Only static entry points exist, so no instance is ever needed.
	 */
	private FSMConverter() {
		//prevent instantiation
	}

	/**
	 * Converts a variable to a FSM model.
	 * 
	 * @param variable the variable.
	 * @param designEnclosingScope the design that encloses the variable, or null to use its enclosing scope.
	 * @param monitor the Progress Monitor.
	 * 
	 * @return {@link IFSMModel} or null.
	 */
	public static IFSMModel convert(IRfFieldElement variable, IRfNamedElement designEnclosingScope,
			IProgressMonitor monitor) {
		// A null variable ends the conversion at once, before any normalization work is done.
		if (variable == null) {
			return null;
		}

		// With no design given, the variable's own enclosing scope is used, but only when it is a
		// named element; anything else cannot be normalized and yields null.
		if (designEnclosingScope == null) {
			IRfScopeElement enclosingScope = variable.getEnclosingScope();
			if (! (enclosingScope instanceof IRfNamedElement)) {
				return null;
			}

			designEnclosingScope = (IRfNamedElement) enclosingScope;
		}

		// The whole design is normalized once, with a predicate that recognizes expressions
		// referring to this variable, so internalConvert can filter the form down to the
		// variable's assignments.
		LogicForm normalizedForm = LFConverter.INSTANCE.convertElementAndNormalize(designEnclosingScope,
				new StateVariableCheck(Collections.singletonList(variable)), LFConverterOptions.FSM_SET,
				HidFlatteningOption.NONE_EXCLUDED, monitor);
		IFSMModel model = internalConvert(variable, designEnclosingScope, normalizedForm, monitor);

		// The instance-based fallback runs when the local design gave no model or a model without
		// transitions. In that case the fallback's result is returned even when it is null or has
		// no transitions, so a transitionless local model is dropped.
		if (model == null || !model.hasTransitions()) {
			model = convertFromInstances(variable, designEnclosingScope, monitor);
			if (model != null && model.hasTransitions()) {
				return model;
			}
		} else {
			return model;
		}

		return model;
	}

	/**
	 * Tries to build the FSM by finding occurrences of the state variable inside modules that are
	 * wired to other instances.
	 * 
	 * @param stateVariable the state variable.
	 * @param designEnclosingScope the design that encloses the state variable.
	 * @param monitor the Progress Monitor.
	 * @return the FSM model or {@code null} if there are no FSM subdesigns.
	 */
	private static IFSMModel convertFromInstances(IRfFieldElement stateVariable,
			IRfNamedElement designEnclosingScope, IProgressMonitor monitor) {
		// Both the language kind and the project come from the variable itself here, unlike
		// internalConvert, which takes the project from the design.
		LanguageKind languageKind = stateVariable.getLanguageKind();
		IRfSingleLangProject rfProject = stateVariable.getRfProject();

		if (rfProject == null) {
			FSMDebugUtils.debugLevelOne(MessageFormat.format(NO_STATE_VALUES_MESSAGE, stateVariable));
			return null;
		}

		// Unlike internalConvert, this path reuses the project's own elaboration manager instead
		// of building a dummy one.
		ELManager manager = rfProject.getELManager();
		if (manager == null) {
			FSMDebugUtils.debugLevelOne(MessageFormat.format(NO_STATE_VALUES_MESSAGE, stateVariable));
			return null;
		}

		// Alias types are replaced by their translated type so that the equals checks against port
		// types and next-state candidates compare resolved types. If translation fails, the alias
		// itself is kept.
		IRfNamedElement stateVariableType = stateVariable.getAssociatedType();
		if (stateVariableType instanceof IRfTypeAliasElement) {
			IRfNamedElement translatedType = ((IRfTypeAliasElement) stateVariableType)
					.getTranslatedType(stateVariable.getEnclosingScope());
			if (translatedType != null) {
				stateVariableType = translatedType;
			}
		}

		// Scans the design for instance port connections that carry the state variable. The
		// wrapper then maps each bound design to its port and records port-to-local-variable
		// bindings.
		FSMBindingsWrapper bindingsWrapper = collectBindings(
				Collections.singleton(stateVariable), designEnclosingScope, monitor);
		// Without any instance scope seen during the scan there is nothing to fall back to, so
		// null is returned after a debug message.
		if (!bindingsWrapper.getInstanceFound()) {
			FSMDebugUtils.debugLevelOne(MessageFormat.format(NO_STATE_VALUES_MESSAGE, stateVariable));
			return null;
		}

		// The normalized form of every bound design must be computed here, before the loops below
		// read them through getNormalizedForm.
		bindingsWrapper.collectNormalizedForms(monitor);

		// Receives the textual left-hand sides seen while collecting values; createModel uses the
		// first one as the state variable's display name.
		Set<String> collectedStateVarNames = new LinkedHashSet<>();
		Map<IFSMState, IFSMState> stateValues = collectStateValuesFromInstances(stateVariable,
				bindingsWrapper, languageKind, manager, stateVariableType, collectedStateVarNames, monitor);
		if (stateValues.isEmpty()) {
			FSMDebugUtils.debugLevelOne(MessageFormat.format(NO_STATE_VALUES_MESSAGE, stateVariable));
			return null;
		}

		// keySet is a live view of stateValues, so the removals done by
		// computeNextStateVariableFromInstances also show up in this set and in the final debug
		// output.
		Set<IFSMState> stateValueKeys = stateValues.keySet();
		FSMDebugUtils.debugLevelOne(STARTING_STATE_VALUES_MESSAGE, stateValueKeys);

		// Insertion order matters: the top variable stays first and next-state variables are
		// appended after it, and createModel and replaceDefaultState read the first two elements
		// as state and next-state variable.
		Set<IRfFieldElement> stateVariables = new LinkedHashSet<>();
		stateVariables.add(stateVariable);

		// This call may add the next-state variable's values to stateValues, move next-state
		// entries into stateVariables, or clear stateValues entirely when a counter is detected.
		// That is why the emptiness check is repeated.
		Set<String> collectedNextStateVarNames = computeNextStateVariableFromInstances(stateVariable,
				bindingsWrapper, manager, stateVariableType, stateValues, stateVariables, monitor);
		if (stateValues.isEmpty()) {
			return null;
		}

		FSMDebugUtils.debugLevelOne(STATE_VARIABLES_MESSAGE, stateVariables);
		FSMDebugUtils.debugLevelOne(FINAL_STATE_VALUES_MESSAGE, stateValueKeys);

		// The model is built across all bound designs, so states and transitions from every
		// instance end up in one model.
		IFSMModel model = computeModelFromInstances(bindingsWrapper, languageKind, manager, stateVariableType,
				collectedStateVarNames, stateValueKeys, stateVariables, collectedNextStateVarNames);

		// The untranslated associated type is passed on because getEnumValues unwraps aliases and
		// list types itself.
		IRfNamedElement type = stateVariable.getAssociatedType();
		Collection<? extends IRfNamedElement> enumValues = getEnumValues(type);

		// For enum-typed variables, the catch-all default state is expanded into the enum values
		// it stands for.
		if (enumValues != null && !enumValues.isEmpty()) {
			replaceDefaultState(model, enumValues, stateVariables, languageKind);
			return model;
		}

		return model;
	}

	/**
	 * Finds the states of the state variables in all bound instances.
	 * 
	 * @param stateVariable the state variable.
	 * @param bindingWrapper the bindings wrapper.
	 * @param languageKind the source language kind.
	 * @param manager the elaboration manager.
	 * @param stateVariableType the state variable type.
	 * @param collectedStateVarNames a collector of names related to state variables (for generic
	 *                               models).
	 * @param monitor the Progress Monitor.
	 * @return the collected states.
	 */
	private static Map<IFSMState, IFSMState> collectStateValuesFromInstances(IRfFieldElement stateVariable,
			FSMBindingsWrapper bindingWrapper, LanguageKind languageKind, ELManager manager,
			IRfNamedElement stateVariableType, Set<String> collectedStateVarNames, IProgressMonitor monitor) {
		// Keys map to themselves so that an equal state can later be swapped for a richer
		// instance. Insertion order keeps states in discovery order.
		Map<IFSMState, IFSMState> stateValues = new LinkedHashMap<>();

		// Each entry pairs a bound design with the field holding the state there, which is an
		// instance port or, for the enclosing design, the state variable itself.
		for (Map.Entry<IRfNamedElement, IRfFieldElement> entry : bindingWrapper.getInstanceBindings().entrySet()) {
			IRfFieldElement variable = entry.getValue();
			IRfNamedElement designEnclosingScope = entry.getKey();
			LogicForm normalizedForm = bindingWrapper.getNormalizedForm(designEnclosingScope);
			if (normalizedForm == null) {
				FSMDebugUtils.debugLevelOne(MessageFormat.format(NULL_NORMALIZED_FORM_MESSAGE, variable));
				continue;
			}

			// The port's alias is translated in the top variable's enclosing scope, the same scope
			// used for stateVariableType, so that equal types compare equal.
			IRfNamedElement variableType = variable.getAssociatedType();
			if (variableType instanceof IRfTypeAliasElement) {
				IRfNamedElement translatedType = ((IRfTypeAliasElement) variableType)
						.getTranslatedType(stateVariable.getEnclosingScope());
				if (translatedType != null) {
					variableType = translatedType;
				}
			}

			// Only instances whose port type matches the state variable's type add values. A port
			// with no resolved type adds none.
			if (variableType == null || !variableType.equals(stateVariableType)) {
				FSMDebugUtils.debugLevelOne(MessageFormat.format(NO_STATE_VALUES_MESSAGE, stateVariable));
				continue;
			}

			// Values found through each matching instance are merged; putAll keeps an existing key
			// and replaces only its value when an equal state is found again.
			stateValues.putAll(getValuesOfStateVariables(variable, stateVariableType, designEnclosingScope,
					collectedStateVarNames, languageKind, monitor, manager, bindingWrapper.getPortsBindings()));
			// The message only reports that nothing was found so far; the loop goes on with the
			// remaining instances.
			if (stateValues.isEmpty()) {
				FSMDebugUtils.debugLevelOne(MessageFormat.format(NO_STATE_VALUES_MESSAGE, stateVariable));
			}
		}

		return stateValues;
	}

	/**
	 * Runs next-state detection in every bound design and unions the next-state entries found,
	 * then moves them from the value map into the set of state variables. The returned names are
	 * the textual left-hand sides of the next-state assignments.
	 */
	private static Set<String> computeNextStateVariableFromInstances(IRfFieldElement topStateVariable,
			FSMBindingsWrapper bindingWrapper, ELManager manager, IRfNamedElement stateVariableType,
			Map<IFSMState, IFSMState> stateValues, Set<IRfFieldElement> stateVariables,
			IProgressMonitor monitor) {
		Set<String> collectedNextStateVarNames = new LinkedHashSet<>();
		Set<IFSMState> nextStateVariables = new HashSet<>();
		Map<IRfFieldElement, IRfFieldElement> portsBindings = bindingWrapper.getPortsBindings();

		// The top variable's scope is passed so that next-state candidates declared next to the
		// top state variable are accepted even when the instance's port lives in another scope.
		IRfScopeElement enclosingScope = topStateVariable.getEnclosingScope();

		for (Map.Entry<IRfNamedElement, IRfFieldElement> entry : bindingWrapper.getInstanceBindings().entrySet()) {
			IRfFieldElement variable = entry.getValue();
			IRfNamedElement designEnclosingScope = entry.getKey();
			LogicForm normalizedForm = bindingWrapper.getNormalizedForm(designEnclosingScope);
			// Each call can also add values to stateValues, or clear it when a counter-like
			// assignment is found; the caller checks for emptiness afterwards.
			Set<IFSMState> nextStateVariable = computeNextStateVariable(normalizedForm, variable,
					stateVariableType, designEnclosingScope, enclosingScope, stateValues,
					collectedNextStateVarNames, monitor, manager, portsBindings);
			nextStateVariables.addAll(nextStateVariable);
		}

		removeNextStateVariables(stateValues, stateVariables, nextStateVariables);

		return collectedNextStateVarNames;
	}

	/**
	 * The model is threaded through createModel as its pre-existing model, so the first form with
	 * usable content creates it and later forms only add states and transitions. The result stays
	 * null when no form contributed.
	 */
	private static IFSMModel computeModelFromInstances(FSMBindingsWrapper bindingWrapper,
			LanguageKind languageKind, ELManager manager, IRfNamedElement stateVariableType,
			Set<String> collectedStateVarNames, Set<IFSMState> stateValueKeys, Set<IRfFieldElement> stateVariables,
			Set<String> collectedNextStateVarNames) {
		IFSMModel model = null;
		Map<IRfFieldElement, IRfFieldElement> portsBindings = bindingWrapper.getPortsBindings();

		for (Map.Entry<IRfNamedElement, LogicForm> entry : bindingWrapper.getNormalizedForms().entrySet()) {
			LogicForm normalizedForm = entry.getValue();
			IRfNamedElement designEnclosingScope = entry.getKey();

			// The stored normalized form is cloned before filtering so that it stays intact for
			// other users. The filter keeps programs that assign any state variable, declarations
			// included, with ports mapped to their local variables.
			LogicForm filteredForm = normalizedForm.apply(LFCloneTransformation.INSTANCE)
					.apply(new LFFilterTransformation(prog -> isAssignmentOfState(prog, stateVariables, true,
							portsBindings)));

			replaceStateVariablesWithValues(filteredForm, stateVariables, stateValueKeys);
			model = createModel(stateValueKeys, stateVariables, stateVariableType, filteredForm,
					collectedStateVarNames, collectedNextStateVarNames, languageKind, designEnclosingScope,
					manager, model, portsBindings);
		}

		return model;
	}

	/**
	 * Converts a variable to a FSM model.
	 * 
	 * @param stateVariable        - The state variable.
	 * @param designEnclosingScope - The design.
	 * @param normalizedForm       - The normalized form of the design.
	 * @param monitor              - The progress monitor
	 * 
	 * @return the {@link IFSMModel} or null.
	 */
	private static IFSMModel internalConvert(IRfFieldElement stateVariable,
			IRfNamedElement designEnclosingScope, LogicForm normalizedForm, IProgressMonitor monitor) {
		// A null form means normalization produced nothing, so no value search is attempted.
		if (normalizedForm == null) {
			FSMDebugUtils.debugLevelOne(MessageFormat.format(NULL_NORMALIZED_FORM_MESSAGE, stateVariable));
			return null;
		}

		LanguageKind languageKind = stateVariable.getLanguageKind();

		// Receives the textual left-hand sides of the state variable's assignments, whose first
		// entry becomes the display name in the model.
		Set<String> collectedStateVarNames = new LinkedHashSet<>();

		IRfSingleLangProject rfProject = designEnclosingScope.getRfProject();
		if (rfProject == null) {
			FSMDebugUtils.debugLevelOne(MessageFormat.format(NO_STATE_VALUES_MESSAGE, stateVariable));
			return null;
		}
		// A dedicated elaboration manager with a dummy configuration, no expression controls and
		// no debug zones. Here it only serves to evaluate constants for one-hot case detection.
		ELManager manager = new ELManager(rfProject.getMixedLangProjectParent(), IELMemory.ELMemoryType.STANDARD,
				ELBuildPhase.NONE,
				ELManagerConfiguration.newDummyWithControlConfig(false,
						EnumSet.noneOf(ElaborationExpressionControl.class),
						Collections.emptySet(), false),
				new ELConstantsManager(), EnumSet.noneOf(ElaborationDebugZone.class));
		// Alias types are translated in the variable's own scope so that type comparisons in
		// next-state detection and one-hot matching use the resolved type.
		IRfNamedElement stateVariableType = stateVariable.getAssociatedType();

		if (stateVariableType instanceof IRfTypeAliasElement) {
			IRfNamedElement translatedType = ((IRfTypeAliasElement) stateVariableType)
					.getTranslatedType(stateVariable.getEnclosingScope());
			if (translatedType != null) {
				stateVariableType = translatedType;
			}
		}

		Map<IFSMState, IFSMState> stateValues = getValuesOfStateVariables(stateVariable, stateVariableType,
				designEnclosingScope, collectedStateVarNames, languageKind, monitor, manager);
		if (stateValues.isEmpty()) {
			FSMDebugUtils.debugLevelOne(MessageFormat.format(NO_STATE_VALUES_MESSAGE, stateVariable));
			return null;
		}

		// keySet is a live view, so entries removed from stateValues by removeNextStateVariables
		// disappear from this set too.
		Set<IFSMState> stateValueKeys = stateValues.keySet();
		FSMDebugUtils.debugLevelOne(STARTING_STATE_VALUES_MESSAGE, stateValueKeys);

		// Sized for the usual pair of state variable and next-state variable; the state variable
		// must stay first.
		Set<IRfFieldElement> stateVariables = new LinkedHashSet<>(2);
		stateVariables.add(stateVariable);

		// Filled with the textual left-hand sides of next-state assignments; its first entry names
		// the next-state variable in the model.
		Set<String> collectedNextStateVarNames = new LinkedHashSet<>();
		// Returns the collected values that are really next-state variables and, as a side effect,
		// adds the values assigned to them to stateValues. It may also clear stateValues when a
		// counter is detected.
		Set<IFSMState> nextStateVariables = computeNextStateVariable(normalizedForm, stateVariable, stateVariableType, designEnclosingScope, stateVariable.getEnclosingScope(), stateValues, collectedNextStateVarNames, monitor, manager);
		// Moves next-state entries out of the value map and into stateVariables, so they act as
		// variables rather than states.
		removeNextStateVariables(stateValues, stateVariables, nextStateVariables);
		
		// Empty when a counter-like update aborted detection or when every collected value turned
		// out to be a variable.
		if (stateValues.isEmpty()) {
			return null;
		}

		FSMDebugUtils.debugLevelOne(STATE_VARIABLES_MESSAGE, stateVariables);
		FSMDebugUtils.debugLevelOne(FINAL_STATE_VALUES_MESSAGE, stateValueKeys);

		// Works on a clone so the caller's form is not changed, which matters when several
		// conversions share one form. Only programs that assign a state variable are kept,
		// declaration initial values included.
		LogicForm filteredForm = normalizedForm.apply(LFCloneTransformation.INSTANCE)
				.apply(new LFFilterTransformation(
						prog -> isAssignmentOfState(prog, stateVariables, true)));
		// Holds are rewritten as explicit assignments of the compared value before transitions are
		// looked for.
		replaceStateVariablesWithValues(filteredForm, stateVariables, stateValueKeys);

		IFSMModel model = createModel(stateValueKeys, stateVariables, stateVariableType, filteredForm,
				collectedStateVarNames, collectedNextStateVarNames, languageKind, designEnclosingScope, manager);

		// The untranslated type is used because getEnumValues unwraps aliases and list types
		// itself.
		IRfNamedElement type = stateVariable.getAssociatedType();
		Collection<? extends IRfNamedElement> enumValues = getEnumValues(type);

		if (enumValues != null && !enumValues.isEmpty()) {
			replaceDefaultState(model, enumValues, stateVariables, languageKind);
			return model;
		}
		
		return model;
	}

	/**
	 * In the fan-in border of each implication, replaces the state variables with the
	 * state values they are compared to in the antecedent.
	 */
	private static void replaceStateVariablesWithValues(LogicForm filteredForm,
			Set<IRfFieldElement> stateVariables, Set<IFSMState> stateValueKeys) {
		// The filter predicate returns true for every program, so it is used only to reach each
		// implication and rewrite its consequent in place.
		if (filteredForm != null && !filteredForm.isEmpty()) {
			filteredForm.apply(new LFFilterTransformation(program -> {
				
				if (!(program instanceof LFProgram.LFImplication)) {
					return true;
				}
				
				// Maps each state variable to the state-value expression it is compared with in
				// this implication's antecedent.
				Map<IRfNamedElement, IHid> stateVariableValues = new LinkedHashMap<>(2);
				collectStateVariableValues(((LFProgram.LFImplication) program).antec, stateVariables, stateValueKeys,
						stateVariableValues);

				// Only atomic consequents have a single fan-in whose border can be rewritten;
				// other shapes are kept unchanged.
				LFProgram conseq = ((LFProgram.LFImplication) program).conseq;
				if (!(conseq instanceof LFProgram.LFAtomicProgram)) {
					return true;
				}

				LFFanIn fan = ((LFProgram.LFAtomicProgram) conseq).fan;
				List<IHid> border = fan.getBorder();
				if (border == null) {
					return true;
				}

				// The border is copied because replaceHidFromBorder changes it while the loop
				// runs. For example, with the antecedent state == IDLE and a consequent whose
				// border is state (a hold), the border entry becomes IDLE, so the hold reads as a
				// transition to IDLE.
				List<IHid> borderCopy = new ArrayList<>(border);
				for (IHid borderHid : borderCopy) {
					IHid value = stateVariableValues.get(borderHid.getElement());
					if (value == null) {
						continue;
					}

					fan.replaceHidFromBorder(borderHid, value);
				}

				return true;
			}));
		}
	}
	
	/**
	 * Walks every atomic formula of the antecedent and records, for each state variable, the value
	 * expression it is compared with, provided that value's name matches a known state ID. A later
	 * comparison for the same variable overwrites an earlier one.
	 */
	private static void collectStateVariableValues(LFFormula startFormula,
			Set<IRfFieldElement> stateVariables, Set<IFSMState> stateValueKeys,
			Map<IRfNamedElement, IHid> result) {
		// The callback returns true in every case; it is used for its side effect on result.
		LFUtils.flattenFormula(startFormula, atomicFormula -> {
			
			if (!(atomicFormula instanceof LFFormula.LFAtomicFormula)) {
				return true;
			}
			
			IHidObject expression = ((LFFormula.LFAtomicFormula) atomicFormula).getExpr();
			if (!(expression instanceof HidOperator)) {
				return true;
			}
			
			// An if-condition wraps the actual comparison as its left-hand value, so the
			// comparison is unwrapped before it is tested.
			if (((HidOperator) expression).isIfCondition()) {
				expression = ((HidOperator) expression).getLHValue();
			}
			
			if (expression instanceof HidOperator &&
					(((HidOperator) expression).isEquality() || ((HidOperator) expression).isCaseItemCondition())) {
				
				List<IHid> flattenToHids = new ArrayList<IHid>(
						HidUtils.flattenToHids(expression, HidFlatteningOption.IMPLICITS_EXCLUDED));
				
				// Only plain two-sided comparisons are used. Something like state == A + 1
				// flattens to more than two hids and is ignored.
				if (flattenToHids.size() != 2) {
					return true;
				}
				
				IHid firstMember = flattenToHids.get(0);
				IHid secondMember = flattenToHids.get(1);
				if (!(firstMember instanceof Hid) || !(secondMember instanceof Hid)) {
					return true;
				}
				
				IRfNamedElement firstElement = firstMember.getElement();
				if (firstElement == null) {
					return true;
				}
				
				IRfNamedElement secondElement = secondMember.getElement();
				if (secondElement == null) {
					return true;
				}
				
				// Either side may hold the state variable, so both orders are checked, and the
				// other side's name is matched against state IDs.
				if (stateVariables.contains(firstElement)) {
					for (IFSMState state : stateValueKeys) {
						if (state.getID().equals(secondElement.getName())) {
							result.put(firstElement, secondMember);
							break;
						}
					}
				} else if (stateVariables.contains(secondElement)) {
					for (IFSMState state : stateValueKeys) {
						if (state.getID().equals(firstElement.getName())) {
							result.put(secondElement, firstMember);
							break;
						}
					}
				}
							
		    }
			
			
			return true;
		});
	}

	/**
	 * Replaces the catch-all default state of an enum-typed variable with the enum values it
	 * stands for. Its outgoing transitions are copied onto enum states that have no outgoing
	 * transitions, and onto new states for enum values missing from the model. Example: enum {A,
	 * B, C, D} with A having transitions, B none, and default → A gives B → A plus new states C
	 * and D, each with a copied transition to A.
	 */
	private static void replaceDefaultState(IFSMModel model,
			Collection<? extends IRfNamedElement> enumValues, Set<IRfFieldElement> stateVariables,
			LanguageKind languageKind) {
		IFSMState defaultState = model.getDefaultState();
		if (defaultState == null) {
			return;
		}

		Iterator<IRfFieldElement> iterator = stateVariables.iterator();
		// The first set element is the state variable and the second, when present, the next-state
		// variable; with only one element both names are the same.
		String stateVarName = iterator.next().getName();
		String nextStateVarName = !iterator.hasNext() ? stateVarName : iterator.next().getName();

		// The default state leaves the model's collections, but its outgoing transitions are still
		// read below as templates.
		model.getStates().remove(defaultState);
		model.getStartStates().remove(defaultState);

		List<IFSMState> resolveToDefault = new ArrayList<>(4);

		Iterator<? extends IRfNamedElement> enumValueIter = enumValues.iterator();
		// Enum values that already have a state are removed from enumValues, so the final loop
		// only creates states for values the model lacks. Matched states without outgoing
		// transitions are remembered so they can inherit the default behaviour.
		enumValueLoop: while (enumValueIter.hasNext()) {
			IRfNamedElement enumValue = enumValueIter.next();
			for (IFSMState state : model.getStates()) {
				if (FSMUtils.isEqual(state, enumValue, languageKind)) {
					if (state.getOutgoingTransitions().isEmpty()) {
						resolveToDefault.add(state);
					}

					enumValueIter.remove();
					continue enumValueLoop;
				}
			}
		}

		for (IFSMState defaultCandidate : resolveToDefault) {
			for (IFSMTransition trans : defaultState.getOutgoingTransitions()) {
				FSMTransition newTrans = FSMFactory.createTransition((FSMInput) trans.getSourceInput(),
						defaultCandidate, trans.getDestination(), stateVarName, nextStateVarName);
				// Copying the original transition's markers keeps navigation pointing at the
				// source of the default branch.
				for (GoToInfo marker : ((IFSMViewSelectable) trans).hasGoToSource()) {
					newTrans.addMarker(marker);
				}
			}
		}

		for (IRfNamedElement enumValue : enumValues) {
			FSMState newState = FSMFactory.createState(enumValue, languageKind);
			// A new state's marker points to the enum value's declaration, since no assignment in
			// the code produced it.
			GoToInfo newStateMarker = GoToInfo.sourceOf(enumValue);
			newState.addMarker(newStateMarker);

			for (IFSMTransition trans : defaultState.getOutgoingTransitions()) {
				FSMTransition newTrans = FSMFactory.createTransition((FSMInput) trans.getSourceInput(),
						newState, trans.getDestination(), stateVarName, nextStateVarName);
				for (GoToInfo marker : ((IFSMViewSelectable) trans).hasGoToSource()) {
					newTrans.addMarker(marker);
				}
			}

			model.addState(newState);
		}
	}

	/**
	 * Returns the enum type's values (the argument is false) after unwrapping lists and aliases,
	 * or null when the type is not an enum.
	 */
	private static Collection<? extends IRfNamedElement> getEnumValues(IRfNamedElement type) {
		IRfNamedElement element = unpackListType(type);

		if (element instanceof IRfEnumElement) {
			IRfEnumElement enumType;
			if (((enumType = ((IRfEnumElement) element)) == ((IRfEnumElement) element))) {
				return enumType.getEnumValues(false);
			}
		}

		return null;
	}

	/**
	 * Peels list element types and alias translations until a plain type is reached. Names already
	 * seen stop the loop, which guards against cyclic aliases. Example: an alias state_t of an
	 * enum records "state_t", translates to the enum, and the loop ends because the enum is
	 * neither list nor alias. A failed translation yields null.
	 */
	private static IRfNamedElement unpackListType(IRfNamedElement type) {
		Set<String> typeAliasNames = new LinkedHashSet<>(4);

		while ((type instanceof IRfListType || type instanceof IRfTypeAliasElement)
				&& !typeAliasNames.contains(type.getName())) {
			if (type instanceof IRfListType) {
				typeAliasNames.add(type.getName());
				type = ((IRfListType) type).getAssociatedType();
			}

			if (type instanceof IRfTypeAliasElement) {
				typeAliasNames.add(type.getName());
				type = ((IRfTypeAliasElement) type).getTranslatedType(type.getEnclosingScope());
			}
		}

		return type;
	}

	/**
	 * Same as the main overload, with no port bindings.
	 */
	private static Set<IFSMState> computeNextStateVariable(LogicForm normalizedForm,
			IRfFieldElement stateVariable, IRfNamedElement stateVariableType,
			IRfNamedElement designEnclosingScope, IRfScopeElement topStateElementEnclosingScope,
			Map<IFSMState, IFSMState> stateValues, Set<String> collectedNextStateVarNames,
			IProgressMonitor monitor, ELManager manager) {
		return computeNextStateVariable(normalizedForm, stateVariable, stateVariableType,
				designEnclosingScope, topStateElementEnclosingScope, stateValues,
				collectedNextStateVarNames, monitor, manager, Collections.emptyMap());
	}

	/**
	 * Treats collected values that are themselves variables, as in state <= next, as possible
	 * next-state variables. A candidate is accepted when it is a non-constant field in an allowed
	 * scope with a matching type, assigned only combinationally and never like a counter. Accepted
	 * entries are returned, and the values assigned to them are merged into stateValues.
	 */
	private static Set<IFSMState> computeNextStateVariable(LogicForm normalizedForm,
			IRfFieldElement stateVariable, IRfNamedElement stateVariableType,
			IRfNamedElement designEnclosingScope, IRfScopeElement topStateElementEnclosingScope,
			Map<IFSMState, IFSMState> stateValues, Set<String> collectedNextStateVarNames,
			IProgressMonitor monitor, ELManager manager, Map<IRfFieldElement, IRfFieldElement> portsBindings) {
		// Nothing to inspect without values or a form, so no next-state variable is reported.
		if (stateValues == null || stateValues.isEmpty() || normalizedForm == null) {
			return Collections.emptySet();
		}

		Set<IFSMState> nextStateVariables = new LinkedHashSet<>();
		Set<IFSMState> nextStateValues = new LinkedHashSet<>();

		IRfScopeElement stateVariableEnclosingScope = stateVariable.getEnclosingScope();

		for (IFSMState stateValue : stateValues.keySet()) {
			IRfNamedElement resolved = stateValue.getElement();
			if (!(resolved instanceof IRfFieldElement)) {
				continue;
			}

			IRfFieldElement nextStateVariable = (IRfFieldElement) resolved;
			// Constants such as parameters are genuine state values, not next-state variables.
			if (ELUtils.isVLOGConstant(nextStateVariable) || ELUtils.isVHDLConstant(nextStateVariable)) {
				continue;
			}

			IRfScopeElement nextStateEnclosingScope = nextStateVariable.getEnclosingScope();
			// A candidate must share the state variable's scope or the top state variable's scope.
			// When the top scope is null, the scope test never rejects a candidate.
			if (!stateVariableEnclosingScope.equals(nextStateEnclosingScope) && topStateElementEnclosingScope != null &&
					!topStateElementEnclosingScope.equals(nextStateEnclosingScope)) {
				continue;
			}

			IRfNamedElement assocType = nextStateVariable.getAssociatedType();
			if (assocType instanceof IRfTypeAliasElement) {
				IRfNamedElement translatedType = ((IRfTypeAliasElement) assocType)
						.getTranslatedType(nextStateEnclosingScope);
				if (translatedType != null) {
					assocType = translatedType;
				}
			}

			// The candidate's resolved type must equal the state type, except that any two list
			// types are accepted as a match.
			if (assocType == null
					|| (!assocType.equals(stateVariableType) &&
							!(assocType instanceof IRfListType && stateVariableType instanceof IRfListType))) {
				continue;
			}

			// Declarations are excluded here (false), so an initial value alone does not make a
			// variable look assigned. A candidate with no other assignment is skipped below.
			LogicForm filteredForm = normalizedForm.apply(LFCloneTransformation.INSTANCE)
					.apply(new LFFilterTransformation(prog -> isAssignmentOfState(prog,
							Collections.singleton(nextStateVariable), false, portsBindings)));

			if (!filteredForm.content.isEmpty()) {
				// A candidate assigned under a clock edge is itself a register, not a
				// combinational next-state signal.
				boolean hasSequentialLogic = filteredForm.content.stream()
						.map(prog -> LFUtils.getFormulaFromProgram(prog))
						.filter(formula -> DesignUtils.isSequentialFormula(formula)).findAny().isPresent();

				if (hasSequentialLogic) {
					FSMDebugUtils.debugLevelOne(
							"Candidate for next state '" + nextStateVariable + "' has sequential logic");
					continue;
				}

				// A one-element array serves as a mutable flag that the visitor and the lambdas
				// can set.
				boolean[] shouldStop = new boolean[1];
				
				List<IRfFieldElement> counterVars = Arrays.asList(stateVariable, nextStateVariable);
				// Flags a right-hand operator that reads the state or candidate variable, as in
				// next = state + 1, which is handled as a counter and not as an FSM.
				Predicate<HidOperator> checkForCounter = operator -> {
					Set<IHid> flattened = HidUtils.flattenToHids(operator, HidFlatteningOption.FSM_ONLY_HIDS);
					for (IHid rhHid : flattened) {
						if (counterVars.contains(rhHid.getElement())) {
							return true;
						}
					}

					return false;
				};

				Map<IFSMState, IFSMState> candidateNextStateValues = getValuesOfStateVariables(
						Collections.singleton(nextStateVariable), assocType, designEnclosingScope,
						nextStateVariable.getLanguageKind(), shouldStop, checkForCounter, collectedNextStateVarNames,
						monitor, manager, portsBindings);
				
				// A counter aborts the whole detection: stateValues is cleared so that callers see
				// no values and return null.
				if (shouldStop[0]) {
					FSMDebugUtils.debugLevelOne(
							"Unsupported operations (E.g. counters, bit select) for variables " + counterVars);
					stateValues.clear();
					return Collections.emptySet();
				}

				nextStateVariables.add(stateValue);
				if (!candidateNextStateValues.isEmpty()) {
					for (IFSMState nextStateValue : candidateNextStateValues.keySet()) {
						// Values equal to the state variable itself, as in next = state, are holds
						// and add no state.
						if (stateVariable != nextStateValue.getElement()) {
							nextStateValues.add(nextStateValue);
						}
					}
				}
			}
		}

		// Accepts the split only when next-state entries are fewer than half of all values.
		// Example: {IDLE, RUN, next} gives 2 × 1 = 2 < 3, so it is accepted; {A, next} gives 2 ≥
		// 2, so it is rejected and the candidate's values are discarded.
		if (2 * nextStateVariables.size() >= stateValues.size()) {
			return Collections.emptySet();
		}

		// addValueToExisting keeps an equal state that already has a nice ID, so duplicates
		// between the two variables collapse into one entry.
		for (IFSMState newStateValue : nextStateValues) {
			addValueToExisting(stateValues, newStateValue);
		}

		return nextStateVariables;
	}

	/**
	 * The cast holds because computeNextStateVariable only returns states whose element is an
	 * IRfFieldElement. Appending keeps the state variable first in the ordered set.
	 */
	private static void removeNextStateVariables(Map<IFSMState, IFSMState> stateValues,
			Set<IRfFieldElement> stateVariables, Set<IFSMState> nextStateVariables) {
		for (IFSMState nextStateVariable : nextStateVariables) {
			stateVariables.add((IRfFieldElement) nextStateVariable.getElement());
			stateValues.remove(nextStateVariable);
		}
	}

	/**
	 * Creates a {@link IFSMModel} from the states, the state variables and the logic
	 * form.
	 * 
	 * @param startState         - the states
	 * @param stateVariables      - the state variables
	 * @param stateVarType       - the variable type
	 * @param form               - the logical form
	 * @param collectedStateVarNames - the collected names
	 * @param languageKind
	 * @param enclosingScope
	 * @param manager
	 * @return the created {@link IFSMModel}
	 */
	private static IFSMModel createModel(Set<IFSMState> startState, Set<IRfFieldElement> stateVariables,
			IRfNamedElement stateVarType, LogicForm form, Set<String> collectedStateVarNames,
			Set<String> collectedNextStateVarNames, LanguageKind languageKind,
			IRfNamedElement enclosingScope, ELManager manager) {
		// Builds a fresh model with no port bindings.
		return createModel(startState, stateVariables, stateVarType, form, collectedStateVarNames,
				collectedNextStateVarNames, languageKind, enclosingScope, manager, null,
				Collections.emptyMap());
	}
	
	private static IFSMModel createModel(Set<IFSMState> startState, Set<IRfFieldElement> stateVariables,
			IRfNamedElement stateVarType, LogicForm form, Set<String> collectedStateVarNames,
			Set<String> collectedNextStateVarNames, LanguageKind languageKind,
			IRfNamedElement enclosingScope, ELManager manager, IFSMModel preExistingModel,
			Map<IRfFieldElement, IRfFieldElement> portsBindings) {
		// With nothing to add, the earlier model (possibly null) is handed back unchanged so that
		// accumulation across instances continues.
		if (startState == null || startState.isEmpty() || stateVariables == null || stateVariables.isEmpty()
				|| form.isEmpty()) {
			
			return preExistingModel ;
		}

		Iterator<IRfFieldElement> iterator = stateVariables.iterator();
		IRfFieldElement stateVar = iterator.next();
		IRfFieldElement nextStateVar = !iterator.hasNext() ? stateVar : iterator.next();

		// A collected textual left-hand side is preferred over the declared name, so generic or
		// indexed variables keep the spelling seen in the code.
		String stateVarName = !collectedStateVarNames.isEmpty() ? collectedStateVarNames.iterator().next()
				: stateVar.getName();
		String nextStateVarName = !collectedNextStateVarNames.isEmpty()
				? collectedNextStateVarNames.iterator().next() : nextStateVar.getName();

		// When reusing a model it must be an FSMModel, because states and variables are added
		// through that class.
		FSMModel model = preExistingModel != null ? (FSMModel) preExistingModel
				: FSMFactory.createModel(languageKind);
		model.addStateVar(stateVar);
		// A next-state variable is recorded only when it differs from the state variable.
		if (stateVar != nextStateVar) {
			model.addNextStateVar(nextStateVar);
		}

		// Each state is treated as a transition target: the programs whose assignment to a state
		// variable carries this state's value are collected first.
		for (IFSMState state : startState) {
			model.addState(state);

			List<LFProgram> transitions = form.content.stream()
					.filter(prog -> isTransitionToState(prog, stateVariables, state, languageKind,
							portsBindings))
					.collect(Collectors.toList());

			if (transitions.isEmpty()) {
				FSMDebugUtils
						.debugLevelOne("Could not determine transitions to state " + state.getID());
				continue;
			}

			for (LFProgram transitionProg : transitions) {
				LFFormula complexFormula = LFUtils.getFormulaFromProgram(transitionProg);

				Set<IFSMState> collectedStates = new LinkedHashSet<>();
				// The callback always returns false and is used for its side effect. For each
				// non-clocked atomic condition it finds the state values compared with a state
				// variable and maps them onto the known state objects.
				LFUtils.flattenFormula(complexFormula, formula -> {
					if (!(formula instanceof LFFormula.LFAtomicFormula)) {
						return false;
					}

					if (DesignUtils.isSequentialAtomicFormula(formula)) {
						return false;
					}
					
					Set<IHidOperator> memberOperators = HidUtils
							.flattenToOperators(LFUtils.getHidOperator((LFFormula.LFAtomicFormula) formula));
					if (memberOperators == null || memberOperators.isEmpty()) {
						return false;
					}

					for (IHidOperator memberOperator : memberOperators) {
						// Inequalities are not accepted here, and exitWhenValidState is true so no
						// markers are added; counter tests are off because this only reads
						// conditions.
						Collection<IFSMState> validOtherObjects = getValidStateValues(memberOperator, stateVariables, stateVarType,
								null, null, null, false, null, languageKind, true, enclosingScope, manager, portsBindings);
						if (validOtherObjects == null || validOtherObjects.isEmpty()) {
							continue;
						}

						validStateLoop: for (IFSMState validOtherObject : validOtherObjects) {
							// Matching against startState reuses the same state objects, so
							// transitions connect states that are already in the model.
							for (IFSMState matchingState : startState) {
								if (FSMUtils.isEqual(matchingState, validOtherObject)) {
									collectedStates.add(matchingState);
									continue validStateLoop;
								}
							}
						}
					}

					return false;
				});

				// A condition naming source states yields transitions from each of them; an
				// assignment without any state in its condition marks the target as a start state,
				// as a reset assignment would.
				if (!collectedStates.isEmpty()) {
					FSMDebugUtils.debugLevelOne(collectedStates.size() > 1,
							"Multiple source states " + collectedStates + " for '" + state + "'");

					// The transition input is the condition with every state-variable test and
					// clock edge removed.
					LFFormula inputFormula = makeInputFromFormula(complexFormula, stateVariables, portsBindings);

					if (inputFormula == null) {
						FSMDebugUtils.debugLevelOne("Input from formula " + complexFormula + " is null");
						continue;
					}

					for (IFSMState otherState : collectedStates) {
						IFSMTransition trans = FSMFactory.createTransition(
								FSMFactory.createInput(inputFormula),
								otherState, state, stateVarName, nextStateVarName);
						if (trans == null) {
							FSMDebugUtils.debugLevelOne("Could not create trans from " + otherState
									+ " to " + state + " for condition " + inputFormula);
							continue;
						}

						// The model keeps the flag once it is set, so a final self-loop does not
						// clear it after other transitions were found.
						model.setHasTransitions(otherState != state);

						// Each fan-in marker of the program is attached so the transition can
						// navigate to its assignment.
						LFUtils.checkFanInOfProgram(transitionProg, fan -> {
							trans.addMarker(fan.getMarker());
							return true;
						});
					}
				} else {
					if (model.hasStartState(state)) {
						FSMDebugUtils.debugLevelOne("Already added start state '" + state + "'");
						continue;
					}

					state.setIsStart(true);
					model.addStart(state);
				}
			}
		}

		// Two start states joined by a transition cannot both be real starts, so both lose the
		// start flag. Example: reset assigns IDLE and an unguarded assignment sets RUN, with IDLE
		// → RUN found; IDLE and RUN both become pseudo starts.
		Set<IFSMState> pseudoStarts = new LinkedHashSet<>();

		Collection<? extends IFSMState> initialStartStates = model.getStartStates();
		for (IFSMState startState2 : initialStartStates) {
			if (pseudoStarts.contains(startState2)) {
				continue;
			}

			Collection<? extends IFSMTransition> outgoingTransitions = startState2.getOutgoingTransitions();
			for (IFSMTransition outgoing : outgoingTransitions) {
				IFSMState dest = outgoing.getDestination();
				if (dest.isStart() && dest != startState2) {
					startState2.setIsStart(false);
					dest.setIsStart(false);

					pseudoStarts.add(startState2);
					pseudoStarts.add(dest);
				}
			}
		}

		FSMDebugUtils.debugLevelOne(!pseudoStarts.isEmpty(),
				"Found pseudo start states " + pseudoStarts);
		// The demoted states are removed from the start-state collection obtained from the model.
		initialStartStates.removeAll(pseudoStarts);

		return model;
	}

	/**
	 * True when a fan-in of the program assigns a state variable (after mapping ports to local
	 * variables) and its border holds a value equal to the state. Example: state <= RUN has center
	 * state and border [RUN], so it matches the RUN state.
	 */
	private static boolean isTransitionToState(LFProgram prog, Set<IRfFieldElement> stateVariables,
			IFSMState state, LanguageKind languageKind, Map<IRfFieldElement, IRfFieldElement> portsBindings) {
		return LFUtils.checkFanInOfProgram(prog, fanIn -> {

			IRfNamedElement resolvedElement = fanIn.getSimpleCenterResolved();
			if (portsBindings.containsKey(resolvedElement)) {
				resolvedElement = portsBindings.get(resolvedElement);
			}

			if (!stateVariables.contains(resolvedElement)) {
				return false;
			}

			for (IHid hid : fanIn.getBorder()) {
				if (FSMUtils.isEqual(state, hid, languageKind)) {
					return true;
				}
			}

			return false;
		});
	}

	/**
	 * Creates an input for LFormula object.
	 * 
	 * It creates a ComplexFormula from a formula by removing the assignments of
	 * the state variable
	 * 
	 * Usage: For a formula: stateVar = 3'd2, instance_direction = 1, the method
	 * returns: instance_direction = 1
	 * 
	 * @param startFormula    - any complex formula
	 * @param stateVariables  - the state variables
	 * @param portsBindings   - the port to local variable bindings
	 * @return the input {@link LFFormula}
	 */
	@NotNull
	private static LFFormula makeInputFromFormula(LFFormula startFormula, Set<IRfFieldElement> stateVariables,
			Map<IRfFieldElement, IRfFieldElement> portsBindings) {
		// Keeps the non-empty, non-clocked atomic formulas that mention no state variable, either
		// directly or through a bound port, and joins them with AND.
		List<LFFormula> filteredFormulas = LFUtils.flattenFormula(startFormula, formula -> {

			if (LFUtils.isEmptyFormula(formula)) {
				return false;
			}

			Set<IHid> collected = new HashSet<>();
			formula.collectExprHids(collected, HidFlatteningOption.NONE_EXCLUDED);
			
			IRfNamedElement namedElement;
			for (IHid formulaHid : collected) {
				if (stateVariables.contains(namedElement = formulaHid.getElement()) ||
						portsBindings.containsKey(namedElement) && stateVariables.contains(portsBindings.get(namedElement))) {
					return false;
				}
			}

			return !DesignUtils.isSequentialAtomicFormula(formula);
		});

		return LFUtils.andFormulas(filteredFormulas);
	}

	/**
	 * Same as the main overload, with no port bindings.
	 */
	private static boolean isAssignmentOfState(LFProgram prog, Set<IRfFieldElement> vars, boolean acceptInitialValue) {
		return isAssignmentOfState(prog, vars, acceptInitialValue, Collections.emptyMap());
	}
	
	/**
	 * With acceptInitialValue false, declaration fan-ins do not count, so initializers are
	 * ignored.
	 */
	private static boolean isAssignmentOfState(LFProgram prog, Set<IRfFieldElement> vars,
			boolean acceptInitialValue, Map<IRfFieldElement, IRfFieldElement> portsBindings) {
		return LFUtils.checkFanInOfProgram(prog, fanin -> {
			IRfNamedElement resolvedElement = fanin.getSimpleCenterResolved();
			if (portsBindings.containsKey(resolvedElement)) {
				resolvedElement = portsBindings.get(resolvedElement);
			}

			if (vars.contains(resolvedElement) && (acceptInitialValue || !fanin.isDeclaration())) {
				return true;
			}

			return false;
		});
	}

	/*
	 * ************************************************************
	 * *****************METHODS FOR STATE TRANSITIONS**************
	 * ************************************************************
	 */

	/**
	 * Finds all possible {@link IFSMState} values for a {@link Hid} or
	 * {@link IHidImplicit}.
	 * 
	 * @param operator                    - the object used for detecting a value
	 * @param inputVars                   - variable matching pattern
	 * @param inputVarType
	 * @param testForCounter
	 * @param collectedInputVarNames      - list of names associated to stateVar and
	 *                                    nextStateVar (FSM models)
	 * @param allowInequality             - detect equality or inequality
	 * @param languageKind
	 * @param exitWhenValidState
	 * @param manager
	 * @return a set of {@link IFSMState} or null.
	 */
	private static Collection<IFSMState> getValidStateValues(IHidOperator operator,
			Set<IRfFieldElement> inputVars, IRfNamedElement inputVarType,
			Predicate<HidOperator> testForCounter, boolean[] shouldStop, Set<String> collectedInputVarNames,
			boolean allowInequality, ParserPath parserPath, LanguageKind languageKind,
			boolean exitWhenValidState, IRfNamedElement enclosingScope, ELManager manager,
			Map<IRfFieldElement, IRfFieldElement> portsBinding) {

		// Five operator forms can yield state values: assignments, select assignments,
		// comparisons, case items, and inside expressions. Anything else returns null at once.
		boolean isAssignment = operator.hasOccurrence(ASSIGNMENT_QUALIFIERS);
		boolean isSelectedAssignment = operator
				.hasOccurrence(HidQualifierCache.ALL_SELECT_ASSIGN_QUALIFIERS);
		boolean isEquality = allowInequality ? operator.isEqualityOrInequality()
				: operator.isEquality();
		boolean isCaseItemExpression = operator.hasOccurrence(HidQualifierCache.IS_CASE_ITEM_EXPRESSION_QUALIFIER);
		boolean isInsideExpression = operator.isInside();

		if (!isAssignment && !isEquality && !isSelectedAssignment && !isCaseItemExpression && !isInsideExpression) {
			return null;
		}

		// A select assignment with one right-hand value is only used when that value is itself an
		// operator, which then replaces the outer one. A non-operator value ends the search.
		if (isSelectedAssignment) {
			ListContainer<IHidObject> rhValues = operator.getRHValues();
			if (rhValues.size() == 1) {
				IHidObject rfHidObject = rhValues.get(0);
				if (rfHidObject.getHidKind() != IHidObject.HidKind.OPERATOR) {
					return null;
				}

				operator = (IHidOperator) rfHidObject;
			}
		}

		// A selected left side such as st[i] is reduced to its base name, except for method calls,
		// so indexed writes still match the state variable.
		IHidObject lhObject = operator.getLHValue();
		if (HidUtils.isHidAccess(lhObject)) {
			IHid lhHid = HidUtils.getHidFrom(lhObject);
			
			List<IHidObject> selects = ((HidAccess) lhObject).getSelects();
			if (selects != null && !selects.isEmpty()) {
				if (lhHid != null && !lhHid.isMethodCall(false)) {
					lhObject = lhHid;
				}
			}
		}

		// The left side must be one of the input variables, directly or through its port binding.
		if (HidUtils.isHid(lhObject)) {
			IRfNamedElement lhVar = HidUtils.getResolvedElement(lhObject);
			IRfNamedElement lhVarBinding = portsBinding.containsKey(lhVar) ? portsBinding.get(lhVar) : null;
			if (!inputVars.contains(lhVar) && !inputVars.contains(lhVarBinding)) {
				return null;
			}

			ListContainer<IHidObject> rhHids = operator.getRHValues();
			if (rhHids == null || rhHids.size() != 1) {
				return null;
			}

			// Records the left-hand text, which later names the state or next-state variable in
			// the model.
			if (collectedInputVarNames != null) {
				collectedInputVarNames.add(HidUtils.toNiceString(operator.getLHValue()));
			}

			IHidObject candidate = rhHids.get(0);
			if (HidUtils.isOperator(candidate)) {
				HidOperator rhOperator = (HidOperator) candidate;				
				// In an assignment, a ternary is opened up into its branch values. Any other
				// right-hand operator only feeds the counter test: state <= state + 1 sets the
				// stop flag, while state <= a & b does not, but both return null.
				if (isAssignment) {
					if (rhOperator.isConditionalTernary()) {
						return internalCollectTernaryRHValues(rhOperator, inputVars, operator.getOccurrence(), parserPath, languageKind,
								exitWhenValidState, testForCounter, shouldStop, portsBinding);
					} else if (testForCounter != null && shouldStop != null) {
						shouldStop[0] = testForCounter.test(rhOperator);
						return null;
					}
				}
								
				// Case items and inside lists carry their choices as a variadic list, and each
				// choice may give a state. The loop runs from last to first, so the set holds them
				// in reverse source order.
				if ((isCaseItemExpression || isInsideExpression) && 
						rhOperator.getOperatorKind() == IHidOperatorConstants.OperatorKind.VARIADIC_OPERATOR &&
						rhOperator.hasRHValues()) {
					
					Set<IFSMState> stateValues = new LinkedHashSet<>();
					
					HidOperatorOccurrence rhOperatorOccurrence = rhOperator.getOccurrence();
					ListContainer<IHidObject> rhValues = rhOperator.getRHValues();
					for (int i = rhValues.size() - 1; i >= 0; i--) {
						IHidObject member = rhValues.get(i);
						
						IFSMState stateValue = internalGetValidStateValue(member, inputVars,
								rhOperatorOccurrence, parserPath,
								languageKind, exitWhenValidState, portsBinding);
						if (stateValue != null) {
							stateValues.add(stateValue);
						}
					}
					
					if (!stateValues.isEmpty()) {
						return stateValues;
					}
					
					return null;
				}
			} else {
				IFSMState stateValue = internalGetValidStateValue(candidate, inputVars, operator.getOccurrence(),
						parserPath, languageKind, exitWhenValidState, portsBinding);
				if (stateValue != null) {
					return Collections.singleton(stateValue);
				}
			}
		} else if (isCaseItemExpression && HidUtils.isHidImplicit(lhObject) && manager != null) {
			// Detect case(1'b1) ... 1'b0:
			ELParamValuesHidEvaluator evaluator = ELParamValues.EMPTY.getHidEvaluator(enclosingScope,
					null, manager);
			IHidEvaluationGuardian guardian = ELUtils.getEvalGuardian(
					ELConstants.EvalExceptionZone.DEFAULT_VALUE_PARAM, enclosingScope, null, false,
					manager);
			BitVectorContext noContext = BitVectorContext.of(enclosingScope, false);
			
			IELParamValue lhValue = XUtils.getValue(ELUtils.evaluate(lhObject, evaluator, noContext, guardian));
			if (!(lhValue instanceof ELParamValues.ParamValueNumber)) {
			    return null;
			}
			
			DVTNumber lhNumber = lhValue.getDVTNumber();
			if (!(lhNumber instanceof VlogBitVector)) {
			    return null;
			}
			
			//either the LHS is 1, or it is not 1-bit wide. else, we have "case 1'b0 value: ..."
			if (!lhNumber.equals(VlogBitVector.BIT_ONE) && lhNumber.getSize() == 1) {
			    return null;
			}
			
			ListContainer<IHidObject> rhHids = operator.getRHValues();
			if (rhHids == null || rhHids.size() != 1) {
			    return null;
			}
			
			IHidObject rhHidObject = rhHids.get(0);
			// The one-hot form needs a single bit select on the right, such as state[IDLE_BIT],
			// whose index names the state.
			if (!HidUtils.isHidAccess(rhHidObject) || ! ((HidAccess) rhHidObject).isSelect()) {
			    return null;
			}
			
			List<IHidObject> selects = ((HidAccess) rhHidObject).getSelects();
			if (selects == null || selects.size() != 1) {
			    return null;
			}
			
			if (!(enclosingScope instanceof IRfConstantsHolderElement)) {
			    return null;
			}
			
			((IRfConstantsHolderElement) enclosingScope).elaborateConstants(manager);
			ELParamValues localConstants = manager.getExternalConstants(enclosingScope);
			if (localConstants == null || localConstants.isEmpty()) {
			    return null;
			}
			
			evaluator = localConstants.getHidEvaluator(enclosingScope, null, manager);
			IHidObject select = selects.get(0);
			// The select index is evaluated with the local constants, since it is usually a named
			// constant.
			IELParamValue selectValue = XUtils.getValue(ELUtils.evaluate(select, evaluator, noContext, guardian));
			if (! (selectValue instanceof ELParamValues.ParamValueNumber)) {
			    return null;
			}
			
			// Looks for a constant whose value is a vector of its own width holding 2 to the power
			// of the index. Example: index 2 with a 4-bit constant matches only the value 4
			// (0100). The first match declared as a field of the state type becomes the state.
			Map<String, IELParamValue> entries = localConstants.getEntries();
			for (Map.Entry<String, IELParamValue> candidateEntry : entries.entrySet()) {
			    IELParamValue candidateStateValue = candidateEntry.getValue();
			    if (!(candidateStateValue instanceof ELParamValues.ParamValueNumber)) {
				continue;
			    }
			    
			    DVTNumber candidateStateNumber = ((ELParamValues.ParamValueNumber) candidateStateValue).getDVTNumber();
			    if (!(candidateStateNumber instanceof VlogBitVector)) {
				continue;
			    }
			    
			    VlogBitVector candidateStateBitVector = (VlogBitVector) candidateStateNumber;
			    VlogBitVector powerOfTwo = VlogBitVector.create(false, candidateStateBitVector.getSize() - 1,
				    0, VlogBitVector.getPowerOfTwo(selectValue.intValue()));
			    if (!powerOfTwo.equals(candidateStateBitVector)) {
				continue;
			    }
			    
			    IRfNamedElement candidateVariable = enclosingScope.semanticGetMember(candidateEntry.getKey(), null,
				    null, enclosingScope, null, true, true, false);
			    if (!(candidateVariable instanceof IRfFieldElement)) {
				continue;
			    }
			    
			    IRfFieldElement candidateVariableField = (IRfFieldElement) candidateVariable;
			    IRfNamedElement associatedType = candidateVariableField.getAssociatedType();
			    if (associatedType == null || !associatedType.equals(inputVarType)) {
				continue;
			    }
			    
			    IFSMState state = FSMFactory.createState(candidateVariable, languageKind);
			    if (state != null) {
				return Collections.singleton(state);
			    }
			}
			
			return null;
		}

		return null;
	}

	private static IFSMState internalGetValidStateValue(IHidObject candidate, Set<IRfFieldElement> inputVars,
			HidOperatorOccurrence occurrence, ParserPath parserPath, LanguageKind languageKind,
			boolean exitWhenValidState, Map<IRfFieldElement, IRfFieldElement> portsBinding) {
		// Names and implicit values are classified directly, with an 'others' choice marked as
		// default. An indexed access is classified by its base name, and method calls are
		// rejected.
		switch (candidate.getHidKind()) {
		case HID:
			return internalGetValidStateValue((IHid) candidate, inputVars, occurrence,
					parserPath, languageKind, exitWhenValidState, false, portsBinding);
		case IMPLICIT:
			// an 'others' choice gives the default state
			if (((HidImplicit) candidate).isOthers()) {
				return internalGetValidStateValue((IHid) candidate, inputVars, occurrence,
						parserPath, languageKind, exitWhenValidState, true, portsBinding);
			}

			return internalGetValidStateValue((IHid) candidate, inputVars, occurrence,
					parserPath, languageKind, exitWhenValidState, false, portsBinding);
		case ACCESS:
			List<IHidObject> selects = ((HidAccess) candidate).getSelects();
			if (selects == null || selects.isEmpty()) {
				return null;
			}
			
			Hid parentHid = ((HidAccess) candidate).getParentHid();
			if (parentHid == null || parentHid.isMethodCall(false)) {
				return null;
			}
			
			return internalGetValidStateValue(parentHid, inputVars, occurrence,
					parserPath, languageKind, exitWhenValidState, false, portsBinding);

		default:
			break;
		}

		return null;
	}

	/**
	 * Collects the values a ternary right-hand side can produce, recursing into nested ternaries.
	 * Example: s <= c ? A : (d ? B : s) gives {A, B}, since s itself is not a state. A non-ternary
	 * operator written by an assignment is passed to the counter test.
	 */
	private static Collection<IFSMState> internalCollectTernaryRHValues(
			IHidObject hidObject, Set<IRfFieldElement> inputVars,
			HidOperatorOccurrence hidOperatorOccurrence, ParserPath parserPath, LanguageKind languageKind, boolean exitWhenValidState,
			Predicate<HidOperator> testForCounter, boolean[] shouldStop, Map<IRfFieldElement, IRfFieldElement> portsBinding) {
		switch (hidObject.getHidKind()) {
		case HID:
		case IMPLICIT:
		case ACCESS: {
			IFSMState stateValue = internalGetValidStateValue(hidObject, inputVars, hidOperatorOccurrence,
					parserPath, languageKind, exitWhenValidState, portsBinding);
			if (stateValue != null) {
				return Collections.singleton(stateValue);
			}

			break;
		}

		case OPERATOR: {
			HidOperator hidOperator = (HidOperator) hidObject;
			if (hidOperator.isConditionalTernary()) {

				ListContainer<IHidObject> values = hidOperator.getRHValues();
				Set<IFSMState> stateValues = new LinkedHashSet<>();

				// In this code index 1 holds the true branch and index 0 the false branch;
				// true-branch values are added first.
				Collection<IFSMState> truePartValues = internalCollectTernaryRHValues(values.get(1),
						inputVars, hidOperatorOccurrence, parserPath, languageKind, exitWhenValidState,
						testForCounter, shouldStop, portsBinding);
				if (truePartValues != null) {
					stateValues.addAll(truePartValues);
				}

				Collection<IFSMState> falsePartValues = internalCollectTernaryRHValues(values.get(0),
						inputVars, hidOperatorOccurrence, parserPath, languageKind, exitWhenValidState,
						testForCounter, shouldStop, portsBinding);
				if (falsePartValues != null) {
					stateValues.addAll(falsePartValues);
				}

				return stateValues;
			} else if (hidOperator.hasOccurrence(ASSIGNMENT_QUALIFIERS) &&
					testForCounter != null && shouldStop != null) {
				shouldStop[0] = testForCounter.test(hidOperator);
				return null;
			}

			break;
		}
		default:
			break;
		}

		return null;
	}

	/**
	 * Classifies a {@link IHid} as an {@link IFSMState}.
	 * 
	 * @param candidateHid         - the item to be tested
	 * @param inputVars            - variable matching pattern
	 * @param occurrence
	 * @param languageKind
	 * @param exitWhenValidState
	 * @param isDefault
	 * @return a {@link IFSMState} or null
	 */
	private static IFSMState internalGetValidStateValue(IHid candidateHid, Set<IRfFieldElement> inputVars,
			HidOperatorOccurrence occurrence, ParserPath parserPath, LanguageKind languageKind,
			boolean exitWhenValidState, boolean isDefault, Map<IRfFieldElement, IRfFieldElement> portsBinding) {
		// A value that is the variable itself, as in a hold, is not a state.
		IRfNamedElement element = candidateHid.getElement();
		if (inputVars.contains(element)) {
			return null;
		}

		// A port is replaced by its bound local variable, so states from instances refer to the
		// enclosing design's names.
		if (portsBinding != null && portsBinding.containsKey(element)) {
			element = portsBinding.get(element);
		}

		IFSMState state = FSMFactory.createState(candidateHid, element, languageKind);
		if (state == null) {
			FSMDebugUtils.debugLevelOne("Could not create state for " + candidateHid);
			return null;
		}

		state.setIsDefault(isDefault);

		// Markers are only gathered during value collection; transition matching passes true and
		// only compares states.
		if (!exitWhenValidState) {
			addMarkerToStateValue(candidateHid, state, occurrence, parserPath, languageKind);
		}

		return state;
	}

	/**
	 * Collect the nice ID and the {@link GoToInfo} marker for an {@link IFSMState} value.
	 * 
	 * @param stateHid            - the item containing the marker
	 * @param state                     - the state that gets the marker
	 * @param operatorOccurrence
	 * @param languageKind
	 */
	private static void addMarkerToStateValue(IHid stateHid, IFSMState state,
			HidOperatorOccurrence operatorOccurrence, ParserPath operatorParserPath, LanguageKind languageKind) {
		if (state == null) {
			return;
		}

		// A literal that came from a macro expansion is shown as a backtick plus the macro name
		// and points at the macro's line. Other literals point at the operator's location.
		if (HidUtils.isHidImplicit(stateHid)) {
			IHidImplicit hidImplicit = (IHidImplicit) stateHid;
			IReparseElement reparseInfo = hidImplicit.getLastReparseElement();

			if (reparseInfo != null) {
				String niceID = reparseInfo.getReparseMacroName();
				state.setNiceID('`' + niceID);

				ParserPath macroParserPath = reparseInfo.getReparseMacroFile();
				
				if (macroParserPath != null) {
					GoToInfo marker = GoToInfo.of(macroParserPath.path, -1, -1, reparseInfo.getReparseMacroLine(),
							niceID, languageKind);
					state.addMarker(marker);
				}
			} else {
				String niceID = HidUtils.toNiceString(hidImplicit);
				state.setNiceID(niceID);
				
				int operatorOffset = operatorOccurrence.getOffset();
				int operatorVirtualOffset = operatorOccurrence.getVirtualOffset();
				int operatorLine = operatorOccurrence.getLine();
				
				GoToInfo marker = GoToInfo.of(
						operatorParserPath != null ? operatorParserPath.path : null,
						operatorOffset, operatorVirtualOffset, operatorLine, niceID, languageKind);
				state.addMarker(marker);
			}
		}

		// A named value points at its declaration and falls back to the operator's location when
		// the declaration has no go-to information.
		if (HidUtils.isHid(stateHid)) {
			IRfNamedElement element = stateHid.getElement();

			String niceID = HidUtils.toNiceString(stateHid);
			state.setNiceID(niceID);

			GoToInfo marker = GoToInfo.sourceOf(element);
			if (marker == null) {
				FSMDebugUtils.debugLevelOne("No \"GoTo\" info for " + stateHid);
				int offset = operatorOccurrence.getOffset();
				int virtualOffset = operatorOccurrence.getVirtualOffset();
				int line = operatorOccurrence.getLine();
				
				marker = GoToInfo.of(
						operatorParserPath != null ? operatorParserPath.path : null,
						offset, virtualOffset, line, niceID, languageKind);
			}

			state.addMarker(marker);
		}
	}

	/**
	 * Same as the next overload, with no port bindings.
	 */
	@NotNull
	private static Map<IFSMState, IFSMState> getValuesOfStateVariables(IRfFieldElement inputVariable,
			IRfNamedElement inputVariableType, IRfNamedElement enclosingScope, Set<String> collectedStateVarNames,
			LanguageKind languageKind, IProgressMonitor monitor, ELManager manager) {
		return getValuesOfStateVariables(inputVariable, inputVariableType, enclosingScope,
				collectedStateVarNames, languageKind, monitor, manager, Collections.emptyMap());
	}
	
	@NotNull
	private static Map<IFSMState, IFSMState> getValuesOfStateVariables(IRfFieldElement inputVariable,
			IRfNamedElement inputVariableType, IRfNamedElement enclosingScope, Set<String> collectedStateVarNames,
			LanguageKind languageKind, IProgressMonitor monitor, ELManager manager,
			Map<IRfFieldElement, IRfFieldElement> portsBindings) {
		// The default counter test flags any right-hand operator that reads one of the input
		// variables. The stop flag is a fresh local array, so the caller only sees its effect
		// through an empty result.
		Set<IRfFieldElement> inputVars = Collections.singleton(inputVariable);
		return getValuesOfStateVariables(inputVars, inputVariableType, enclosingScope, languageKind,
				new boolean[1],
				operator -> {
					for (IHid rhHid : HidUtils.flattenToHids(operator, HidFlatteningOption.FSM_ONLY_HIDS)) {
						if (inputVars.contains(rhHid.getElement())) {
							return true;
						}
					}

					return false;
				}, collectedStateVarNames, monitor, manager, portsBindings);
	}

	/**
	 * Finds and collects all values of a specific state variable.
	 * 
	 * @param inputVars                  - variable matching pattern
	 * @param inputVarType
	 * @param enclosingScope
	 * @param languageKind
	 * @param shouldStop
	 * @param checkForCounter
	 * @param collectedInputVarNames     - collects names of states variables and next
	 *                                    states (for generic FSM models)
	 * @param monitor              - the progress monitor
	 * @param manager
	 * @return a match between {@link IFSMState}
	 */
	@NotNull
	private static Map<IFSMState, IFSMState> getValuesOfStateVariables(Set<IRfFieldElement> inputVars,
			IRfNamedElement inputVarType, IRfNamedElement enclosingScope, LanguageKind languageKind,
			boolean shouldStop[], Predicate<HidOperator> checkForCounter, Set<String> collectedInputVarNames,
			IProgressMonitor monitor, ELManager manager, Map<IRfFieldElement, IRfFieldElement> portsBindings) {
		// Visits every operator in the scope and merges the states found into a self-keyed ordered
		// map.
		Map<IFSMState, IFSMState> states = new LinkedHashMap<>();

		enclosingScope.visitHidObject(null, new HidOperatorVisitor(null, false) {

			@Override
			public boolean visit(HidOperator operator) {

				// Cancellation and a raised stop flag both end the visit early.
				if (monitor.isCanceled()) {
					return false;
				}

				if (shouldStop[0]) {
					return false;
				}

				if (operator.hasQualifier(HidQualifierCache.IS_CASE_ITEM_EXPRESSION_QUALIFIER)) {
				    // A case on a concatenation, such as case ({a, b}), is split into one operator
				    // per part so each part can be matched against the variables. A null split
				    // ends the visit.
				    boolean isConcatenation = operator.getLHValue() instanceof IHidOperator &&
				    		((IHidOperator) operator.getLHValue()).hasOccurrence(HidQualifierCache.IS_CONCATENATION_QUALIFIER);
				    if (isConcatenation) {
					List<IHidOperator> subOperators = LFElementConverter.transformConcatenationOperator(operator,
						new StateVariableCheck(inputVars), scope);
					if (subOperators == null) {
					    return false;
					}
					
					for (IHidOperator subOperator : subOperators) {
					    Collection<IFSMState> stateValues = getValidStateValues(subOperator, inputVars, inputVarType,
						    checkForCounter, shouldStop, collectedInputVarNames, true, parserPath, languageKind, false, enclosingScope, manager, portsBindings);
					    // A part that trips the counter test is skipped here, but the flag stays
					    // set, so the next visit stops and the final check returns an empty map.
					    if (shouldStop[0]) {
						FSMDebugUtils.debugLevelOne(
							"Unsupported operations (E.g. counters, bit select) for variables " + inputVars);
						continue;
					    }
					    
					    if (stateValues != null && !stateValues.isEmpty()) {
						for (IFSMState stateValue : stateValues) {
						    addValueToExisting(states, stateValue);
						}
					    }
					}
					
					return true;
				    }
				}
				
				// Inequalities are accepted while collecting values, and markers are attached
				// (exitWhenValidState false).
				Collection<IFSMState> stateValues = getValidStateValues(operator, inputVars, inputVarType, checkForCounter, shouldStop,
						collectedInputVarNames, true, parserPath, languageKind, false, enclosingScope, manager, portsBindings);
				if (shouldStop[0]) {
					FSMDebugUtils.debugLevelOne(
							"Unsupported operations (E.g. counters, bit select) for variables " + inputVars);
					return false;
				}

				if (stateValues != null && !stateValues.isEmpty()) {
					for (IFSMState stateValue : stateValues) {
						addValueToExisting(states, stateValue);
					}

					return true;
				}

				return true;
			}
		});

		// Any counter-like use discards everything collected, so callers treat the variable as
		// having no states.
		if (shouldStop[0]) {
			return Collections.emptyMap();
		}

		return states;
	}

	/**
	 * Visits the design's instance connections. Each instance's port-to-local mapping is recorded,
	 * and an instance is bound when one of its ports connects to an input variable. The enclosing
	 * design is then added with the first input variable, so later loops cover it too.
	 */
	@NotNull
	private static FSMBindingsWrapper collectBindings(Set<IRfFieldElement> inputVars, IRfNamedElement enclosingScope,
			IProgressMonitor monitor) {
		FSMBindingsWrapper bindingsWrapper = new FSMBindingsWrapper();

		HidOperatorVisitor visitor = new HidOperatorVisitor(null, false) {
			// Set when the current instance connects an input variable; only then are its
			// connections kept as port bindings.
			private boolean shouldAddCurrentScope;
			private IRfInstanceElement instanceScope;
			// port, localVar
			private Map<IRfFieldElement, IRfFieldElement> connections = new HashMap<>();

			@Override
			public void setScope(IRfNamedElement scope) {
				// Only instance scopes are tracked; other scopes leave the current instance as it
				// was.
				if (!(scope instanceof IRfInstanceElement)) {
					return;
				}

				instanceScope = (IRfInstanceElement) scope;
			}

			@Override
			public void endScope(IRfNamedElement scope) {
				if (shouldAddCurrentScope) {
					bindingsWrapper.addPortsBindings(connections);
				}

				// Any scope end marks an instance as found, whether or not it carried the
				// variable.
				bindingsWrapper.setInstancesFound(true);

				shouldAddCurrentScope = false;
				instanceScope = null;
				// Per-instance state is reset so connections from one instance never leak into the
				// next.
				connections.clear();
			}

			@Override
			public boolean visit(HidOperator operator) {
				if (monitor.isCanceled()) {
					return false;
				}

				if (instanceScope == null) {
					return true;
				}

				IHidObject rhObject = operator.getFirstRHValue();
				if (rhObject == null) {
					return true;
				}

				IRfNamedElement field = HidUtils.getResolvedElement(rhObject);
				if (!(field instanceof IRfFieldElement)) {
					return true;
				}

				IHidObject lhObject = operator.getLHValue();
				if (lhObject == null) {
					return true;
				}

				IRfNamedElement instancePort = HidUtils.getResolvedElement(lhObject);
				if (!(instancePort instanceof IRfFieldElement)) {
					return true;
				}

				// Every connection of the instance is remembered, since other ports may feed the
				// state through the bindings.
				connections.put((IRfFieldElement) instancePort, (IRfFieldElement) field);

				if (!inputVars.contains(field)) {
					return true;
				}

				bindingsWrapper.addInstanceBindings(((IRfInstanceElement) scope).getAssociatedType(),
						(IRfFieldElement) instancePort);
				shouldAddCurrentScope = true;

				return true;
			}
		};

		enclosingScope.visitHidObject(null, visitor);

		// Adding the enclosing design with the first input variable lets the instance loops handle
		// the local design the same way as bound designs.
		bindingsWrapper.addInstanceBindings(enclosingScope, inputVars.iterator().next());

		return bindingsWrapper;
	}

	/**
	 * Add a new value into {@code statesValues}. This method checks if the value
	 * already exists and keeps only one occurrence.
	 * 
	 * @param statesValues - a set of values
	 * @param newValue     - the new value
	 * 
	 * @return true if existing collection was modified; otherwise false.
	 */
	private static boolean addValueToExisting(Map<IFSMState, IFSMState> statesValues, IFSMState newValue) {
		// Keeps one state per equality key and prefers a state that carries a nice ID. Example:
		// IDLE stored without a nice ID and a new IDLE with one leads to the old entry being
		// replaced.
		if (newValue == null) {
			return false;
		}

		IFSMState prevState = statesValues.get(newValue);
		// A previous state that has a "nice ID" is kept; otherwise it is replaced by the new one
		if (prevState == null || !prevState.hasNiceID()) {
			// Removing before putting replaces the key object too, because put alone would keep
			// the old key and change only the value. When nothing was stored, this removes null,
			// which does nothing.
			statesValues.remove(prevState);
			statesValues.put(newValue, newValue);

			return true;
		}
		return false;
	}

	/**
	 * Collects action blocks from this design element and all local generate
	 * blocks.
	 * 
	 * @param element      - the design element
	 * @param actionBlocks - the action blocks collector
	 */
	public static void collectRecursiveActionBlocks(IRfDesignElement element,
			Collection<IRfActionBlockElement> actionBlocks) {
		// Depth-first: blocks of nested generate blocks are added before the element's own action
		// blocks.
		if (element == null) {
			return;
		}

		Collection<? extends IRfBlockElement> localgenerateBlocks = element.getLocalGenerateBlocks();
		if (localgenerateBlocks != null) {
			for (IRfBlockElement iRfBlockElement : localgenerateBlocks) {
				collectRecursiveActionBlocks(iRfBlockElement, actionBlocks);
			}
		}

		Collection<? extends IRfActionBlockElement> localActionBlocks = element.getLocalActionBlocks();
		if (localActionBlocks != null && !localActionBlocks.isEmpty()) {
			actionBlocks.addAll(localActionBlocks);
		}
	}

	/**
	 * Starts multiple threads to build multiple models using the same normalized form of the
	 * {@code designElement}.
	 * 
	 * @param designElement - the design element.
	 * @param parallelism  - the maximum number of threads.
	 * @param timeout - the maximum time out (in ms).
	 * @param monitor      - the progress monitor.
	 * 
	 * @return the {@link IFSMModel} of each state variable, or null.
	 */
	public static Map<IRfFieldElement, IFSMModel> convert(IRfNamedElement designElement,
			int parallelism, long timeout, IProgressMonitor monitor) {
		// The element is resolved to its design, and only design elements can be scanned for
		// action blocks.
		IRfNamedElement design = DesignUtils.getDesign(DesignUtils.DesignRequest.of(designElement, false));
		if (!(design instanceof IRfDesignElement)) {
			return null;
		}

		IRfSingleLangProject rfProject = design.getRfProject();
		if (rfProject == null) {
			return null;
		}

		List<IRfActionBlockElement> actionBlocks = new ArrayList<>();
		collectRecursiveActionBlocks((IRfDesignElement) design, actionBlocks);
		if (actionBlocks.isEmpty()) {
			return null;
		}

		Map<IRfFieldElement, IRfActionBlockElement> blocks = new HashMap<>();
		Set<IRfFieldElement> candidateAssign = new LinkedHashSet<>();
		Set<IRfFieldElement> candidateEquality = new LinkedHashSet<>();

		ELManager manager = new ELManager(rfProject.getMixedLangProjectParent(), IELMemory.ELMemoryType.STANDARD,
				ELBuildPhase.NONE,
				ELManagerConfiguration.newDummyWithControlConfig(false,
						EnumSet.noneOf(ElaborationExpressionControl.class),
						Collections.emptySet(), false),
				new ELConstantsManager(), EnumSet.noneOf(ElaborationDebugZone.class));
		// Evaluates one-hot case selectors, which are constants, with no parameters.
		ELParamValuesHidEvaluator evaluator = ELParamValues.EMPTY.getHidEvaluator(design, null,
				manager);
		IHidEvaluationGuardian guardian = ELUtils.getEvalGuardian(
				ELConstants.EvalExceptionZone.DEFAULT_VALUE_PARAM, design, null, false,
				manager);
		BitVectorContext noContext = BitVectorContext.of(design, false);
		
		for (IRfActionBlockElement actionBlock : actionBlocks) {
			// Assignments in combinational or latch blocks are not state-register candidates, but
			// comparisons in them still count.
			boolean isSequentialRelevant = !actionBlock.hasBlockQualifier(
					IRfActionBlockElement.BlockQualifier.ALWAYS_COMB.value()
							| IRfActionBlockElement.BlockQualifier.ALWAYS_LATCH.value());

			actionBlock.visitHidObject(null, new HidOperatorVisitor(null, false) {
				@Override
				public boolean visit(HidOperator operator) {
					if (monitor.isCanceled()) {
						return false;
					}

					boolean isAssignment = operator.hasOccurrence(ASSIGNMENT_QUALIFIERS);
					boolean isSelectedAssignment = operator
							.hasOccurrence(HidQualifierCache.ALL_SELECT_ASSIGN_QUALIFIERS);
					boolean isEquality = operator.isEqualityOrInequality();
					boolean isCaseItemExpression = operator.hasOccurrence(HidQualifierCache.IS_CASE_ITEM_EXPRESSION_QUALIFIER);

					// A select assignment whose single right-hand value is not an operator is
					// skipped; otherwise the inner operator is examined.
					if (isSelectedAssignment) {
						ListContainer<IHidObject> rhValues = operator.getRHValues();
						if (rhValues.size() == 1) {
							IHidObject rfHidObject = rhValues.get(0);
							if (rfHidObject.getHidKind() != IHidObject.HidKind.OPERATOR) {
								return true;
							}

							operator = (HidOperator) rfHidObject;
						}
					}

					// Select assignments count as assignments and case items as comparisons for
					// candidate selection.
					isAssignment |= isSelectedAssignment;
					isEquality |= isCaseItemExpression;
					
					if (!isAssignment && !isEquality) {
						return true;
					}

					IHidObject lhObject = operator.getLHValue();
					if (HidUtils.isHidAccess(lhObject)) {
						IHid lhHid = HidUtils.getHidFrom(lhObject);
						
						List<IHidObject> selects = ((HidAccess) lhObject).getSelects();
						if (selects != null && !selects.isEmpty()) {
							if (lhHid != null && !lhHid.isMethodCall(false)) {
								lhObject = lhHid;
							}
						}
					}

					if (HidUtils.isHid(lhObject)) {
						IRfNamedElement lhVar = HidUtils.getResolvedElement(lhObject);
						if (!(lhVar instanceof IRfFieldElement)) {
							return true;
						}

						// Only assignments from sequential blocks are recorded here. A comparison
						// in a combinational block still passes this check.
						if (!isSequentialRelevant && isAssignment) {
							return true;
						}

						if (isAssignment) {
							candidateAssign.add((IRfFieldElement) lhVar);
							// For a variable seen in several blocks, the last block visited wins.
							blocks.put((IRfFieldElement) lhVar, actionBlock);
						}
						
						if (isEquality) {
							candidateEquality.add((IRfFieldElement) lhVar);
							blocks.put((IRfFieldElement) lhVar, actionBlock);
						}
						
					} else if (isCaseItemExpression &&
							HidUtils.isHidImplicit(lhObject) && manager != null) {
						
						IELParamValue lhValue = XUtils.getValue(ELUtils.evaluate(lhObject, evaluator, noContext, guardian));
						if (!(lhValue instanceof ELParamValues.ParamValueNumber)) {
						    return true;
						}
						
						DVTNumber lhNumber = lhValue.getDVTNumber();
						if (!(lhNumber instanceof VlogBitVector)) {
						    return true;
						}
						
						//either the LHS is 1, or it is not 1-bit wide. else, we have "case 1'b0 value: ..."
						if (!lhNumber.equals(VlogBitVector.BIT_ONE) && lhNumber.getSize() == 1) {
						    return true;
						}
						
						ListContainer<IHidObject> rhHids = operator.getRHValues();
						if (rhHids == null || rhHids.size() != 1) {
						    return true;
						}
						
						IHidObject rhHidObject = rhHids.get(0);
						if (HidUtils.isHidAccess(rhHidObject) && ((HidAccess) rhHidObject).isSelect()) {
							List<IHidObject> selects = ((HidAccess) rhHidObject).getSelects();
							if (selects == null || selects.size() != 1) {
								return true;
							}
							
							Hid candidateStateHid = ((HidAccess) rhHidObject).getParentHid();
							IRfNamedElement candidateState = HidUtils.getResolvedElement(candidateStateHid);
							if (!(candidateState instanceof IRfFieldElement)) {
								return true;
							}

						    candidateEquality.add((IRfFieldElement) candidateState);
						    blocks.put((IRfFieldElement) candidateState, actionBlock);
						}
					}

					return true;
				}
			});
		}

		if (monitor.isCanceled()) {
			return null;
		}
		
		// A state variable must be both written and compared, so a missing category means no FSM.
		if (candidateAssign.isEmpty() || candidateEquality.isEmpty()) {
			return null;
		}
		
		// Candidates are narrowed to variables that are both assigned sequentially and compared.
		candidateAssign.retainAll(candidateEquality);

		int nofCandidates = candidateAssign.size();
		ExecutorService executor = Executors.newWorkStealingPool(parallelism);
		List<IRfFieldElement> candidates = new ArrayList<>(candidateAssign);
		// One normalized form covering all candidates is built before any task starts and is then
		// read by every task.
		LogicForm normalizedForm = LFConverter.INSTANCE.convertElementAndNormalize(design,
				new StateVariableCheck(candidates), LFConverterOptions.FSM_SET,
				HidFlatteningOption.NONE_EXCLUDED, monitor);

		IFSMModel[] array = new IFSMModel[nofCandidates];
		for (int i = 0; i < nofCandidates; i++) {
			int currentIndex = i;

			// Each task writes only its own array slot, indexed by the candidate's position.
			executor.submit(() -> {
				IFSMModel model = internalConvert(candidates.get(currentIndex), design, normalizedForm, monitor);
				// Models without transitions are dropped, matching the single-variable entry
				// point.
				model = model == null || model.hasTransitions() ? model : null;

				array[currentIndex] = model;
			});
		}

		executor.shutdown();

		try {
			// Waits at most the timeout; tasks still running leave their slots null, and those
			// candidates get no model.
			executor.awaitTermination(timeout, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			// An interrupt cancels the monitor so that running tasks checking it stop early.
			monitor.setCanceled(true);
		}

		Map<IRfFieldElement, IFSMModel> result = new LinkedHashMap<>(array.length);

		for (int i = 0; i < nofCandidates; i++) {
			if (array[i] != null) {
				// Each model's enclosing scope is the action block last recorded for its variable.
				array[i].setEnclosingScope(blocks.get(candidates.get(i)));
				result.put(candidates.get(i), array[i]);
			}
		}

		return result.isEmpty() ? null : result;
	}

	/**
	 * Predicate that is true when an expression refers to one of the state variables: as a plain
	 * name, as the base of an indexed access, or inside a concatenation or assignment pattern.
	 * Comparison is by identity.
	 */
	static class StateVariableCheck implements Predicate<IHidObject> {

		/**
		 * The collection is stored as passed, and test reads it on every call.
		 */
		Collection<IRfFieldElement> stateVariables;
		
		public StateVariableCheck(Collection<IRfFieldElement> stateVariables) {
			this.stateVariables = stateVariables;
		}

		@Override
		public boolean test(IHidObject hidObject) {
			for (IRfNamedElement variable : stateVariables) {
				switch (hidObject.getHidKind()) {
				case HID:
					if (variable == ((Hid) hidObject).getElement()) {
						return true;
					}
					
					break;

				case ACCESS:
					Hid parentHid = ((HidAccess) hidObject).getParentHid();
					if (parentHid != null && variable == parentHid.getElement()) {
						return true;
					}
					
					break;

				case OPERATOR:
					// An operator that is not a concatenation or pattern never matches, for any
					// variable, so false is returned at once.
					if (!((HidOperator) hidObject).isConcatOrAssignPatternOperator()) {
						return false;
					}
					
					Set<IHid> flatten = HidUtils.flattenToHids(hidObject, HidFlatteningOption.NONE_EXCLUDED);
					if (flatten == null) {
						return false;
					}

					for (IHid memberHid : flatten) {
						if (variable == memberHid.getElement()) {
							return true;
						}
					}
					
					break;
				}
			}
			
			return false;
		}
	}
}
