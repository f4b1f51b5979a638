package ro.evvono.dvt.node;

import java.util.List;

/**
 * Abstract class representing the configuration of a node process that will be
 * run by the {@link NodeJSThread} running class. Concrete classes should
 * provide implementations for all abstract methods.
 */
public abstract class NodeJSConfiguration {

	/**
	 * Used as the key in NodeJSManager and as the thread name.
	 */
	private final String id;

	protected NodeJSConfiguration(String runtimeId) {
		this.id = runtimeId;
	}

	protected String getId() {
		return this.id;
	}

	/**
	 * If this method returns null, no log file will be generated.
	 */
	protected abstract String getLogFilePath();

	/**
	 * Returns the maximum number of retries that will be attempted before the
	 * process is considered to have failed and the {@link #logFailAndNotify()}
	 * method is called. The waiting between retries grows exponentially.
	 */
	protected abstract int getMaxNoOfRestartRetries();

	protected abstract List<String> getArguments();

	/**
	 * Called after each start of the Node.js runtime so we have a hook call after
	 * the Node.js runtime started.
	 */
	protected abstract void afterStart();

	/**
	 * Called for each line of standard or error output of the Node.js process.
	 */
	protected abstract void processOutputLine(String line);

	/**
	 * Called each time the Node.js runtime exits with a non-zero code. If false
	 * is returned, no retry will be attempted and {@link #logFailAndNotify()} is
	 * called.
	 */
	protected abstract boolean onKilled();

	/**
	 * Called when an exception was caught while executing the Node.js runtime.
	 */
	protected abstract void onException(Exception exception);

	/**
	 * Returns true for lines that must not appear in the generated log file.
	 */
	protected abstract boolean shouldSkipLogLine(String line);

	protected abstract void logRetry();

	protected abstract void logFailAndNotify();

}
