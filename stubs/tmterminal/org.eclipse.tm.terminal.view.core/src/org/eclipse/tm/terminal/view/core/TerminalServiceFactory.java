// Stand-in for the TM terminal plug-in (a host program that Open Terminal Here drives by reflection): the
// factory of its terminal service.
package org.eclipse.tm.terminal.view.core;

import org.eclipse.tm.terminal.view.core.interfaces.ITerminalService;

/** Hands out the terminal service. */
public final class TerminalServiceFactory {

	private static final ITerminalService SERVICE = new TerminalService();

	private TerminalServiceFactory() {
	}

	public static ITerminalService getService() {
		return SERVICE;
	}
}
