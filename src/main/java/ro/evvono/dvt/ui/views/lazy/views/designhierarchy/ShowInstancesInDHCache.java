package ro.evvono.dvt.ui.views.lazy.views.designhierarchy;

import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicBoolean;

import ro.evvono.dvt.elaboration.core.ELInstance;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.elaboration.model.IELMemory;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.util.DesignUtils;
import ro.evvono.dvt.ui.views.lazy.tree.ElTreeIteratorConfig;

/**
 * Lazy Design Hierarchy Cache instances of the selected module for next and prev from the selected path
 *
 */
public class ShowInstancesInDHCache {

	/** This controls how many instances from the selected path get cached */
	private static int NUM_OF_ELEMENTS_IN_CACHE = 1000;
	/**
	 * Maps each cached path to true when it is an instance of the selected module, or false when
	 * it is only a parent kept so the tree can show it; ordered by ElementPath.
	 */
	private TreeMap<ElementPath, Boolean> instanesWithParentsCache = new TreeMap<ElementPath, Boolean>();
	
	/**
	 * Calculates the next instances
	 * 
	 * @param module the define module which we get next paths for
	 * @param startPath the path was visible
	 * @param manager the EL manager
	 * @param elTreeIteratorConfig the tree iteration settings
	 */
	public Map<ElementPath, ELInstance> getNextFor(IRfNamedElement module, ElementPath startPath, ELManager manager, ElTreeIteratorConfig elTreeIteratorConfig) {
		
		// The cache is reused while the last cached instance still lies after startPath; otherwise
		// it is rebuilt starting from startPath.
		if(instanesWithParentsCache != null && !instanesWithParentsCache.isEmpty()) {
			ElementPath lastInstanceInCache = getLastInstanceOfModuleInCache(instanesWithParentsCache);
			ElementPath lastNodeInCache = instanesWithParentsCache.descendingKeySet().iterator().next();
			
			// recompute cache
			boolean recomputeCache = false;
			if(lastInstanceInCache == null) {
				recomputeCache = true;
			} else if(startPath != null && (lastInstanceInCache != null) && (lastInstanceInCache.compareTo(startPath) <= 0)) {
				recomputeCache = true;
			} else if(startPath != null && (lastNodeInCache != null) && (lastNodeInCache.compareTo(lastNodeInCache)) <= 0){
				recomputeCache = true;
			}
		
			if(recomputeCache) {
				instanesWithParentsCache = getNextInstancesFor(module, startPath, manager, elTreeIteratorConfig);
			}
		} else {
			// An empty or null cache is always rebuilt; getNextInstancesFor may return null, and
			// getNextFromMemoryCache then returns null.
			instanesWithParentsCache = getNextInstancesFor(module, startPath, manager, elTreeIteratorConfig);	
		}
			
		//gather the instances that follow the start path
		Map<ElementPath, ELInstance> result = getNextFromMemoryCache(instanesWithParentsCache, startPath, manager);
		return result;
	}
	
	/**
	 * Returns the last instance path of the given module in the given cache
	 * @param cache map which contains the paths of the module instances
	 */
	private ElementPath getLastInstanceOfModuleInCache(TreeMap<ElementPath, Boolean> cache) {
		if(cache != null && !cache.isEmpty()) {
			// Walks backwards so the first entry flagged true is the highest instance path;
			// parents flagged false are skipped.
			for(ElementPath instancePath : cache.descendingKeySet()) {
				Boolean isInstanceOfSelectedModule =cache.get(instancePath);
				// Unboxing is safe here only because every value put into the cache is a non-null
				// true or false.
				if(isInstanceOfSelectedModule){
					return instancePath;
				}
			}
		}
		return null;
	}
	
