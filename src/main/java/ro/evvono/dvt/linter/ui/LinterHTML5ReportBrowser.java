/*
 * Shows HTML linter reports, ruleset documentation and a ruleset editor page in an embedded
 * browser editor. For the two ruleset pages, init sets fixed titles. For a report, it takes the
 * title from quoted values in the js/data0.js file beside it, chosen by the position in which they
 * appear. createPartControl makes web links open externally and links to another report's
 * index.html open through LinterHTMLReportHandler. After each page load it exposes a JavaScript
 * function through which the page can ask to open a source file at a line, and openURL loads the
 * page last.
 */
package ro.evvono.dvt.linter.ui;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.eclipse.swt.browser.LocationEvent;
import org.eclipse.swt.browser.LocationListener;
import org.eclipse.swt.browser.ProgressEvent;
import org.eclipse.swt.browser.ProgressListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;

import ro.evvono.dvt.linter.ruleset.DVTRulesetKind;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.FileAcessEditorDecorator;
import ro.evvono.dvt.utils.DVTUtilsCommon;

/**
 * Linter report editor.
 * 
 */
public class LinterHTML5ReportBrowser extends ALinterHTMLReportBrowser {

    public static final String ID = "ro.evvono.dvt.linter.ui.LinterHTML5ReportBrowser";

    static {
        // Runs once when the class is loaded, before any instance exists, passing this class to
        // excludeEditor.
        FileAcessEditorDecorator.excludeEditor(LinterHTML5ReportBrowser.class);
    }

    /**
     * Bridges page scripts to openFile: the page calls the function registered in the constructor
     * with a file path and a line number.
     */
    private final class OpenFileJSFunction extends BrowserFunction {

        /**
         * Constructor for class OpenFileJSFunction.
         * @param browser Browser
         */
        public OpenFileJSFunction(Browser browser) {
            super(browser , "DVTOpenFile");
        }

		@Override
        public Object function(Object[] arguments) {
		    super.function(arguments);
		    // Calls with fewer than two arguments or with wrong types are ignored, and the page
		    // gets null back in every case.
		    if(arguments == null || arguments.length < 2) {
		    	return null;
		    }
		    if (!(arguments[0] instanceof String)) {
				return null;
			}
		    if (!(arguments[1] instanceof Number)) {
				return null;
			}
		    LinterHTML5ReportBrowser.this.openFile((String) arguments[0], ((Number) arguments[1]).intValue());
        	return null;
        }
    }

	final static Pattern REGEX_LINK = Pattern.compile("https?://.*");
	/**
	 * The unescaped dot matches any character, and the whole location, in any scheme, must end in
	 * /index.html.
	 */
	final static Pattern REGEX_REPORT = Pattern.compile(".*/index.html");
	final static Pattern REGEX_FILE_START = Pattern.compile("file:///.*/index.html");
	
	/**
	 *  Matches the quoted report info values read from js/data0.js.
	 */
	private static final Pattern INFO_PATTERN = Pattern.compile("'([^']*?)'|undefined,?");
	
