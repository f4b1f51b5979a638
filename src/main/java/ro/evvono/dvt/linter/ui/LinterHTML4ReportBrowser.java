/*
 * Shows an HTML linter report in an embedded browser editor and turns clicks on its links into
 * editor actions. During init the report is read from its URL up to the closing head tag, and the
 * title, author and creation date found there are passed to setEditorInfo. createPartControl then
 * adds a location listener that opens a source file at a line for file links carrying a line
 * marker, and hands web links to an external browser. It cancels the navigation in both cases, and
 * then loads the report with openURL.
 */
package ro.evvono.dvt.linter.ui;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.LocationEvent;
import org.eclipse.swt.browser.LocationListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.FileAcessEditorDecorator;
import ro.evvono.dvt.utils.DVTUtilsCommon;

/**
 * Linter report editor.
 * 
 */
public class LinterHTML4ReportBrowser extends ALinterHTMLReportBrowser {

    public static final String ID= "ro.evvono.dvt.linter.ui.LinterHTML4ReportBrowser";

    static {
        // Runs once when the class is loaded, before any instance exists, passing this class to
        // excludeEditor.
        FileAcessEditorDecorator.excludeEditor(LinterHTML4ReportBrowser.class);
    }
	
    /**
     * These patterns are used with matches(), so each must cover a whole line: a tag is only
     * recognised when its line holds exactly that tag, with no surrounding whitespace or other
     * markup.
     */
    private static final Pattern fTitlePattern= Pattern
            .compile("<title>(.*?)</title>");
    private static final Pattern fCreationDatePattern= Pattern.compile("<meta name=\"Creation-Date\" content=\"(.*?)\"/>");
    private static final Pattern fAuthorPattern= Pattern.compile("<meta name=\"Author\" content=\"(.*?)\"/>");

    @Override
    public void init(IEditorSite site, IEditorInput input) throws PartInitException {
        super.init(site, input);
        // Each stays null when not found, and setEditorInfo at the end receives whatever was
        // collected, even after a read error.
        String creationDate = null;
        String author = null;
        String title = null;
        BufferedReader br = null;
        try {
            br= new BufferedReader(new InputStreamReader(this.getURL().openStream()));
            String line= null;
            // Reading stops at end of stream or at a line that is exactly "</head>", so metadata
            // in the body is ignored; if a tag appears on several lines, the last one read wins.
            while ((line= br.readLine()) != null && !line.matches("</head>")){
                Matcher lineMatcher = fTitlePattern.matcher(line);
                if(lineMatcher.matches() && lineMatcher.groupCount() == 1) {
                    title = lineMatcher.group(1);
                }
                lineMatcher = fAuthorPattern.matcher(line);
                if(lineMatcher.matches() && lineMatcher.groupCount() == 1) {
                    author = lineMatcher.group(1);
                }
                lineMatcher = fCreationDatePattern.matcher(line);
                if(lineMatcher.matches() && lineMatcher.groupCount() == 1) {
                    creationDate = lineMatcher.group(1);
                }
            }
        } catch (Throwable e) {
            // Any failure, including an unreachable URL, is only logged, and init still completes.
            DVTLogger.INSTANCE.logError(e);
        } finally {
            DVTUtilsCommon.INSTANCE.closeClosable(br);
        }
        setEditorInfo(title,creationDate,author);
    }

    @Override
    public void createPartControl(Composite parent) {
        super.createPartControl(parent);
        final Browser browser = this.getBrowser();
        if(browser != null) {
            browser.addLocationListener(new LocationListener() {
                @Override
                public void changed(LocationEvent event) {
                }
                
                @Override
                public void changing(LocationEvent event) {
                    String location = event.location;
                    if (location.startsWith("file:/") && location.contains("line=") ) {
                        // A link such as file:/src/top.sv?line=12 becomes file:/src/top.sv?12, so
                        // that getQuery returns just "12"; every occurrence of "line=" in the
                        // location is removed.
                        location = location.replaceAll("line=","");
                        URL fileURL = null;
                        int line = 0;
                        try {
                            fileURL = new URL(location);
                        } catch (MalformedURLException e) {
                            // A malformed location is dropped without logging, and since doit is
                            // untouched the navigation goes ahead.
                            return ;
                        }
                        try {
                            // A missing query, or one with anything besides an integer, throws
                            // here; it is logged and the navigation is not cancelled.
                            line = Integer.parseInt(fileURL.getQuery());
                        } catch (NumberFormatException ex) {
                            DVTLogger.INSTANCE.logError(ex);
                            return ;
                        }
                        String filePath = fileURL.getPath();
                        try {
                            // Percent-escapes are decoded, e.g. %20 becomes a space; if decoding
                            // fails the raw path is still used.
                            filePath = URLDecoder.decode(filePath, "UTF-8");
                        } catch (UnsupportedEncodingException e1) {
                            DVTLogger.INSTANCE.logError(e1);
                        }
                        openFile(filePath, line);
                        // Cancelling keeps the embedded browser on the report instead of loading
                        // the raw file.
                        event.doit = false;
                    }
                    else if (event.location.matches("https?://.*")) {
                        openExternalBrowser(event.location);
                        event.doit = false;
                    }
                }
            });
            // The listener is added before the page loads, so every navigation from the report
            // passes through it; with no browser nothing is loaded.
            openURL();
        }
    }

}
