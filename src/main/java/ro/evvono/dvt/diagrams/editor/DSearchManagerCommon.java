/*
 * Finds the diagram objects whose search text matches a query, orders them top-to-bottom then
 * left-to-right, highlights them and steps through them cyclically, with one marked as current.
 * Data flows from internalSearch or internalRefreshSearch through findMatches into matchedObjects,
 * which is sorted with TOPOLOGICAL_COMPARATOR. internalNextMatch and internalPreviousMatch then
 * move currentMatch through selectMatch. Subclasses supply rendering, focusing of the current
 * match and cancellation.
 */
package ro.evvono.dvt.diagrams.editor;

import java.util.Comparator;
import java.util.List;

import org.eclipse.swt.graphics.Rectangle;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.draw.obj.base.DGroup;
import ro.evvono.dvt.draw.obj.base.DObject;
import ro.evvono.dvt.draw.obj.interaction.DSearchable;
import ro.evvono.dvt.ui.views.ViewsUtils;

public abstract class DSearchManagerCommon {

	// Orders by coarse grid cell (row, then column), then by exact position
	protected static final Comparator<DSearchable> TOPOLOGICAL_COMPARATOR = new Comparator<DSearchable>() {

		// Cell size in pixels. Bounds at (x=200,y=140) and (x=50,y=20) share row 0, so the column
		// decides and the second sorts first. Bounds at (x=100,y=10) and (x=120,y=5) share a cell,
		// so the exact y puts the second first.
		private static final int RESOLUTION = 150;

		@Override
		public int compare(DSearchable o1, DSearchable o2) {
			Rectangle ob1 = ((DObject) o1).getBounds();
			Rectangle ob2 = ((DObject) o2).getBounds();

			int result = Integer.compare(ob1.y / RESOLUTION, ob2.y / RESOLUTION);

			if (result != 0) {
				return result;
			}

			result = Integer.compare(ob1.x / RESOLUTION, ob2.x / RESOLUTION);

			if (result != 0) {
				return result;
			}

			result = Integer.compare(ob1.y, ob2.y);

			if (result != 0) {
				return result;
			}

			result = Integer.compare(ob1.x, ob2.x);

			return result;
		}
	};

	protected DDiagramEditor diagramEditor;

	protected List<DSearchable> matchedObjects;

	protected int currentMatch;

	protected String query;

	public DDiagramEditor getDiagramEditor() {
		return diagramEditor;
	}

	/**
	 * Depth-first walk that tests an object before its children, so a matching group precedes its
	 * matching contents until the sort. Text is trimmed before matching, and null text never
	 * matches.
	 */
	protected void findMatches(DObject object, String query, List<DSearchable> matches) {
		if (object instanceof DSearchable) {
			String text = ((DSearchable) object).getSearchText();

			if (text != null && ViewsUtils.matchCamelCaseOrRegex(ViewsUtils.createCamelCaseOrRegexMatcher(query, true, false), text.trim())) {
				matches.add((DSearchable) object);
			}
		}

		if (object instanceof DGroup) {
			List<DObject> children = ((DGroup) object).getChildren();

			// A group with no child list ends the walk on that branch.
			if (children == null) {
				return;
			}

			for (DObject child : children) {
				findMatches(child, query, matches);
			}
		}
	}

	protected void internalPreviousMatch() {
		if (matchedObjects.isEmpty()) {
			return;
		}

		// Wraps around: with three matches, stepping back from index 0 or from no current match
		// (-1) goes to index 2.
		selectMatch(currentMatch <= 0 ? matchedObjects.size() - 1 : currentMatch - 1);
	}

	protected void internalNextMatch() {
		if (matchedObjects.isEmpty()) {
			return;
		}

		// From the last index it wraps to 0, and from -1 it picks the first match.
		selectMatch(currentMatch >= matchedObjects.size() - 1 ? 0 : currentMatch + 1);
	}

	protected void internalSearch(String newQuery) {
		// Repeating the same query does nothing; internalRefreshSearch re-runs it against the
		// current content.
		if (newQuery.equals(query)) {
			return;
		}

		query = newQuery;

		internalRefreshSearch();
	}

	/**
	 * Demotes the old current match to a plain match highlight and marks the new one.
	 * updateDiagram runs even when the index is unchanged, so pressing next with a single match
	 * refocuses it.
	 */
	private void selectMatch(int match) {
		if (match != currentMatch) {
			if (currentMatch != -1) {
				matchedObjects.get(currentMatch).highlightSearchMatch(DSearchable.Highlight.MATCH);
			}

			if (match != -1) {
				matchedObjects.get(match).highlightSearchMatch(DSearchable.Highlight.CURRENT_MACH);
			}

			currentMatch = match;
		}

		updateDiagram();
	}

	protected void internalRefreshSearch() {
		// Old highlights are removed before the list is rebuilt. If the search is cancelled, the
		// method returns without rendering.
		for (DSearchable matchedObject : matchedObjects) {
			if (isCanceled()) {
				return;
			}

			matchedObject.highlightSearchMatch(DSearchable.Highlight.NONE);
		}

		matchedObjects.clear();

		currentMatch = -1;

		// An empty query leaves no matches but still renders, which displays the cleared
		// highlights.
		if (!query.isEmpty()) {
			DObject content = diagramEditor.getCanvas().getContent();

			if (content != null) {
				findMatches(content, query, matchedObjects);

				matchedObjects.sort(TOPOLOGICAL_COMPARATOR);

				for (DSearchable matchedObject : matchedObjects) {
					if (isCanceled()) {
						return;
					}

					matchedObject.highlightSearchMatch(DSearchable.Highlight.MATCH);
				}
			}
		}

		renderDiagram();

		// When this preference is on, stepping from -1 selects index 0, the top-left match.
		if (DVTPlugin.getDefault().getPreferenceStore().getBoolean("diagram.search_jump_to_first_match")) {
			internalNextMatch();
		}
	}

	protected abstract void renderDiagram();

	protected abstract void updateDiagram();

	protected abstract boolean isCanceled();
}
