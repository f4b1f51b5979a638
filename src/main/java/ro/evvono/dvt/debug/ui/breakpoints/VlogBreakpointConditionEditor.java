/*
 * Builds a check box, two radio buttons and a multi-line text, loads them from the breakpoint
 * given to setInput, and writes them back to a LineBreakpoint in doSave. Each user change marks
 * the editor dirty under one of the three property ids. updateEnablement greys out the radios and
 * the text unless the input is a LineBreakpoint and the check box is selected. setInput must come
 * after createControl, since setBreakpoint works on the widgets. getStatus reports an error while
 * an enabled condition is blank.
 */
package ro.evvono.dvt.debug.ui.breakpoints;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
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

/**
 * Edits the condition of a line breakpoint: whether it is conditional, the condition expression
 * and whether it suspends when the condition is true or when its value changes.
 */
public class VlogBreakpointConditionEditor extends DVTAbstractBreakpointEditor {

	/** Property ids passed to setDirty. */
	public static final int PROP_CONDITION = 0x1001;
	public static final int PROP_CONDITION_ENABLED = 0x1002;
	public static final int PROP_CONDITION_SUSPEND_POLICY = 0x1006;

	private Button fConditionalButton;
	private Button fSuspendWhenTrue;
	private Button fSuspendWhenChanged;
	private Text fConditionText;

	@Override
	public Control createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		// Three columns put the check box and the two radios on one row, and the condition text
		// spans all three below them.
		GridLayout layout = new GridLayout(3, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		composite.setLayout(layout);

		fConditionalButton = new Button(composite, SWT.CHECK);
		fConditionalButton.setText("&Conditional");
		fConditionalButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				updateEnablement();
				setDirty(PROP_CONDITION_ENABLED);
			}
		});
		fSuspendWhenTrue = new Button(composite, SWT.RADIO);
		fSuspendWhenTrue.setText("Suspend when 'tr&ue'");
		fSuspendWhenChanged = new Button(composite, SWT.RADIO);
		fSuspendWhenChanged.setText("Suspend when value ch&anges");
		SelectionAdapter policyListener = new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// SWT sends a selection event to the radio that loses the selection as well as to
				// the one that gains it, so testing getSelection marks the editor dirty once for
				// each change.
				if (((Button) e.widget).getSelection()) {
					setDirty(PROP_CONDITION_SUSPEND_POLICY);
				}
			}
		};
		fSuspendWhenTrue.addSelectionListener(policyListener);
		fSuspendWhenChanged.addSelectionListener(policyListener);

		fConditionText = new Text(composite, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL | SWT.WRAP);
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1);
		// The text starts three lines tall and can grow, because its GridData fills and grabs
		// space both ways.
		data.heightHint = fConditionText.getLineHeight() * 3;
		fConditionText.setLayoutData(data);
		// setText in setBreakpoint also fires this listener, which is why setBreakpoint clears the
		// dirty flag at its end.
		fConditionText.addModifyListener(e -> setDirty(PROP_CONDITION));
		// no input yet
		fConditionalButton.setEnabled(false);
		// The new check box starts unselected, so this greys out the text and the radios until an
		// input is loaded.
		updateEnablement();
		return composite;
	}

	private void setBreakpoint(BaseBreakpoint newBreakpoint) throws CoreException {
		breakpoint = newBreakpoint;
		// Any input that is not a LineBreakpoint, null included, gets a disabled check box and
		// cleared controls, and its condition is never read.
		boolean editable = breakpoint instanceof LineBreakpoint;
		fConditionalButton.setEnabled(editable);
		if (editable) {
			String condition = breakpoint.getCondition();
			fConditionalButton.setSelection(breakpoint.isConditionEnabled());
			// A null condition is shown as empty text, so a later doSave writes "" and not null.
			fConditionText.setText(condition == null ? "" : condition);
			boolean suspendOnTrue = breakpoint.isConditionSuspendOnTrue();
			fSuspendWhenTrue.setSelection(suspendOnTrue);
			fSuspendWhenChanged.setSelection(!suspendOnTrue);
		} else {
			fConditionalButton.setSelection(false);
			fConditionText.setText("");
			// Keeps exactly one radio selected, so the pair never shows both empty.
			fSuspendWhenTrue.setSelection(true);
			fSuspendWhenChanged.setSelection(false);
		}
		// Must run after the check box is loaded, because enablement reads its selection.
		updateEnablement();
		// loading the controls fired their listeners
		setDirty(false);
	}

	private void updateEnablement() {
		boolean enabled = breakpoint instanceof LineBreakpoint && fConditionalButton.getSelection();
		fConditionText.setEnabled(enabled);
		fSuspendWhenTrue.setEnabled(enabled);
		fSuspendWhenChanged.setEnabled(enabled);
	}

	@Override
	public void setFocus() {
		fConditionText.setFocus();
	}

	@Override
	public void doSave() throws CoreException {
		// For any other input nothing is written, but the dirty flag is still cleared.
		if (breakpoint instanceof LineBreakpoint) {
			LineBreakpoint lineBreakpoint = (LineBreakpoint) breakpoint;
			lineBreakpoint.setCondition(fConditionText.getText());
			lineBreakpoint.setConditionEnabled(fConditionalButton.getSelection());
			// The policy is stored as one boolean taken from the 'true' radio; the 'changes' radio
			// is always its complement.
			lineBreakpoint.setConditionSuspendOnTrue(fSuspendWhenTrue.getSelection());
		}
		setDirty(false);
	}

	@Override
	public IStatus getStatus() {
		// An enabled condition of "   " trims to empty and gives the error; the same text with the
		// check box cleared gives OK.
		if (breakpoint instanceof LineBreakpoint && fConditionalButton.getSelection()
				&& fConditionText.getText().trim().isEmpty()) {
			return new Status(IStatus.ERROR, "ro.evvono.dvt", "Enter a condition"); //$NON-NLS-1$
		}
		return Status.OK_STATUS;
	}

	@Override
	public Object getInput() {
		return breakpoint;
	}

	@Override
	public void setInput(Object input) throws CoreException {
		// Anything that is not a BaseBreakpoint reaches setBreakpoint as null, which it treats as
		// not editable.
		setBreakpoint(input instanceof BaseBreakpoint ? (BaseBreakpoint) input : null);
	}
}
