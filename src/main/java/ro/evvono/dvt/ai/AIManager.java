package ro.evvono.dvt.ai;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.LocationEvent;
import org.eclipse.swt.browser.LocationListener;
import org.eclipse.swt.browser.ProgressEvent;
import org.eclipse.swt.browser.ProgressListener;
import org.eclipse.ui.PlatformUI;

import ro.evvono.dvt.DVTSplashInfo;
import ro.evvono.dvt.ai.model.params.UpdateCoreLicenseStateParams;
import ro.evvono.dvt.ai.ui.browser.BrowserManager;
import ro.evvono.dvt.ai.ui.browser.websocket.WebServer;
import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * The single AIManager instance is created asynchronously on a single thread
 * executor and is exposed through a Future returned by {@link #getInstance()}.
 * 
 * Creating the instance starts the web server and the browser and waits for
 * the AI Core and Chat to load inside the browser. If the initialization
 * fails, it is retried (with a longer timeout) up to a fixed number of times,
 * each attempt recreating the server and the browser.
 */
public class AIManager {
	
	private static final String AI_PAGE_TITLE = "AI Core and Chat";
	private static final String COMPONENT_CREATION_ERROR_MESSAGE = "Browser or Server failed to initialize";
	private static final String AI_LOADED_ERROR_MESSAGE = "Chat and Core failed to load inside the browser";

	private static final long DEFAULT_LATCH_TIMEOUT = 60l;	// In seconds
	
	// Single thread executor, so that only one initialization runs at a time.
	private static final ExecutorService executor = Executors.newSingleThreadExecutor();
	
	private static final int MAX_NOF_INIT_ATTEMPTS = 3;
	/**
	 * Initialization starts when the class is first loaded, not on the first getInstance call.
	 * Attempt n waits up to 60*n seconds per latch, e.g. 60, 120 and 180 seconds. After the third
	 * failure the future completes exceptionally, wrapping the last exception.
	 */
	private static final CompletableFuture<AIManager> AI_MANAGER_FUTURE = CompletableFuture.supplyAsync(() -> {
		int nofInitAttempts = 0;
		Exception initException = null;
		while (nofInitAttempts < MAX_NOF_INIT_ATTEMPTS) {
			try {
				nofInitAttempts++;
				DVTLogger.INSTANCE.logInfo("AI Components initialization started.\n");
				// The timeout grows with the attempt number, so slower environments get more time
				// on a retry.
				AIManager aiManager = new AIManager(DEFAULT_LATCH_TIMEOUT * nofInitAttempts);
				return aiManager;
			} catch (Exception e) {
				DVTLogger.INSTANCE.logInfo("AI Components initialization failed.\n");
				initException = e;
				continue;
			}
		}
		throw new RuntimeException(initException);
	}, executor);
	
	private final AIHostLS hostInstance;
	final WebServer serverInstance;
	private Browser browserInstance;
	private LocationListener locationListener;

	/**
	 * Constructor used to initialize all AI components. A timeout for all
	 * latches is specified. If the browser or server take longer to start,
	 * an exception is thrown.
	 * @param latchTimeout in seconds
	 * @throws Exception timeout reached for loading
	 */
	private AIManager(long latchTimeout) throws Exception {
	
		hostInstance = new AIHostLS();
		
		// Counted down once by the browser's progress listener, when the page text contains the AI
		// page title, and once by the server's second callback. Both must happen before the latch
		// opens.
		CountDownLatch aiLoadedLatch = new CountDownLatch(2);
		// Counted down once when the browser is created on the UI thread and once by the server's
		// first callback.
		CountDownLatch componentCreationLatch = new CountDownLatch(2);
	    
		ProgressListener aiLoadedProgressListener = new ProgressListener() {
			@Override
			public void completed(ProgressEvent event) {
				// Any completed page load that lacks the title is ignored, so only the AI page
				// counts toward the latch.
				if (browserInstance.getText().contains(AI_PAGE_TITLE)) {
					aiLoadedLatch.countDown();
				}	
			}
			
			@Override
			public void changed(ProgressEvent event) {}
		};
		
		
		// Browser widgets must be created on the display thread. asyncExec is used so this
		// constructor, running on the executor, is not blocked while it waits on the latches
		// below.
		PlatformUI.getWorkbench().getDisplay().asyncExec(() -> {
			browserInstance = BrowserManager.INSTANCE.initializeBrowser();
			componentCreationLatch.countDown();
			// The listener is added only after the latch is counted down, so it must be in place
			// before setUrl runs further below.
			browserInstance.addProgressListener(aiLoadedProgressListener);
		});
		
		serverInstance = new WebServer(() -> {
												componentCreationLatch.countDown();
											}, 
									   () -> {
	   											aiLoadedLatch.countDown();
	   										}, 
	   								hostInstance);
		
		boolean componentsCreated = componentCreationLatch.await(latchTimeout, TimeUnit.SECONDS); 
		if (!componentsCreated) {
			// Closing the server before throwing lets the next attempt create a new server.
			serverInstance.close();
			PlatformUI.getWorkbench().getDisplay().asyncExec(() -> {
				// The browser is missing when it could not be created (no browser engine).
				if (browserInstance != null) {
					browserInstance.removeProgressListener(aiLoadedProgressListener);
				}
			});
			throw new Exception(COMPONENT_CREATION_ERROR_MESSAGE);
		}
		
		// The URL is set only after both the browser and the server exist, because it comes from
		// the server.
		PlatformUI.getWorkbench().getDisplay().asyncExec(() -> {
			browserInstance.setUrl(serverInstance.getStaticServingURL());
		});
		
		boolean aiLoaded = aiLoadedLatch.await(latchTimeout, TimeUnit.SECONDS);
		if (!aiLoaded) {
			serverInstance.close();
			PlatformUI.getWorkbench().getDisplay().asyncExec(() -> {
				browserInstance.removeProgressListener(aiLoadedProgressListener);
			});
			throw new Exception(AI_LOADED_ERROR_MESSAGE);
		}
		
		// The listener is removed once loading succeeds, so later page loads cannot count down a
		// latch that is already spent.
		PlatformUI.getWorkbench().getDisplay().asyncExec(() -> {
			browserInstance.removeProgressListener(aiLoadedProgressListener);
		});
		
		PlatformUI.getWorkbench().getDisplay().asyncExec(() -> {
			browserInstance.addLocationListener(locationListener = new LocationListener() {
				
				public void changing(LocationEvent event) {
					URI uri; 
					try { 
						uri = new URI(event.location);
					} catch (URISyntaxException e) {
						/* location is not a valid URI, let the browser handle it */
						return;
					}

					// This is a substring check: any URI that contains the server's base URL stays
					// in the embedded browser.
					if (uri.toString().contains(serverInstance.getBaseURL())) return;
					
					// The user wants to navigate somewhere else, outside our server instance
					/* stop to do it in the browser */
					event.doit = false;

					try {
						/* open it in an external browser */
						PlatformUI.getWorkbench().getBrowserSupport()
								.getExternalBrowser().openURL(uri.toURL());
					} catch (Exception e) {
						DVTLogger.INSTANCE.logError(e);
					}
				}

				@Override
				public void changed(LocationEvent event) {}
				
			});
		});
		
		// Edits of the protect file and saved snippet or blueprint files reach the protect rules
		// and the core.
		ResourcesPlugin.getWorkspace().addResourceChangeListener(AIResourceChangeListener.INSTANCE,
				IResourceChangeEvent.POST_CHANGE);
		
		DVTLogger.INSTANCE.logInfo("AI Components initialization completed.\n");
		// From now on, every core state change is forwarded to the AI Core as a license state
		// update. Failures are only logged.
		DVTSplashInfo.INSTANCE.addCoreStateListener(state -> {
			try {
				hostInstance.getCore().updateCoreLicenseState(new UpdateCoreLicenseStateParams(state.name()));
			} catch (Exception e) {
				DVTLogger.INSTANCE.logError(e);			
			}
		});
	}

	/**
	 * Get an instance of this type. Should always lead to the same instance.
	 * Will create it if it doesn't exist yet.
	 * 
	 * @return An instance of this type.
	 */
	public static CompletableFuture<AIManager> getInstance() {
		return AI_MANAGER_FUTURE;
	}
	
	public AIHostLS getHost() {
		return hostInstance;
	}
	
	public Browser getBrowser() {
		// If the embedded browser was disposed, it is recreated synchronously on the UI thread and
		// pointed back at the server.
		if (browserInstance.isDisposed()) {
			PlatformUI.getWorkbench().getDisplay().syncExec(() -> {
				browserInstance = BrowserManager.INSTANCE.initializeBrowser();
				if (locationListener != null) {
					browserInstance.addLocationListener(locationListener);
				}
				browserInstance.setUrl(serverInstance.getStaticServingURL());
			});
		}
		
		return browserInstance;
	}
}
