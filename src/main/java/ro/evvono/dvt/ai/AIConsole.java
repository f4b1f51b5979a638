/*
 * Provides two named Eclipse consoles (MAIN and MESSAGES) that print timestamped, level-tagged
 * lines. Each log method builds a line like "<timestamp> [Warning] text" and writes it on the UI
 * thread, with warnings and errors in predefined colors. The console itself is only found or
 * created lazily on the first print, so getContent and getConsole return null until something has
 * been logged.
 */
package ro.evvono.dvt.ai;

import java.io.IOException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import org.eclipse.jface.text.IDocument;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.IConsoleManager;
import org.eclipse.ui.console.MessageConsole;
import org.eclipse.ui.console.MessageConsoleStream;

import ro.evvono.dvt.externaltools.ExternalToolsColorManager;
import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * Class managing output AI console messages.
 */
public enum AIConsole {
	MAIN("DVT AI Console"),
	MESSAGES("DVT AI Messages Console");

	public static final String DATE_AND_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS";
	/**
	 * Formats with DATE_AND_TIME_FORMAT, so the timestamp has millisecond precision.
	 */
	private static final DateTimeFormatter DATE_TIME_FORMATTER = DateTimeFormatter.ofPattern(DATE_AND_TIME_FORMAT);
	
	/**
	 * Stays null until the first printMessage call on a live display; after that it is reused for
	 * every later message.
	 */
	private MessageConsole console;
	private String consoleName;
	
	AIConsole(String consoleName) {
		this.consoleName = consoleName;
	}

	/**
	 * Reuses an already registered MessageConsole with the same name, so repeated lookups never
	 * add a duplicate. A new console is created and registered only if none matches.
	 */
	private void createConsole() {
        if (console != null) {
            return;
        }
        ConsolePlugin plugin = ConsolePlugin.getDefault();
        IConsoleManager conMan = plugin.getConsoleManager();
        IConsole[] existing = conMan.getConsoles();
        for (IConsole myConsole : existing) {
            if (consoleName.equals(myConsole.getName()) && (myConsole instanceof MessageConsole)) {
                console = (MessageConsole) myConsole;
                return;
            }
        }
        console = new MessageConsole(consoleName, null);
        conMan.addConsoles(new IConsole[]{console});
    }
	
	public void logTrace(String message) {
		printMessage("Trace", message);
	}
	
    public void logDebug(String message) {
        printMessage("Debug", message);
    }
    
    public void logInfo(String message) {
        printMessage("Info", message);
    }
    
    public void logWarning(String message) {
        printMessage("Warning", message, ExternalToolsColorManager.PREDEFINED_WARNING_COLOR);
    }

    public void logError(String message) {
        printMessage("Error", message, ExternalToolsColorManager.PREDEFINED_ERROR_COLOR);
    }
    
    /**
     * Returns null if nothing has been printed yet, since the console is created only while
     * printing.
     */
    public String getContent() {
    	if (console == null) {
    		return null;
    	}
    	IDocument doc = console.getDocument();
    	if (doc == null) {
    		return null;
    	}
    	
    	return doc.get();
    }
	
    private void printMessage(String level, String msg) {
    	printMessage(level, msg, null);
    }

    /**
     * @return the console attached to this logger
     */
    public MessageConsole getConsole() {
		return console;
	}
    
    private void printMessage(String level, String msg, Color color) {
        final LocalDateTime now = LocalDateTime.now();
        StringBuilder toPrint = new StringBuilder(now.format(DATE_TIME_FORMATTER))
                .append(" [")
                .append(level)
                .append("] ")
                .append(msg);

        Display display = PlatformUI.getWorkbench().getDisplay();
        // With no usable display, the message is silently dropped and no console gets created.
        if (display != null && !display.isDisposed()) {

	        // syncExec blocks the caller until the UI thread has printed, and it keeps console
	        // creation on that thread.
	        display.syncExec(() -> {
	        	
	        	if (console == null) {
	                createConsole();
	            }
			        
		        // A fresh stream per message keeps the optional color limited to this line; an
		        // IOException, for example on close, is only logged.
		        try (MessageConsoleStream out = console.newMessageStream()) {
		        	if (color != null) {
		        		out.setColor(color);
		            }
		        	
		            out.println(toPrint.toString());                
		            
		        } catch (IOException e) {
		            DVTLogger.INSTANCE.logError(e);
		        }
	        
	        });
        }
    }

}
