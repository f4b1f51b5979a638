package ro.evvono.dvt.elaboration.model;

import java.util.Set;

import ro.evvono.dvt.elaboration.core.ELInstance;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.NotNull;
import ro.evvono.dvt.model.reflection.util.DesignUtils;
import ro.evvono.dvt.utils.OptimizedIdentityHashSet;

/**
 * An {@link ELInstance instance} together with its topological context,
 * the set of already visited design entities and its depth.
 * Graph vertices are identified by the instance's
 * {@link ElementPath hierarchical path}.
 * <p>
 * Instances reached under a <code>program</code> are created as a dedicated
 * subclass, for which {@link #isUnderProgram()} returns true.
 */
public class ELInstanceInContext implements IELGraphVertex<ElementPath> {
    /**
     * Differs from the base class only in reporting isUnderProgram() as true.
     */
    private static class ELInstanceInProgramContext extends ELInstanceInContext {

        private ELInstanceInProgramContext(ELInstance instance, ELInstance context, Set<IRfNamedElement> visited, int depth) {
            super(instance, context, visited, depth);
        }

        @Override
        public boolean isUnderProgram() {
            return true;
        }

    }

    @NotNull
    public static ELInstanceInContext ofTop(ELInstance instance, ELInstance context) {
        // A top starts at depth 0 with its own empty visited set.
        if (instance == null || context == null)
            throw new NullPointerException(instance == null ? "Instance is null" : "Context is null");
        // standard top
        return new ELInstanceInContext(instance, context, new OptimizedIdentityHashSet<>(), 0);
    }

    /**
     * Creates an {@link ELInstanceInContext elaborated design element}
     * object.
     *
     * @param instance the actual {@link ELInstance  elaborated design element}
     * @param context the parent {@link ELInstance  elaborated design element}
     * @param visited a {@link IRfNamedElement design entities} set already used
     * within the filtering procedure
     * @param parentDepth the depth of the parent object; for
     * blocks the parent's depth value is used as is
     * @param isUnderProgram a {@link ro.evvono.dvt.model.reflection.IRfProgram
     * program} was traversed before this object was created
     * @return the newly created object
     */
    @NotNull
    public static ELInstanceInContext of(ELInstance instance, ELInstance context, Set<IRfNamedElement> visited, int parentDepth, boolean isUnderProgram) {
        if (instance == null || context == null)
            throw new NullPointerException(instance == null ? "Instance is null" : "Context is null");
        // Blocks keep the parent's depth; other instances go one level deeper. With parentDepth 2,
        // a block gets 2 and a module gets 3.
        int newDepth = DesignUtils.isBlock(instance.getBinding(false)) ? parentDepth : parentDepth + 1;
        // A null visited set is replaced by a new identity set. A non-null set is shared with the
        // caller, not copied.
        return isUnderProgram ? new ELInstanceInProgramContext(instance, context, visited != null ? visited : new OptimizedIdentityHashSet<>(), newDepth) : new ELInstanceInContext(instance, context, visited != null ? visited : new OptimizedIdentityHashSet<>(), newDepth);
    }

    public final ELInstance instance;
    public final ELInstance context;
    /**
     * The identity sets created here compare design entities by reference, not by equals.
     */
    public final Set<IRfNamedElement> visited;
    public int depth;
    private int graphDegree;

    private ELInstanceInContext(ELInstance instance, ELInstance context, Set<IRfNamedElement> visited, int depth) {
        this.instance = instance;
        this.context = context;
        this.visited = visited;
        this.depth = depth;
    }

    /**
     * The degree is a plain counter with no bounds check; unbalanced decrements make it negative.
     */
    @Override
    public void increaseDegree() {
        graphDegree++;
    }

    @Override
    public void decreaseDegree() {
        graphDegree--;
    }

    @Override
    public int getDegree() {
        return graphDegree;
    }

    @Override
    public ElementPath getID() {
        return instance.getHierarchyPath();
    }

    public ELInstance getTopologicalContext() {
        return context;
    }

    public boolean isUnderProgram() {
        return false;
    }

    @Override
    public String toString() {
        return instance + " { " + context + " }";
    }
}
