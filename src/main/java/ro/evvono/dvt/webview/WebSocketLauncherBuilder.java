/*
 * Builds a JSON-RPC launcher that reads and writes through a Vert.x server web socket rather than
 * through streams. setServerWebSocket must be called before create. create builds the JSON handler
 * and the remote endpoint, then registers a text handler on the socket that parses each frame and
 * passes it to the wrapped incoming consumer. Outgoing messages go through the consumer that
 * createRemoteEndpoint builds around the same socket.
 */
package ro.evvono.dvt.webview;

import io.vertx.core.http.ServerWebSocket;

import org.eclipse.lsp4j.jsonrpc.Endpoint;
import org.eclipse.lsp4j.jsonrpc.Launcher;
import org.eclipse.lsp4j.jsonrpc.MessageConsumer;
import org.eclipse.lsp4j.jsonrpc.MessageIssueException;
import org.eclipse.lsp4j.jsonrpc.RemoteEndpoint;
import org.eclipse.lsp4j.jsonrpc.json.MessageJsonHandler;
import org.eclipse.lsp4j.jsonrpc.messages.Message;
import org.eclipse.lsp4j.jsonrpc.services.ServiceEndpoints;

import com.google.gson.JsonParseException;

import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * Builds a JSON-RPC launcher over a Vert.x server web socket: each text frame received is one
 * message for the local services, and the messages to the remote side are sent as text frames
 * through {@link WebSocketMessageConsumer}.
 */
public class WebSocketLauncherBuilder<T> extends Launcher.Builder<T> {

	protected ServerWebSocket serverWebSocket;

	public WebSocketLauncherBuilder<T> setServerWebSocket(ServerWebSocket serverWebSocket) {
		this.serverWebSocket = serverWebSocket;
		return this;
	}

	@Override
	public Launcher<T> create() {
		// All three checks run before a handler is registered on the socket, so a failed create
		// leaves the socket untouched.
		if (serverWebSocket == null) {
			throw new IllegalStateException("Server web socket must be configured."); //$NON-NLS-1$
		}
		if (localServices == null) {
			throw new IllegalStateException("Local service must be configured."); //$NON-NLS-1$
		}
		if (remoteInterfaces == null) {
			throw new IllegalStateException("Remote interface must be configured."); //$NON-NLS-1$
		}
		MessageJsonHandler jsonHandler = createJsonHandler();
		RemoteEndpoint remoteEndpoint = createRemoteEndpoint(jsonHandler);
		MessageConsumer incoming = wrapMessageConsumer(remoteEndpoint);
		// Frames that parse but break JSON-RPC rules are passed to the remote endpoint together
		// with their issues. Malformed JSON is only logged.
		serverWebSocket.textMessageHandler(text -> {
			try {
				incoming.consume(jsonHandler.parseMessage(text));
			} catch (MessageIssueException e) {
				remoteEndpoint.handle(e.getRpcMessage(), e.getIssues());
			} catch (JsonParseException e) {
				DVTLogger.INSTANCE.logError(e);
			}
		});
		T remoteProxy = createProxy(remoteEndpoint);
		// Both null arguments stand for the reading side, which the socket handler registered
		// above replaces.
		return createLauncher(null, remoteProxy, remoteEndpoint, null);
	}

	@Override
	protected RemoteEndpoint createRemoteEndpoint(MessageJsonHandler jsonHandler) {
		MessageConsumer outgoing = wrapMessageConsumer(new WebSocketMessageConsumer(serverWebSocket, jsonHandler));
		Endpoint localEndpoint = ServiceEndpoints.toEndpoint(localServices);
		RemoteEndpoint remoteEndpoint = exceptionHandler == null ? new RemoteEndpoint(outgoing, localEndpoint)
				: new RemoteEndpoint(outgoing, localEndpoint, exceptionHandler);
		// The endpoint resolves result types from the requests it has sent, and it is set here
		// before any frame can be parsed.
		jsonHandler.setMethodProvider(remoteEndpoint);
		return remoteEndpoint;
	}
}
