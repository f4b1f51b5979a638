package ro.evvono.dvt.diagrams.fsm.utils;

import static ro.evvono.dvt.fsm.debug.FSMDebugUtils.debugLevelTwo;

import de.cau.cs.kieler.core.kgraph.KEdge;
import de.cau.cs.kieler.core.kgraph.KLabel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.emf.common.util.EList;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.diagrams.DProgressMonitor;
import ro.evvono.dvt.diagrams.exceptions.DCanceledException;
import ro.evvono.dvt.diagrams.fsm.FSMDiagramAdapter;
import ro.evvono.dvt.diagrams.fsm.FSMDiagramConfiguration;
import ro.evvono.dvt.diagrams.fsm.FSMDiagramConfiguration.FSMDiagramConfigurationKey;
import ro.evvono.dvt.diagrams.fsm.editor.actions.TransitionLabelType;
import ro.evvono.dvt.diagrams.fsm.model.FSMCondition;
import ro.evvono.dvt.diagrams.fsm.model.FSMFactory;
import ro.evvono.dvt.diagrams.fsm.model.FSMInput;
import ro.evvono.dvt.diagrams.fsm.model.FSMModel;
import ro.evvono.dvt.diagrams.fsm.model.FSMState;
import ro.evvono.dvt.diagrams.fsm.model.FSMTransition;
import ro.evvono.dvt.fsm.model.IFSMCondition;
import ro.evvono.dvt.fsm.model.IFSMInput;
import ro.evvono.dvt.fsm.model.IFSMState;
import ro.evvono.dvt.fsm.model.IFSMTransition;
import ro.evvono.dvt.fsm.utils.FSMExecutors;
import ro.evvono.dvt.fsm.utils.FSMFilterCommonExpressionsVisitor;
import ro.evvono.dvt.fsm.utils.FSMFilterNamesVisitor;
import ro.evvono.dvt.fsm.utils.FSMUtils;
import ro.evvono.dvt.fsm.utils.FSMVisitors.StateVisitor;
import ro.evvono.dvt.fsm.utils.FSMVisitors.TransitionVisitor;
import ro.evvono.dvt.logic.form.model.LFFormula;
import ro.evvono.dvt.logic.form.utils.LFUtils;
import ro.evvono.dvt.model.reflection.GoToInfo;

/**
 * Additional processors for the FSMDiagram model
 */
public  class  FSMDiagramProcessors {

	

