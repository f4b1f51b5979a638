/*
 * Holds a checkable action that saves the sort-by-address choice as a preference, then asks the
 * Registers view to refresh with an interpreter action event.
 */
package ro.evvono.dvt.ui.views.registers;

import org.eclipse.jface.preference.BooleanPropertyAction;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.preferences.PrefConst;
import ro.evvono.dvt.ui.views.BuildEvents;

/**
 * Actions of the Registers view.
 */
public class RegistersViewActions
{
	
	/**
	 * Action that toggles sorting the registers by address.
	 */
	public static class RegistersViewSortByAddress extends BooleanPropertyAction 
	{
		RegistersView view;
		
		public RegistersViewSortByAddress(RegistersView registersView)
		{
			// testRun writes this same key directly.
			super("Address: Sort", DVTPlugin.getDefault().getPreferenceStore(), "registersview.sortByAddress");
			this.view = registersView;
			setImageDescriptor(DVTImages.SORT_ADDRESS);
			// The initial checked state comes from the saved preference.
			setChecked(PrefConst.getRegistersViewSortByAddress());
			setToolTipText("Sort By Address: " + (isChecked() ? "On" : "Off"));
	    }

		@Override
	    public void run() 
	    {
	    	PrefConst.setRegistersViewSortByAddress(isChecked());
	    	// The preference is saved before the refresh is requested.
	    	view.update(BuildEvents.INTERPRETER_ACTION_VIEW);
	    }
	    
	    /**
	     * Skips PrefConst and writes the checked state straight to the store under the
	     * constructor's key.
	     */
	    public void testRun()
	    {
	    	boolean checked = isChecked();
	    	DVTPlugin.getDefault().getPreferenceStore().setValue("registersview.sortByAddress", checked);
	    	view.update(BuildEvents.INTERPRETER_ACTION_VIEW);
	    }
	    
	    /**
	     * Keeps the tooltip matching each checked-state change.
	     */
	    @Override
	    public void setChecked(boolean checked) 
	    {
	    	super.setChecked(checked);
	    	setToolTipText("Sort By Address: " + (checked ? "On" : "Off"));
	    }
	}
}
