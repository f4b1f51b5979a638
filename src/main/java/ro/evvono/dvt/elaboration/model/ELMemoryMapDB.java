/*
 * Implements IELMemory without keeping any state. Every lookup, view and factory method returns
 * null, both has- checks return false and the subtree count returns 0. put, putAll, remove, the
 * visit methods and serialize neither store nor change anything, so nothing written through put
 * can later be read back.
 */
package ro.evvono.dvt.elaboration.model;

import java.util.Map;

import ro.evvono.dvt.elaboration.core.ELInstance;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfNamedElement;

/**
 * Placeholder memory implementation; every operation is a no-op returning an empty result
 *
 */
public class ELMemoryMapDB implements IELMemory {

	/**
	 * Ignores both arguments and returns null, so a later instanceFor on the same path still
	 * yields null.
	 */
	@Override
	public ELInstance put(ElementPath hierarchyPath, ELInstance instance) {
		return null;
	}

	@Override
	public ELInstance put(ElementPath hierarchyPath, ELParamValues values) {
		return null;
	}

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

	/**
	 * Stays false even after puts, in line with every read returning null.
	 */
	@Override
	public boolean hasBindings() {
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
		return null;
	}

	/**
	 * The map-returning views give null rather than an empty map, so callers must null-check
	 * before iterating.
	 */
	@Override
	public Map<ElementPath, ELInstance> subtreeOf(ElementPath elementPath, boolean reverseOrder) {
		return null;
	}

	@Override
	public Map<ElementPath, ELInstance> subMap(ElementPath fromKey, boolean fromInclusive, ElementPath toKey, boolean toInclusive,
			boolean reverseOrder) {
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
	public void removeSubtreeOf(ElementPath elementPath) {
	}

	@Override
	public ELInstance remove(ElementPath elementPath) {
		return null;
	}

	@Override
	public void serialize() {
	}

	/**
	 * Reports 0 for any path, with or without encrypted filtering.
	 */
	@Override
	public int numOfInstancesInSubtreeOf(ElementPath path, boolean filterEncrypted) {
		return 0;
	}

	@Override
	public ELInstance getFirstInstance() {
		return null;
	}
}
