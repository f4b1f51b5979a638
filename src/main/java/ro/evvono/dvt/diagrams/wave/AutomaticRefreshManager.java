/*
 * Single shared registry, keyed by viewport, of a needs-refresh flag and the action that refreshes
 * that viewport. Callers mark viewports dirty, register actions, then trigger them. A viewport
 * with no stored flag reads as not needing a refresh.
 */
package ro.evvono.dvt.diagrams.wave;

import java.util.HashMap;
import java.util.Map;

import ro.evvono.dvt.diagrams.wave.draw.WViewport;

public enum AutomaticRefreshManager {
	INSTANCE;
	
	private Map<WViewport, Boolean> viewportNeedsRefresh = new HashMap<>();
	private Map<WViewport, RefreshAction> viewportToRefreshAction = new HashMap<>();
	
	public boolean viewportNeedsRefresh(WViewport viewport){
		return viewportNeedsRefresh.getOrDefault(viewport, false);
	}
	
	public void setViewportNeedsRefresh(WViewport viewport, boolean refreshState){
		viewportNeedsRefresh.put(viewport, refreshState);
	}
	
	public void setRefreshActionToViewport(WViewport viewport, RefreshAction refreshAction){
		viewportToRefreshAction.put(viewport, refreshAction);
	}
	
	public void triggerRefresh(WViewport viewport){
		if(!viewportToRefreshAction.containsKey(viewport)){
			return;
		}
		
		// The flag is cleared before the action runs, so a refresh requested during run stays set.
		viewportNeedsRefresh.put(viewport, false);
		viewportToRefreshAction.get(viewport).run();
	}
	
	void removeViewport(WViewport viewport){
		viewportNeedsRefresh.remove(viewport);
		viewportToRefreshAction.remove(viewport);
	}
}
