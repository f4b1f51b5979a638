package ro.evvono.dvt.ai.ui.browser.websocket;

import io.netty.handler.codec.http.HttpResponseStatus;
import io.vertx.core.AbstractVerticle;
import io.vertx.core.AsyncResult;
import io.vertx.core.buffer.Buffer;
import io.vertx.core.http.HttpServer;
import io.vertx.core.http.HttpServerOptions;
import io.vertx.core.http.HttpServerResponse;
import io.vertx.core.http.ServerWebSocket;
import io.vertx.ext.web.Router;
import io.vertx.ext.web.RoutingContext;

import java.io.InputStream;
import java.util.UUID;

import org.eclipse.lsp4j.jsonrpc.Launcher;

import ro.evvono.dvt.ai.AIHostLS;
import ro.evvono.dvt.ai.AIUtils;
import ro.evvono.dvt.ai.ICore;
import ro.evvono.dvt.ai.model.LogSeverity;
import ro.evvono.dvt.ai.model.LogTarget;
import ro.evvono.dvt.ai.model.adapters.GsonManager;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.preferences.theme.DVTThemeUtils;

/**
 * A simple HTTP server using Vertx. This is serving the content for
 * the correct static resources from "resources/ai/" and also creates
 * the WebSocket for communication between the the host and the client.
 */
class ServerVerticle extends AbstractVerticle {

    /**
     * Binds only to loopback so the server is reachable from this machine alone.
     */
    private static final String HOST = "127.0.0.1";

    /**
     * Port 0 lets the system choose a free port; the chosen one is read in handleListenStarted.
     */
    private static final int PORT = 0;

    private static final String RESOURCES_DIR = "resources/ai/";

    static final String STATIC_SERVING_ROUTE = "static";

    private static final String WEBSOCKETS_ROUTE = "ws";

    private static final boolean JSONRPC_MESSAGE_TRACEING = false;

    private String sessionURLIdentifier;

    private Integer actualPort;

    private Runnable onWSInitialized;
    private Runnable onListenStarted;

    private AIHostLS host;


    ServerVerticle(Runnable onListenStarted, Runnable onWSInitialized, AIHostLS host) {
        this.onWSInitialized = onWSInitialized;
        this.onListenStarted = onListenStarted;
        this.host = host;
    }

    @Override
    public void start() throws Exception {
        Router router = Router.router(vertx);

        // A random id is prefixed to every route, so only a client told the URL can load the pages
        // or open the WebSocket.
        sessionURLIdentifier = UUID.randomUUID().toString();

        /*
         * Set up routes for static content serving
         */

        String staticBaseRoute = getStaticServingRoute();
        // The static route handles every path under the session prefix, e.g.
        // /<id>/static/index.html.
        router
            .route(staticBaseRoute + "/*")
            .handler(context -> fileServing(context));

        /*
         * Create the "official" HTTP server
         */
        HttpServerOptions options = new HttpServerOptions()
            .setHost(HOST)
            .setPort(PORT)
            .setMaxWebSocketMessageSize(256 * 1024 * 1024);

        // Both handlers share one server and port: WebSocket upgrades go to handleWebSocket, plain
        // HTTP requests to the router.
        vertx
            .createHttpServer(options)
            .webSocketHandler(socket -> handleWebSocket(socket)) //messages
            .requestHandler(router) // web page resources (html, css)
            .listen(result -> handleListenStarted(result));
    }

