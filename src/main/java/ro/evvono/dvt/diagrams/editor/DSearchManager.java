/*
 * Runs the shared search logic on a background executor so that queries and match navigation
 * return at once to the caller. Its lifetime is tied to the editor canvas: disposing the canvas
 * shuts the executor down. The common search state starts here with no matches, no current match
 * and an empty query.
 */
package ro.evvono.dvt.diagrams.editor;

import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;

import ro.evvono.dvt.draw.obj.base.DObject;

public class DSearchManager extends DSearchManagerCommon implements DisposeListener {

	private final ThreadPoolExecutor searchExecutor;

	public DSearchManager(DDiagramEditor diagramEditor) {
		super.diagramEditor = diagramEditor;

		super.diagramEditor.getCanvas().addDisposeListener(this);

		// Allows at most one worker thread, created on demand and dropped after 30 idle seconds.
		// The unbounded queue runs requests one at a time in submission order, and DiscardPolicy
		// silently drops any task the executor rejects.
		searchExecutor = new ThreadPoolExecutor(0, 1, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<>(), new ThreadPoolExecutor.DiscardPolicy());

		matchedObjects = new ArrayList<>();
		currentMatch = -1;

		query = "";
	}

	private void execute(Runnable runnable) {
		if (searchExecutor.isShutdown()) {
			return;
		}

		searchExecutor.execute(runnable);
	}

	@Override
	public void widgetDisposed(DisposeEvent e) {
		// Interrupts a running search and discards any queued ones.
		searchExecutor.shutdownNow();

		diagramEditor.getCanvas().removeDisposeListener(this);
	}

	public void search(String query) {
		execute(() -> internalSearch(query));
	}

	public void refreshSearch() {
		execute(this::internalRefreshSearch);
	}

	public void previousMatch() {
		execute(this::internalPreviousMatch);
	}

	public void nextMatch() {
		execute(this::internalNextMatch);
	}

	@Override
	protected void updateDiagram() {
		diagramEditor.getCanvas().getViewport().zoomToCurrentContentObject((DObject) matchedObjects.get(currentMatch));
		// currentMatch is zero-based, so the editor is given a one-based position; with no current
		// match (-1) it shows 0.
		diagramEditor.setSearchMatches(currentMatch + 1, matchedObjects.size());
	}

	@Override
	protected void renderDiagram() {
		diagramEditor.getCanvas().getRenderer().render();
		diagramEditor.setSearchMatches(currentMatch + 1, matchedObjects.size());
	}

	@Override
	protected boolean isCanceled() {
		// Searches here always run to completion, so the loops in the common code never stop
		// early.
		return false;
	}
}