    @Override
    public void init(IEditorSite site, IEditorInput input) throws PartInitException {
        super.init(site, input);
        // Ruleset documentation and editor pages carry no report data, so they get fixed titles
        // with no date or author.
        if(getURL().toString().endsWith(DVTRulesetKind.RULESET_DOC_SUFIX)) {
            this.setEditorInfo("Verissimo Linter Ruleset Doc", null, null);
        } else if(this.getURL().toString().endsWith("Verissimo_Ruleset_Editor.html")) {
        	this.setEditorInfo("Verissimo Linter Ruleset Editor", null, null);
        } else {
        	BufferedReader br = null;
        	BufferedReader brReport = null;
        	try {
        		// The data file is looked up in the js folder next to the report; toURI and File
        		// need a file: URL, otherwise the exception is logged and setEditorInfo is never
        		// called.
        		File dataFile = new File(new File(this.getURL().toURI()).getParent(), "js/data0.js");
        		br= new BufferedReader(new FileReader(dataFile));
        		StringBuilder infoLines = new StringBuilder();
        		String line= null;
        		// Only the header before the line containing "categories : [" is collected, so
        		// values in the category data cannot shift the positions counted below.
        		while ((line= br.readLine()) != null && !line.contains("categories : [")){
        			infoLines.append(line).append('\n');
        		}
        		// Each match is either a single-quoted value captured in group 1, or a bare
        		// undefined token for which group 1 is null; both count as one position.
        		Matcher matcher = INFO_PATTERN.matcher(infoLines);
        		String author = null;
        		String creationDate = null;
        		String title = null;
        		// Reset to empty before parsing; an undefined at position 4 sets it to null, which
        		// the check below allows for.
        		projectName = "";
        		String baselineLocation = null;
        		// Positions are fixed: 0 is skipped, 1 is author, 2 creation date, 3 title, 4
        		// project name and 21 baseline location; if the header has fewer values, the later
        		// fields keep their initial values.
        		for (int i = 0; matcher.find(); i++) {
        			switch (i) {
        				case 1:
        					author = matcher.group(1);
        					break;
        				case 2:
        					creationDate = matcher.group(1);
        					break;
        				case 3:
        					title = matcher.group(1);
        					break;
        				case 4:
        					projectName = matcher.group(1);
        					break;
        				case 21:
        					baselineLocation = matcher.group(1);
        					break;
        				default:
        					break;
        			}
        		}
        		// Any / or \ in the baseline value triggers this, not only full paths, e.g.
        		// base/run1.json.
        		if (baselineLocation != null && !baselineLocation.isEmpty() && (baselineLocation.contains("\\") || baselineLocation.contains("/"))) {
        			// hide baseline file path if change reports
        			title = "Changes Lint Report";
        		}
        		String titleMessage = ""; 
        		if (projectName != null && !projectName.isEmpty()) {
        			// E.g. title "Lint Report" with project "core" gives "Lint Report on core"; a
        			// null or empty project leaves the bare title.
        			titleMessage =  title + " on " + projectName;
        		} else {
        			titleMessage = title;
        		}
        		this.setEditorInfo(titleMessage, creationDate, author);
        	} catch (Throwable e) {
        		DVTLogger.INSTANCE.logError(e);
        	} finally {
        		DVTUtilsCommon.INSTANCE.closeClosable(br);
        		DVTUtilsCommon.INSTANCE.closeClosable(brReport);
        	}
        }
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
            		// Web links are checked first, so an http URL ending in /index.html opens
            		// externally rather than as a report.
            		if(REGEX_LINK.matcher(event.location).matches()) {
            			openExternalBrowser(event.location);
            	        event.doit = false;
                    } else if(REGEX_REPORT.matcher(event.location).matches()) {
                    	String location = "";
                    	if(REGEX_FILE_START.matcher(event.location).matches()) {
                    		location = event.location.substring("file://".length());
                    		location = location.substring(0, location.length() - "index.html".length());
                    	}
                    	// Other index.html locations, such as non-file ones, reach the handler
                    	// with an empty location; 0 is passed as the second argument either way.
                    	LinterHTMLReportHandler.openHTMLReport(location,0);
                        event.doit = false;
                    }
                }
            });

            browser.addProgressListener(new ProgressListener() {

				@Override
            	public void changed(ProgressEvent event) {
            	}
        
            	@Override
            	public void completed(ProgressEvent event) {
            		// Constructing the BrowserFunction installs it in the browser; doing so on
            		// each completed load makes it available to the page just loaded, with a new
            		// instance every time.
            		new OpenFileJSFunction(browser);
        		}
            });
            // Both listeners are in place before loading starts, so the first page is covered too.
            openURL();
        }
    }
}
