package ro.evvono.dvt.utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * Utility class used to instantiate a process and get its output result.
 * <p>
 * This class does not stop the process if the parent thread is stopped.
 * <p>
 * The user can get the PID of the process in order to do these, or kill it
 */
public class DVTProcessRunner {

	private String fCommandLine;
	private StringBuilder fErrorOutput;
	private StringBuilder fStandardOutput;
	private int fExitValue;
	private boolean isCancelled;
	private int fPid;
	private OutputStream fStdErrPipe;
	private OutputStream fStdOutPipe;
	private File fWorkingDir;
	private String[] fCommandLineArray;

	/**
	 * Thrown when time limit was set for a {@link DVTProcessRunner} and is
	 * reached.
	 */
	public static class TimeoutException extends IOException {
		private static final long serialVersionUID = 1L;
	}

	/**
	 * Constructor.
	 */
	public DVTProcessRunner(String commandLine) {
		fCommandLine = commandLine;
	}

	/**
	 * Constructor
	 * 
	 * @param commandLineArray
	 *            The command must NOT be null or empty
	 */
	public DVTProcessRunner(String... commandLineArray) {
		fCommandLineArray = commandLineArray;
	}

	/**
	 * Constructor
	 * 
	 * @param commandLineList
	 *            The command must NOT be null or empty
	 */
	public DVTProcessRunner(List<String> commandLineList) {
		fCommandLineArray = commandLineList.toArray(new String[commandLineList.size()]);
	}

	/**
	 * Available in case the workdir should be set after constructing the
	 * runner.
	 * 
	 * @param workingDir
	 */
	public void setWorkingDir(File workingDir) {
		fWorkingDir = workingDir;
	}

	/**
	 * Constructor with working directory
	 * 
	 * @param commandLine
	 * @param workingDir
	 *            sets the working directory for the command
	 */
	public DVTProcessRunner(String commandLine, File workingDir) {
		this(commandLine);
		checkAndSetWorkingDir(commandLine, workingDir);
	}

	/**
	 * Constructor with working directory
	 * 
	 * @param commandLine
	 * @param workingDir
	 *            sets the working directory for the command
	 */
	public DVTProcessRunner(File workingDir, String... commandLine) {
		this(commandLine);
		checkAndSetWorkingDir(commandLine, workingDir);
	}

	/**
	 * Basic checks and setting.
	 * 
	 * @param commandLine
	 * @param workingDir
	 */
	private void checkAndSetWorkingDir(Object commandLine, File workingDir) {
		if (workingDir == null) {
			return;
		}
		Assert.isTrue(workingDir.exists(), "Working directory '" + workingDir.getAbsolutePath() + "' for command "
				+ makeString(commandLine) + " does not exist");
		Assert.isTrue(workingDir.isDirectory(), "Working directory '" + workingDir.getAbsolutePath() + "' for command "
				+ makeString(commandLine) + " is not a directory");
		fWorkingDir = workingDir;
	}

	/**
	 * Joins a {@link String} or {@link String[]} into a single string.
	 * 
	 * @param commandLine
	 * @return
	 */
	private String makeString(Object commandLine) {
		if (commandLine instanceof String) {
			return (String) commandLine;
		} else if (commandLine instanceof String[]) {
			return DVTStringUtil.join((String[]) commandLine, " ");
		} else {
			return commandLine.toString();
		}
	}

	/**
	 * Run the command line that was passed in the constructor and report the
	 * progress.
	 * 
	 * @param progressMonitor
	 * @throws IOException
	 */
	public void run(IProgressMonitor progressMonitor) throws IOException {
		run(progressMonitor, null);
	}

	/**
	 * Run the command line that was passed in the constructor and report the
	 * progress. It will fail after a specified time.
	 * 
	 * @param progressMonitor
	 * @param timeout
	 *            time in ms
	 * @throws IOException
	 */
	public void run(IProgressMonitor progressMonitor, long timeout) throws IOException {
		run(progressMonitor, null, timeout);
	}

