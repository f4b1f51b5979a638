/*
 * Runs one Node.js process for a configuration on its own thread, restarting it after non-zero
 * exits with growing delays until retries run out or the configuration declines. Each launch
 * streams the merged output lines to the configuration and, unless skipped, to an appending log
 * file, then waits for the exit code. A shutdown hook sets the stop flag and kills the process,
 * ending both loops.
 */
package ro.evvono.dvt.node;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTDeleteOnExit;
import ro.evvono.dvt.utils.DVTUtilsCommon;

public class NodeJSThread extends Thread {

	private Process nodeProcess;

	private NodeJSConfiguration config;

	private File logFile;

	private BufferedWriter bufferedLogWriter;

	/**
	 * Volatile because the shutdown hook thread sets it while the run and output loops read it.
	 */
	private volatile boolean shouldStop;

	NodeJSThread(NodeJSConfiguration config) {
		super(config.getId());
		this.config = config;
	}

	@Override
	public void run() {
		try {
			List<String> arguments = new ArrayList<>();
            arguments.add(NodeBinaryProvider.getPath());
            arguments.addAll(this.config.getArguments());

			if (this.config.getLogFilePath() != null) {
				this.logFile = new File(this.config.getLogFilePath());
			}

			registerShutdownHooks();

			boolean shouldAttemptRestart = true;
			int maxNoOfRestartRetries = this.config.getMaxNoOfRestartRetries();

			// With a maximum of N retries the loop allows N + 1 launches, restartRetry running
			// from 0 to N inclusive.
			for (int restartRetry = 0; !this.shouldStop && shouldAttemptRestart
					&& restartRetry <= maxNoOfRestartRetries; restartRetry++) {

				exponentialBackoff(restartRetry);

				// Standard error is merged into standard output, so both reach processNodeOutput
				// as one stream.
				ProcessBuilder processBuilder = new ProcessBuilder(arguments).redirectErrorStream(true);
				this.nodeProcess = processBuilder.start();

				this.config.afterStart();

				processNodeOutput();

				int rv = this.nodeProcess.waitFor();

				if (rv == 0 || this.shouldStop) {
					return; // don't restart if shouldStop is true or we have a clean exit
				} else if (restartRetry != maxNoOfRestartRetries) {
					this.config.logRetry();
				}

				shouldAttemptRestart = this.config.onKilled();

				if (this.bufferedLogWriter != null) {
					this.bufferedLogWriter.flush();
				}
			}

			// Reached only when the retries run out or onKilled declined a restart; clean exits
			// and stops return earlier.
			this.config.logFailAndNotify();
		} catch (Exception ex) {
			this.config.onException(ex);
		}
	}

	/**
	 * Exponential backoff before attempting to start again.
	 */
	private void exponentialBackoff(int restartRetry) {
		// Attempts 0 and 1 start at once; from attempt 2 the delay is 2^(n-2) seconds, so attempt
		// 4 waits 1 << 2 = 4 seconds.
		if (restartRetry <= 1) {
			return;
		}
		try {
			long pow = 1 << (restartRetry - 2);
			Thread.sleep(1000 * pow);
		} catch (InterruptedException e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Process Node.js standard output.
	 */
	private void processNodeOutput() {
    	// The log file is opened in append mode for each launch, so output from restarts
    	// accumulates in one file.
    	try(BufferedReader outputReader = new BufferedReader(new InputStreamReader(this.nodeProcess.getInputStream(), StandardCharsets.UTF_8))) {
			String line;

            if(this.logFile != null) {
				this.bufferedLogWriter = new BufferedWriter(new FileWriter(this.logFile, true));
            }

			// Stops reading early on shutdown, or when the output ends.
			while ((line = outputReader.readLine()) != null && !this.shouldStop) {
				try {
					this.config.processOutputLine(line);

                    if(this.bufferedLogWriter != null && !this.config.shouldSkipLogLine(line)) {
                    	this.bufferedLogWriter.write(line);
						this.bufferedLogWriter.newLine();
                    }
				} catch (Exception ex) {
					DVTLogger.INSTANCE.logError(ex);
				}
			}
		} catch (IOException e) {  //includes FileNotFound
			DVTLogger.INSTANCE.logError(e);
		} finally {
    		// Closing and clearing the writer here means getAndFlushLogFile flushes only while a
    		// launch's output is being read.
    		DVTUtilsCommon.INSTANCE.closeClosable(this.bufferedLogWriter);
    		this.bufferedLogWriter = null;
		}
	}

    private void registerShutdownHooks() {
    	DVTDeleteOnExit.INSTANCE.registerFile(this.logFile);

		Runtime.getRuntime().addShutdownHook(new Thread() {
			@Override
			public void run() {
				shouldStop = true;
				if (nodeProcess != null && nodeProcess.isAlive()) {
					nodeProcess.destroyForcibly();
				}
			}
		});
	}

	public File getAndFlushLogFile() {
		if (this.bufferedLogWriter != null) {
			try {
				this.bufferedLogWriter.flush();
			} catch (Exception ex) {
				DVTLogger.INSTANCE.logError(ex);
			}
		}

		return this.logFile;
	}

}
