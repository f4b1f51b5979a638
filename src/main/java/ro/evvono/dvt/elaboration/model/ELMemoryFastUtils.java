/*
 * Implements IELMemory with no fields at all, so nothing a caller does alters what later calls
 * return.
 */
package ro.evvono.dvt.elaboration.model;

import java.util.Map;

import ro.evvono.dvt.elaboration.core.ELInstance;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfNamedElement;

/**
 * {@link IELMemory} implementation that stores nothing; every operation
 * is a no-op and every query returns null, false or 0.
 */
public class ELMemoryFastUtils implements IELMemory {
    @Override
    public ELInstance put(ElementPath hierarchyPath, ELInstance instance) {
        // The given instance is dropped; null means no previous instance was mapped, and lookups
        // such as instanceFor stay null afterwards.
        return null;
    }

    @Override
    public ELInstance put(ElementPath hierarchyPath, ELParamValues values) {
        return null;
    }

    /**
     * Merging another memory copies nothing, leaving this one empty.
     */
    @Override
    public void putAll(IELMemory memory) {
    }

    @Override
    public ELInstance instanceFor(ElementPath hierarchyPath) {
        return null;
    }

    @Override
    public ELParamValues paramValuesFor(ElementPath hierarchyPath) {
        return null;
    }

    @Override
    public IRfNamedElement bindingFor(ElementPath hierarchyPath, boolean stripToEntity) {
        return null;
    }

    @Override
    public boolean hasBindings() {
        // hasBindings and hasParamValues both answer false, matching visit methods that never
        // invoke the visitor.
        return false;
    }

    @Override
    public boolean hasParamValues() {
       return false;
    }

    @Override
    public void visitBindings(IELMemoryVisitor visitor) {
    }

    @Override
    public void visitBindingsReverseOrder(IELMemoryVisitor visitor) {
    }

    @Override
    public void visitParamValues(IELMemoryVisitor visitor) {
    }

    @Override
    public IELMemory subMemory(ElementPath topPath) {
        // Returns null, not an empty memory; the map-returning queries below do the same, so each
        // result needs a null check before use.
        return null;
    }

    @Override
    public Map<ElementPath, ELInstance> subtreeOf(ElementPath elementPath, boolean reverseOrder) {
        return null;
    }

    @Override
    public Map<ElementPath, ELInstance> subMap(ElementPath fromKey, boolean fromInclusive, ElementPath toKey, boolean toInclusive, boolean reverseOrder) {
        return null;
    }

    @Override
    public Map<ElementPath, ELInstance> nextOf(ElementPath elementPath) {
        return null;
    }

    @Override
    public Map<ElementPath, ELInstance> prevOf(ElementPath elementPath) {
        return null;
    }

    @Override
    public void serialize() {
    }

    @Override
    public int numOfInstancesInSubtreeOf(ElementPath path, boolean filterEncrypted) {
        // The subtree count is zero for every path and either filter setting.
        return 0;
    }

     @Override
    public void removeSubtreeOf(ElementPath elementPath) {
     }

    @Override
    public ELInstance remove(ElementPath elementPath) {
        // Removal finds nothing to remove and reports null, as does getFirstInstance.
        return null;
    }

    @Override
    public ELInstance getFirstInstance() {
        return null;
    }

}