	/**
	 * Returns the elaborated instances of the cached paths that come after startPath
	 * 
	 * @param cache the cache that we start from
	 * @param startPath the element path which is visible in the DH
	 * @param manager the ELManager contains the elaborated design
	 */
	private Map<ElementPath, ELInstance> getNextFromMemoryCache(TreeMap<ElementPath, Boolean> cache, ElementPath startPath, ELManager manager) {
		if(cache != null && !cache.isEmpty() && manager != null && manager.getMemory() != null) {
			IELMemory memory = manager.getMemory();
			Map<ElementPath, ELInstance> result = new TreeMap<ElementPath, ELInstance>();
			
			for(Map.Entry<ElementPath, Boolean> instanceEntry : cache.entrySet()) {
				ElementPath instance = instanceEntry.getKey();
				// Ancestors of startPath and startPath itself are already visible, so only later
				// paths are returned.
				if((instance.isPrefixOf(startPath) || instance.equals(startPath)) || result.containsKey(instance)) {
					continue;
				}
				// Relies on the ElementPath ordering: anything sorting before startPath is earlier
				// in the tree.
				if(instance.compareTo(startPath) < 0) {
					continue;
				}
				
				ELInstance instanceElInstance = memory.instanceFor(instance);
				// Each result holds a copy bound to its own path, not the shared instance from
				// memory.
				result.put(instance, ELInstance.copyOf(instanceElInstance, instance, false));
			}
		
			return result;
		}
		// Null means there was no cache, no manager or no memory, which differs from an empty map.
		return null;
	}

	/**
	 * Calculates the prev instances
	 * 
	 * @param module the define module which we get prev paths for
	 * @param uptoPath the path was visible
	 * @param manager the EL manager
	 * @param elTreeIteratorConfig the tree iteration settings
	 */
	public Map<ElementPath, ELInstance> getPrevFor(IRfNamedElement module, ElementPath uptoPath, ELManager manager, ElTreeIteratorConfig elTreeIteratorConfig) {
		// Mirror of getNextFor: reuse the cache while its first instance and first node still lie
		// before uptoPath.
		if(instanesWithParentsCache != null && !instanesWithParentsCache.isEmpty()) {
			ElementPath firstInstanceInCache = getFirstInstanceOfModuleInCache(instanesWithParentsCache);
			ElementPath firstNodeInCache = instanesWithParentsCache.keySet().iterator().next();
		
			// recalculate cache
			boolean recomputeCache = false;
			if(firstInstanceInCache == null) {
				recomputeCache = true;
			} else if((uptoPath!=null && firstInstanceInCache != null) && (uptoPath.compareTo(firstInstanceInCache) <= 0)) {
				recomputeCache = true;
			} else if((uptoPath!=null && firstNodeInCache != null) && (uptoPath.compareTo(firstNodeInCache) <= 0)){
				recomputeCache = true;
			}
			
			if(recomputeCache) {
				instanesWithParentsCache = getPrevInstancesFor(module, uptoPath, manager, elTreeIteratorConfig);
			}
			
		} else {
			instanesWithParentsCache = getPrevInstancesFor(module, uptoPath, manager, elTreeIteratorConfig);	
		} 
			
		Map<ElementPath, ELInstance> result = getPrevFromMemoryCache(instanesWithParentsCache, uptoPath, manager);
		return result;
	}
	
	
	/**
	 * Returns the first instance path of the given module in the given cache
	 * @param cache map which contains the paths of the module instances
	 */
	private ElementPath getFirstInstanceOfModuleInCache(TreeMap<ElementPath, Boolean> cache) {
		if(cache != null && !cache.isEmpty()) {
			// Walks in ascending order, so the first entry flagged true is the lowest instance
			// path.
			for(Map.Entry<ElementPath, Boolean> entry : cache.entrySet()) {
				Boolean isInstanceOfSelectedModule = entry.getValue();
				if(isInstanceOfSelectedModule){
					return entry.getKey();
				}
			}
		}
		return null;
	}
		
