/*
 * Walks an FSM model breadth-first or depth-first and passes each transition input, transition and
 * state it meets to registered visitors. Callers configure an executor through the chainable
 * setModel and addVisitor, then call start, which runs one complete traversal per visitor with a
 * fresh visited set. Each traversal first starts from every start state, then restarts from the
 * first still-unvisited state in model order until every state has been visited. Every walk begins
 * with a synthetic start transition from FSMFactory. The progress monitor is shared: stop marks it
 * canceled, and start and both traversals check it between steps.
 */
package ro.evvono.dvt.fsm.utils;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Queue;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;

import ro.evvono.dvt.diagrams.fsm.model.FSMFactory;
import ro.evvono.dvt.fsm.IFSMExecutor;
import ro.evvono.dvt.fsm.IFSMVisitor;
import ro.evvono.dvt.fsm.debug.FSMDebugUtils;
import ro.evvono.dvt.fsm.model.IFSMModel;
import ro.evvono.dvt.fsm.model.IFSMState;
import ro.evvono.dvt.fsm.model.IFSMTransition;

public final class FSMExecutors {
    private FSMExecutors() {
    }

    public static final IFSMExecutor newBFS() {
        return new BFSExecutor();
    }

    public static final IFSMExecutor newDFS() {
        return new DFSExecutor();
    }

    /**
     * Breadth-first executor; setModel must be called before start, because start reads the
     * monitor once checkStart accepts the model.
     */
    private static final class BFSExecutor implements IFSMExecutor {
        private IFSMModel       model;
        private IProgressMonitor   monitor;
        private List<IFSMVisitor> visitors       = new ArrayList<>(4);
        /**
         * Passed to getOutgoingTransitions to choose whether outgoing transitions come back
         * sorted, which fixes the visiting order.
         */
        private boolean            sortTransitions;
        
        BFSExecutor() {
        }

        @Override
        public IFSMExecutor setModel(IFSMModel model, boolean sortTransitions, IProgressMonitor monitor) {
            this.model = model;
            this.monitor = monitor;
            this.sortTransitions = sortTransitions;
            return this;
        }

        @Override
        public IFSMExecutor addVisitor(IFSMVisitor visitor) {
            this.visitors.add(visitor);
            return this;
        }

        @Override
        public boolean start() {
            // A null model, a model with no states or no visitors ends the run with false before
            // anything is visited.
            if (!checkStart(model, visitors))
                return false;
                
            for (IFSMVisitor visitor : visitors) {
                if(monitor.isCanceled()) return false;
                // Copied into a LinkedHashSet so removeAll below can shrink it without touching
                // the model, and iterator().next() picks states in model order.
                Set<IFSMState> maybeUnreachableStates = new LinkedHashSet<>(model.getStates());
                Set<IFSMState> visitedStates = new LinkedHashSet<>(maybeUnreachableStates.size());
                for (IFSMState tran : model.getStartStates()) {
                    bfs(FSMFactory.createStartTransition(tran), visitedStates, visitor,sortTransitions,monitor);
                }

                for (;;) {
                    if(monitor.isCanceled()) return false;
                    
                    // Drops everything reached so far; with states A, B, C and start state A
                    // reaching only B, C remains and gets its own walk from a synthetic start
                    // transition.
                    maybeUnreachableStates.removeAll(visitedStates);
                    if (maybeUnreachableStates.isEmpty())
                        break;
                    
                    IFSMState maybeUnreachableState = maybeUnreachableStates.iterator().next();
                    bfs(FSMFactory.createStartTransition(maybeUnreachableState), visitedStates, visitor,sortTransitions,monitor);
                }

            }

            return true;

        }

        /**
         * Visits the entry transition and its input once, then expands states in queue order, so
         * every state reached at distance one is visited before any at distance two.
         */
        private static void bfs(IFSMTransition trans, Set<IFSMState> visitedStates, IFSMVisitor visitor, boolean sortTransitions,IProgressMonitor monitor) {
            Queue<IFSMState> boundary = new ArrayDeque<>();

            boundary.add(trans.getDestination());
            visitor.visit(trans.getSourceInput());
            visitor.visit(trans);

            while (!boundary.isEmpty()) {
                if(monitor.isCanceled()) return;
                IFSMState tran = boundary.poll();
                // A state can be queued several times through different transitions; later pops
                // are skipped, so each state is visited and expanded once per traversal.
                if (visitedStates.contains(tran)) {

                } else {
                    visitedStates.add(tran);
                    visitor.visit(tran);

                    // Every outgoing transition and its input is visited even when its destination
                    // was already visited; only the destination's expansion is skipped.
                    for (IFSMTransition nextTran : tran.getOutgoingTransitions(sortTransitions)) {
                        visitor.visit(nextTran.getSourceInput());
                        visitor.visit(nextTran);
                        boundary.add(nextTran.getDestination());
                    }
                }
            }

        }

