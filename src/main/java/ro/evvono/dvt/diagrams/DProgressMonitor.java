/*
 * Wraps an Eclipse progress monitor and adds a timed-out flag, an optional message callback and
 * debug data. checkCanceled turns either a timeout or a user cancel into a DCanceledException.
 */
package ro.evvono.dvt.diagrams;

import java.util.function.Consumer;
import java.util.function.Supplier;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.ProgressMonitorWrapper;

import ro.evvono.dvt.diagrams.exceptions.DCanceledException;
import ro.evvono.dvt.draw.debug.DDebug;

public class DProgressMonitor extends ProgressMonitorWrapper {
	private final Consumer<String> messageHandler;
	private final Supplier<DDebug> debugSupplier;
	/**
	 * Stays set until setTimedout(false) is called; while it is set, every checkCanceled call
	 * throws.
	 */
	private boolean isTimedout = false;
	private String debugTimeoutInfo;
	
	/*
	 * Private constructors && factory
	 */
	public static DProgressMonitor wrap(IProgressMonitor monitor, Consumer<String> messageHandler, Supplier<DDebug> debugSupplier) {
		return new DProgressMonitor(monitor, messageHandler, debugSupplier);
	}
	private DProgressMonitor(IProgressMonitor monitor, Consumer<String> messageHandler, Supplier<DDebug> debugSupplier) {
		super(monitor);
		this.messageHandler = messageHandler;
		this.debugSupplier = debugSupplier;
	}
	
	/**
	 * Gets or sets the timeout status of this monitor
	 */
	public void setTimedout(boolean b) {
		this.isTimedout = b;
	}
	public boolean isTimedout() {
		return isTimedout;
	}
	
	public void checkCanceled() throws DCanceledException {
		if(isTimedout() || isCanceled()) {
			throw new DCanceledException();
		}
	}
	
	public void setMessage(final String message) {
		// When the handler is null, messages are dropped.
		if(messageHandler != null) {
			messageHandler.accept(message);
		}
	}
	
	public DDebug getDebug() {
		return debugSupplier.get();
	}
	
	/**
	 * Null until set; DGenerator appends it to the failure text only when it is non-null.
	 */
	public String getDebugTimeoutInfo() {
		return debugTimeoutInfo;
	}
	
	public void setDebugTimeoutInfo(String debugTimeoutInfo) {
		this.debugTimeoutInfo = debugTimeoutInfo;
	}
}