	/**
	 * Returns, in descending order, the elaborated instances of the cached paths that come before uptoPath;
	 * if there are none, the parents of uptoPath are returned
	 * 
	 * @param cache the cache that we start from
	 * @param uptoPath the element path which is visible in the DH
	 * @param manager the ELManager contains the elaborated design
	 */
	private Map<ElementPath, ELInstance> getPrevFromMemoryCache(TreeMap<ElementPath, Boolean> cache, ElementPath uptoPath, ELManager manager) {
		// take all element from cache which is not equal with uptoPath and smaller that uptoPath
		TreeMap<ElementPath, ELInstance> result = new TreeMap<ElementPath, ELInstance>();
		// As in the next direction, a missing cache or manager yields null; uptoPath must be
		// non-null.
		if(cache == null || manager == null) {
			return null;
		}
		IELMemory memory = manager.getMemory();
		for(Map.Entry<ElementPath, Boolean> instanceEntry : cache.entrySet()) {
			ElementPath instance = instanceEntry.getKey();
			// uptoPath and its descendants are excluded; only paths that sort before it are
			// returned.
			if((uptoPath.isPrefixOf(instance) || uptoPath.equals(instance)) || result.containsKey(instance)) {
				continue;
			}
			if(uptoPath.compareTo(instance) <= 0) {
				continue;
			}
			
			ELInstance instanceElInstance = memory.instanceFor(instance);
			result.put(instance, ELInstance.copyOf(instanceElInstance, instance, false));
		}
			
		
		
		// add parents of selected path which is not exists in cache
		if(result == null || result.isEmpty()) {
			ElementPath parent = ElementPath.upperPathOf(uptoPath);
			// The loop stops at an empty path, a null path, or when upperPathOf returns the same
			// path, preventing an endless loop at the root.
			while(parent != null && !parent.isEmpty() && !parent.equals(uptoPath)) {
				ELInstance parentElInstance = memory.instanceFor(parent);
				result.put(parent, ELInstance.copyOf(parentElInstance, parent, false));
				parent = ElementPath.upperPathOf(parent);
			}
		}
		
		// Descending so callers receive the nearest preceding path first.
		return result.descendingMap();
	}

	
	/**
	 * Walks through all instances of the given module that follow the given startPath, until NUM_OF_ELEMENTS_IN_CACHE paths are gathered.
	 * Each instance is saved together with its parents (mapped to <code>false</code>).
	 * 
	 * @param module which we search for the instances
	 * @param startPath the path which start the search.
	 * @param manager the ELManager which contains elaborated design in memory
	 * @param elTreeIteratorConfig the tree iteration settings
	 */
	private TreeMap<ElementPath, Boolean> getNextInstancesFor(final IRfNamedElement module, final ElementPath startPath, ELManager manager, final ElTreeIteratorConfig elTreeIteratorConfig) {
		if(manager == null) {
			return null;
		}
		IELMemory memory = manager.getMemory();
		if(module != null && memory.hasBindings()) {
			final TreeMap<ElementPath, Boolean> result = new TreeMap<ElementPath, Boolean>();
			// VHDL components are matched through their pre-elaboration design rather than their
			// binding.
			final boolean isVHDLComponent = (DesignUtils.getDesignKind(module) == IRfNamedElement.ElementKind.VHDL_COMPONENT);
			// Paths are skipped until startPath is visited; visiting startPath itself adds nothing
			// but enables collection.
			final AtomicBoolean addToResult = new AtomicBoolean(false);
			IELMemory.IELMemoryVisitor visitor = new IELMemory.IELMemoryVisitor() {
				
				@Override
				public boolean visitBindings(ElementPath path, ELInstance instance) {
					
					// Returning false stops the visit once the cache holds
					// NUM_OF_ELEMENTS_IN_CACHE (1000) paths or an encrypted instance is reached.
					if(result.size() < NUM_OF_ELEMENTS_IN_CACHE && !instance.isEncrypted()) {
						if(path.equals(startPath)) {
							addToResult.set(true);
							return true;
						}
						if(!addToResult.get()) {
							// didn't reached yet the startPath
							return true;
						}
						if(isVHDLComponent) {
							IRfInstanceElement description = instance.getDescription();
							if(description != null && description.getVHDLPreElaborationDesign() == module) {
								// current instance has the correct selected module
								// add here the parents
								ElementPath parent = ElementPath.upperPathOf(path);
								while(parent != null && !parent.isEmpty() && !parent.equals(path)) {
									// Parents under a collapsed startPath are left out because the
									// tree does not show them.
									boolean isCollapsed = (elTreeIteratorConfig != null && 
											elTreeIteratorConfig.isSkipCollapsed() && elTreeIteratorConfig.isPrevPathCollapsed() && startPath.isPrefixOf(parent));
									// Parents already cached are skipped so that an entry flagged
									// true is never downgraded to false.
									if(!isCollapsed && !result.containsKey(parent)) {
										result.put(parent, false);
										parent = ElementPath.upperPathOf(parent);
										continue;
									}
									parent = ElementPath.upperPathOf(parent);
								}
								// An instance under a collapsed startPath is not cached, though
								// its visit still counts toward the size limit.
								if((elTreeIteratorConfig != null && elTreeIteratorConfig.isSkipCollapsed() && elTreeIteratorConfig.isPrevPathCollapsed() && startPath.isPrefixOf(path))) {
									if(result.size() < NUM_OF_ELEMENTS_IN_CACHE ) {
										return true;
									}
									return false;
								}
								result.put(path, true);							
							}
							if(result.size() < NUM_OF_ELEMENTS_IN_CACHE ) {
								return true;
							}
							return false;
							
						}
						IRfNamedElement currInstanceBinding = instance.getBinding(true);
						if(currInstanceBinding == module) {
							// current instance has the correct selected module
							// add here the parents
							ElementPath parent = ElementPath.upperPathOf(path);
							while(parent != null && !parent.isEmpty() && !parent.equals(path)) {
								boolean isCollapsed = (elTreeIteratorConfig != null && 
										elTreeIteratorConfig.isSkipCollapsed() && elTreeIteratorConfig.isPrevPathCollapsed() && startPath.isPrefixOf(parent));
								if(!isCollapsed && !result.containsKey(parent)) {
									result.put(parent, false);
									parent = ElementPath.upperPathOf(parent);
									continue;
								}
								parent = ElementPath.upperPathOf(parent);
							}
							if(elTreeIteratorConfig != null && elTreeIteratorConfig.isSkipCollapsed() && elTreeIteratorConfig.isPrevPathCollapsed() && startPath.isPrefixOf(path)) {
								if(result.size() < NUM_OF_ELEMENTS_IN_CACHE ) {
									return true;
								}
								return false;
							}
							result.put(path, true);
						}
						if(result.size() < NUM_OF_ELEMENTS_IN_CACHE ) {
							return true;
						}
						return false;
					}
					return false;
				}
			};
			
			memory.visitBindings(visitor);
			
			
			return result;
		}
		return null;
	}
	
