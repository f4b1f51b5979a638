/*
 * Shows template error messages in a workbench console titled DVT Freemarker. It reuses an
 * existing DVTMessageConsole with that name, or else creates and registers a FreemarkerConsole.
 * print hands the work to the display thread with asyncExec, so it returns before the text appears
 * and can be called off the UI thread. Null messages are ignored. Terminating the console removes
 * it, and the next print then creates a new one.
 */
package ro.evvono.dvt.externaltools.compilescript;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.MessageConsoleStream;

import ro.evvono.dvt.builders.DVTConsoleButtonsDescription;
import ro.evvono.dvt.builders.DVTMessageConsole;
import ro.evvono.dvt.externaltools.IDVTTerminatable;
import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * A viewer for freemarker errors
 *
 */
public enum FreemarkerConsoleViewer {
	INSTANCE;

	private static final String SEPARATOR_LINE = "\n==============================================================================================================\n";
	private static final String TITLE = "DVT Freemarker";

	public void print(String message, IProject project) {
		if (message == null) {
			return;
		}
		// Console access runs on the display thread; the message and project are captured by the
		// runnable.
		PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
			public void run() {
				try {
					DVTMessageConsole dvtConsole = getOrCreate(TITLE, project);
					// Each message opens its own stream, closed by try-with-resources, and is
					// framed by separator lines. Activate-on-write brings the console forward.
					try (MessageConsoleStream out = dvtConsole.newMessageStream()) {
						out.setActivateOnWrite(true);
						out.println(SEPARATOR_LINE.concat(message).concat(SEPARATOR_LINE));
					}
				} catch (Exception e) {
					// Failures can only be logged here, since the call to print has already
					// returned.
					DVTLogger.INSTANCE.logError(e);
				}
			}

		});
	}

	private static DVTMessageConsole getOrCreate(String title, IProject project) {
		DVTMessageConsole result = findMessageConsole(title);
		if (result == null) {
			result = new FreemarkerConsole(title, null, project);
			ConsolePlugin.getDefault().getConsoleManager().addConsoles(new IConsole[] { result });
		}
		return result;
	}

	private static DVTMessageConsole findMessageConsole(String title) {
		IConsole[] consoles = ConsolePlugin.getDefault().getConsoleManager().getConsoles();
		for (IConsole iConsole : consoles) {
			// Matches by title alone, so a DVTMessageConsole with this name is reused even if it
			// was created for another project.
			if ((iConsole instanceof DVTMessageConsole) && iConsole.getName().equals(title)) {
				return (DVTMessageConsole) iConsole;
			}
		}
		return null;
	}

	static class FreemarkerConsole extends DVTMessageConsole implements IDVTTerminatable{

		public FreemarkerConsole(final String name, final ImageDescriptor imageDescriptor, final IProject project) {
			super( project, name, imageDescriptor, new DVTConsoleButtonsDescription(false, false, true));
		}

		@Override
		public void terminate() {
			ConsolePlugin.getDefault().getConsoleManager().removeConsoles(new IConsole[] { this });
		}
		
	}
}
