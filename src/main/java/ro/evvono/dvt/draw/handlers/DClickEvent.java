/*
 * Click event handed to DClickListener instances. It wraps the SWT mouse-down event, the set of
 * non-modifier keys held, the point in content coordinates, and the hit deque, which runs from the
 * outermost object to the innermost.
 */
package ro.evvono.dvt.draw.handlers;

import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.Set;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Point;

import ro.evvono.dvt.draw.obj.base.DObject;

public class DClickEvent extends DClickEventCommon {
	private final MouseEvent event;
	private final Set<Integer> keyCodes;

	public DClickEvent(MouseEvent event, Set<Integer> keyCodes, Point transformedPoint, Deque<DObject> hits) {
		this.event = event;
		this.keyCodes = keyCodes;
		this.transformedPoint = transformedPoint;
		this.hits = hits;
	}

	@Override
	public Point getTransformedPoint() {
		// Returns a new Point, so a listener that changes the result does not change the point
		// stored in the event.
		return new Point(transformedPoint.x, transformedPoint.y);
	}

	public Point getPoint() {
		// Raw widget coordinates from the mouse-down event, unlike the transformed point.
		return new Point(event.x, event.y);
	}

	public int getButton() {
		return event.button;
	}

	@Override
	public int getStateMask() {
		return event.stateMask;
	}

	public Set<Integer> getKeyCodes() {
		return keyCodes;
	}

	public Collection<DObject> getHits() {
		// Read-only view over the hits, ordered outermost first.
		return Collections.unmodifiableCollection(hits);
	}

	public DObject getLastHit() {
		// Innermost hit, or null when nothing was hit.
		return hits.peekLast();
	}
}
