package ro.evvono.dvt.ai.ui.browser.websocket;

import io.vertx.core.Vertx;
import io.vertx.core.VertxOptions;

import ro.evvono.dvt.ai.AIHostLS;

/**
 * A simple Vert.x web server. This server is used to serve
 * static content and to create the WebSocket endpoint
 */
public class WebServer {

        /**
         * Interval in milliseconds between Vert.x checks for event loop threads that stay blocked.
         */
        private static final int BLOCKED_THREAD_CHECK_INTERVAL = 5_000;

        private ServerVerticle serverVerticle;

        private Vertx vertx;

        /**
         * Create a new server instance and deploy its verticle
         */
        public WebServer(Runnable onListenStarted, Runnable onWSInitialized, AIHostLS host) {
                VertxOptions options = new VertxOptions().setBlockedThreadCheckInterval(BLOCKED_THREAD_CHECK_INTERVAL);
                // Each server instance owns its own Vert.x instance, which close() shuts down
                // along with the deployed verticle.
                vertx = Vertx.vertx(options);
                this.serverVerticle = new ServerVerticle(onListenStarted, onWSInitialized, host);
                // Deployment is asynchronous; the URLs become valid only after onListenStarted has
                // run.
                vertx.deployVerticle(this.serverVerticle);
        }

        public void close() {
            if (vertx == null) {
                return;
            }
            vertx.close();
        }
        
        /**
         * Get the static content serving URL on which the HTML, JS and
         * CSS files can be downloaded
         * @return static serving URL
         */
        public String getStaticServingURL() {
                return this.serverVerticle.getStaticServingURL();
        }
        
        /**
         * Get the base server URL in the format http://HOST:PORT
         * @return the server base URL
         */
        public String getBaseURL() {
            return this.serverVerticle.getBaseURL();
        }


}
