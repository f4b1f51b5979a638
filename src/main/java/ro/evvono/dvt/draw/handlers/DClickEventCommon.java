/*
 * Shared state and typed hit lookup for click events.
 */
package ro.evvono.dvt.draw.handlers;

import java.util.Deque;
import java.util.Iterator;

import org.eclipse.swt.graphics.Point;

import ro.evvono.dvt.draw.obj.base.DObject;

public abstract class DClickEventCommon {
	protected Point transformedPoint;
	protected Deque<DObject> hits;

	public abstract Point getTransformedPoint();

	public abstract int getButton();

	public abstract int getStateMask();

	public <T> T getLastHit(Class<T> klass) {
		// Walks the hit deque from innermost to outermost, so it returns the deepest object of the
		// given class. It returns null when no object matches.
		Iterator<DObject> iterator = hits.descendingIterator();
		while(iterator.hasNext()) {
			DObject object = iterator.next();
			if(klass.isInstance(object)) {
				return klass.cast(object);
			}
		}
		return null;
	}
}