    /**
     * Serve the static HTML, JS, CSS files of the client/editor.
     * @param context routing context with all router related data
     */
    private void fileServing(RoutingContext context) {
        String normalizedPath = context.normalizedPath();
        String filePath = null;
        try {
            // Strips the route plus its trailing slash, e.g. "/<id>/static/app.js" gives "app.js";
            // a path shorter than that throws and is answered with 404.
            filePath = normalizedPath.substring(getStaticServingRoute().length() + 1);
        } catch (Exception e) {
            context.response()
                .setStatusCode(HttpResponseStatus.NOT_FOUND.code())
                .end("File not found");
            return;
        }

        // An empty file path serves index.html, and the virtual "theme" file serves dark.css or
        // light.css according to the current UI theme.
        if (filePath.isEmpty()) {
            context.reroute(getStaticServingRoute() + "/index.html");
            return;
        } else if (filePath.equals("theme")) {
            if(DVTThemeUtils.isDarkUI()) {
                context.reroute(getStaticServingRoute() + "/dark.css");
            } else {
                context.reroute(getStaticServingRoute() + "/light.css");
            }
            return;
        }
        InputStream fileStream = getClass()
            .getClassLoader()
            .getResourceAsStream(RESOURCES_DIR + filePath);

        if (fileStream == null) {
            context.response()
                .setStatusCode(HttpResponseStatus.NOT_FOUND.code())
                .end("File not found");
            return;
        } else {

            HttpServerResponse response = context.response();
            // Chunked encoding is used because the length of the classpath resource is not known
            // in advance.
            response.setChunked(true);
    
            try {
                byte[] buffer = new byte[1024];
                int bytesRead;
                while ((bytesRead = fileStream.read(buffer)) != -1) {
                    Buffer vertxBuffer = Buffer.buffer(bytesRead);
                    vertxBuffer.setBytes(0, buffer, 0, bytesRead);
                    response.write(vertxBuffer);
                }
            } catch (Exception e) {
                context.response()
                    .setStatusCode(HttpResponseStatus.INTERNAL_SERVER_ERROR.code())
                    .end("Error serving file");
            } finally {
                try {
                    fileStream.close();
                } catch (Exception e) {
                    DVTLogger.INSTANCE.logError(e);
                }
            }
    
            response.end();
        }
    }

    private void handleListenStarted(AsyncResult<HttpServer> result) {
        if (!result.succeeded()) {
            DVTLogger.INSTANCE.logError("Failed to launch server: " + result.cause().getMessage() + "\n");
            return;
        }

        // actualPort stays null until listening succeeds, so getBaseURL returns a URL with "null"
        // as port before that.
        actualPort = result
            .result()
            .actualPort();
        DVTLogger.INSTANCE.logInfo("HTTP server started on port " + actualPort + "\n");

        if(onListenStarted == null) {
            return;
        }

        onListenStarted.run();
    }

    /**
     * Setup of the WebSocket endpoint used for communication between
     * the client and the server
     * @param wsServer the WebSocket server
     */
    private void handleWebSocket(ServerWebSocket wsServer) {
        String expectedPath = "/" + sessionURLIdentifier + "/" + WEBSOCKETS_ROUTE;
        // Only the WebSocket path carrying this session's id is accepted; any other path is
        // rejected.
        if (!wsServer.path().equals(expectedPath)) {
            wsServer.reject();
            return;
        }

        wsServer.exceptionHandler(error -> {
            AIUtils.getInstance().writeToAiConsole(LogTarget.AI_CONSOLE,"WebSocket error: " + error.getMessage(), LogSeverity.ERROR, "");
        });
    
        WSLauncherBuilder<ICore> builder = new WSLauncherBuilder<>();
        Launcher.Builder<ICore> launcherBuilder = builder.setServerWebSocket(wsServer)
            .setLocalService(host)
            .setRemoteInterface(ICore.class);
        
        launcherBuilder = launcherBuilder
                .configureGson(gsonBuilder -> GsonManager.INSTANCE.configureGson(gsonBuilder));

        Launcher<ICore> launcher = launcherBuilder.create();

        // Each accepted WebSocket replaces the host's core proxy, so the latest connected client
        // receives calls made through the host.
        this.host.setCore(launcher.getRemoteProxy());

        if (onWSInitialized == null) {
            return;
        }

        onWSInitialized.run();
    }

    /**
     * Get the base server URL in the format http://HOST:PORT
     * @return the server base URL
     */
    public String getBaseURL() {
        return "http://" + HOST + ":" + actualPort;
    }

    /**
     * Get the static content serving route
     * @return the route to be used for static content serving
     */
    public String getStaticServingRoute() {
        return "/" + sessionURLIdentifier + "/" + STATIC_SERVING_ROUTE;
    }

    /**
     * Get the full static content URL
     * @return static content serving URL which can be loaded in a
     * web browser (in the format http://HOST:PORT/IDENTIFIER/static/)
     */
    public String getStaticServingURL() {
        return getBaseURL() + getStaticServingRoute() + "/";
    }

}