	/**
	 * Run the command line that was passed in the constructor, provide a
	 * modified enviroment and report the progress.
	 * 
	 * @param progressMonitor
	 * @param env
	 *            - the key represents env variable name, value is env variable
	 *            value
	 * @throws IOException
	 */
	public void run(IProgressMonitor progressMonitor, Map env) throws IOException {
		run(progressMonitor, env, 0);
	}

	public void run(IProgressMonitor progressMonitor, Map env, long timeout) throws IOException {
		fErrorOutput = new StringBuilder();
		fStandardOutput = new StringBuilder();

		if (progressMonitor == null) {
			progressMonitor = new NullProgressMonitor();
		}

		long nextDelta = 0;
		// A timeout of zero or less means no limit.
		long timeoutStamp = timeout > 0 ? System.currentTimeMillis() + timeout : Long.MAX_VALUE;

		progressMonitor.beginTask("Running: " + getCommandLine(), IProgressMonitor.UNKNOWN);

		Process process = null;
		if (fCommandLine != null) {
			process = Runtime.getRuntime().exec(fCommandLine, getEnvp(env), fWorkingDir);
		} else if (fCommandLineArray != null) {
			process = Runtime.getRuntime().exec(fCommandLineArray, getEnvp(env), fWorkingDir);
		} else {
			throw new IllegalStateException("Command Line argument should be an instance of String or String[]");
		}
		InputStream errorStream = process.getErrorStream();
		InputStream stdoutStream = process.getInputStream();

		// Capture the PID right after start so callers can act on the process while it runs.
		fPid = DVTUtilsCommon.INSTANCE.getPid(process);

		// This loop polls with available(), so it never blocks on a read; both streams are drained
		// each pass, otherwise a full pipe buffer could stall the child.
		while (true) {
			// do not wait for process output to completes before reading error
			// stream
			// or vice-versa

			storeAndPipe(stdoutStream, fStdOutPipe, fStandardOutput);
			storeAndPipe(errorStream, fStdErrPipe, fErrorOutput);

			// check timers only when needed
			if (System.currentTimeMillis() > nextDelta) {
				nextDelta = System.currentTimeMillis() + 50;

				if (progressMonitor.isCanceled()) {
					isCancelled = true;
					process.destroy();
					closeStreams(errorStream, stdoutStream);
					return;
				}

				try {
					// this snippet should be the last to check if the process
					// officially exited
					fExitValue = process.exitValue();

					// Process has already completed: wraps up stdout and stderr
					// to be looped before they are closed.
					fErrorOutput.append(readStream(errorStream));
					fStandardOutput.append(readStream(stdoutStream));
					closeStreams(errorStream, stdoutStream);
					break;
				} catch (IllegalThreadStateException e) {
					// Process has NOT completed
				}

				// check if we're past the timeout
				if (System.currentTimeMillis() > timeoutStamp) {
					isCancelled = true;
					process.destroy();
					closeStreams(errorStream, stdoutStream);
					throw new TimeoutException();
				}
			}
		}
	}

	/**
	 * Closes the input streams.
	 * 
	 * @param errorStream
	 * @param stdoutStream
	 * @throws IOException
	 */
	private void closeStreams(InputStream errorStream, InputStream stdoutStream) throws IOException {
		errorStream.close();
		stdoutStream.close();
	}

	/**
	 * Store the buffer on a stream and optionally pipe it to an appropriate
	 * output stream
	 * 
	 * @param i
	 * @param o
	 * @param sb
	 * @throws IOException
	 */
	private void storeAndPipe(InputStream i, OutputStream o, StringBuilder sb) throws IOException {
		String err = readStream(i);
		if (sb != null) {
			sb.append(err);
		}
		if (o != null) {
			// Bytes are re-encoded with the platform charset, the same one readStream used to
			// decode them.
			o.write(err.getBytes());
		}
	}

