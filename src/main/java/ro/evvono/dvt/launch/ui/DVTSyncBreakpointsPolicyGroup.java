/*
 * Builds an SWT group of three radio buttons for choosing how breakpoints are synchronized between
 * the debug target and Eclipse, and maps the selection to and from the policy integers in
 * IDVTDebugConstants. createGroup must run before the other public methods, because it creates the
 * buttons they read. If the caller asks for the warning and the breakpoint manager is disabled at
 * that moment, a warning label is added. It is shown only while the Eclipse option is selected,
 * kept in step by a listener on all three buttons and by setSyncBreakpointsPolicy.
 */
package ro.evvono.dvt.launch.ui;

import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;

import ro.evvono.dvt.launch.IDVTDebugConstants;
import ro.evvono.dvt.startup.core.DVTUiUtils;

public class DVTSyncBreakpointsPolicyGroup {

	private Button fTarget;
	private Button fEclipse;
	private Button fMerge;

	/**
	 * Set once by the constructor; it only decides whether createGroup may build the warning
	 * label.
	 */
	private boolean fShowSkipAllBreakpointsWarning;
	/**
	 * Stays null unless createGroup built the warning; updateWarningLabel returns early in that
	 * case.
	 */
	private CLabel fWarningLabel;

	public DVTSyncBreakpointsPolicyGroup(boolean showSkipAllBreakpointsWarning) {
		this.fShowSkipAllBreakpointsWarning = showSkipAllBreakpointsWarning;
	}

	public Group createGroup(Composite parent, int syncBreakpointsPolicy) {
		Group group = new Group(parent, SWT.NONE);
		group.setText("Breakpoints Synchronization Policy: ");
		// Spans two columns of the parent's grid and fills horizontally, with a 400 pixel width
		// hint.
		GridData groupData = new GridData(SWT.FILL,
				SWT.CENTER, true, false, 2, 1);
		groupData.widthHint = 400;
		group.setLayoutData(groupData);
		group.setLayout(new GridLayout());
		fTarget = new Button(group, SWT.RADIO);
		fTarget.setText("Use breakpoints from Debug Target (simulator)");
		fEclipse = new Button(group, SWT.RADIO);
		fEclipse.setText("Use breakpoints from Eclipse");
		fMerge = new Button(group, SWT.RADIO);
		fMerge.setText("Merge breakpoints");
		
		// Checked only once, at creation; turning "skip all breakpoints" on or off later neither
		// adds nor removes the label.
		if(fShowSkipAllBreakpointsWarning && DebugPlugin.getDefault().getBreakpointManager().isEnabled() == false) {
			fWarningLabel = new CLabel(group, SWT.NONE);
			fWarningLabel.setText("Skip all breakpoints option is enabled.\nAll breakpoints will be skipped.");
			
			Shell shell = DVTUiUtils.getActiveWorkbenchShell();
			
			if(shell != null) {
				fWarningLabel.setImage(shell.getDisplay().getSystemImage(SWT.ICON_WARNING));
			}
			
			// Starts hidden; the setSyncBreakpointsPolicy call at the end of createGroup reveals
			// it if the initial policy is the Eclipse one.
			fWarningLabel.setVisible(false);
			
			// Registered through addSelectionListener, so a click on any of the three radios
			// re-evaluates the label.
			addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					updateWarningLabel();
				}
			});
		}
		
		// Applies the initial policy after the buttons exist, which also sets the warning's first
		// visibility.
		setSyncBreakpointsPolicy(syncBreakpointsPolicy);
		return group;
	}

	private void updateWarningLabel() {
		if(fWarningLabel == null) {
			return;
		}
		
		if(fEclipse.getSelection()) {
			fWarningLabel.setVisible(true);
		} else {
			fWarningLabel.setVisible(false);
		}
	}

	/**
	 * Return the selected breakpoint synchronization policy.
	 * 
	 * @return USE_TARGET_BREAKPOINTS, USE_ECLIPSE_BREAKPOINTS or MERGE_BREAKPOINTS
	 */
	public int getSyncBreakpointsPolicy() {
		if (fTarget.getSelection()) {
			return IDVTDebugConstants.USE_TARGET_BREAKPOINTS;
		} else if (fEclipse.getSelection()) {
			return IDVTDebugConstants.USE_ECLIPSE_BREAKPOINTS;
		} else if (fMerge.getSelection()) {
			return IDVTDebugConstants.MERGE_BREAKPOINTS;
		}
		// With no radio selected, the Eclipse policy is reported.
		return IDVTDebugConstants.USE_ECLIPSE_BREAKPOINTS;
	}
	
	/**
	 * Set the breakpoint synchronization policy
	 * 
	 * @param syncBreakpointsPolicy - USE_TARGET_BREAKPOINTS, USE_ECLIPSE_BREAKPOINTS or MERGE_BREAKPOINTS
	 */
	public void setSyncBreakpointsPolicy(int syncBreakpointsPolicy) {
		// Each radio is selected only if the value equals its constant. A value matching none
		// leaves all three unselected, and getSyncBreakpointsPolicy then reports the Eclipse
		// policy.
		fTarget.setSelection(syncBreakpointsPolicy == IDVTDebugConstants.USE_TARGET_BREAKPOINTS);
		fEclipse.setSelection(syncBreakpointsPolicy == IDVTDebugConstants.USE_ECLIPSE_BREAKPOINTS);
		fMerge.setSelection(syncBreakpointsPolicy == IDVTDebugConstants.MERGE_BREAKPOINTS);
		
		// Called explicitly because SWT's programmatic setSelection sends no selection event, so
		// the listener from createGroup would not run.
		updateWarningLabel();
	}

	/**
	 * Set the buttons selection listeners in synchronization policy group.
	 * 
	 * @param selectionListener - {@link SelectionListener}
	 */
	public void addSelectionListener(SelectionListener selectionListener) {
		// The same listener is attached to each of the three buttons; calling this before
		// createGroup fails because the fields are still null.
		fTarget.addSelectionListener(selectionListener);
		fEclipse.addSelectionListener(selectionListener);
		fMerge.addSelectionListener(selectionListener);
	}
}
