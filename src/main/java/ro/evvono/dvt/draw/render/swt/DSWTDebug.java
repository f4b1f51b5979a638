package ro.evvono.dvt.draw.render.swt;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.graphics.Point;

import ro.evvono.dvt.diagrams.DConstants;
import ro.evvono.dvt.draw.DCanvas;
import ro.evvono.dvt.draw.debug.DDebug;
import ro.evvono.dvt.draw.debug.DNullDebug;
import ro.evvono.dvt.draw.handlers.DClickEvent;
import ro.evvono.dvt.draw.handlers.DClickListener;
import ro.evvono.dvt.draw.obj.base.DObject;

/**
 * SWT implementation of {@link DDebug} using a tree view in a shell to
 * display debugging data
 * 
 */
public class DSWTDebug implements DDebug, MouseMoveListener, DisposeListener,
		DClickListener {

	/**
	 * A {@link TreeMap} containing all the data received to be displayed in the
	 * debugging shell; it is written and read only while holding its own lock
	 */
	private final TreeMap<String, String> debugData;

	/** A {@link HashMap} used to store timer start times */
	private final HashMap<String, Long> timerData;

	/** The canvas for which we're currently debugging */
	private final DCanvas canvas;

	/** The {@link DDebugShell} that display the debug data */
	private DDebugShell debugShell;

	/**
	 * Returns the correct {@link DDebug} object based on the
	 * {@link DConstants#DEBUG} variable.
	 * 
	 * @param canvas
	 *            the {@link DCanvas} for which this debug object is serving
	 * @return maybe the real {@link DDebug}, maybe the NULL {@link DDebug}
	 */
	public static DDebug getInstance(DCanvas canvas) {
		if (DConstants.DEBUG) {
			return new DSWTDebug(canvas);
		}
		return new DNullDebug();
	}

	/** Private constructor; instances are created through getInstance */
	private DSWTDebug(DCanvas canvas) {
		this.canvas = canvas;
		this.canvas.addMouseMoveListener(this);
		this.canvas.addDisposeListener(this);
		this.canvas.getClickHandler().addListener(this);
		debugData = new TreeMap<String, String>();
		timerData = new HashMap<String, Long>();
		debugShell = new DDebugShell(canvas, debugData);

		// Every constant is logged under "constants/" so it shows as one group in the tree.
		for (Map.Entry<String, String> entry:DConstants.getAll().entrySet()) {
			log("constants/" + entry.getKey(), entry.getValue());
		}
	}

	@Override
	public void log(String key, String value) {
		// Any key is stored and the shell is flagged; the shell's polling thread picks the change
		// up later.
		synchronized (debugData) {
			debugData.put(key, value);
		}
		debugShell.update();
	}

	@Override
	public void log(String key, double value) {
		log(key, Double.toString(value));
	}

	@Override
	public void log(String key, long value) {
		log(key, Long.toString(value));
	}

	@Override
	public void startTimer(String key) {
		timerData.put(key, System.nanoTime());
	}

	@Override
	public void endTimer(String key) {
		// The end time is taken first so the map lookup is not counted; an end without a matching
		// start logs nothing.
		long endTime = System.nanoTime();
		Long startTime = timerData.remove(key);
		if (startTime != null) {
			// Nanoseconds are converted to whole milliseconds, truncated, e.g. 2,500,000 ns logs
			// 2.
			log(key, (endTime - startTime) / 1000000L);
		}
	}

	@Override
	public void clear(String key) {
		// Removes the key and every key that begins with it, from the key itself up to key
		// followed by U+FFFF, so a whole subtree goes at once.
		SortedMap<String, String> clearMap = debugData.subMap(key, false, key + (char)0xFFFF, true);
		synchronized (debugData) {
			clearMap.clear();
		}
	}

	@Override
	public void mouseMove(MouseEvent e) {
		Point transforemedPoint = canvas.getViewport().getTransformedPoint(e.x, e.y);
		log("mouse/position/image/x", transforemedPoint.x);
		log("mouse/position/image/y", transforemedPoint.y);
		log("mouse/position/canvas/x", e.x);
		log("mouse/position/canvas/y", e.y);
	}

	@Override
	public void widgetDisposed(DisposeEvent e) {
		debugShell.close();
		canvas.getClickHandler().removeListener(this);
		canvas.removeMouseMoveListener(this);
		canvas.removeDisposeListener(this);
	}

	@Override
	public void handleEvent(DClickEvent event) {
		Point transformedPoint = event.getTransformedPoint();
		log("mouse/click/image/x", transformedPoint.x);
		log("mouse/click/image/y", transformedPoint.y);
		log("mouse/click/image/button", event.getButton());
		log("mouse/click/image/mask", event.getStateMask());
		// Hits are grouped by button and modifier mask, e.g. "hit/b1_m0"; previous hits for that
		// combination are cleared first.
		StringBuilder path = new StringBuilder()
				.append("hit/b").append(event.getButton()).append("_m")
				.append(event.getStateMask());
		clear(path.toString());
		Collection<DObject> hits = event.getHits();
		for (DObject hit:hits) {
			// Each hit is nested under the previous one, so the hit list shows as one path of
			// growing depth.
			path = path.append('/').append(hit.nameString());
			log(path.toString(), hit.valueString());
		}
	}

}
