/*
 * Enum singleton that owns the AI chat browser while no view shows it. initializeBrowser creates
 * the browser on a lazily made, zero-sized, invisible shell and sets IS_CONVERSATION_DISPLAYED to
 * true. It also attaches a Copy, Cut and Paste context menu that works by running JavaScript in
 * the page. changeToHeadlessBrowser moves a given browser back onto that hidden shell, and
 * ChatView calls it when its view is disposed. openDevTools calls showDevTools by reflection on
 * the browser's implementation object.
 */
package ro.evvono.dvt.ai.ui.browser;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

import ro.evvono.dvt.ai.AIManager;
import ro.evvono.dvt.ai.BooleanContextClauses;
import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * Helper class used to handle {@link Browser}
 */
public enum BrowserManager {
    INSTANCE;
    
    /**
     * Looked up by reflection on the object returned by getWebBrowser; if the class has no such
     * public method, openDevTools logs and returns.
     */
    private static final String SHOW_DEV_TOOLS_METHOD_NAME = "showDevTools";
    
    /**
     * Created once by getHiddenShell and reused as the parent of the browser while no view
     * displays it.
     */
    private Shell hiddenShell;    
    /**
     * Set by initializeBrowser, or filled in by openDevTools from the AI manager when still null.
     */
    private Browser browser;

    /**
     * Initializes a new {@link Browser}
     * This should only be called if this {@link BrowserManager} was not used before.
     * @return initialized {@link Browser}
     */
    public Browser initializeBrowser(){
        // The browser starts out on the hidden shell, so it exists and can load content before any
        // view shows it.
        browser = new Browser(getHiddenShell(), SWT.NONE);
        // Marks the conversation as displayed, which makes ChatView show the conversation toolbar
        // set.
        BooleanContextClauses.IS_CONVERSATION_DISPLAYED.updateValue(true);
        Menu menu = new Menu(browser);
        
        MenuItem copyItem = new MenuItem(menu, SWT.NONE);
        copyItem.setText("Copy");
        copyItem.addListener(SWT.Selection, event -> {
            // Copy and Cut use the page's own execCommand so they act on the selection inside the
            // page.
            browser.execute("document.execCommand('copy')");
        });
        
        MenuItem cutItem = new MenuItem(menu, SWT.NONE);
        cutItem.setText("Cut");
        cutItem.addListener(SWT.Selection, event -> {
            browser.execute("document.execCommand('cut')");
        });
        
        MenuItem pasteItem = new MenuItem(menu, SWT.NONE);
        pasteItem.setText("Paste");
        pasteItem.addListener(SWT.Selection, event -> {
            // Paste reads the clipboard asynchronously in the page, then inserts at the caret. For
            // contenteditable elements it replaces the selected range and places the caret after
            // the text. For a textarea or text input it splices the value: "abcd" with selection 1
            // to 3 and pasted "X" becomes "aXd" with the caret at 2. Other focused elements are
            // left unchanged.
            browser.execute("navigator.clipboard.readText().then(text => {" + //
                    "    var e = document.activeElement;" + //
                    "    if (e.isContentEditable) {" + //
                    "        var s = window.getSelection();" + //
                    "        if (s.rangeCount) {" + //
                    "            var r = s.getRangeAt(0);" + //
                    "            r.deleteContents();" + //
                    "            var t = document.createTextNode(text);" + //
                    "            r.insertNode(t);" + //
                    "            r.setStartAfter(t);" + //
                    "            r.setEndAfter(t);" + //
                    "            s.removeAllRanges();" + //
                    "            s.addRange(r);" + //
                    "        }" + //
                    "    } else if (e.tagName === 'TEXTAREA' || (e.tagName === 'INPUT' && e.type === 'text')) {" + //
                    "        var start = e.selectionStart, end = e.selectionEnd, val = e.value;" + //
                    "        e.value = val.substring(0, start) + text + val.substring(end);" + //
                    "        e.selectionStart = e.selectionEnd = start + text.length;" + //
                    "        e.focus();" + //
                    "    }" + //
                    "});");
        });
        
        browser.setMenu(menu);
        return browser;
    }
    
    /**
     * Opens the developer tools of the browser
     */
    public void openDevTools(){
        // get() blocks until the manager future completes; any failure there ends the call
        // silently.
        if(browser == null) {
            try {
                browser = AIManager.getInstance().get().getBrowser();
            } catch (Exception e) {
                //Browser is not available
                return;
            }
        }
        if(browser == null) {
            return;
        }
        // The call is made by reflection on the implementation object behind the browser, found by
        // its runtime class.
        Object webBrowser = browser.getWebBrowser();
        Class<?> chromiumBrowserClass = webBrowser.getClass();
        Method showDevToolsMethod = null;
        try {
            showDevToolsMethod = chromiumBrowserClass.getMethod(SHOW_DEV_TOOLS_METHOD_NAME);
        } catch (NoSuchMethodException | SecurityException e) {
            DVTLogger.INSTANCE.logError(e);
            return;
        }
        if(showDevToolsMethod == null) {
            return;
        }
        try {
            // setAccessible lets the public method be invoked even when the implementation class
            // itself is not public.
            showDevToolsMethod.setAccessible(true);
            showDevToolsMethod.invoke(webBrowser);
        } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
            DVTLogger.INSTANCE.logError(e);
        }
    }
    
    /**
     * Switches to invisible browser
     * @param browser {@link Browser} to be switched
     */
    public void changeToHeadlessBrowser(final Browser browser){
        // syncExec runs the reparenting on the UI thread and returns only after it is done.
        PlatformUI.getWorkbench().getDisplay().syncExec(() -> {
            browser.setParent(getHiddenShell());
        });
    }
    
    /**
     * Returns the shared invisible shell. Will be created if it does not exist.
     * @return the shared invisible shell
     */
    private Shell getHiddenShell() {
        if (hiddenShell != null) {
            return hiddenShell;
        }
        // Created on the workbench display with no style, then shrunk to zero size and hidden so
        // it never appears on screen.
        hiddenShell = new Shell(PlatformUI.getWorkbench().getDisplay(), SWT.NONE);
        hiddenShell.setSize(0, 0);
        hiddenShell.setVisible(false);
        return hiddenShell;
    }

}
