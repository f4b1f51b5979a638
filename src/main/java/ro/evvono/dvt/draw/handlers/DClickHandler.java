/*
 * Turns mouse clicks on a DCanvas into DClickEvent notifications. A press on buttons 1 to 3 is
 * stored. On release of the same button, a MouseEventProcessor is queued on a single-thread
 * executor if two conditions hold: the pointer moved less than MOVE_THRESHOLD pixels on each axis,
 * and listeners exist. That processor finds the objects under the point and calls each listener
 * off the UI thread. Key callbacks track the non-modifier keys held. Disposal of the canvas stops
 * the executor and unhooks the handler.
 */
package ro.evvono.dvt.draw.handlers;

import java.util.Collections;
import java.util.Deque;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.graphics.Point;

import ro.evvono.dvt.diagrams.DConstants;
import ro.evvono.dvt.draw.DCanvas;
import ro.evvono.dvt.draw.debug.DDebug;
import ro.evvono.dvt.draw.obj.base.DGroup;
import ro.evvono.dvt.draw.obj.base.DObject;

public class DClickHandler extends DClickHandlerCommon implements MouseListener, KeyListener, DisposeListener {
	/**
	 * A release 10 or more pixels from its press on either axis counts as a drag, not a click. For
	 * example, a press at (100,100) and a release at (109,90) is dropped, because |90-100| = 10.
	 */
	private static final int MOVE_THRESHOLD = 10;

	/**
	 * Last press per button, indexed by button minus one. It is cleared on the matching release,
	 * so a release without a stored press is ignored.
	 */
	private final MouseEvent[] downEvents;
	/**
	 * Non-modifier key codes currently held. mouseUp copies this set before passing it to the
	 * worker.
	 */
	private final Set<Integer> downKeyCodes;

	private final ThreadPoolExecutor eventExecutor;

	/**
	 * Runs on the executor thread with snapshots of the listeners and keys. Later listener or key
	 * changes therefore do not affect an event already queued.
	 */
	private static final class MouseEventProcessor extends MouseEventProcessorCommon implements Runnable {
		private final MouseEvent mouseEvent;
		private final Set<Integer> keyCodes;
		private final DDebug debug;

		public MouseEventProcessor(DObject content, MouseEvent mouseEvent, Set<Integer> keyCodes, Point transformedPoint,
				Set<DClickListener> listeners, DDebug debug) {
			this.content = content;
			this.mouseEvent = mouseEvent;
			this.keyCodes = keyCodes;
			this.transformedPoint = transformedPoint;
			this.listeners = listeners;
			this.debug = debug;
		}

		@Override
		public void run() {
			Deque<DObject> hits = new LinkedList<DObject>();
			// Timing runs only when DConstants.DEBUG is set. Hit detection and listener dispatch
			// are timed under separate keys.
			if(DConstants.DEBUG) {
				debug.startTimer("mouse/hit/time/detection");
			}
			detectHit(content, hits);
			if(DConstants.DEBUG) {
				debug.endTimer("mouse/hit/time/detection");
			}

			// The event carries the press event, not the release, so its point and button are
			// those of the mouse-down.
			DClickEvent event = new DClickEvent(mouseEvent, keyCodes, transformedPoint, hits);
			
			if (DConstants.DEBUG) {
				debug.startTimer("mouse/hit/time/listeners");
			}
			// Listeners run on the worker thread in the snapshot's insertion order. A listener
			// that throws ends run, and the remaining listeners are skipped for this event.
			for (DClickListener listener : listeners) {
				listener.handleEvent(event);
			}
			if (DConstants.DEBUG) {
				debug.endTimer("mouse/hit/time/listeners");
			}
		}

		@Override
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
				// If no child stayed on the deque, the group is still the tail. It is removed, so
				// a group's own area never ends a hit path.
				if(hits.peekLast() == object) {
					hits.pollLast();
					return false;
				}
			}

			return true;
		}
	}

	public DClickHandler(DCanvas canvas) {
		this.canvas = canvas;
		this.canvas.addMouseListener(this);
		this.canvas.addKeyListener(this);
		this.canvas.addDisposeListener(this);

		// Three slots, for buttons 1 to 3. mouseDown and mouseUp ignore other buttons.
		this.downEvents  = new MouseEvent[3];
		this.downKeyCodes = new HashSet<>();
		// Synchronized set with insertion order. mouseUp copies it into a new LinkedHashSet for
		// each queued click.
		this.listeners = Collections.synchronizedSet(new LinkedHashSet<DClickListener>());

		// Allows at most one worker thread, created on demand and ended after 30 seconds idle. The
		// unbounded queue keeps clicks in arrival order. Tasks submitted after shutdown are
		// discarded silently.
		eventExecutor = new ThreadPoolExecutor(0, 1, 30L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), new ThreadPoolExecutor.DiscardPolicy());
	}

	@Override
	public void mouseDown(MouseEvent e) {
		if(e.button < 1 || e.button > 3) {
			return;
		}

		downEvents[e.button - 1] = e;
	}

	@Override
	public void mouseUp(MouseEvent e) {
		if(e.button < 1 || e.button > 3) {
			return;
		}

		MouseEvent pe = downEvents[e.button - 1];
		downEvents[e.button - 1] = null;

		// Ignores releases that have no stored press, that come when no listeners exist, or that
		// moved too far to count as a click.
		if(pe == null || listeners.isEmpty() || (Math.abs(e.x - pe.x) >= MOVE_THRESHOLD) || (Math.abs(e.y - pe.y) >= MOVE_THRESHOLD)) {
			return;
		}

		// After disposal the executor is shut down and no further clicks are queued.
		if(eventExecutor.isShutdown()) {
			return;
		}

		DObject content = canvas.getContent();

		if(content != null) {
			// The press point, not the release point, is transformed into content coordinates here
			// on the UI thread. Keys and listeners are copied, so the worker sees the state at
			// this moment.
			eventExecutor.execute(new MouseEventProcessor(content, pe, Collections.unmodifiableSet(new HashSet<Integer>(downKeyCodes)),
					canvas.getViewport().getTransformedPoint(pe.x, pe.y), new LinkedHashSet<DClickListener>(listeners), canvas.getDebug()));
		}
	}

	@Override
	public void mouseDoubleClick(MouseEvent e) {
	}

	@Override
	public void widgetDisposed(DisposeEvent e) {
		// shutdownNow interrupts the running worker and drops clicks still queued.
		eventExecutor.shutdownNow();
		canvas.removeKeyListener(this);
		canvas.removeMouseListener(this);
		canvas.removeDisposeListener(this);
	}

	@Override
	public void keyPressed(KeyEvent e) {
		// Caps lock, ctrl, alt and shift are not recorded. Listeners see modifiers through the
		// event's state mask instead.
		if(e.keyCode == SWT.CAPS_LOCK
				|| e.keyCode == SWT.CONTROL
				|| e.keyCode == SWT.ALT
				|| e.keyCode == SWT.SHIFT) {
			return;
		}
		downKeyCodes.add(e.keyCode);
	}

	@Override
	public void keyReleased(KeyEvent e) {
		if(e.keyCode == SWT.CAPS_LOCK
				|| e.keyCode == SWT.CONTROL
				|| e.keyCode == SWT.ALT
				|| e.keyCode == SWT.SHIFT) {
			return;
		}
		downKeyCodes.remove(e.keyCode);
	}
}
