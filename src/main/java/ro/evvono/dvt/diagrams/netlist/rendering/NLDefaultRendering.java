package ro.evvono.dvt.diagrams.netlist.rendering;

import ro.evvono.dvt.diagrams.netlist.rendering.batch.NLDefaultBatchRendering;
import ro.evvono.dvt.diagrams.netlist.rendering.gui.NLDefaultGUIRendering;

/**
 * <p>
 * The default rendering for gate diagram elements.
 * </p>
 * <p>
 * Gets the default gate rendering according to program mode.
 * </p>
 * <p>
 * Implements singleton pattern.
 * </p>
 */
public abstract class NLDefaultRendering implements INLRendering {

	/**
	 * The default rendering instance 
	 * (gui or batch according to program mode).
	 */
	private static NLDefaultRendering fInstance;

	/**
	 * Flag for batch mode.
	 */
	private static boolean isInBatchMode = false;
	
	/**
	 * Gets the default rendering
	 * and instantiates lazily.
	 * @return {@link NLDefaultRendering} instance.
	 */
	public static NLDefaultRendering getInstance()
	{
		// Locking on the class object makes the check and the assignment one step, so two threads
		// cannot both see null and create two instances.
		synchronized(NLDefaultRendering.class)
		{
			if(fInstance == null)
			{
				// The mode is read only on first creation; changing it afterwards has no effect on
				// the instance already returned.
				if(isInBatchMode)
				{
					fInstance = new NLDefaultBatchRendering();
				}
				else
				{
					fInstance = new NLDefaultGUIRendering();
				}
			}
		}
		// Read after leaving the lock; it is never reset to null here, so once set the same
		// instance is always returned.
		return fInstance;
	}
}
