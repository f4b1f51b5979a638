/*
 * Extends the hit-count and trigger-point editor with Access and Modification checkboxes for
 * watchpoints. Each overridden method calls the superclass first and then handles the two
 * checkboxes. createControl stacks the inherited controls above a row holding them, setBreakpoint
 * loads them from a Watchpoint, and doSave writes them back to it.
 */
package ro.evvono.dvt.debug.ui.breakpoints;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

import ro.evvono.dvt.debug.core.model.breakpoints.BaseBreakpoint;
import ro.evvono.dvt.debug.core.model.breakpoints.Watchpoint;
import ro.evvono.dvt.startup.core.DVTLogger;

public class WatchpointEditor extends VlogBreakpointEditor {
	
	// Property bits
	public static final int PROP_ACCESS = 0x1010;
	/**
	 * These ids differ from the superclass ids 0x1003 to 0x1005, so listeners can tell a
	 * watch-kind change apart.
	 */
	public static final int PROP_MODIFICATION = 0x1011;
	
	private Button accessWatchpointButton;
	private Button modificationWatchpointButton;
	
	@Override
	public Control createControl(Composite parent) {
		Composite gParent = new Composite(parent, SWT.NONE);
		
		GridLayout layout = new GridLayout(1, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		gParent.setLayout(layout);
		gParent.setFont(parent.getFont());
		
		// The inherited controls go into gParent above the watch row; the composite returned by
		// the call is already a child of gParent, so it needs no further handling.
		super.createControl(gParent);
		
		Composite watchComp = new Composite(gParent, SWT.NONE);
		layout = new GridLayout(2, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		watchComp.setLayout(layout);
		watchComp.setFont(parent.getFont());
		
		accessWatchpointButton = new Button(watchComp, SWT.CHECK);
		accessWatchpointButton.setText("Access");
		accessWatchpointButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				setDirty(PROP_ACCESS);
			}
		});
		
		modificationWatchpointButton = new Button(watchComp, SWT.CHECK);
		modificationWatchpointButton.setText("Modification");
		modificationWatchpointButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				setDirty(PROP_MODIFICATION);
			}
		});
		
		return gParent;
	}
	
	@Override
	protected void setBreakpoint(BaseBreakpoint breakpoint) {
		// The superclass stores the breakpoint and clears the dirty state; the button selections
		// set afterwards fire no SWT selection event, so they do not mark the editor dirty.
		super.setBreakpoint(breakpoint);
		try {
			if (breakpoint instanceof Watchpoint) {
				Watchpoint watchpoint = (Watchpoint) breakpoint; 
				
				accessWatchpointButton.setEnabled(true);
				modificationWatchpointButton.setEnabled(true);
				accessWatchpointButton.setSelection(watchpoint.isAccess());
				modificationWatchpointButton.setSelection(watchpoint.isModification());
			} else {
				accessWatchpointButton.setEnabled(false);
				modificationWatchpointButton.setEnabled(false);
				accessWatchpointButton.setSelection(false);
				modificationWatchpointButton.setSelection(false);
			}
		} catch (CoreException e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}
	
	@Override
	public void doSave() throws CoreException {
		// If the superclass throws on an unparsable hit count, access and modification are not
		// written.
		super.doSave();
		
		BaseBreakpoint breakpoint = (BaseBreakpoint) getInput();
		if (breakpoint instanceof Watchpoint) {
			Watchpoint watchpoint = (Watchpoint) breakpoint;
			watchpoint.setAccess(accessWatchpointButton.getSelection());
			watchpoint.setModification(modificationWatchpointButton.getSelection());
		}
	}
}
