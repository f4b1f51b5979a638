/*
 * Runs an action with a Text widget's content only after typing has paused for a delay, by using
 * an Eclipse Job as a debounce timer. Each modify event copies the text and reschedules the job,
 * so a pending run is replaced by a later one. The job runs on a background worker thread, and
 * disposing the widget cancels any pending run.
 */
package ro.evvono.dvt.ui;

import java.util.function.Consumer;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.widgets.Text;

public class TextDelayedModifyListener extends Job implements DisposeListener {
	
	private final Text widget;
	private final int delay;
	private final Consumer<String> action;
	/**
	 * It is volatile because the UI thread writes it and the job thread reads it.
	 */
	private volatile String content = "";
	
	private TextDelayedModifyListener(Text widget, int delay, Consumer<String> action) {
		super("SWT Text Delayed Modify Listener Job");
		setPriority(Job.INTERACTIVE);
		setSystem(true);
		this.widget = widget;
		this.action = action;
		this.delay = delay;
		this.widget.addListener(SWT.Modify, event -> {
			if (this.widget.isDisposed())
				return;
			content = this.widget.getText();
			// Cancelling and then rescheduling restarts the wait. With a delay of 200 and
			// keystrokes 100 ms apart, the action runs once, 200 ms after the last keystroke.
			cancel();
			schedule(this.delay);
		});
		this.widget.addDisposeListener(this);
	}

	@Override
	public void widgetDisposed(DisposeEvent e) {
		// Cancelling here stops a pending run from reaching the action after the widget is
		// disposed.
		cancel();
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		if (monitor.isCanceled())
			return Status.CANCEL_STATUS;
		// The action runs on the job's worker thread, not on the UI thread, so it must not touch
		// widgets directly.
		action.accept(content);
		return Status.OK_STATUS;
	}
	
	public static void install(Text textWidget, Consumer<String> action) {
		// The default delay is 200 milliseconds.
		new TextDelayedModifyListener(textWidget, 200, action);
	}
	
	public static void install(Text textWidget, int delay, Consumer<String> action) {
		new TextDelayedModifyListener(textWidget, delay, action);
	}

}
