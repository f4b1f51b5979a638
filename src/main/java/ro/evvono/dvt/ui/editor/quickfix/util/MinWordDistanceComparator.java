/*
 * Orders named elements by how close each name is to one fixed word, using
 * DVTStringUtil.getRelevantDistance, so an ascending sort puts the closest names first.
 */
package ro.evvono.dvt.ui.editor.quickfix.util;

import java.util.Comparator;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.DefaultPhoneticDistanceAlgorithm;
import ro.evvono.dvt.utils.IPhoneticDistanceAlgorithm;

public class MinWordDistanceComparator implements Comparator<IRfNamedElement> {

	private String fDistanceTo;
	
	IPhoneticDistanceAlgorithm distanceAlgorithm = new DefaultPhoneticDistanceAlgorithm();
	
	public MinWordDistanceComparator(String word) {
		this.fDistanceTo = word;
	}
	
	@Override
	public int compare(IRfNamedElement o1, IRfNamedElement o2) {
		String name1 = o1.getName();
		String name2 = o2.getName();
		
		int dist1 = DVTStringUtil.getRelevantDistance(fDistanceTo, name1);
		int dist2 = DVTStringUtil.getRelevantDistance(fDistanceTo, name2);
		
		// Negative when o1's name is closer to the word; equal distances give 0.
		return dist1 - dist2;
	}
}
