/*
 * Represents a named time cursor on the waveform and converts between mouse positions and timeline
 * times. setTime maps a mouse x to a time using the signal row under the mouse y, and updateLabel
 * rebuilds the label text together with an estimated pixel width. isHit tests a click against that
 * label and records where inside the label the click landed. setTime subtracts that offset, so
 * calling isHit on mouse down and then setTime while dragging keeps the grab point fixed under the
 * mouse.
 */
package ro.evvono.dvt.diagrams.wave.draw;

import java.util.List;

import org.eclipse.swt.events.MouseEvent;

import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.dvt.ui.waveviewer.DVTVCDParser;
import ro.evvono.dvt.ui.waveviewer.DVTVCDUtils;
import ro.evvono.dvt.ui.waveviewer.WSignalsTableSignal;

/**
 * This class encapsulates a pair
 * {@link #name}, {@link #time} and contains data
 * about the position on the screen (feet) and also contains the rendered
 * {@link #label} for the cursor.
 * 
 */

public class WCursor {
	private String name;
	private String label;
	private long time;
	/**
	 * Estimated label width in pixels, set only by updateLabel.
	 */
	private int labelOutlineWidth;
	/**
	 * Distance in pixels from the cursor line to the click inside the label, set by isHit.
	 */
	private int labelHitOffset;
	/**
	 * When true, the label extends to the left of the cursor line instead of the right.
	 */
	private boolean flipped;

	public WCursor(String name, long time) {
		this.name = name;
		this.time = time;
	}

	/**
	 * Only the name and time are copied; the label, its width, the hit offset and the flipped flag
	 * start at their defaults until updateLabel is called.
	 */
	public WCursor(WCursor cursor){
		this.name = cursor.name;
		this.time = cursor.time;
	}

	public long getTime() {
		return time;
	}

	public void setFixedTime(long time, WViewport viewport) {
		this.time = time;
		updateLabel(viewport);
	}
	
	public void setTime(int x, int y, WViewport viewport) {
		// Example: a click 20 px right of the line sets the offset to 20, so dragging to x = 320
		// (with a text offset of 0) places the line at 300.
		int relativeX = x - viewport.getTimesTextXOffset() - labelHitOffset;
		WSignalsTableSignal currentSignal = null;
		
		// Takes the first visible signal whose wave band contains y, inclusive at both edges; rows
		// that are not signals are skipped, and if none match, null is passed to computeTime.
		List<TreePath> treePaths = viewport.getCanvas().getSignalsTableView().getLazyTree().getViewContent();
		for(TreePath treePath : treePaths) {
			Object element = treePath.getElement();
			if(!(element instanceof WSignalsTableSignal))
				continue;
			WSignalsTableSignal signal = (WSignalsTableSignal)element;
			if(signal.getWaveY() <= y && y <= signal.getWaveY() + signal.getWaveHeight()) {
				// We found the current signal
				currentSignal = signal;
				break;
			}
		}
		
		time = DVTVCDUtils.computeTime(relativeX, currentSignal, viewport, true);

		updateLabel(viewport);
	}
	
	public void updateLabel(WViewport viewport) {
		label = name + " T=" + time + viewport.getTimescale().getName();
		// Uses a rough 7 px per character; a 10-character label is treated as 70 px wide.
		labelOutlineWidth = label.length() * 7;
	}
	
	public String getName() {
		return name;
	}

	public String getLabel() {
		return label;
	}

	public int getLabelOutlineWidth() {
		return labelOutlineWidth;
	}

	public boolean isHit(MouseEvent e, WViewport viewport) {
		int clickedRelativeX = e.x - viewport.getTimesTextXOffset();
		double timeUnitSizeOnScreen = viewport.getTimeUnitSizeOnScreen();

		long cursorTimeRelativeX = (long) ((this.time - viewport.getLowestVisibleTime()) * timeUnitSizeOnScreen);

		boolean hitLabelX = false;

		if(!flipped) {
			hitLabelX = clickedRelativeX >= cursorTimeRelativeX
				&& clickedRelativeX <= cursorTimeRelativeX + labelOutlineWidth;
		} else {
			hitLabelX = clickedRelativeX <= cursorTimeRelativeX
				&& clickedRelativeX >= cursorTimeRelativeX - labelOutlineWidth;
		}

		// Labels are only hit within the band from y = 1 to y = 15 inclusive.
		boolean hitLabelY = e.y >= 1 && e.y <= 15;

		if(hitLabelX && hitLabelY){
			labelHitOffset = (int) (clickedRelativeX - cursorTimeRelativeX);
			return true;
		}else{
			labelHitOffset = 0;
			return false;
		}
	}
	
	public boolean isInCanvas(WCanvas canvas) {
		DVTVCDParser provider = canvas.getProvider();
		if(provider == null)
			return false;
		long firstTimeFromVcd = provider.getFirstTimeFromVcd();
		long lastTimeFromVcd = provider.getLastTimeFromVcd();
		// Both timeline bounds count as inside.
		if(time >= firstTimeFromVcd && time <= lastTimeFromVcd)
			return true;
		return false;
	}

	public void removeCursor() {
		time = DVTVCDUtils.DEFAULT_CURSORS_TIME;//Outside  of the timeline
	}


	public boolean isFlipped() {
		return flipped;
	}


	public void setFlipped(boolean flipped) {
		this.flipped = flipped;
	}
	
}
