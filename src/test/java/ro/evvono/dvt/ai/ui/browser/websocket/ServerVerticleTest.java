package ro.evvono.dvt.ai.ui.browser.websocket;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.vertx.core.Vertx;
import io.vertx.core.http.HttpMethod;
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
import ro.evvono.dvt.ai.model.params.GetSettingValueParams;
import ro.evvono.dvt.ai.model.responses.GetSettingValueResponse;

/**
 * The server serves the core page, and the core reaches the host, and the host the core, as JSON-RPC
 * over the server's WebSocket.
 */
class ServerVerticleTest {

	private Vertx vertx;
	private ServerVerticle server;
	private AIHostLS host;
	private final CountDownLatch connected = new CountDownLatch(1);
	private final BlockingQueue<JsonObject> fromHost = new LinkedBlockingQueue<>();

	@BeforeEach
	void start() throws Exception {
		vertx = Vertx.vertx();
		host = new AIHostLS();
		CountDownLatch listening = new CountDownLatch(1);
		server = new ServerVerticle(listening::countDown, connected::countDown, host);
		vertx.deployVerticle(server);
		listening.await(10, TimeUnit.SECONDS);
	}

	@AfterEach
	void stop() {
		vertx.close();
	}

	private WebSocket connect(String path) throws Exception {
		int port = Integer.parseInt(server.getBaseURL().replaceAll(".*:", ""));
		CompletableFuture<WebSocket> socket = new CompletableFuture<>();
		vertx.createHttpClient().webSocket(port, "127.0.0.1", path).onComplete(result -> {
			if (result.succeeded()) {
				result.result().textMessageHandler(text -> fromHost.add(JsonParser.parseString(text).getAsJsonObject()));
				socket.complete(result.result());
			} else {
				socket.completeExceptionally(result.cause());
			}
		});
		return socket.get(10, TimeUnit.SECONDS);
	}

	private WebSocket connectAsCore() throws Exception {
		WebSocket socket = connect(server.getStaticServingRoute().replace("/static", "/ws"));
		connected.await(10, TimeUnit.SECONDS);
		return socket;
	}

	@Test
	void coreRequestIsAnsweredByTheHost() throws Exception {
		WebSocket core = connectAsCore();
		core.writeTextMessage("{\"jsonrpc\":\"2.0\",\"id\":\"7\",\"method\":\"copilotModels\"}");
		JsonObject response = fromHost.poll(10, TimeUnit.SECONDS);
		assertEquals("7", response.get("id").getAsString());
		assertEquals(0, response.getAsJsonObject("result").getAsJsonArray("models").size());
	}

	@Test
	void hostRequestIsAnsweredByTheCore() throws Exception {
		WebSocket core = connectAsCore();
		GetSettingValueParams params = new GetSettingValueParams();
		params.settingId = "DVT.AI.codeCompletion.enabled";
		CompletableFuture<GetSettingValueResponse> answer = host.getCore().getSettingValue(params);
		JsonObject request = fromHost.poll(10, TimeUnit.SECONDS);
		assertEquals("getSettingValue", request.get("method").getAsString());
		assertEquals(params.settingId, request.getAsJsonObject("params").get("settingId").getAsString());
		core.writeTextMessage("{\"jsonrpc\":\"2.0\",\"id\":" + request.get("id") + ",\"result\":{\"value\":true}}");
		assertEquals(Boolean.TRUE, answer.get(10, TimeUnit.SECONDS).value);
	}

	@Test
	void unknownSettingIsRefusedWithItsErrorKind() throws Exception {
		WebSocket core = connectAsCore();
		core.writeTextMessage("{\"jsonrpc\":\"2.0\",\"id\":\"8\",\"method\":\"modifySettingValue\","
				+ "\"params\":{\"settingId\":\"no.such.setting\",\"value\":true}}");
		JsonObject error = fromHost.poll(10, TimeUnit.SECONDS).getAsJsonObject("error");
		assertEquals(11, error.getAsJsonObject("data").get("exceptionKind").getAsInt());
	}

	@Test
	void staticRouteServesTheCorePage() throws Exception {
		int port = Integer.parseInt(server.getBaseURL().replaceAll(".*:", ""));
		CompletableFuture<String> page = new CompletableFuture<>();
		vertx.createHttpClient().request(HttpMethod.GET, port, "127.0.0.1", server.getStaticServingRoute() + "/")
				.compose(request -> request.send().compose(response -> response.body()))
				.onComplete(body -> page.complete(body.succeeded() ? body.result().toString() : ""));
		// The page title is what the AI manager waits for in the browser.
		assertTrue(page.get(10, TimeUnit.SECONDS).contains("AI Core and Chat"));
	}

	@Test
	void socketWithoutTheSessionIdIsRejected() {
		assertThrows(Exception.class, () -> connect("/not-the-session/ws"));
	}
}
