/*
 * Base for mouse event processors. It holds the content root, the point in content coordinates and
 * the listeners. detectHit builds the path of objects under that point, from outermost to
 * innermost, trying each group's children from last to first. Only paths that end in a non-group
 * object are kept.
 */
package ro.evvono.dvt.draw.handlers;

import java.util.Deque;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;

import org.eclipse.swt.graphics.Point;

import ro.evvono.dvt.draw.obj.base.DGroup;
import ro.evvono.dvt.draw.obj.base.DObject;

public abstract class MouseEventProcessorCommon {
	protected DObject content;
	protected Point transformedPoint;
	protected Set<DClickListener> listeners;

	protected boolean detectHit(DObject object, Deque<DObject> hits) {
		if(!object.contains(transformedPoint)) {
			return false;
		}

		hits.add(object);
		
		if(object instanceof DGroup) {
			List<DObject> children = ((DGroup) object).getChildren();
			if(children != null) {
				ListIterator<DObject> iterator = children.listIterator(children.size());
				while(iterator.hasPrevious()) {
					if(detectHit(iterator.previous(), hits)) {
						break;
					}
				}
			}
			// A group with no hit child is taken back off the deque and reports false. Its
			// parent's loop then goes on to earlier siblings.
			if(hits.peekLast() == object) {
				hits.pollLast();
				return false;
			}
		}

		return true;
	}
}
