package ro.evvono.dvt.debug.core.model;

import ro.evvono.dvt.launch.IDVTDebugConstants;

/**
 * A constants class for the debugging
 * 
 */
@SuppressWarnings("restriction")
public interface DebugConstants extends IDVTDebugConstants {
	/**
	 * Model identifiers; debug elements report the DVT one and breakpoints are looked up by it.
	 */
	public static final String DVT_DEBUG_MODEL = "ro.evvono.dvt" + ".debug"; //$NON-NLS-1$
	public static final String PSSDT_DEBUG_MODEL = "ro.evvono.pssdt" + ".debug"; //$NON-NLS-1$
}
