/*
 * Stores per-hierarchy-path elaboration results, instance bindings and parameter values, and lets
 * callers look them up, visit them, slice subtrees or ranges and remove them. The default search
 * methods are built on visitBindings: an anonymous visitor counts or collects matches in a
 * captured array or list. Each search stops once the limit is reached or at the first encrypted
 * instance, by returning false from the callback. A binding that is a VHDL component matches by
 * its instance's pre-elaboration design, and any other binding matches by identity with the
 * instance binding.
 */
package ro.evvono.dvt.elaboration.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import ro.evvono.dvt.elaboration.core.ELInstance;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.util.DesignUtils;

public interface IELMemory {
	
	enum ELMemoryType {
		STANDARD,
		FAST_UTILS,
		FST,
		MAPDB
	}
	
	/**
	 * Both callbacks default to true, so a visitor overrides only the one it needs and never stops
	 * the other kind of visit.
	 */
	interface IELMemoryVisitor {
		/**
		 * @return true to continue visiting the map, false to stop
		 */
		default boolean visitBindings(ElementPath path, ELInstance instance) { return true; }
		
		/**
		 * @return true to continue visiting the map, false to stop
		 */
		default boolean visitParamValues(ElementPath path, ELParamValues values) { return true; }
	}
	
	ELInstance put(ElementPath path, ELInstance instance);
	ELInstance put(ElementPath path, ELParamValues values);
	void putAll(IELMemory other);

	ELInstance instanceFor(ElementPath path);
	ELParamValues paramValuesFor(ElementPath path);
	IRfNamedElement bindingFor(ElementPath path, boolean stripToEntity);
	
	boolean hasBindings();
	boolean hasParamValues();
	
	default boolean isGenerateBlock(ElementPath hierarchyPath) {
		// the path denotes a generate block when its instance is bound to a block
		ELInstance elInstance = instanceFor(hierarchyPath);
		if (elInstance != null && DesignUtils.isBlock(elInstance.getBinding(false))) {
			return true;
		}
		return false;
	}
	
	void visitBindings(IELMemoryVisitor visitor);
	void visitBindingsReverseOrder(IELMemoryVisitor visitor);
	void visitParamValues(IELMemoryVisitor visitor);
	
	IELMemory subMemory(ElementPath path);
	default Map.Entry<ElementPath, ELInstance> getSubtreeFirstEntry(ElementPath elementPath) {
		return null;
	}
	Map<ElementPath, ELInstance> subtreeOf(ElementPath path, boolean includeRoot);
	Map<ElementPath, ELInstance> subMap(ElementPath fromPath, boolean fromInclusive, ElementPath toPath, boolean toInclusive, boolean reverse);
	Map<ElementPath, ELInstance> nextOf(ElementPath path);
	Map<ElementPath, ELInstance> prevOf(ElementPath path);

	int numOfInstancesInSubtreeOf(ElementPath path, boolean includeRoot);
	
	void removeSubtreeOf(ElementPath path);
	
	ELInstance remove(ElementPath path);

	/**
	 * True only when exactly limit matches are found. A null binding, an empty memory or a limit
	 * of zero or less gives false at once.
	 */
	default boolean hasInstancesFor(IRfNamedElement binding, boolean strip,  int limit) {
		if(binding == null || !hasBindings() || limit <= 0) {
			return false;
		}
		
		// A one-element array, because the anonymous visitor cannot assign to a captured local.
		int[] current = new int[1];
		boolean isVHDLComponent = DesignUtils.getDesignKind(binding) == IRfNamedElement.ElementKind.VHDL_COMPONENT;
		visitBindings(new IELMemoryVisitor() {
			@Override
			public boolean visitBindings(ElementPath path, ELInstance instance) {
				// An encrypted instance ends the whole visit, so matches after it in visit order
				// are not counted.
				if(current[0] >= limit || instance.isEncrypted()) {
					return false;
				}
				
				if(isVHDLComponent) { // match on the component's pre-elaboration design
					IRfInstanceElement description = instance.getDescription();
					if(description != null && description.getVHDLPreElaborationDesign() == binding) {
						current[0]++;
					}
					
					// The component branch stops as soon as the limit is hit. The other branch
					// stops on the next callback, e.g. with limit 2 after the second match.
					return current[0] < limit;
				}
				
				if(instance.getBinding(strip) == binding) {
					current[0]++;
				}
				
				return true;
			}
		});
		
		// The count cannot pass limit, because each increment follows the current < limit check at
		// the top, so equality means the limit was reached.
		return current[0] == limit;
	}
	
