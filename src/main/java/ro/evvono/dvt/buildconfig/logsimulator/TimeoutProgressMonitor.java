package ro.evvono.dvt.buildconfig.logsimulator;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.ProgressMonitorWrapper;

/**
 * Timeout progress monitor
 * 
 * Timeout the method isCanceled by returning true if the predefined timeout has passed
 * since the creation of this object
 * 
 * Timeout 0 means no timeout
 *
 */
public class TimeoutProgressMonitor extends ProgressMonitorWrapper
{
	// ----------------------------------------------------------------------------------------------
	// -- INSTANCE VARIABLES
	// ----------------------------------------------------------------------------------------------
	private long timeoutTimeMillis;
	/**
	 * Kept so the current task name can be read back later; the wrapped monitor gives no getter
	 * for it.
	 */
	private String taskName;
	/**
	 * Set on each isCanceled call, so isTimeout reports the state as of the last check.
	 */
	private boolean timeout;

	// ----------------------------------------------------------------------------------------------
	// -- CONSTRUCTORS
	// ----------------------------------------------------------------------------------------------	
	/**
	 * @param monitor Progress monitor to wrap
	 * @param timeoutSeconds Timeout length in seconds (0, no timeout)
	 */
	protected TimeoutProgressMonitor(IProgressMonitor monitor, int timeoutSeconds)
	{
		super(monitor);
		
		// The deadline is fixed at construction, not at the first check. timeoutSeconds * 1000 is
		// int arithmetic and overflows above about 2147483 seconds. For example, 30 seconds gives
		// now + 30000 ms.
		timeoutTimeMillis = timeoutSeconds == 0 ?
				Long.MAX_VALUE :
				System.currentTimeMillis() + timeoutSeconds * 1000;
	}

	
	
	// ----------------------------------------------------------------------------------------------
	// -- OVERRIDDEN METHODS
	// ----------------------------------------------------------------------------------------------
	@Override
	public boolean isCanceled()
	{
		// Long.MAX_VALUE is never exceeded, so a timeout of 0 never fires.
		timeout = System.currentTimeMillis() > timeoutTimeMillis;
		
		// Cancels on either the deadline or a real user cancel of the wrapped monitor.
		return timeout || super.isCanceled();
	}
	
	
	@Override
	public void setTaskName(String name)
	{
		super.setTaskName(name);
		this.taskName = name;
	}
	

	// ----------------------------------------------------------------------------------------------
	// -- GETTERS/SETTERS
	// ----------------------------------------------------------------------------------------------
	public String getTaskName()
	{
		return taskName;
	}


	public boolean isTimeout()
	{
		return timeout;
	}
}
