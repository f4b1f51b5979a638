/*
 * Animates a shared set of SWT items by cycling their text through one, two and three dots on the
 * default display's timer, every 300 ms. Adding to an empty set starts the timer. Each tick
 * reschedules itself while any item remains, and each item leaves the set when it is disposed.
 */
package ro.evvono.dvt.ui.views.lazy.tree;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Item;

import ro.evvono.dvt.startup.core.DVTLogger;

public enum DotAnimator {
	INSTANCE;
	
	private static final int SCHEDULE_TIME = 300;
	private static final String[] DOTS = {".  ", ".. ", "..."};
	private long times;
	
	ListenerList items = new ListenerList();
	
	public void addItem(final Item item) {
		// The emptiness check comes before the add, so only the first item of an empty set starts
		// a timer chain.
		if(items.isEmpty()) {
			start();
		}
		
		items.add(item);
		item.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				items.remove(item);
			}
		});
	}
	
	private final Runnable runnable = new Runnable() {
		@Override
		public void run() {
			try {
				times++;
				// times%3 gives 0, 1, 2 in turn; for example, times 4 picks index 1, which is two
				// dots.
				for(Object item: items.getListeners()) {
					((Item)item).setText(DOTS[(int)(times%3)]);
				}
			} catch (Throwable t) {
				DVTLogger.INSTANCE.logError(t);
			} finally {
				// Rescheduling happens in finally, so a failed tick still keeps the animation
				// going; it stops once no items remain.
				if(!items.isEmpty()) {
					Display.getDefault().timerExec(SCHEDULE_TIME, runnable);
				}
			}
		}
	};
	
	private void start() {
		Display.getDefault().timerExec(SCHEDULE_TIME, runnable);
	}
}
