package ro.evvono.dvt.debug.ui.breakpoints;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

import ro.evvono.dvt.launch.ui.DVTSyncBreakpointsPolicyGroup;

/**
 * Asks how the breakpoints of the running debug sessions are synchronized with their targets:
 * 0 uses the target's breakpoints, 1 Eclipse's, 2 merges both.
 */
public class SyncBreakpointsDialog extends Dialog {

	private final DVTSyncBreakpointsPolicyGroup fPolicyGroup = new DVTSyncBreakpointsPolicyGroup(true);
	private int fSyncBreakpointsPolicy;

	public SyncBreakpointsDialog(Shell parentShell, int syncBreakpointsPolicy) {
		super(parentShell);
		// This stays the result until OK is pressed, so a cancelled dialog returns the value it
		// was opened with.
		fSyncBreakpointsPolicy = syncBreakpointsPolicy;
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("Synchronize Breakpoints");
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		// The cast relies on the JFace dialog area having a GridLayout. Two columns are set before
		// the policy group adds its controls.
		Composite composite = (Composite) super.createDialogArea(parent);
		((GridLayout) composite.getLayout()).numColumns = 2;
		fPolicyGroup.createGroup(composite, fSyncBreakpointsPolicy);
		return composite;
	}

	@Override
	protected void okPressed() {
		// Read before super.okPressed(), which closes the dialog and disposes the group's
		// controls.
		fSyncBreakpointsPolicy = fPolicyGroup.getSyncBreakpointsPolicy();
		super.okPressed();
	}

	/**
	 * @return the policy chosen (0 target, 1 Eclipse, 2 merge), or the initial one if cancelled
	 */
	public int getSyncBreakpointsPolicy() {
		return fSyncBreakpointsPolicy;
	}
}
