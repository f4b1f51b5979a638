/*
 * Base for elaboration-driven design hierarchy models. It answers whether a tree node has
 * non-generate instances beneath it, using one per-model cache keyed by element path.
 * hasInstanceChildren reads the direct sub-instances from the elaboration memory only for paths
 * not yet cached, and records generate blocks it meets along the way. clearModelCaches and
 * resetCache both empty that cache; until one of them is called, answers from earlier lookups are
 * reused.
 */
package ro.evvono.dvt.ui.views.lazy.views.designhierarchy;

import java.util.Iterator;
import java.util.Map;

import ro.evvono.dvt.elaboration.core.ELInstance;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.elaboration.model.IELMemory;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.ui.views.lazy.tree.GenerateInstanceCache;
import ro.evvono.dvt.ui.views.lazy.tree.IELModel;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.dvt.ui.views.lazy.tree.utils.TreePathUtils;

/**
 * 
 * <p>
 * EL driven design hierarchy model.
 * </p>
 * 
 * 
 */
public abstract class AbstractElDesignHierarchyModel implements IELModel {

	/**
	 * Caches for generate instances.
	 */
	private GenerateInstanceCache generateInstancesCache = GenerateInstanceCache.newInstance();

	/**
	 * Empty constructor.
	 */
	protected AbstractElDesignHierarchyModel() {

	}

	/**
	 * Clears the model specific caches: at this moment, generate instances.
	 */
	@Override
	public void clearModelCaches() {
		getGenerateInstancesCache().clear();
	}

	/**
	 * @return the ElInstance generateInstancesCache
	 */
	public GenerateInstanceCache getGenerateInstancesCache() {
		return generateInstancesCache;
	}

	/**
	 * Empties the same cache as clearModelCaches, through the field directly instead of the
	 * getter.
	 */
	public void resetCache() {
		generateInstancesCache.clear();

	}

	/**
	 * Checks whether the given path has a non-generate instance below it, caching the generate blocks met on the way.
	 */
	public boolean hasInstanceChildren(TreePath treePath, ELManager manager) {

		GenerateInstanceCache generateInstancesCache = getGenerateInstancesCache();
		ElementPath elementPathFromTreePath = TreePathUtils.getElementPathFromTreePath(treePath);
		// A cached path returns its stored answer without using the manager, even when the manager
		// is null.
		if (generateInstancesCache.contains(elementPathFromTreePath)) {
			boolean hasGenerateChild = generateInstancesCache.get(elementPathFromTreePath);
			return hasGenerateChild;
		}

		if (manager == null) {
			return false;
		}
		IELMemory elMemory = manager.getMemory();

		Map<ElementPath, ELInstance> directSubInstancesOf = elMemory.subtreeOf(elementPathFromTreePath, true);

		// A path with no sub-instances is cached as false, so the next call skips the memory
		// lookup.
		if (directSubInstancesOf == null || directSubInstancesOf.isEmpty()) {
			generateInstancesCache.put(elementPathFromTreePath, false);
			return false;
		}

		Iterator<ElementPath> iterator = directSubInstancesOf.keySet().iterator();
		while (iterator.hasNext()) {
			ElementPath elementPath = iterator.next();
			// The first non-generate sub-instance settles the answer. Each generate block on its
			// ancestor chain, walked up to the empty path, is cached as true. For sub-instance
			// top.g1.u with g1 a generate block, top.g1 is cached true. The queried path itself is
			// cached only if it is a generate block.
			if (!elMemory.isGenerateBlock(elementPath)) {
				ElementPath currentPath = elementPath;
				while (!currentPath.isEmpty()) {
					currentPath = currentPath.removeLastSegment();
					if (elMemory.isGenerateBlock(currentPath)) {
						generateInstancesCache.put(currentPath, true);
					}
				}
				return true;
			} else {
				// Generate sub-instances never settle the answer on their own; the scan goes on
				// with the next key.
				generateInstancesCache.put(elementPath, false);
			}
		}

		// Reached only when every sub-instance is a generate block; the queried path is not cached
		// in this case.
		return false;
	}

}