	/**
	 * Merges the similar transition into a new one. The transition is deleted/created in the graph
	 * 
	 * @param model
	 * @param config
	 * @param monitor
	 */
	public static final void mergeDuplicateTransitions(FSMModel model, FSMDiagramConfiguration config, IProgressMonitor monitor) {
		// The config check runs before the BFS, so a null config throws even on the merge path; a
		// null model returns early without touching config.
		if (model == null || !config.contains(FSMDiagramConfigurationKey.MERGE_DUPLICATE_TRANSITIONS)) {
			return;
		}
		
		// make table mapping dest state to all the transitions that have that dest
		FSMExecutors.newBFS().setModel(model, false, monitor).addVisitor(new StateVisitor() {

			@Override
			public void visit(IFSMState state) {
				Collection<? extends IFSMTransition> transitions = state.getOutgoingTransitions();
				// A state with zero or one outgoing transition cannot hold duplicates, so it is
				// skipped before any map is built.
				if (transitions == null || transitions.size() <= 1)  return;
				
				// LinkedHashMap keeps destinations in first-seen order, so merged transitions are
				// created in the same order as the original outgoing transitions.
				Map<IFSMState, List<IFSMTransition>> mapTransitions = new LinkedHashMap<>(transitions.size());
				for(IFSMTransition trans : transitions) {
					IFSMInput input = trans.getSourceInput();
					// Only transitions whose source input is an FSMInput take part; others are
					// neither grouped nor merged, so their conditions cannot be read below.
					if ((input instanceof FSMInput)  == false) continue;
					
					List<IFSMTransition> duplicates = mapTransitions.get(trans.getDestination());
					if (duplicates == null) {
						duplicates = new ArrayList<>(4);
						mapTransitions.put(trans.getDestination(), duplicates);
					}
					
					duplicates.add(trans);
				}
				
				for(Map.Entry<IFSMState, List<IFSMTransition>> entryTransitions : mapTransitions.entrySet()) {
					final List<IFSMTransition> duplicates = entryTransitions.getValue();
					// A destination reached by a single transition needs no merge.
					if (duplicates == null || duplicates.size() <= 1) continue;
					
					IFSMState dest = entryTransitions.getKey();
					List<IFSMCondition> conditions = new ArrayList<>(mapTransitions.size());
					List<GoToInfo> markers = new ArrayList<>(mapTransitions.size());
					String nextStateVarName = null;
					String stateVarName = null;
					
					// build new conditions
					for(IFSMTransition duplicate : duplicates) {
						// The merged input is the concatenation of every duplicate's conditions,
						// in the order the duplicates were met, e.g. two transitions with
						// conditions [a] and [b, c] give [a, b, c].
						conditions.addAll(((FSMInput)duplicate.getSourceInput()).getConditions());
						if (duplicate instanceof FSMTransition) {
							FSMTransition duplicateTransition = (FSMTransition)duplicate;
							markers.addAll(duplicateTransition.getMarkers());
							// When several duplicates are FSMTransitions, the state variable names
							// of the last one win.
							nextStateVarName = duplicateTransition.getNextStateVarName();
							stateVarName = duplicateTransition.getStateVarName();
						}
					}
					
					// remove old transitions
					boolean removedPrev = FSMFactory.removeTransitions(state, dest);
					// If removal fails the old transitions stay and no merged transition is
					// created, so the graph never holds both.
					if (!removedPrev) {
						debugLevelTwo("Could not remove transitions from '" + state + "' to '" + dest + "'");
						continue;
					}
					
					debugLevelTwo("Removed transitions from '" + state + "' to '" + dest + "'");
					
					// create new transition
					FSMTransition newTrans = FSMFactory.createTransition(FSMFactory.createInput(conditions), state, dest, stateVarName, nextStateVarName);
					if (newTrans != null) {
						newTrans.setMarkers(markers);
						debugLevelTwo("Created new merge transition from '" + state + "' to '" + dest + "' with formulas: " + conditions.toString());
					} else {
						debugLevelTwo("Could not create new merge transition from '" + state + "' to '" + dest + "'");
					}
				}
				
			}
				
			
		}).start();
	}

	
	/**
	 * Remove loop back transitions from the states
	 * 
	 * @param model
	 * @param config
	 * @param monitor
	 */
	public static final void removeLoopBackTransitions(FSMModel model, FSMDiagramConfiguration config, DProgressMonitor monitor) {
		if (model == null || !config.contains(FSMDiagramConfigurationKey.REMOVE_LOOPBACK_TRANSITIONS)) {
			return;
		}
		
		FSMExecutors.newBFS().setModel(model, false, monitor).addVisitor(new StateVisitor() {

			@Override
			public void visit(IFSMState state) {
				boolean hasRemoved = FSMFactory.removeTransitions(state, state);
				debugLevelTwo(hasRemoved, "Removed loopback of state '" + state + "'");
			}
		}).start();
	}

	
	/**
	 * Removes the signal names from condition depending on a preference configuration.
	 * 
	 * @param model
	 * @param config
	 * @param monitor
	 */
	public static final void filterConditionsBySignalName(FSMModel model, FSMDiagramConfiguration config, DProgressMonitor monitor) {
		final Set<String> filteredSignalNames = config.get(FSMDiagramConfigurationKey.FILTER_NAMES_IN_CONDITIONS);
		if (model == null || filteredSignalNames == null || filteredSignalNames.isEmpty() == true) {
			return;
		}
			
		boolean isVhdl = model.getLanguageKind() == LanguageKind.VHDL;
		FSMExecutors.newBFS().setModel(model, false, monitor).addVisitor(new FSMFilterNamesVisitor(isVhdl, filteredSignalNames)).start();
	}

	
	/**
	 * Removes all the default states from a model unless the configuration asks to show them.
	 * 
	 * 
	 * @param model the model that is processed
	 * @param config the configuration of the model
	 * @param monitor the monitor to handle user interactions
	 * @throws DCanceledException 
	 */
	public static void removeDefaultState ( FSMModel model, FSMDiagramConfiguration config, DProgressMonitor monitor ) throws DCanceledException {
		if ( model == null ) return;
		
		monitor.checkCanceled();
		
		if ( config.contains(FSMDiagramConfigurationKey.SHOW_DEFAULT_STATE) == false ) {
			for ( Iterator<? extends IFSMState> iter = model.getStates().iterator(); iter.hasNext() ; ) {
				IFSMState state = iter.next();
				
				if ( state.isDefault() ) {
					iter.remove();
				}
			}
		}
	}
	
	
	/**
	 * Updates the transition index and the transition label of the graph
	 * @param model
	 * @param config
	 */
	public static void setAndShowTransitionIndexes(FSMModel model, final FSMDiagramConfiguration config) {
		final int[] transitionIndex = { 1 };
		final FSMDiagramAdapter localAdapter = new FSMDiagramAdapter(config);
		
		FSMExecutors.newBFS().setModel(model, true, new NullProgressMonitor()).addVisitor(new TransitionVisitor() {
			
			@Override
			public void visit(IFSMTransition transitionRaw) {
				if ((transitionRaw instanceof FSMTransition) == false) return;
				FSMTransition transition = (FSMTransition)transitionRaw;
				
				// Transitions leaving FSMState.VOID get no index, so numbering counts only real
				// transitions, starting at 1.
				if (transition.getSource() == FSMState.VOID) return;
				
				// A one-element array is used because the anonymous visitor cannot assign a
				// captured local; the counter grows across the whole BFS.
				transition.setIndex(transitionIndex[0]++);
				
				KEdge edge = transition.getEdge();
				if (edge == null) return;
				
				if (TransitionLabelType.INDEX == config.get(FSMDiagramConfigurationKey.SHOW_TRANSITION_LABELS)) {
					EList<KLabel> labels = edge.getLabels();
					if (labels != null && !labels.isEmpty()) {
						// Existing labels are cleared first so the index label replaces, rather
						// than adds to, any earlier transition label.
						labels.clear();
					}
					
					localAdapter.setKLabel(transition, String.valueOf(transition.getIndex()), edge);
				}
			}
		}).start();
	}
	
	
	
