package ro.evvono.dvt.ui.guifilters;

import org.eclipse.ui.IMemento;
import org.eclipse.ui.views.markers.MarkerFieldFilter;
import org.eclipse.ui.views.markers.MarkerItem;

/**
 * A field filter that hides the markers filtered by the GUI filters.
 */
public class MarkerResourceFieldFilter extends MarkerFieldFilter {

	/**
	 * Only elements the GUI filters leave unfiltered are shown; any filtered result hides the
	 * marker.
	 */
	public boolean select(MarkerItem item) {
		if (DVTMarkerGUIFilterMatcher.filterElement(item.getMarker()) == DVTGUIFilterMatcher.GUIFilterResult.NOT_FILTERED)
			return true;
		else
			return false;
	}

	/**
	 * This filter has no state, so saving and loading settings do nothing.
	 */
	public void saveSettings(IMemento memento) {
	}

	public void loadSettings(IMemento memento) {
	}
}
