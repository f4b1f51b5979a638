package ro.evvono.dvt.ai.ui.browser.websocket;

import io.vertx.core.http.ServerWebSocket;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;

import org.eclipse.lsp4j.jsonrpc.Endpoint;
import org.eclipse.lsp4j.jsonrpc.Launcher;
import org.eclipse.lsp4j.jsonrpc.MessageConsumer;
import org.eclipse.lsp4j.jsonrpc.MessageIssueException;
import org.eclipse.lsp4j.jsonrpc.RemoteEndpoint;
import org.eclipse.lsp4j.jsonrpc.json.MessageJsonHandler;
import org.eclipse.lsp4j.jsonrpc.services.ServiceEndpoints;

import ro.evvono.dvt.ai.AIUtils;
import ro.evvono.dvt.ai.model.LogSeverity;
import ro.evvono.dvt.ai.model.LogTarget;

/**
 * Builds a JSON-RPC launcher over a Vert.x {@link ServerWebSocket}: every text frame received is
 * one JSON-RPC message for the local service, and outgoing messages are written as text frames by
 * a {@link WSMessageConsumer}. The socket pushes its frames, so the launcher listens as soon as it
 * is created.
 */
public class WSLauncherBuilder<T> extends Launcher.Builder<T> {

    private ServerWebSocket serverWebSocket;

    public WSLauncherBuilder<T> setServerWebSocket(ServerWebSocket serverWebSocket) {
        this.serverWebSocket = serverWebSocket;
        return this;
    }

    @Override
    public Launcher<T> create() {
        // All three are checked before anything is built, so a failed create leaves no handler on
        // the socket.
        if (serverWebSocket == null) {
            throw new IllegalStateException("Server web socket must be configured.");
        }
        if (localServices == null) {
            throw new IllegalStateException("Local service must be configured.");
        }
        if (remoteInterfaces == null) {
            throw new IllegalStateException("Remote interface must be configured.");
        }

        MessageJsonHandler jsonHandler = createJsonHandler();
        RemoteEndpoint remoteEndpoint = createRemoteEndpoint(jsonHandler);
        T remoteProxy = createProxy(remoteEndpoint);
        // Incoming messages go through the same configured wrapper as outgoing ones in
        // createRemoteEndpoint.
        MessageConsumer incoming = wrapMessageConsumer(remoteEndpoint);

        // Registered at once, so messages are handled from here on; each text message must hold
        // exactly one JSON-RPC message.
        serverWebSocket.textMessageHandler(text -> {
            try {
                incoming.consume(jsonHandler.parseMessage(text));
            } catch (MessageIssueException e) {
                // A malformed or invalid message is answered with an error, as for any other
                // message issue.
                remoteEndpoint.handle(e.getRpcMessage(), e.getIssues());
            } catch (Exception e) {
                // Other failures are only logged to the AI console and no reply is sent.
                AIUtils.getInstance().writeToAiConsole(LogTarget.AI_CONSOLE,
                        "Failed to handle WebSocket message: " + e.getMessage(), LogSeverity.ERROR, null);
            }
        });

        return new Launcher<T>() {
            @Override
            public Future<Void> startListening() {
                // The socket handler is already live, so listening has nothing to start and the
                // future is already complete.
                return CompletableFuture.completedFuture(null);
            }

            @Override
            public T getRemoteProxy() {
                return remoteProxy;
            }

            @Override
            public RemoteEndpoint getRemoteEndpoint() {
                return remoteEndpoint;
            }
        };
    }

    @Override
    protected RemoteEndpoint createRemoteEndpoint(MessageJsonHandler jsonHandler) {
        // Outgoing messages pass through the configured wrapper before the consumer writes them to
        // the socket.
        MessageConsumer outgoing = wrapMessageConsumer(new WSMessageConsumer(serverWebSocket, jsonHandler));
        Endpoint localEndpoint = ServiceEndpoints.toEndpoint(localServices);
        // Uses the builder's exception handler when one is set, otherwise RemoteEndpoint's
        // default.
        RemoteEndpoint remoteEndpoint = exceptionHandler == null
                ? new RemoteEndpoint(outgoing, localEndpoint)
                : new RemoteEndpoint(outgoing, localEndpoint, exceptionHandler);
        remoteEndpoint.setJsonHandler(jsonHandler);
        // Responses name no method, so the handler asks the endpoint which request an id belongs to
        // in order to read the result as that request's type.
        jsonHandler.setMethodProvider(remoteEndpoint);
        return remoteEndpoint;
    }
}
