package ro.evvono.dvt.diagrams.netlist.rendering;

import ro.evvono.dvt.diagrams.netlist.rendering.batch.NLBatchRendering;
import ro.evvono.dvt.diagrams.netlist.rendering.gui.NLGUIRendering;

/**
 * <p>
 * The rendering for gate diagram elements.
 * </p>
 * <p>
 * Gets the default gate rendering according to program mode.
 * </p>
 * <p>
 * Implements singleton pattern.
 * </p>
 */
public abstract class NLRendering implements INLRendering {

	/**
	 * The default rendering instance 
	 * (gui or batch according to program mode).
	 */
	private static NLRendering fInstance;

	/**
	 * Flag for batch mode.
	 */
	private static boolean isInBatchMode = false;
	
	/**
	 * Gets the default rendering
	 * and instantiates lazily.
	 * @return {@link NLRendering} instance.
	 */
	public static NLRendering getInstance()
	{
		// Locking on the class object makes the check and the assignment one step, so only one
		// instance is ever created.
		synchronized(NLRendering.class)
		{
			if(fInstance == null)
			{
				// Mode is read only on first creation; later changes have no effect on the
				// instance already returned.
				if(isInBatchMode)
				{
					fInstance = new NLBatchRendering();
				}
				else
				{
					fInstance = new NLGUIRendering();
				}
			}
		}
		// Never reset to null here, so the same instance is always returned once set.
		return fInstance;
	}
}