	/**
	 * Counts visited entries whose path equals elementPath; with limit 1 this reports whether the
	 * path is bound. Unlike hasInstancesFor, it does not check hasBindings first.
	 */
	default boolean hasInstanceFor(ElementPath elementPath, int limit) {
		if(elementPath == null || elementPath.isEmpty()) {
			return false;
		}
		
		int[] current = new int[1];
		visitBindings(new IELMemoryVisitor() {
			@Override
			public boolean visitBindings(ElementPath path, ELInstance instance) {
				if(current[0] >= limit || instance.isEncrypted()) {
					return false;
				}
				
				if(elementPath.equals(path)) {
					current[0]++;
				}
				
				return true;
			}
		});
		
		return current[0] == limit;
	}
	
	/**
	 * Collects at most limit instances; the list is shorter when fewer match. A limit of zero
	 * stops at the first callback and returns an empty list.
	 */
	default List<ELInstance> getInstancesFor(IRfNamedElement binding, boolean strip,  int limit) {
		if(binding == null || !hasBindings()) {
			return Collections.emptyList();
		}
		
		List<ELInstance> ret = new ArrayList<>(4);
		boolean isVHDLComponent = DesignUtils.getDesignKind(binding) == IRfNamedElement.ElementKind.VHDL_COMPONENT;
		visitBindings(new IELMemoryVisitor() {
			@Override
			public boolean visitBindings(ElementPath path, ELInstance instance) {
				if(ret.size() >= limit || instance.isEncrypted()) {
					return false;
				}
				
				if(isVHDLComponent) { // match on the component's pre-elaboration design
					IRfInstanceElement description = instance.getDescription();
					if(description != null && description.getVHDLPreElaborationDesign() == binding) {
						ret.add(instance);
					}
					// Unlike hasInstancesFor, this branch keeps visiting and relies on the size
					// check at the top to stop.
					return true;
				}
				
				if(instance.getBinding(strip) == binding) {
					ret.add(instance);
				}
				
				return true;
			}
		});
		
		return ret;
	}
	
	default List<ElementPath> getInstancePathsFor(IRfNamedElement binding, int limit) {
		if(binding == null || !hasBindings()) {
			return Collections.emptyList();
		}
		
		IRfNamedElement.ElementKind bindingKind = DesignUtils.getDesignKind(binding);
		boolean isVHDLComponent = bindingKind == IRfNamedElement.ElementKind.VHDL_COMPONENT;
		// strip is true only for VHDL entity bindings, and it is passed to getBinding for the
		// identity test.
		boolean strip = bindingKind == IRfNamedElement.ElementKind.VHDL_ENTITY;
		List<ElementPath> ret = new ArrayList<>(4);
		visitBindings(new IELMemoryVisitor() {
			@Override
			public boolean visitBindings(ElementPath path, ELInstance instance) {
				if(ret.size() >= limit || instance.isEncrypted()) {
					return false;
				}
				
				if(isVHDLComponent) { // match on the component's pre-elaboration design
					IRfInstanceElement description = instance.getDescription();
					if(description != null && description.getVHDLPreElaborationDesign() == binding) {
						ret.add(path);
					}
					return true;
				}
				
				if(instance.getBinding(strip) == binding) {
					ret.add(path);
				}
				
				return true;
			}
		});
		
		return ret;
	}
	
	default List<ELInstance> getInstancesFor(IRfInstanceElement description, int limit) {
		if(description == null || !hasBindings()) {
			return Collections.emptyList();
		}
		
		List<ELInstance> ret = new ArrayList<>(4);
		visitBindings(new IELMemoryVisitor() {
			@Override
			public boolean visitBindings(ElementPath path, ELInstance instance) {
				if(ret.size() >= limit || instance.isEncrypted()) {
					return false;
				}
				
				// Matches by object identity with the description, not by equals.
				if(instance.getDescription() == description) {
					ret.add(instance);
				}
				
				return true;
			}
		});
		
		return ret;
	}

	ELInstance getFirstInstance();
	
	void serialize();

	/**
	 * The defaults report a memory that is always empty, whatever it holds.
	 */
	default int size() {return 0;}
	
	default void bindingMemoryToString(StringBuilder builder) {}
	
	default void parameterMemoryToString(StringBuilder builder, ELManager manager, int radix) {}

	default boolean isEmpty() {
		return true;
	}
}
