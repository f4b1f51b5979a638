/*
 * Status badge in the workbench trim toolbar. init adds a version label and a 24-pixel-wide
 * canvas, creates one Color per State and registers this enum as DVTSplashInfo's global listener.
 * Each accept call shows a notification when the state changes, then schedules a tooltip update
 * and a redraw on the UI thread. paint fills a rounded square in the state's color and draws a
 * glyph for the state. A double-click opens DVTSplashDialog, and disposing the toolbar unregisters
 * the listener and frees the colors.
 */
package ro.evvono.dvt;

import java.util.EnumMap;
import java.util.Map;
import java.util.function.BiConsumer;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;

import ro.evvono.dvt.DVTSplashInfo.State;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.startup.core.DVTUiUtils;

public enum DVTSplashControl implements BiConsumer<State, String> {

  INSTANCE;

  /**
   * Filled only by init; until then, lookups return null.
   */
  private final Map<State, Color> colors = new EnumMap<>(State.class);

  private Canvas canvas;

  /**
   * Null until the first accept, so the first state always counts as a change and gets a
   * notification.
   */
  private State currentState;

  public void init() {
    Composite trimToolbar = DVTUiUtils.getTrimToolbarParent(DVTUiUtils.getActiveWorkbenchShell());
    // Returns with no widgets and no listener registered, so accept is never called.
    if (trimToolbar == null) {
      DVTLogger.INSTANCE.logError("License status bar not initialized. Trim toolbar could not be found.");
      return;
    }

    Composite composite = new Composite(trimToolbar, SWT.NONE);
    GridLayoutFactory.fillDefaults().numColumns(2).spacing(0, 0).applyTo(composite);

    Label label = new Label(composite, SWT.NONE);
    label.setToolTipText("DVT Version");
    label.setText(DVTPlugin.getDefault().getBundle().getVersion().toString());
    GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).applyTo(label);

