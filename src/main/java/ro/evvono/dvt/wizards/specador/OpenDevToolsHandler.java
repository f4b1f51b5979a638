/*
 * Command handler that opens developer tools for the Specador preview browser. It takes the
 * browser from SpecadorPreviewListener, looks up a public no-argument showDevTools on the
 * underlying web browser by reflection, and invokes it. A missing browser or method ends quietly,
 * and reflection errors are logged.
 */
package ro.evvono.dvt.wizards.specador;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.swt.browser.Browser;

import lombok.val;
import ro.evvono.dvt.startup.core.DVTLogger;

public class OpenDevToolsHandler extends AbstractHandler {

	private static final String SHOW_DEV_TOOLS_METHOD_NAME="showDevTools";

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		val browser = SpecadorPreviewListener.INSTANCE.getBrowser();

		if(browser == null) {
			return null;
		}

		val webBrowser = browser.getWebBrowser();
		Class<?> chromiumBrowserClass = webBrowser.getClass();

		Method showDevToolsMethod = null;
		try {
			// getMethod finds only public methods, including inherited ones, and throws
			// NoSuchMethodException when none matches.
			showDevToolsMethod = chromiumBrowserClass.getMethod(SHOW_DEV_TOOLS_METHOD_NAME);
		} catch (NoSuchMethodException | SecurityException e) {
			DVTLogger.INSTANCE.logError(e);
			return null;
		}

		if(showDevToolsMethod == null) {
			return null;
		}

		try {
			// Needed when the declaring class is not public. Without it, invoke can throw
			// IllegalAccessException.
			showDevToolsMethod.setAccessible(true);
			showDevToolsMethod.invoke(webBrowser);
		} catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
			DVTLogger.INSTANCE.logError(e);
		}

		return null;
	}
}
