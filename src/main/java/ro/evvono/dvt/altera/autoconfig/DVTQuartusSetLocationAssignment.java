/*
 * Declares a command subclass that only forwards its command type to AlteraAutoconfigCommand and
 * adds no behavior of its own.
 */
package ro.evvono.dvt.altera.autoconfig;

import ro.evvono.dvt.tcl.model.IDVTCommandType;

public class DVTQuartusSetLocationAssignment extends AlteraAutoconfigCommand {

	public DVTQuartusSetLocationAssignment(IDVTCommandType type) {
		super(type);
	}

}