    canvas = new Canvas(composite, SWT.NONE) {
      @Override
      public Point computeSize(int wHint, int hHint, boolean changed) {
        // Preferred size is 24 by 0; the FILL alignment with vertical grab gives it the row's
        // height.
        return new Point(24, 0);
      }
    };
    GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).applyTo(canvas);

    this.canvas.addMouseListener(new MouseAdapter() {
      @Override
      public void mouseDoubleClick(MouseEvent e) {
        DVTSplashDialog.show();
      }
    });

    this.canvas.addPaintListener(this::paint);

    // These Colors are owned here and freed in dispose.
    colors.put(State.LICENSE_NOT_SET, new Color(trimToolbar.getDisplay(), 186, 104, 200));
    colors.put(State.ERROR, new Color(trimToolbar.getDisplay(), 229, 115, 115));
    colors.put(State.QUEUED, new Color(trimToolbar.getDisplay(), 100, 181, 246));
    colors.put(State.TIMEOUT, new Color(trimToolbar.getDisplay(), 255, 213, 79));
    colors.put(State.IDLE, new Color(trimToolbar.getDisplay(), 161, 136, 127));
    colors.put(State.ACQUIRED, new Color(trimToolbar.getDisplay(), 129, 199, 132));
    colors.put(State.INITIAL, new Color(trimToolbar.getDisplay(), 192, 192, 192));
    
    // Registering calls update at once, so currentState and the tooltip are set before the layout
    // below; the colors must already be in the map at that point.
    DVTSplashInfo.INSTANCE.addGlobalStateListener(this);

    trimToolbar.addDisposeListener((disposeEvent) -> dispose());

    trimToolbar.layout();
  }

  @Override
  public void accept(State newState, String newInfo) {

    // Show notification popup if state changed
    if (newState != currentState) {
      // LICENSE_NOT_SET, ERROR, QUEUED and TIMEOUT open a popup; ACQUIRED closes the last one;
      // IDLE and INITIAL show nothing.
      showNotification(newState);
    }

    // Remember current state
    currentState = newState;

    // Update general info
    updateLicenseStatus(newState, newInfo);
  }

  /**
   * Show notification popup if state changed.
   * @param newState
   */
  private void showNotification(State newState) {
    if (newState == State.LICENSE_NOT_SET) {
      DVTSplashNotification.show("dialog_message_error_image", "DVT License Not Set", //
          "No valid license source found.\nOne of the DVT_LICENSE_FILE, DVTLMD_LICENSE_FILE, LM_LICENSE_FILE\nlicense variables must point to a valid license source.",
          true);

    } else if (newState == State.ERROR) {
      DVTSplashNotification.show("dialog_message_error_image", "DVT License Error", //
          "There was an error checking-out the license.", true);

    } else if (newState == State.QUEUED) {
      DVTSplashNotification.show("dialog_messasge_warning_image", "DVT License Queued", //
          "No licenses available,\nwaiting in queue for a license.", false);

    } else if (newState == State.TIMEOUT) {
      DVTSplashNotification.show("dialog_messasge_warning_image", "DVT License Connection Timeout", //
          "The connection with the license server was lost,\nthe license will be checked-in soon.", true);

    } else if (newState == State.ACQUIRED) {
      DVTSplashNotification.closeLast();
    }
  }

  /**
   * Update the tooltip and refresh the status icon.
   * @param newState
   * @param newInfo
   */
  private void updateLicenseStatus(State newState, String newInfo) {

    // accept can arrive from DVTSplashInfo callbacks on any thread, so widget access is deferred
    // to the UI thread. The check skips the update when init never made a canvas or the canvas is
    // gone.
    Display.getDefault().asyncExec(() -> {

      if (this.canvas != null && !this.canvas.isDisposed()) {
        this.canvas.setToolTipText(newInfo);
        this.canvas.redraw();
      }

    });
  }

  private void paint(PaintEvent e) {

    // Read once, so the fill color and the glyph come from the same state even if accept changes
    // the field during painting.
    State state = currentState;

    if (e.gc.isDisposed()) {
      return;
    } else if (!(e.getSource() instanceof Canvas)) {
      return;
    }

    e.gc.setAdvanced(true);
    e.gc.setAntialias(SWT.ON);
    e.gc.setTextAntialias(SWT.ON);

    Point b = ((Canvas) e.getSource()).getSize();

    // Compute line coordinates
    int w = b.x;
    int h = b.y;
    // Worked example for a 24×20 canvas: m=20, l=16 (rounded down to a multiple of 8), l1v6=10,
    // lp8=2, lp4=4, lp2=8, x0=4, x1=20, xc=12, y0=2, y1=18, yc=10.
    int m = Math.min(w, h);
    int l = m - (m % 8);
    int l1v6 = (int) (l / 1.6);
    int lp8 = l / 6;
    int lp4 = l / 4;
    int lp2 = l / 2;
    int x0 = (w - l) / 2;
    int x1 = (w + l) / 2;
    int xc = w / 2;
    int y0 = (h - l) / 2;
    int y1 = (h + l) / 2;
    int yc = h / 2;

    // Fill status
    e.gc.setBackground(this.colors.get(state));
    e.gc.fillRoundRectangle(x0, y0, l, l, l1v6, l1v6);

    // Draw frame
    e.gc.setAlpha(192);
    e.gc.setLineWidth(1);
    e.gc.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
    e.gc.drawRoundRectangle(x0, y0, l, l, l1v6, l1v6);

    // Draw icon
    if (state == State.INITIAL || state == State.IDLE) {
      e.gc.drawLine(x0 + lp8, yc, x1 - lp8, yc);
    } else if (state == State.ERROR || state == State.LICENSE_NOT_SET) {
      e.gc.drawLine(x0 + lp4, y0 + lp4, x1 - lp4, y1 - lp4);
      e.gc.drawLine(x1 - lp4, y0 + lp4, x0 + lp4, y1 - lp4);
    } else if (state == State.QUEUED) {
      e.gc.drawOval(xc - lp4, yc - lp4, lp2, lp2);
    } else if (state == State.TIMEOUT) {
      e.gc.drawLine(x0 + lp4, y0 + lp4, x1 - lp4, y1 - lp4);
    }
  }

  private void dispose() {
    DVTSplashInfo.INSTANCE.removeGlobalStateListener();
    for (Color color : colors.values()) {
      if (color != null && !color.isDisposed()) {
        color.dispose();
      }
    }
    // Clearing makes later lookups return null instead of disposed colors.
    colors.clear();
  }

}
