/*
 * Holds an occurrence count and a copied selection range that callers set and later read; reset
 * restores the defaults Integer.MAX_VALUE and (-1,-1).
 */
package ro.evvono.dvt.ui.editor;

import org.eclipse.swt.graphics.Point;

public class DVTWordOccurrencesWrapper {
	private final static Point DEFAULT_SELECTION = new Point(-1,-1);
	
	private Integer nOfOccurrences = Integer.MAX_VALUE;
	private Point selectionRange = DEFAULT_SELECTION;
	
	protected void reset(){
		nOfOccurrences = Integer.MAX_VALUE;
		selectionRange = DEFAULT_SELECTION;
	}
	
	protected void setNofOccurrences(int n){
		nOfOccurrences = n;
	}
	
	protected void setSelectionRange(Point point){
		selectionRange = new Point(point.x, point.y);
	}
	
	protected Point getSelectionRange(){
		return selectionRange;
	}
	
	protected int getNofOccurrences(){
		return nOfOccurrences;
	}
	
	/**
	 * Only a y of 0 counts as empty, so the default (-1,-1) is not empty.
	 */
	protected boolean isEmptySelection(){
		if(selectionRange.y == 0){
			return true;
		}
		return false;
	}
}
