/*
 * Handles the heap histogram menu command by starting a manual session under "memory_monitor",
 * collecting one histogram and ending the session. The collector queues each step on its single
 * executor, so they run in order. Because the session is manual, the collect step does not wait,
 * and the resulting file name is shown in the status bar.
 */
package ro.evvono.dvt.ui.reportissue;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.swt.widgets.Display;

import ro.evvono.dvt.ui.smartcopy.SmartCopyUtils;

/**
 * Used for collecting a heap histogram from menu
 */
public class DVTHeapHistogramCollectorDelegate extends AbstractHandler {

  private static final String COLLECT_HEAP_HISTOGRAM_COMMAND_ID = "ro.evvono.dvt.ui.DVTHeapHistogramCollector";

  /**
   * Updates the status bar with the given text on the UI thread
   */
  public static void updateStatusBar( final String text ) {
    // Deferred to the UI thread because the caller may be the collector's executor thread.
    Display.getDefault().asyncExec(
        () -> SmartCopyUtils.updateStatusBarWithInfo( text ) );
  }

  @Override
  public Object execute( ExecutionEvent event )
      throws ExecutionException {
    // Any other command id does nothing; the handler always returns null.
    if ( COLLECT_HEAP_HISTOGRAM_COMMAND_ID.equals( event.getCommand().getId() ) ) {
      DVTHeapHistogramCollector.getInstance().startSession( "memory_monitor", false );
      DVTHeapHistogramCollector.getInstance().collectHistogram();
      DVTHeapHistogramCollector.getInstance().endSession();
    }
    return null;
  }
}