	/**
	 * Pipe the output of the process to the stream
	 * 
	 * @param stdOutPipe
	 */
	public void pipeStdOutTo(OutputStream stdOutPipe) {
		fStdOutPipe = stdOutPipe;
	}

	/**
	 * Pipe the error output of the process to the stream
	 * 
	 * @param stdErrPipe
	 */
	public void pipeStdErrTo(OutputStream stdErrPipe) {
		fStdErrPipe = stdErrPipe;
	}

	/**
	 * Get an array of key=value parameters of the environment in which the
	 * process is run: the native environment, overridden by the given entries.
	 * 
	 * @param env
	 * @return an array of string in the format "key=value" with all the values
	 *         of the env variables
	 */
	public static String[] getEnvp(Map env) {
		// Entries in env override native variables with the same name because they are added after
		// them.
		Map nativeEnv = DVTBatchUtils.getNativeEnv();
		Map<String, String> mergedEnv = new LinkedHashMap<>();
		mergedEnv.putAll(nativeEnv);
		if (env != null) {
			mergedEnv.putAll(env);
		}

		List<String> strings = new ArrayList<>(mergedEnv.size());
		StringBuilder buffer = null;
		Map.Entry<String, String> entry = null;
		for (Iterator iter = mergedEnv.entrySet().iterator(); iter.hasNext();) {
			entry = (Map.Entry) iter.next();
			buffer = new StringBuilder(entry.getKey());
			buffer.append('=').append(entry.getValue());
			strings.add(buffer.toString());
		}
		return strings.toArray(new String[strings.size()]);
	}

	/**
	 * 
	 * @return messages on the error stream
	 */
	public String getErrorOutput() {
		return fErrorOutput.toString();
	}

	/**
	 * 
	 * @return messages on the standard output stream
	 */
	public String getStandardOutput() {
		return fStandardOutput.toString();
	}

	/**
	 * 
	 * @return the exit status of the executed process, or 0 if the process
	 *         has not stopped yet
	 */
	public int getExitValue() {
		// Stays 0 until the process has exited; also 0 after cancellation or timeout.
		return fExitValue;
	}

	/**
	 * 
	 * @return true if the process was stopped because the progress monitor was
	 *         canceled or the timeout was reached
	 */
	public boolean isCancelled() {
		return isCancelled;
	}

	/**
	 * 
	 * @return the pid of the executed process
	 */
	public int getPid() {
		return fPid;
	}

	/**
	 * Get the command (i.e. the first argument of
	 * {@link Runtime#exec(String[], String[], File)}) which was executed
	 * 
	 * @return
	 */
	public String getCommandLine() {
		if (fCommandLine != null) {
			return fCommandLine;
		}
		if (fCommandLineArray != null) {
			if (fCommandLineArray.length == 0) {
				return null;
			}
			StringBuilder result = new StringBuilder();
			result.append(fCommandLineArray[0]);
			// skip first element
			for (int i = 1; i < fCommandLineArray.length; i++) {
				result.append(' ').append(fCommandLineArray[i]);
			}
			return result.toString();
		} else {
			return null;
		}

	}

	/**
	 * Reads the currently available content of the given stream into a string.
	 */
	private String readStream(InputStream s) throws IOException {
		byte[] result;
		int available = 0;
		int bytesRead = 0;
		// Only the bytes available right now are read; an empty string means nothing was ready,
		// not end of stream.
		available = s.available();

		if (available == 0) {
			return "";
		}

		result = new byte[available];
		bytesRead = s.read(result);
		// If read returns fewer bytes, or -1 at end of stream, the array is trimmed so no zero
		// bytes are decoded.
		if (bytesRead != available) {
			result = Arrays.copyOfRange(result, 0, bytesRead > 0 ? bytesRead : 0);
		}
		return new String(result);
	}
}
