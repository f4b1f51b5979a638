/*
 * Turns raw mouse down, move and up events into edits of the viewport's primary and secondary
 * cursors and its markers, and leaves the panning test to subclasses. A down event records itself
 * per button and sets flags for which cursor is being dragged or will be removed. Moves drag the
 * flagged cursor, and the matching up event commits or clears it. Markers use a separate down/up
 * pair. The flags and the per-button map are shared state, so each up must answer a prior down.
 */
package ro.evvono.dvt.diagrams.wave.draw.handlers;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.events.MouseEvent;

import ro.evvono.dvt.diagrams.wave.draw.WCanvas;
import ro.evvono.dvt.diagrams.wave.draw.WViewport;
import ro.evvono.dvt.ui.waveviewer.DVTVCDUtilsCommon;

/**
 * Shared cursor and marker click logic; LEFT_CLICK moves or places the primary cursor, RIGHT_CLICK
 * places or removes the secondary one.
 */
public abstract class WClickHandlerCommon {

	/**
	 * Holds the last down event per button until the matching up, so the up can measure drag
	 * distance or test the down point; a second down on the same button replaces the entry.
	 */
	protected Map<Integer, MouseEvent> downEventsByMouseButton;
	protected boolean isMovingPrimaryCursor;
	protected boolean isMovingSecondaryCursor;
	protected boolean shouldRemovePrimaryCursor;
	protected boolean shouldRemoveSecondaryCursor;
	protected WCanvas canvas;

	protected WClickHandlerCommon(WCanvas canvas) {		
		this.canvas = canvas;
		this.downEventsByMouseButton = new HashMap<>();
	}
	
	public void mouseDownAction(MouseEvent e) {
		downEventsByMouseButton.put(e.button, e);

		WViewport viewport = canvas.getViewport();
		this.shouldRemovePrimaryCursor = e.button == DVTVCDUtilsCommon.RIGHT_CLICK && viewport.getPrimaryCursor().isHit(e, viewport);
		this.shouldRemoveSecondaryCursor = e.button == DVTVCDUtilsCommon.RIGHT_CLICK && viewport.getSecondaryCursor().isHit(e, viewport);
		this.isMovingPrimaryCursor = e.button == DVTVCDUtilsCommon.LEFT_CLICK && viewport.getPrimaryCursor().isHit(e, viewport);
		this.isMovingSecondaryCursor = e.button == DVTVCDUtilsCommon.LEFT_CLICK && viewport.getSecondaryCursor().isHit(e, viewport);
		// When a click hits both cursors, these ties keep only the one drawn on top, so one click
		// never moves or removes both.
		if (shouldRemovePrimaryCursor && shouldRemoveSecondaryCursor) {
			if (viewport.getCursorOnTop() == DVTVCDUtilsCommon.Cursors.PRIMARY) {
				this.shouldRemoveSecondaryCursor = false;
			}
			else {
				this.shouldRemovePrimaryCursor = false;
			}
		}
		if (isMovingPrimaryCursor && isMovingSecondaryCursor) {
			if (viewport.getCursorOnTop() == DVTVCDUtilsCommon.Cursors.PRIMARY) {
				this.isMovingSecondaryCursor = false;
			}
			else {
				this.isMovingPrimaryCursor = false;
			}
		}

		// The dragged cursor is raised to the top; any other down, including a right click, puts
		// the primary on top.
		if (isMovingSecondaryCursor) {
			viewport.setCursorOnTop(DVTVCDUtilsCommon.Cursors.SECONDARY);
		}
		else {
			viewport.setCursorOnTop(DVTVCDUtilsCommon.Cursors.PRIMARY);
		}

		// Panning is switched off while a cursor is dragged so the same drag does not also scroll
		// the view; mouseUpAction switches it back on.
		if (isMovingPrimaryCursor || isMovingSecondaryCursor) {
			viewport.setAllowPan(false);
		}
	}
	
	public void mouseUpAction(MouseEvent e) {
		if (e == null) {
			return;
		}
		
		WViewport viewport = canvas.getViewport();
		viewport.setAllowPan(true);

		// A finished drag ends at the release point even if no move event arrived after the last
		// position.
		if (isMovingPrimaryCursor) {
			this.isMovingPrimaryCursor = false;
			downEventsByMouseButton.remove(e.button);
			viewport.updatePrimaryCursor(e.x, e.y);
			return;
		}
		else if (isMovingSecondaryCursor) {
			this.isMovingSecondaryCursor = false;
			downEventsByMouseButton.remove(e.button);
			viewport.updateSecondaryCursor(e.x, e.y);
			return;
		}

		// A left release far from its down point counts as a pan, so no cursor is placed, and its
		// down entry stays in the map.
		if (isPanning(e)) {
			return;
		}

		downEventsByMouseButton.remove(e.button);
		
		// handle normal click
		if (e.button == DVTVCDUtilsCommon.LEFT_CLICK) {
			viewport.updatePrimaryCursor(e.x, e.y);
			return;
		}

		if (e.button != DVTVCDUtilsCommon.RIGHT_CLICK) {
			return;
		}

		// Removing the primary also clears the secondary flag, so one right click removes at most
		// one cursor.
		if (shouldRemovePrimaryCursor || shouldRemoveSecondaryCursor) {
			if (shouldRemovePrimaryCursor) {
				viewport.removePrimaryCursor();
				shouldRemovePrimaryCursor = false;
				shouldRemoveSecondaryCursor = false;
			}
			if (shouldRemoveSecondaryCursor) {
				viewport.removeSecondaryCursor();
				shouldRemoveSecondaryCursor = false;
			}
		}
		else {
			// A right click that hits no cursor places the secondary cursor at that point.
			viewport.updateSecondaryCursor(e.x, e.y);
		}
	}
	
	public void mouseMoveAction(MouseEvent e) {

		WViewport viewport = canvas.getViewport();
		if (isMovingPrimaryCursor) {
			viewport.updatePrimaryCursor(e.x, e.y);

		}
		else if (isMovingSecondaryCursor) {
			viewport.updateSecondaryCursor(e.x, e.y);
		}

	}
	
	public void mouseUpMarkerAction(MouseEvent e) {
		MouseEvent prevDownEvent = downEventsByMouseButton.get(e.button);
		downEventsByMouseButton.remove(e.button);

		if (isPanning(e)) {
			return;
		}
		
		WViewport viewport = canvas.getViewport();
		if (e.button != DVTVCDUtilsCommon.MIDDLE_CLICK) {
			return;
		}

		// A release whose down landed on an existing marker adds nothing.
		if (viewport.isHitMarker(prevDownEvent)) {
			return;
		}

		// Example: x 250, offset 50 and time unit size 4 give (250 - 50) / 4 = 50 units past the
		// lowest visible time.
		int relativeTime = (int) ((e.x - viewport.getTimesTextXOffset()) / viewport.getTimeUnitSizeOnScreen());
		long clickedTime = viewport.getLowestVisibleTime() + relativeTime;

		viewport.addMarker(clickedTime);
	}


	public void mouseDownMarkerAction(MouseEvent e) {
		downEventsByMouseButton.put(e.button, e);

	}

	protected abstract boolean isPanning(MouseEvent e);
	
}
