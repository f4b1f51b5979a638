package ro.evvono.dvt.diagrams.wave.draw;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Point;

import ro.evvono.dvt.draw.utils.FontFactory;
import ro.evvono.dvt.ui.waveviewer.DVTVCDUtils;

/**
 * This class encapsulates a pair
 * {@link #label}, {@link #time} and contains data
 * about the position on the screen (feet) and also contains the rendered
 * {@link #label} for the marker.
 * 
 */

public class WMarker {
	
	private String label;
	private long time;
	private int labelOutlineWidth;
	
	public WMarker(String label, long time){
		this.label = label;
		this.time = time;
		
		// Width is measured from the rendered font plus six pixels of padding around the text.
		Point stringExtent = FontFactory.getInstance().stringExtent(label, DVTVCDUtils.getFontData());
		labelOutlineWidth = stringExtent.x + 6;
	}
	
	/**
	 * Copies only label and time, so the copy's outline width is 0 until recomputed.
	 */
	public WMarker(WMarker marker) {
		this.label = marker.label;
		this.time = marker.time;
	}
	
	public String getLabel() {
		return label;
	}

	public long getTime() {
		return time;
	}

	public int getLabelOutlineWidth() {
		return labelOutlineWidth;
	}

	public boolean isHit(MouseEvent e, WViewport viewport){
		long markerX = (long) ((this.time - viewport.getLowestVisibleTime()) *
				viewport.getTimeUnitSizeOnScreen()) + viewport.getTimesTextXOffset();
		
		// The label is centred on the marker line, so the hit range is half the outline width to
		// each side.
		int labelXOffset = labelOutlineWidth / 2;
		
		boolean hitLabelX = e.x >=  markerX - labelXOffset
												&& e.x <=  markerX + labelXOffset;
		boolean hitLabelY = e.y >= 1 && e.y <= 15;
		
		if(hitLabelX && hitLabelY){
			return true;
		}
		
		return false;
	}
}
