/*
 * Lazily created singleton that keeps one thread per project and view type. get returns the cached
 * thread, or else builds a placeholder NONE-kind definition with an empty parser path, wraps it in
 * a new XThread, links the two and caches the result. put depends on get having created the
 * project's list first.
 */
package ro.evvono.dvt.interpreter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.model.reflection.ParserPath;

/**
 * Caches one placeholder thread per project and view type.
 */
public class XViewsThreadCache {
	
	private Map<IProject, List<ThreadByViewWrapper>> threadsCache = new LinkedHashMap<>();
	
	
	/**
	 * Volatile so the double-checked locking in getInstance publishes the fully built instance.
	 */
	private static volatile XViewsThreadCache fInstance; 
	private static final Object fSyncInstance = new Object(); 

	
	private XViewsThreadCache() {
		
	}
	
	public static XViewsThreadCache getInstance() {
		if (fInstance == null) {
			synchronized (fSyncInstance) {
				if (fInstance == null) {
					fInstance = new XViewsThreadCache();
				}
			}
		}
		return fInstance;
	}
	
	
	/**
	 * Assumes the project's list already exists, which get ensures before calling it; a null
	 * argument makes it return without caching anything.
	 */
	private void put(IProject project, XThread xThread, ThreadByViewType viewType) {
		
		if (project == null || xThread == null || viewType == null) {
			return;
		}
		
		List<ThreadByViewWrapper> projectThreadsByViewList = threadsCache.get(project);
		
		ThreadByViewWrapper threadByViewWrapper = new ThreadByViewWrapper(viewType, xThread);
		
		projectThreadsByViewList.add(threadByViewWrapper);
	}
	
	public XThread get(IProject project, IXSim xSim, ThreadByViewType viewType) {
		
		List<ThreadByViewWrapper> trheadByViewList = threadsCache.get(project);
		if (trheadByViewList == null) {
			trheadByViewList = new ArrayList<>();
			threadsCache.put(project, trheadByViewList);
		}
		
		for (ThreadByViewWrapper threadByViewWrapper : trheadByViewList) {
			if (threadByViewWrapper.getViewType() == viewType) {
				return threadByViewWrapper.getXThread();
			}
		}
		
		XThreadDefinition createThreadDefinition = xSim.createThreadDefinition(null, null, new ParserPath(""), null, XThreadDefinition.ThreadKind.NONE);
		XThread xThread = new XThread(createThreadDefinition, 1, -2, null, xSim.getXThreadScheduler(), null);

		// Links the definition back to its thread before caching.
		createThreadDefinition.setXThread(xThread, false);
		
		put(project, xThread, viewType);
		
		return xThread;
		 
	}
	
	
	

	
	public void clear() {
		threadsCache.clear();
	}
	
}