        @Override
        public boolean stop() {
            // Cancellation takes effect at the next isCanceled check in start or the traversal
            // loops; the return value is always false.
            monitor.setCanceled(true);
            return false;
        }
    }

    /**
     * Depth-first executor with the same configuration, restart and cancellation rules as the
     * breadth-first one.
     */
    private static final class DFSExecutor implements IFSMExecutor {
        private IFSMModel       model;
        private IProgressMonitor   monitor;
        private List<IFSMVisitor> visitors       = new ArrayList<>(4);
        private boolean            sortTransitions;
        
        DFSExecutor() {
        }

        @Override
        public IFSMExecutor setModel(IFSMModel model, boolean sortTransitions, IProgressMonitor monitor) {
            this.model = model;
            this.monitor = monitor;
            this.sortTransitions = sortTransitions;
            return this;
        }

        @Override
        public IFSMExecutor addVisitor(IFSMVisitor visitor) {
            visitors.add(visitor);
            return this;
        }

        @Override
        public boolean start() {
            if (!checkStart(model, visitors))
                return false;

            for (IFSMVisitor visitor : visitors) {
                if(monitor.isCanceled()) return false;
                Set<IFSMState> maybeUnreachableStates = new LinkedHashSet<>(model.getStates());
                Set<IFSMState> visitedStates = new LinkedHashSet<>(maybeUnreachableStates.size());
                for (IFSMState tran : model.getStartStates()) {
                    dfs(FSMFactory.createStartTransition(tran), visitedStates, visitor,sortTransitions,monitor);
                }

                for (;;) {
                    if(monitor.isCanceled()) return false;
                    
                    maybeUnreachableStates.removeAll(visitedStates);
                    if (maybeUnreachableStates.isEmpty())
                        break;
                    
                    IFSMState maybeUnreachableState = maybeUnreachableStates.iterator().next();
                    dfs(FSMFactory.createStartTransition(maybeUnreachableState), visitedStates, visitor,sortTransitions,monitor);
                }

            }

            return true;

        }

        /**
         * Recursive: the input, transition and destination are visited before the visited check,
         * so a state reached by two transitions is passed to the visitor twice but expanded only
         * on its first arrival.
         */
        private static void dfs(IFSMTransition trans, Set<IFSMState> visitedStates, IFSMVisitor visitor, boolean sortTransitions, IProgressMonitor monitor) {
            
            IFSMState tran = trans.getDestination();
            
            visitor.visit(trans.getSourceInput());
            visitor.visit(trans);
            visitor.visit(tran);
            
            if (visitedStates.contains(tran)) {

            } else {
                
                visitedStates.add(tran);
                
                for (IFSMTransition nextTran : tran.getOutgoingTransitions(sortTransitions)) {
                    // Checked before each recursive call, so after cancellation every pending
                    // frame returns without visiting further transitions.
                    if(monitor.isCanceled()) return;
                    dfs(nextTran, visitedStates, visitor, sortTransitions, monitor);
                }
            }
        }

        @Override
        public boolean stop() {
            monitor.setCanceled(true);
            return false;
        }
    }

    /**
     * Shared precondition check for both executors; the failures it reports are logged through
     * FSMDebugUtils and make start return false.
     */
    private static final boolean checkStart(IFSMModel model, List<IFSMVisitor> visitors) {
        if (model == null) {
            FSMDebugUtils.debugLevelOne("No model was passed to the engine!");
            return false;
        }

        Collection<? extends IFSMState> states = model.getStates();
        if (states == null || states.isEmpty()) {
            FSMDebugUtils.debugLevelOne("The model passed to the engine has no states!");
            return false;
        }

        if (visitors.isEmpty()) {
            FSMDebugUtils.debugLevelOne("No visitors have been added to the engine!");
            return false;
        }

        // An empty start-state set is only logged and still returns true; the restart loop in
        // start then covers all states, beginning with the first state in model order.
        if (model.getStartStates().isEmpty()) {
            FSMDebugUtils.debugLevelOne("The model passed to the engine has no initial transaction!");
            return true;
        }

        return true;
    }
}
