/*
 * Edits a breakpoint's hit count and, when the platform supports it, its trigger-point flag.
 * createControl builds the widgets, and setInput or setBreakpoint loads a breakpoint into them and
 * clears the dirty state. Each widget change calls setDirty with one of the PROP_ ids, getStatus
 * validates the hit-count text, and doSave writes the widget values back. setBreakpoint needs
 * createControl to have run first, since it uses the hit-count widgets directly.
 */
package ro.evvono.dvt.debug.ui.breakpoints;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.IBreakpointManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

import ro.evvono.dvt.debug.core.model.breakpoints.BaseBreakpoint;
import ro.evvono.dvt.debug.core.model.breakpoints.LineBreakpoint;
import ro.evvono.dvt.startup.core.DVTLogger;

public class VlogBreakpointEditor extends DVTAbstractBreakpointEditor
{
	private Button triggerPointButton;
	private Button hitCountButton;
	private Text hitCountText;
	/**
	 * Set when the breakpoint manager lacks hasActiveTriggerPoints; triggerPointButton then stays
	 * null and doSave skips storeTriggerPoint.
	 */
	private boolean triggerPointsDisabled;
	/**
	 * Property ids passed to setDirty so property listeners can tell which control changed;
	 * subclasses and detail panes refer to them by these names.
	 */
	public static final int PROP_HIT_COUNT_ENABLED = 0x1003;
	public static final int PROP_HIT_COUNT = 0x1004;
	public static final int PROP_TRIGGER_POINT = 0x1005;

	@Override
	public Control createControl(Composite parent) 
	{
		Composite composite = new Composite(parent , SWT.NONE);
		GridLayout gridLayout = new GridLayout(3, false);
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		composite.setLayout(gridLayout);
		GridData gridData;
		IBreakpointManager breakpointManager = DebugPlugin.getDefault().getBreakpointManager();
		try
		{
			// Trigger points are only offered when the platform's breakpoint manager supports them
			breakpointManager.getClass().getMethod("hasActiveTriggerPoints") ;
			triggerPointButton = new Button(composite, SWT.CHECK); 
			triggerPointButton.setText(DVTBreakpointMessages.triggerButtonText);
			gridData = new GridData();
			gridData.horizontalSpan=3;
			triggerPointButton.setLayoutData(gridData) ;
			triggerPointButton.addSelectionListener(new SelectionAdapter() 
			{
				@Override
				public void widgetSelected(SelectionEvent e) 
				{
					setDirty(PROP_TRIGGER_POINT);
				}
			}
				);
		} catch (NoSuchMethodException e1) {
			// The check runs once, while the controls are built, so the trigger checkbox is either
			// created here or never.
			triggerPointsDisabled = true;
		}
		// The hit-count checkbox takes one of the three grid columns and the text field takes the
		// other two, so they share a row below the full-width trigger checkbox.
		hitCountButton = new Button(composite, SWT.CHECK) ;
		hitCountButton.setText(DVTBreakpointMessages.hitCountButtonText);
		gridData = new GridData();
		gridData.horizontalSpan=1;
		hitCountButton.setLayoutData(gridData) ;
		hitCountButton.addSelectionListener(new SelectionAdapter() 
		{
			@Override
			public void widgetSelected(SelectionEvent e) 
			{
				// Checking the box enables and focuses the text field; clearing it disables the
				// field but keeps its content.
				boolean enabled = hitCountButton.getSelection();
				hitCountText.setEnabled(enabled);
				if(enabled)
				{ 
					hitCountText.setFocus();
				}
				setDirty(PROP_HIT_COUNT_ENABLED);
			}
		}
				);
		hitCountText = new Text(composite, SWT.BORDER);
		hitCountText.setLayoutData(new GridData(SWT.NONE, SWT.NONE, true, false, 2, 1));
		// Fires on every edit of the text, including the setText calls made by setBreakpoint.
		hitCountText.addModifyListener(evt -> {
			setDirty(PROP_HIT_COUNT);
		});
		return composite ; 
	}

	protected void setBreakpoint(BaseBreakpoint newBreakpoint) {
		breakpoint = newBreakpoint;
		// Null input leaves every control disabled, with an empty, unchecked hit count.
		if(breakpoint == null)
		{
			if(triggerPointButton != null)
				triggerPointButton.setEnabled(false);
			hitCountButton.setEnabled(false);
			hitCountButton.setSelection(false);
			hitCountText.setText("");
			hitCountText.setEnabled(false);
			setDirty(false);
		}
		else
		{
			if(triggerPointButton != null)
				triggerPointButton.setEnabled(true);
			hitCountButton.setEnabled(true);
			hitCountText.setEnabled(true);
			try {
				if(triggerPointButton != null)
					triggerPointButton.setSelection(isTriggerPoint());
				// A stored hit count above zero checks the box and shows the number; zero or below
				// leaves the box unchecked and the text empty and disabled. For example, 5 gives
				// "5", while -1, which doSave writes for an unchecked box, gives an empty field.
				int hitCount = breakpoint.getHitCount();
				String text = "";
				boolean hasHitCount = false;
				if(hitCount > 0) {
					text = Integer.toString(hitCount);
					hasHitCount = true;
				}
				hitCountButton.setSelection(hasHitCount);
				hitCountText.setEnabled(hasHitCount);
				hitCountText.setText(text);
				// Loading values through setText fires the modify listener and marks
				// PROP_HIT_COUNT dirty, so the state is cleared once loading is done; a
				// CoreException skips this reset.
				setDirty(false);
			} catch (CoreException e) {
				DVTLogger.INSTANCE.logError(e);
			}
		}

	}

