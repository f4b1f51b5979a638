/*
 * Sends the outgoing side of a JSON-RPC connection over a Vert.x server WebSocket. Each lsp4j
 * message passed to consume is serialized with the given handler and written as one text frame. If
 * the socket is already closed, the message is dropped and logged to the AI console instead.
 */
package ro.evvono.dvt.ai.ui.browser.websocket;

import io.vertx.core.http.ServerWebSocket;

import org.eclipse.lsp4j.jsonrpc.MessageConsumer;
import org.eclipse.lsp4j.jsonrpc.json.MessageJsonHandler;
import org.eclipse.lsp4j.jsonrpc.messages.Message;

import ro.evvono.dvt.ai.AIUtils;
import ro.evvono.dvt.ai.model.LogSeverity;
import ro.evvono.dvt.ai.model.LogTarget;

public class WSMessageConsumer implements MessageConsumer {

    private final MessageJsonHandler jsonHandler;
    private ServerWebSocket serverWebSocket;

    public WSMessageConsumer(ServerWebSocket serverWebSocket, MessageJsonHandler jsonHandler) {
        this.serverWebSocket = serverWebSocket;
        this.jsonHandler = jsonHandler;
    }

    public ServerWebSocket getServerWebSocket() {
        return this.serverWebSocket;
    }

    @Override
    public void consume(Message message) {
        String content = jsonHandler.serialize(message);
        sendMessage(content);
    }

    protected void sendMessage(String message) {
        // A closed socket is checked before writing; the dropped message text is included in the
        // info log.
        if (this.serverWebSocket.isClosed()) {
            AIUtils.getInstance().writeToAiConsole(LogTarget.AI_CONSOLE,"Ignoring message due to closed web socket:" + message, LogSeverity.INFO, null);
        } else {
            this.serverWebSocket.writeTextMessage(message);
        }
    }

}
