package ro.evvono.dvt.debug.core.model;

import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.ISuspendResume;

/**
 * DVT extension of ISuspendResume
 * 
 */
public interface IDVTSuspendResume extends ISuspendResume {

	/**
	 * DVT Resume command taking an extra argument.
	 * 
	 */
	public void resume(int ticks) throws DebugException;

	/**
	 * DVT Restart command for Thread, StackFrame.
	 * 
	 * @throws DebugException
	 */
	public void restart() throws DebugException;

	/**
	 * DVT Finish command for Thread, StackFrame.
	 * 
	 * @throws DebugException
	 */
	public void finish() throws DebugException;

}