	@Override
	public void doSave() throws CoreException
	{
		// Only LineBreakpoint inputs are written; for any other input the method just clears the
		// dirty state.
		if(breakpoint instanceof LineBreakpoint)
		{
			// -1 is written when the box is unchecked, which setBreakpoint reads back as no hit
			// count. Parsing here rejects only non-numbers; the check that the value is at least 1
			// lives in getStatus.
			int hitCount = -1;	
			if (hitCountButton.getSelection()) {				
				try {
					hitCount =  Integer.parseInt(hitCountText.getText());					
				} catch (NumberFormatException e) {
					throw new CoreException(new Status(IStatus.ERROR,
							"ro.evvono.dvt",
							IStatus.ERROR, "Hit count must be a positive integer", e));
				}
			}
			breakpoint.setHitCount(hitCount);
			// storeTriggerPoint reads triggerPointButton, which exists only when this flag is
			// false.
			if(!triggerPointsDisabled)
				storeTriggerPoint(breakpoint);
		}
		setDirty(false);
	}

	@Override
	public void setFocus() 
	{

	}

	@Override
	public IStatus getStatus() 
	{
		// Validation applies only with a breakpoint loaded and the box checked: "abc" and "0" both
		// give an error status, while "3" gives OK.
		if((breakpoint != null) && hitCountButton.getSelection()) 
		{			 
			String currentHitCount = hitCountText.getText();
			int hitCount = -1;
			try{ hitCount =  Integer.parseInt(currentHitCount);	}
			catch (NumberFormatException e) 
			{
				return new Status(IStatus.ERROR,
						"ro.evvono.dvt",
						IStatus.ERROR, "Hit count must be a positive integer", null);
			}
			if (hitCount<1)
			{
				return new Status(IStatus.ERROR,
						"ro.evvono.dvt",
						IStatus.ERROR, "Hit count must be a positive integer", null);
			}
		}
		return Status.OK_STATUS;
	}

	@Override
	public Object getInput() 
	{
		return breakpoint;
	}

	@Override
	public void setInput(Object breakpoint) throws CoreException 
	{
		// Anything that is not a BaseBreakpoint, null included, clears the editor.
		if(breakpoint instanceof BaseBreakpoint)
		{
			setBreakpoint((BaseBreakpoint)breakpoint);		
		}
		else
		{
			setBreakpoint(null);
		}

	}

	/**
	 * Whether the breakpoint is a trigger point.
	 */
	private boolean isTriggerPoint() 
	{
		try 
		{
			// Both a missing breakpoint and a read failure, which is logged, give false.
			if (breakpoint == null) return false;
			return breakpoint.isTriggerPoint();
		} catch (CoreException e) 
		{
			DVTLogger.INSTANCE.logError(e);
			return false;
		}
	}

	private void storeTriggerPoint(BaseBreakpoint breakpoint) throws CoreException {

		// Returns early when the stored flag already matches the checkbox, so neither the marker
		// nor the view refresh is touched.
		boolean oldSelection = breakpoint.isTriggerPoint() ;
		if (oldSelection == triggerPointButton.getSelection()) return;

		breakpoint.setTriggerPoint(triggerPointButton.getSelection()) ;

		//attempt to refresh the triggerpoint display in breakpoints view.
		try {
			// The refresh method is looked up by reflection; if it is missing or throws, the error
			// is logged and not rethrown, so the flag set above stays written.
			IBreakpointManager breakpointManager = DebugPlugin.getDefault().getBreakpointManager();
			java.lang.reflect.Method m = breakpointManager.getClass().getMethod
					("refreshTriggerpointDisplay") ;
			m.invoke(DebugPlugin.getDefault().getBreakpointManager());
		} catch (IllegalAccessException e) {
			DVTLogger.INSTANCE.logError(e);
		} catch (IllegalArgumentException e) {
			DVTLogger.INSTANCE.logError(e);
		} catch (InvocationTargetException e) {
			DVTLogger.INSTANCE.logError(e);
		} catch (NoSuchMethodException e) {
			DVTLogger.INSTANCE.logError(e);
		}catch (SecurityException e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}
}
