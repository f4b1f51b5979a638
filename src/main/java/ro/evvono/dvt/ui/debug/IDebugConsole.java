/*
 * Base for read-only debug message consoles that can be removed from the console manager and
 * written to from any thread. print moves to the UI thread, finds or creates the console
 * registered under the subclass's getTitle through DebugConsoleUtils.getOrCreate, and writes the
 * message framed by separator lines. createPage takes the subclass's page and makes it read-only.
 */
package ro.evvono.dvt.ui.debug;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.IConsoleView;
import org.eclipse.ui.console.MessageConsole;
import org.eclipse.ui.console.MessageConsoleStream;
import org.eclipse.ui.internal.console.IOConsolePage;
import org.eclipse.ui.part.IPageBookViewPage;

import ro.evvono.dvt.externaltools.IDVTTerminatable;
import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * Abstract class defining an interface for a debug console.
 * 
 */
public abstract class IDebugConsole extends MessageConsole implements IDVTTerminatable {

	/**
	 * Printed before and after every message, so consecutive messages stay visually apart.
	 */
	final static String SEPARATOR_LINE = //
			"\n" //
					+ "==============================================================================================================" //
					+ "\n";

	/**
	 * Subclasses need a constructor with exactly these parameters, since
	 * DebugConsoleUtils.getOrCreate looks it up by reflection.
	 */
	public IDebugConsole(String name, ImageDescriptor imageDescriptor) {
		super(name, imageDescriptor);
	}

	@Override
	public void terminate() {
		ConsolePlugin.getDefault().getConsoleManager()
				.removeConsoles(new IConsole[] { this });
	}

	public void print(String message) {
		if (message == null) {
			return;
		}
		// Inside the Runnable, getClass() would return the anonymous class, so the concrete
		// console class is captured here.
		final Class<? extends IDebugConsole> consoleClass = getClass();
		PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
			@Override
			public void run() {
				try {
					MessageConsole open = DebugConsoleUtils.getOrCreate(getTitle(), consoleClass);
					// The stream is closed after writing; setActivateOnWrite brings the console
					// forward when the message arrives.
					try (MessageConsoleStream out = open.newMessageStream()) {
						out.setActivateOnWrite(true);
						out.println(
								SEPARATOR_LINE
								.concat(message)
								.concat(SEPARATOR_LINE));
					}
				} catch (Exception ex) {
					DVTLogger.INSTANCE.logError(ex);
				}
			}
		});
	}

	@Override
	public IPageBookViewPage createPage(IConsoleView view) {
		IOConsolePage consolePage = createConsolePage(view);
		consolePage.setReadOnly();
		return consolePage;
	}

	protected abstract IOConsolePage createConsolePage(IConsoleView view);

	/**
	 * Gets the title string for the debug console view.
	 *
	 * @return title string
	 */
	protected abstract String getTitle();

}
