/*
 * Gathers debug values and timings for one canvas into a sorted map that a debug shell displays.
 * getInstance returns this collector only when DConstants.DEBUG is set and a no-op DNullDebug
 * otherwise. The constructor hooks mouse-move and dispose listeners, opens the shell on the shared
 * map and logs every constant. Each log call stores a string under a slash-separated key and flags
 * the shell for refresh. Timers store nanoTime starts that endTimer turns into millisecond values.
 */
package ro.evvono.dvt.diagrams.wave.draw.render.swt;

import java.util.HashMap;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.graphics.Point;

import ro.evvono.dvt.diagrams.DConstants;
import ro.evvono.dvt.diagrams.wave.draw.WCanvas;
import ro.evvono.dvt.diagrams.wave.draw.handlers.WClickListener;
import ro.evvono.dvt.draw.debug.DDebug;
import ro.evvono.dvt.draw.debug.DNullDebug;

/**
 * <p>
 * Debug helper class which collects debug values and timing information for a
 * canvas and shows them in a debug shell.
 * </p>
 */
public class WSWTDebug implements DDebug {
  /**
   * A TreeMap keeps the keys sorted, which the shell's path tree and the range-based clear both
   * rely on.
   */
  private final TreeMap<String, String> debugData;
  private final HashMap<String, Long> timerData;

  private final WCanvas canvas;
  private WDebugShell debugShell;
  private final MouseMoveListener mouseMoveListener;
  private final WClickListener wClickListener;
  private DisposeListener disposeListener;

  public static DDebug getInstance(WCanvas canvas) {
    if (DConstants.DEBUG) {
      return new WSWTDebug(canvas);
    } else {
      return new DNullDebug();
    }
  }

  private WSWTDebug(WCanvas canvas) {
    this.canvas = canvas;

    mouseMoveListener = e -> {
      // The same event coordinates are logged under both the image and the canvas keys.
      log("mouse/position/image/x", e.x);
      log("mouse/position/image/y", e.y);
      log("mouse/position/canvas/x", e.x);
      log("mouse/position/canvas/y", e.y);
    };
    wClickListener = e -> {
      Point clickPoint = e.getPoint();
      log("mouse/click/image/x", clickPoint.x);
      log("mouse/click/image/y", clickPoint.y);
      log("mouse/click/image/button", e.getButton());
      log("mouse/click/image/mask", e.getStateMask());
    };
    // When the canvas is disposed, the shell is closed and both listeners are removed from the
    // canvas.
    disposeListener = e -> {
      debugShell.close();
      this.canvas.removeMouseMoveListener(mouseMoveListener);
      this.canvas.removeDisposeListener(disposeListener);
    };

    this.canvas.addMouseMoveListener(mouseMoveListener);
    this.canvas.addDisposeListener(disposeListener);

    debugData = new TreeMap<>();
    timerData = new HashMap<>();
    // The shell reads this same map, so later puts appear on its next refresh.
    debugShell = new WDebugShell(canvas, debugData);

    for (Map.Entry<String, String> entry : DConstants.getAll().entrySet()) {
      log("constants/" + entry.getKey(), entry.getValue());
    }
  }

  @Override
  public void log(String key, String value) {
    debugData.put(key, value);
    // This only sets the shell's update flag; the shell's polling thread rebuilds the tree within
    // about 500 ms.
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
    long endTime = System.nanoTime();
    // The start entry is removed, so an endTimer without a matching startTimer logs nothing;
    // calling startTimer twice keeps only the later start.
    Long startTime = timerData.remove(key);
    if (startTime != null) {
      // Nanoseconds are divided down to whole milliseconds: 2,500,000 ns is logged as 2.
      log(key, (endTime - startTime) / 1000000L);
    }
  }

  @Override
  public void clear(String key) {
    // The range excludes key itself and includes every longer key beginning with it:
    // clear("mouse") removes "mouse/click/image/x" but keeps "mouse".
    SortedMap<String, String> clearMap = debugData.subMap(key, false, key + '\uffff', true);
    clearMap.clear();
  }
}
