// Stand-in for the TM terminal plug-in (a host program that Open Terminal Here drives by reflection): its
// terminal service, with only what TerminalHandler calls.
package org.eclipse.tm.terminal.view.core.interfaces;

import java.util.Map;

import org.eclipse.core.runtime.IStatus;

/** Opens terminals. */
public interface ITerminalService {

	/** Told whether a terminal that openConsole was asked for has started. */
	interface Done {
		void done(IStatus status);
	}

	/**
	 * Opens a terminal in the working directory "process.working_dir", titled "title" (the other properties
	 * are not read). The outcome goes to done when one is given, else a failure goes to the log; it never throws.
	 */
	void openConsole(Map<String, Object> properties, Done done);
}
