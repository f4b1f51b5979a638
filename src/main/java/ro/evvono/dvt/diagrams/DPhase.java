package ro.evvono.dvt.diagrams;

import ro.evvono.dvt.diagrams.exceptions.DCanceledException;

/**
 *
 * FuncInterface for a {@link DGenerator} step 
 */
@FunctionalInterface
public interface DPhase<PI, PO> {
	/**
	 * Throw DCanceledException to abort the whole generation.
	 */
	public PO run(PI input, DProgressMonitor monitor) throws DCanceledException;
}
