package ro.evvono.dvt.webview.browser;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

import ro.evvono.dvt.startup.core.DVTLogger;

public enum DVTBrowserUtils {
	INSTANCE;
	
	private Shell hiddenShell;
	private static final String SHOW_DEV_TOOLS_METHOD_NAME = "showDevTools";
	
	/**
	 * Initializes a new Browser instance.
	 * 
	 * @return the browser instance. Never null. 
	 */
	public Browser initializeBrowser() {
		return new Browser(getHiddenShell(), SWT.NONE);
	}
	
	/**
	 * Opens the devTools of the provided embedded browser.
	 * The method is looked up and invoked through reflection.
	 * 
	 * @param browser The website Browser which devTools will be opened. 
	 */
	public void openDevTools(Browser browser) {
		if(browser == null) return;
		
		// The underlying browser implementation is reached reflectively, so only implementations
		// exposing a public no-argument showDevTools support this.
		Object webBrowser = browser.getWebBrowser();
		Class<?> chromiumBrowserClass = webBrowser.getClass();
		
		Method showDevToolsMethod = null;
		try {
			showDevToolsMethod = chromiumBrowserClass.getMethod(SHOW_DEV_TOOLS_METHOD_NAME);
		} catch (NoSuchMethodException | SecurityException e) {
			DVTLogger.INSTANCE.logError(e);
			return;
		} 
		
		if(showDevToolsMethod == null) return;
		
		try {
			// Needed when the implementing class is not public even though the method is.
			showDevToolsMethod.setAccessible(true);
			showDevToolsMethod.invoke(webBrowser);
		} catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
			DVTLogger.INSTANCE.logError(e);
		} 
	}
	
	/**
	 * Method used to retrieve a dummy hidden shell that would be used as a parent 
	 * for the Browser widget. If a parent is already created it would get cached and returned.
	 * 
	 * @return the hidden shell. never null.
	 */
	public Shell getHiddenShell() {
		if(hiddenShell != null) {
			return hiddenShell;
		}
		
		// Zero-sized and invisible, so Browser widgets can be created without showing a window.
		// Must run on the UI thread.
		hiddenShell = new Shell(PlatformUI.getWorkbench().getDisplay(), SWT.NONE);        
		hiddenShell.setSize(0, 0);
		hiddenShell.setVisible(false);
		
		return hiddenShell;
	}
}
