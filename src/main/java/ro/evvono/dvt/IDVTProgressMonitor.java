package ro.evvono.dvt;

/**
 * Allows callers to set and retrieve the exit code when the monitored task
 * completes.
 * 
 */
public interface IDVTProgressMonitor {

	/**
	 * Value the monitored task reports as its exit status when done.
	 */
	public void setExitCode(int exitCode);

	public int getExitCode();
}
