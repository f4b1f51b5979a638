package ro.evvono.dvt.ai.ui.browser.websocket;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.vertx.core.Vertx;
import io.vertx.core.http.WebSocket;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import ro.evvono.dvt.ai.AIHostLS;

/**
 * The server's WebSocket: only the session's path is accepted, and a host error reaches the core with
 * its kind (the round trips of the jobs are in AIJobsIT).
 */
class ServerVerticleTest {

	private Vertx vertx;
	private ServerVerticle server;
	private AIHostLS host;
	/**
	 * Counted down by the server when a client connects; with a count of one, only the first
	 * connection releases it.
	 */
	private final CountDownLatch connected = new CountDownLatch(1);
	/**
	 * Filled from the Vert.x event loop and drained by the test thread.
	 */
	private final BlockingQueue<JsonObject> fromHost = new LinkedBlockingQueue<>();

	@BeforeEach
	void start() throws Exception {
		vertx = Vertx.vertx();
		host = new AIHostLS();
		CountDownLatch listening = new CountDownLatch(1);
		server = new ServerVerticle(listening::countDown, connected::countDown, host);
		vertx.deployVerticle(server);
		// The result of the wait is not checked, so a server that starts too slowly shows up later
		// as a failed connection.
		listening.await(10, TimeUnit.SECONDS);
	}

	@AfterEach
	void stop() {
		vertx.close();
	}

	private WebSocket connect(String path) throws Exception {
		// Drops everything through the last colon, so a base URL ending in ":40123" gives port
		// 40123.
		int port = Integer.parseInt(server.getBaseURL().replaceAll(".*:", ""));
		CompletableFuture<WebSocket> socket = new CompletableFuture<>();
		vertx.createHttpClient().webSocket(port, "127.0.0.1", path).onComplete(result -> {
			if (result.succeeded()) {
				// Each incoming frame must be a JSON object, or parsing throws on the event loop.
				result.result().textMessageHandler(text -> fromHost.add(JsonParser.parseString(text).getAsJsonObject()));
				socket.complete(result.result());
			} else {
				socket.completeExceptionally(result.cause());
			}
		});
		// Fails after 10 seconds, or rethrows the handshake failure wrapped in an
		// ExecutionException.
		return socket.get(10, TimeUnit.SECONDS);
	}

	private WebSocket connectAsCore() throws Exception {
		// The session's socket path is the static route with "/static" replaced by "/ws"; any
		// other path is refused, as the last test shows.
		WebSocket socket = connect(server.getStaticServingRoute().replace("/static", "/ws"));
		// Waiting for the callback means the host has bound the connection before the first
		// request is sent.
		connected.await(10, TimeUnit.SECONDS);
		return socket;
	}

	@Test
	void unknownSettingIsRefusedWithItsErrorKind() throws Exception {
		WebSocket core = connectAsCore();
		core.writeTextMessage("{\"jsonrpc\":\"2.0\",\"id\":\"8\",\"method\":\"modifySettingValue\","
				+ "\"params\":{\"settingId\":\"no.such.setting\",\"value\":true}}");
		// poll returns null after the timeout, so a missing reply fails here with a
		// NullPointerException.
		JsonObject error = fromHost.poll(10, TimeUnit.SECONDS).getAsJsonObject("error");
		// The host's exception kind is sent as a number under error.data; an unknown setting id
		// must give kind 11.
		assertEquals(11, error.getAsJsonObject("data").get("exceptionKind").getAsInt());
	}

	@Test
	void socketWithoutTheSessionIdIsRejected() {
		// The handshake on a path without the session id fails, and connect rethrows that failure.
		assertThrows(Exception.class, () -> connect("/not-the-session/ws"));
	}
}
