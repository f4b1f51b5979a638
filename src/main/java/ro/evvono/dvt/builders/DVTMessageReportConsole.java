/*
 * Message console with a build report button and arrow buttons, but no stop button.
 */
package ro.evvono.dvt.builders;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.resource.ImageDescriptor;

public class DVTMessageReportConsole extends DVTMessageConsole {
	public DVTMessageReportConsole(IProject project, String name, ImageDescriptor imageDescriptor) {
		super(project, name, imageDescriptor, new DVTConsoleButtonsDescription(false, true, true));
	}
}