	/**
	 * Walks backwards through all instances of the given module that precede the given upToPath, until NUM_OF_ELEMENTS_IN_CACHE paths are gathered.
	 * Each instance is saved together with its parents (mapped to <code>false</code>).
	 * 
	 * @param module which we search for the instances
	 * @param upToPath the path which ends the search.
	 * @param manager the ELManager which contains elaborated design in memory
	 * @param elTreeIteratorConfig the tree iteration settings
	 */
	private TreeMap<ElementPath, Boolean> getPrevInstancesFor(final IRfNamedElement module, final ElementPath upToPath, ELManager manager, final ElTreeIteratorConfig elTreeIteratorConfig) {
		if(manager == null) {
			return null;
		}
		IELMemory memory = manager.getMemory();
		if(module != null && memory.hasBindings()) {
			final TreeMap<ElementPath, Boolean> result = new TreeMap<ElementPath, Boolean>();
			final boolean isVHDLComponent = (DesignUtils.getDesignKind(module) == IRfNamedElement.ElementKind.VHDL_COMPONENT);
			// add here the first parents before upToPath
			ElementPath parent = ElementPath.upperPathOf(upToPath);
			while(parent != null && !parent.isEmpty() && !parent.equals(upToPath)) {
				// Here collapse is judged per path through hasCollapsedParents, not relative to
				// the start path as in the next direction.
				boolean isCollapsed = (elTreeIteratorConfig != null && 
						 elTreeIteratorConfig.hasCollapsedParents(parent));
				
				if(!isCollapsed && !result.containsKey(parent)) {
					result.put(parent, false);
					parent = ElementPath.upperPathOf(parent);
					continue;
				}
				parent = ElementPath.upperPathOf(parent);
			}
				
			final AtomicBoolean addToResult = new AtomicBoolean(false);
			IELMemory.IELMemoryVisitor visitor = new IELMemory.IELMemoryVisitor() {
				
				
				@Override
				public boolean visitBindings(ElementPath path, ELInstance instance) {
					// The size limit is checked before anything else, so once 1000 paths are
					// cached the reverse visit ends.
					if(result.size() >= NUM_OF_ELEMENTS_IN_CACHE ) {
						return false;
					}
					// Unlike the next direction, upToPath itself is processed once reached, so it
					// can be cached as an instance.
					if(path.equals(upToPath)) {
						addToResult.set(true);
					}
					if(!addToResult.get()) {
						// didn't reached yet the upToPath
						return true;
					}
					if(isVHDLComponent) {
						IRfInstanceElement description = instance.getDescription();
						if(description != null && description.getVHDLPreElaborationDesign() == module) {
							// current instance has the correct selected module
							// add here the parents
							ElementPath parent = ElementPath.upperPathOf(path);
							while(parent != null && !parent.isEmpty() && !parent.equals(path)) {
								boolean isCollapsed = (elTreeIteratorConfig != null && 
										 elTreeIteratorConfig.hasCollapsedParents(parent));
								if(!isCollapsed && !result.containsKey(parent)) {
									result.put(parent, false);
								}
								parent = ElementPath.upperPathOf(parent);
							}
							
							if(elTreeIteratorConfig != null && 
									elTreeIteratorConfig.hasCollapsedParents(path)) {
								if(result.size() < NUM_OF_ELEMENTS_IN_CACHE ) {
									return true;
								}
								return false;
							}
							result.put(path, true);
							return true;
						}
						return true;
						
					}
					IRfNamedElement currInstanceBinding = instance.getBinding(true);
					if(currInstanceBinding == module) {
						// current instance has the correct selected module
						// add here the parents
						ElementPath parent = ElementPath.upperPathOf(path);
						while(parent != null && !parent.isEmpty() && !parent.equals(path)) {
							boolean isCollapsed = (elTreeIteratorConfig != null && 
									 elTreeIteratorConfig.hasCollapsedParents(parent));
							if(!isCollapsed && !result.containsKey(parent)) {
								result.put(parent, false);
								parent = ElementPath.upperPathOf(parent);
								continue;
							}
							parent = ElementPath.upperPathOf(parent);
						}
						if(elTreeIteratorConfig != null && 
								elTreeIteratorConfig.hasCollapsedParents(path)) {
							if(result.size() < NUM_OF_ELEMENTS_IN_CACHE ) {
								return true;
							}
							return false;
						}
						result.put(path, true);
					}
					
					return true;
				}
			};
			
			// Reverse order makes the walk start at the end and reach upToPath before the earlier
			// paths.
			memory.visitBindingsReverseOrder(visitor);
			
			
			return result;
		}
		
		return null;
	}
	
	/**
	 * Set the instanesWithParentsCache to <code>null</code>
	 */
	public void reset() {
		// Clearing before dropping the reference also empties any map a caller might still hold.
		if(instanesWithParentsCache != null) {
			instanesWithParentsCache.clear();
		}
		instanesWithParentsCache = null;
	}

}
