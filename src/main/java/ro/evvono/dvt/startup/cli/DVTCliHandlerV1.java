package ro.evvono.dvt.startup.cli;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.ICoreRunnable;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.jobs.Job;

import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * The command line endpoint of the running workbench (protocol version 1). It listens on the
 * loopback interface only, on the port of the system property {@link #PORT_PROPERTY} (default
 * {@link #DEFAULT_PORT}); scripts/dvt-cli is its client.
 * <p>
 * Request: the client's working directory on the first line, then one line per word of the command
 * line (the command name first), then the client closes its output. Answer: {@link #OK} and the
 * text the command collected, or {@link #ERROR} and the message of the failure, the status on the
 * first line.
 * <p>
 * The commands are the {@link ICliHandlerDelegate}s contributed to the extension point
 * {@link #EXTENSION_POINT_ID}: element {@code handler}, attribute {@code class} (the delegate) and
 * optionally {@code command} (the name it is called by; the delegate's own name when left out).
 */
public class DVTCliHandlerV1 {

	public static final String EXTENSION_POINT_ID = "ro.evvono.dvt.cliHandlers"; //$NON-NLS-1$
	private static final String ELEMENT_HANDLER = "handler"; //$NON-NLS-1$
	private static final String ATTRIBUTE_CLASS = "class"; //$NON-NLS-1$
	private static final String ATTRIBUTE_COMMAND = "command"; //$NON-NLS-1$

	public static final String PORT_PROPERTY = "ro.evvono.dvt.cli.port"; //$NON-NLS-1$
	public static final int DEFAULT_PORT = 45721;

	public static final String OK = "OK"; //$NON-NLS-1$
	public static final String ERROR = "ERROR"; //$NON-NLS-1$

	/**
	 * Set only once the port is open. A failed open leaves it null, so a later startListener tries
	 * again.
	 */
	private static ServerSocket fServerSocket;

	private final Map<String, ICliHandlerDelegate> fDelegates;

	/**
	 * @param delegates the commands by the name they are called by
	 */
	public DVTCliHandlerV1(Map<String, ICliHandlerDelegate> delegates) {
		fDelegates = delegates;
	}

	/**
	 * Runs one command line: finds the delegate by the command name (the first word) and hands it
	 * the whole line.
	 * 
	 * @return the text the command collected
	 */
	public String handle(IProgressMonitor monitor, String cwd, List<String> command) throws DVTCliException, CoreException {
		// A request with no command words ends here.
		if (command.isEmpty()) {
			throw new DVTCliException("No command specified."); //$NON-NLS-1$
		}
		String name = command.get(0);
		ICliHandlerDelegate delegate = fDelegates.get(name);
		if (delegate == null) {
			// Sorted, so the list of valid names always comes in the same order.
			throw new DVTCliException("Unknown command '" + name + "'. Valid are: " //$NON-NLS-1$ //$NON-NLS-2$
					+ String.join(", ", new TreeSet<>(fDelegates.keySet()))); //$NON-NLS-1$
		}
		if (!delegate.isAvailable()) {
			throw new DVTCliException("The command '" + name + "' is not available."); //$NON-NLS-1$ //$NON-NLS-2$
		}
		ResultBuilder result = new ResultBuilder();
		// a copy the delegate may change (createEProject rewrites the line)
		delegate.handle(monitor, result, cwd, new ArrayList<>(command));
		return result.toString();
	}

	/**
	 * Opens the port and answers the clients from now on; the commands are read from the extension
	 * registry at the first client.
	 */
	public static synchronized void startListener() {
		if (fServerSocket != null) {
			return;
		}
		// Integer.getInteger falls back to the default when the property is unset or not a number.
		int port = Integer.getInteger(PORT_PROPERTY, DEFAULT_PORT);
		try {
			// Backlog of 50, and bound to the loopback address so only this host can connect.
			fServerSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		} catch (IOException e) {
			DVTLogger.INSTANCE.logError("The command line listener could not open port " + port, e); //$NON-NLS-1$
			return;
		}
		final ServerSocket server = fServerSocket;
		// Daemon, so the listener does not keep the VM alive at shutdown.
		Thread listener = new Thread(() -> listen(server), "DVT command line listener"); //$NON-NLS-1$
		listener.setDaemon(true);
		listener.start();
	}

	private static void listen(ServerSocket server) {
		DVTCliHandlerV1 handler = null;
		// The loop ends only when the server socket is closed. Accept errors on an open socket are
		// logged and the loop goes on.
		while (!server.isClosed()) {
			final Socket client;
			try {
				client = server.accept();
			} catch (IOException e) {
				if (!server.isClosed()) {
					DVTLogger.INSTANCE.logError(e);
				}
				continue;
			}
			// The delegates are read once, at the first client. Contributions that come later are
			// not seen. Every job shares these instances, so a delegate may run for several
			// clients at once.
			if (handler == null) {
				handler = new DVTCliHandlerV1(readDelegates());
			}
			final DVTCliHandlerV1 commands = handler;
			// Each client runs in its own job, so the listener goes straight back to accept.
			Job.create("DVT command line", (ICoreRunnable) monitor -> commands.serve(client, monitor)).schedule(); //$NON-NLS-1$
		}
	}

	private static Map<String, ICliHandlerDelegate> readDelegates() {
		Map<String, ICliHandlerDelegate> delegates = new HashMap<>();
		for (IConfigurationElement element : Platform.getExtensionRegistry().getConfigurationElementsFor(EXTENSION_POINT_ID)) {
			if (!ELEMENT_HANDLER.equals(element.getName())) {
				continue;
			}
			try {
				// ClassCastException is thrown when the class does not implement
				// ICliHandlerDelegate; that handler is logged and skipped.
				ICliHandlerDelegate delegate = (ICliHandlerDelegate) element.createExecutableExtension(ATTRIBUTE_CLASS);
				String command = element.getAttribute(ATTRIBUTE_COMMAND);
				// When two handlers share a command name, the later one in registry order replaces
				// the earlier.
				delegates.put(command != null ? command : delegate.getCommandName(), delegate);
			} catch (CoreException | ClassCastException e) {
				DVTLogger.INSTANCE.logError("Could not load the command line handler " + element.getAttribute(ATTRIBUTE_CLASS), e); //$NON-NLS-1$
			}
		}
		return delegates;
	}

	/**
	 * Reads one request from the client, runs it and writes the answer back.
	 */
	private void serve(Socket client, IProgressMonitor monitor) {
		try (Socket socket = client) {
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
			// A client that closes at once gives a null cwd and an empty command, which ends in
			// "No command specified."
			String cwd = in.readLine();
			List<String> command = new ArrayList<>();
			// Reading stops only when the client shuts its output. Until then the job waits here.
			for (String line = in.readLine(); line != null; line = in.readLine()) {
				command.add(line);
			}
			String answer;
			try {
				// The status comes first, then the collected text, e.g. "OK\nINFO: done\n".
				answer = OK + '\n' + handle(monitor, cwd, command);
			} catch (DVTCliException e) {
				answer = ERROR + '\n' + e.getMessage();
			} catch (CoreException e) {
				answer = ERROR + '\n' + e.getStatus().getMessage();
			} catch (RuntimeException e) {
				DVTLogger.INSTANCE.logError(e);
				answer = ERROR + '\n' + e;
			}
			// The writer buffers, so flush is needed before the try closes the socket.
			Writer out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
			out.write(answer);
			out.flush();
		} catch (IOException e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Collects the output of a command, to be sent back to the client.
	 */
	public static class ResultBuilder {

		private final StringBuilder fText = new StringBuilder();

		/** Adds the text as it is. */
		public void append(String text) {
			// No newline is added; the next appendLine adds one if needed.
			fText.append(text);
		}

		public void appendInfo(String message) {
			appendLine("INFO: ", message); //$NON-NLS-1$
		}

		public void appendWarning(String message) {
			appendLine("WARNING: ", message); //$NON-NLS-1$
		}

		public void appendError(String message) {
			appendLine("ERROR: ", message); //$NON-NLS-1$
		}

		/** Adds the message on a line of its own. */
		private void appendLine(String kind, String message) {
			// Keeps each message on a line of its own: append("abc") then appendInfo("x") gives
			// "abc\nINFO: x\n".
			if (fText.length() > 0 && fText.charAt(fText.length() - 1) != '\n') {
				fText.append('\n');
			}
			fText.append(kind).append(message).append('\n');
		}

		@Override
		public String toString() {
			return fText.toString();
		}
	}
}