	/**
	 * Removes the conditions that are compounded from only common expressions
	 * 
	 * @param model
	 * @param config
	 * @param monitor
	 */
	public static final void filterCommonCondition(FSMModel model, FSMDiagramConfiguration config, 
			DProgressMonitor monitor) {
		
		if (model == null || !config.contains(FSMDiagramConfigurationKey.FILTER_COMMON_EXPRESSIONS_IN_CONDITIONS)) {
			return;
		}
		
		// compute the set of expressions
		// intersect the conditions from each transition in diagram and keep only the resulted expressions
		Set<String> commonExpressions = computeCommonExpressions(model, monitor);
		// With no expression common to all transitions there is nothing to filter, so the second
		// BFS is skipped.
		if (commonExpressions.isEmpty()) return;
		
		FSMExecutors.newBFS().setModel(model, false, monitor).addVisitor(new FSMFilterCommonExpressionsVisitor(commonExpressions)).start();
	}


	/**
	 * Collects all the sub-formula that are common between all transitions 
	 * By a sub-formula we mean all the terms at the first level of flatten-ed formula
	 * 
	 * @param model the FSM model
	 * @param monitor to handle user interactions
	 * @return the common sub-formula
	 */
	public static final Set<String> computeCommonExpressions(FSMModel model, DProgressMonitor monitor) {
		// The result is the intersection, over every non-start transition with an FSMInput, of the
		// first-level terms of its flattened conditions, compared by toString. E.g. terms {a, b}
		// and {b, c} leave {b}.
		Set<String> expressions = new HashSet<>();
		// Separates "nothing seen yet" from "intersection became empty"; an empty set alone cannot
		// tell these apart.
		AtomicBoolean expressionsCollected = new AtomicBoolean(false);
		
		FSMExecutors.newBFS().setModel(model, false, monitor).addVisitor(new TransitionVisitor() {
			
			@Override
			public void visit(IFSMTransition transition) {
				if (FSMUtils.isStartTransition(transition)) return;
				// Once the intersection is empty it can only stay empty, so later transitions are
				// skipped.
				if (expressionsCollected.get() && expressions.isEmpty()) return;
				
				IFSMInput sourceInput = transition.getSourceInput();
				if ((sourceInput instanceof FSMInput) == false) return;
				
				List<IFSMCondition> conditions = ((FSMInput)sourceInput).getConditions();
				Set<String> commonExpressions = new HashSet<>();
				for(IFSMCondition condition : conditions) {
					if ((condition instanceof FSMCondition) == false) continue;
					
					List<LFFormula> commonFormulas = LFUtils.flattenFormula(((FSMCondition)condition).getFormula(),
							(formula) -> {
								if (LFUtils.isEmptyFormula(formula)) return false;
								// The first transition seeds the set with all its non-empty terms;
								// later ones keep only terms already in the set.
								if (!expressionsCollected.get()) return true;
								if (expressions.contains(formula.toString())) return true;
								return false;
							});
					
					commonExpressions.addAll(
							commonFormulas.stream()
							.map((formula) -> formula.toString())
							.collect(Collectors.toList()));
				}
				
				if (expressionsCollected.get()) {
					// Terms missing from this transition are dropped, narrowing the intersection.
					expressions.removeIf(formula -> !commonExpressions.contains(formula));
				}else { 
					expressionsCollected.set(true);
					expressions.addAll(commonExpressions);
				}
			}
		}).start();
		
		return expressions;
	}
	
	

}
