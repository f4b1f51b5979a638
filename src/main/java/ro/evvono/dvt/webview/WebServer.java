package ro.evvono.dvt.webview;

import com.google.gson.GsonBuilder;

import io.vertx.core.AbstractVerticle;
import io.vertx.core.AsyncResult;
import io.vertx.core.Vertx;
import io.vertx.core.VertxOptions;
import io.vertx.core.buffer.Buffer;
import io.vertx.core.http.HttpServer;
import io.vertx.core.http.HttpServerOptions;
import io.vertx.core.http.HttpServerResponse;
import io.vertx.core.http.ServerWebSocket;
import io.vertx.ext.web.Router;
import io.vertx.ext.web.RoutingContext;

import java.io.InputStream;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.function.Consumer;

import org.eclipse.lsp4j.jsonrpc.Launcher;

import ro.evvono.dvt.startup.core.DVTLogger;

public class WebServer<T> extends AbstractVerticle {

	private final static String HOST = "127.0.0.1";
	private final static int PORT = 0; // 0 = any available port
	private final static String STATIC_SERVING_ROUTE = "static";
	private final static String WEBSOCKETS_ROUTE = "ws";
	private final static boolean JSONRPC_MESSAGE_TRACING = false;
	/**
	 * Defines the vertx server interval in which it
	 * checks for operations that take too long to complete.
	 */
	private final static int BLOCKED_THREAD_CHECK_INTERVAL = 5*1000;

	/**
	 * Unique identifier used in the route urls; web socket connections
	 * on other routes are rejected.
	 */
	private String sessionURLIdentifier;

	/**
	 * Set only after listen succeeds; until then the base URL contains "null".
	 */
	private Integer actualPort;	
	/**
	 * Local service instance that receives the client's remote proxy
	 */
	private IRemoteProxySetter<T> plugin;
	private Class<T> webviewInterface;
	private final Consumer<GsonBuilder> gsonConfigurator;
	private Vertx myVertx;
	private String indexHtml;
			
	/**
	 * Used to block the constructor until the server is listening. 
	 */
	private final CountDownLatch initializationLatch = new CountDownLatch(1);
	
	/**
	 * Used to create a new instance of a vertx web server with
	 * ready to communicate WS and ready to serve static files
	 * 
	 * @param plugin contains a reference to the plugin instance
	 * @param webviewInterface is an interface that should be implemented by the remote client
	 */
	public WebServer(IRemoteProxySetter<T> plugin, Class<T> webviewInterface, String indexHtml, Consumer<GsonBuilder> gsonConfigurator) {
		this.plugin = plugin;
		this.webviewInterface = webviewInterface;
		this.indexHtml = indexHtml;
		this.gsonConfigurator = gsonConfigurator;
		// Deployment is asynchronous; start() runs on a Vert.x thread while this thread waits on
		// the latch.
		initVertxServer();
		awaitInitialization();
	}

	private void initVertxServer() {
		VertxOptions options = new VertxOptions();
		options.setBlockedThreadCheckInterval(BLOCKED_THREAD_CHECK_INTERVAL);
		
		myVertx = Vertx.vertx(options);
		myVertx.deployVerticle(this);
	}
	
	private void awaitInitialization() {
		try {
			initializationLatch.await();
		} catch (InterruptedException e) {
			// On interrupt the constructor returns without a guarantee that the server is
			// listening.
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Used to close the server's vertx instance, given that is already started.
	 */
	public void close() {
		if(myVertx == null) return;
		myVertx.close();
	} 

	@Override
	public void start() throws Exception {
		Router router = Router.router(vertx);
		// Generated per start so route URLs differ for each server instance.
		sessionURLIdentifier = UUID.randomUUID().toString();
        String staticBaseRoute = getStaticServingRoute();
		router.route(staticBaseRoute + "/*").handler(context -> { fileServing(context); });	

		HttpServerOptions options = new HttpServerOptions();
		options.setHost(HOST);
		// Port 0 lets the OS pick a free port; the real one is read back in handleServerListening.
		options.setPort(PORT);
		vertx.createHttpServer(options).webSocketHandler(socket -> handleWebSocket(socket)).requestHandler(router).listen(result -> handleServerListening(result));
	}
	
	private void fileServing(RoutingContext context) {
		String normalizedPath = context.normalizedPath();
		String filePath = null;
		
		try {
			// Strips the route prefix plus the following slash; a path equal to the bare route
			// throws and gets a 404.
			filePath = normalizedPath.substring(getStaticServingRoute().length() + 1);
		} catch (Exception e) {
			context.response().setStatusCode(404).end(String.format("File '%s' not found", filePath));
			return;
		}

		// A request for the route root with a trailing slash is rerouted to the index file.
		if (filePath.isEmpty()) {
			context.reroute(getStaticServingRoute() + this.indexHtml);
			return;
		} 
		
		HttpServerResponse response = context.response();
		// Chunked mode lets the body be written in pieces without a known content length.
		response.setChunked(true);
		
		try (InputStream resourceStream = getClass().getClassLoader().getResourceAsStream(filePath)) {
			
			if(resourceStream == null) {
				context.response().setStatusCode(404).end(String.format("File '%s' not found", filePath));
				return;
			}

			// do not load the entire file in memory as it might be too big
			int bufferSize = 4096;
			byte[] buffer = new byte[bufferSize];
			int bytesRead;
			while((bytesRead = resourceStream.read(buffer)) != -1){
				// Copies only the bytes read, so the last short chunk carries no stale bytes.
				Buffer vBuffer = Buffer.buffer(bytesRead);
				vBuffer.setBytes(0, buffer, 0, bytesRead);
				response.write(vBuffer);
			}
			
		} catch (Exception e) {
			context.response().setStatusCode(500).end(String.format("Error serving file '%s'", filePath));
			DVTLogger.INSTANCE.logError(e);
		}

		response.end();				
	}
	
	private void handleServerListening(AsyncResult<HttpServer> result) {
		if (result.succeeded()) {
			actualPort = result.result().actualPort();
			DVTLogger.INSTANCE.logInfo("HTTP server started on port " + actualPort + "\n");
			initializationLatch.countDown();
		} else {
			DVTLogger.INSTANCE.logError("Failed to launch server: " + result.cause().getMessage() + "\n");
		}		
		
	}

	private void handleWebSocket(ServerWebSocket wsServer) {
		
		// reject all the requests coming to the other URLs than /sessionId/ws
		if(!wsServer.path().equals("/" + sessionURLIdentifier + "/" + WEBSOCKETS_ROUTE)) {
			wsServer.reject();
			return;
		}

		Launcher.Builder<T> launcherBuilder = new WebSocketLauncherBuilder<T>().setServerWebSocket(wsServer).setLocalService(plugin).setRemoteInterface(webviewInterface);
		
		if(gsonConfigurator != null)
			launcherBuilder.configureGson(gsonConfigurator);
		
		Launcher<T> launcher = launcherBuilder.create();
		// Each accepted connection replaces the proxy given to the plugin.
		plugin.setRemoteProxy(launcher.getRemoteProxy());
	}

	public String getStaticServingURL() {
		return getBaseURL() + getStaticServingRoute() + "/";
	}

	private String getStaticServingRoute() {
		return "/" + sessionURLIdentifier + "/" + STATIC_SERVING_ROUTE;
	}

	private String getBaseURL() {
		return "http://" + HOST + ":" + actualPort;
	}
}
