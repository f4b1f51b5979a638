/*
 * Serializes each outgoing JSON-RPC message with the supplied handler and writes it as one text
 * frame on a vert.x server web socket. Messages produced after the socket has closed are dropped.
 */
package ro.evvono.dvt.webview;

import io.vertx.core.http.ServerWebSocket;

import org.eclipse.lsp4j.jsonrpc.MessageConsumer;
import org.eclipse.lsp4j.jsonrpc.json.MessageJsonHandler;
import org.eclipse.lsp4j.jsonrpc.messages.Message;

/*
 * Custom MessageConsumer used to reject the server responses 
 * if the client has already closed. 
 */
public class WebSocketMessageConsumer implements MessageConsumer {
	private final MessageJsonHandler jsonHandler;
	private final ServerWebSocket serverWebSocket;

	protected WebSocketMessageConsumer(ServerWebSocket serverWebSocket, MessageJsonHandler jsonHandler) {
		this.serverWebSocket = serverWebSocket;
		this.jsonHandler = jsonHandler;
	}

	@Override
	public void consume(Message message) {
		String content = jsonHandler.serialize(message);
		sendMessage(content);
	}

	private void sendMessage(String message) {
		 // A reply produced after the client disconnected is discarded here, with no error raised
		 // or logged.
		 if(serverWebSocket.isClosed()) return;

		 serverWebSocket.writeTextMessage(message);
	}
}
