package ro.evvono.dvt.debug.ui.breakpoints;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.dialogs.PropertyPage;

import ro.evvono.dvt.debug.core.model.breakpoints.BaseBreakpoint;
import ro.evvono.dvt.debug.core.model.breakpoints.LineBreakpoint;
import ro.evvono.dvt.debug.core.model.breakpoints.Watchpoint;
import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * Property page for a breakpoint: an Enabled checkbox above a type-specific editor.
 */
public class VlogBreakpointPage extends PropertyPage {

	private BaseBreakpoint breakpoint;
	private DVTAbstractBreakpointEditor breakpointEditor ;
	private Button enabledButton;
	/**
	 * The message currently displayed (<code>null</code> if none).
	 */
	private String fPrevMessage;
	/**
	 * Keep track of error messages. A page can provide several hints. However,
	 * the JFace dialog always shows the last error message set.
	 */
	private List<String> fErrorMessages= new ArrayList<>();

	@Override
	protected Control createContents(Composite parent) {
		noDefaultAndApplyButton();

		Composite mainComposite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(1, false);
		layout.marginWidth = 1;
		layout.marginHeight = 1;
		mainComposite.setLayout(layout);
		mainComposite.setFont(parent.getFont());

		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 1;
		mainComposite.setLayoutData(gd);

		Composite composite = new Composite(mainComposite, SWT.NONE);
		composite.setLayout(layout);

		enabledButton = new Button(composite, SWT.CHECK);
		enabledButton.setText("Enabled");

		// The element is cast to LineBreakpoint, so any other breakpoint type fails here with a
		// ClassCastException.
		breakpoint = (LineBreakpoint)getElement();
		// Create an appropriate editor for the breakpoint type
		breakpointEditor = createTypeSpecificEditor();
		breakpointEditor.createControl(mainComposite);

		// On every property change the editor status is checked; an error becomes the page error,
		// and a valid status removes the last message this listener added.
		breakpointEditor.addPropertyListener((source, propId) ->
		{
			IStatus status = breakpointEditor.getStatus();
			if(status.isOK()){
				if(fPrevMessage != null){
					removeErrorMessage(fPrevMessage);
					fPrevMessage = null;
				}
			} else{
				fPrevMessage = status.getMessage();
				addErrorMessage(fPrevMessage);
			}
		});

		// Without a marker the editor gets no input and both the checkbox and the editor stay at
		// their defaults.
		if(breakpoint.getMarker() != null) {
			try {
				boolean enabled = breakpoint.isEnabled();
				this.enabledButton.setSelection(enabled);
				breakpointEditor.setInput(breakpoint);
			} catch (CoreException e) {
				DVTLogger.INSTANCE.logError(e);
			}
		}
		Dialog.applyDialogFont(mainComposite);

		return mainComposite;
	}

	/**
	 * Create an appropriate editor depending on the breakpoint type
	 * @return a composite editor for the breakpoint
	 */
	private DVTAbstractBreakpointEditor createTypeSpecificEditor(){
		if(breakpoint instanceof Watchpoint)
		{
			return new CompositeBreakpointEditor(new DVTAbstractBreakpointEditor[] {new WatchpointEditor(), new VlogBreakpointConditionEditor()});
		}
		else
			return new CompositeBreakpointEditor(new DVTAbstractBreakpointEditor[] {new VlogBreakpointEditor(), new VlogBreakpointConditionEditor()});
	}

	@Override
	public boolean performOk() {
		if(breakpoint != null) {
			try {
				breakpoint.setEnabled(this.enabledButton.getSelection());
				// Errors from saving, such as an unparsable hit count, are only logged, and the
				// page still closes.
				breakpointEditor.doSave();
			} catch (CoreException e) {
				DVTLogger.INSTANCE.logError(e);
			}
		}
		return super.performOk();
	}

	/**
	 * Adds an error message and shows it as the current one.
	 */
	protected void addErrorMessage(String message) {
		// Removing first keeps each message once and moves it to the end as the current one.
		fErrorMessages.remove(message);
		fErrorMessages.add(message);
		setErrorMessage(message);
		// The page is valid only when no message is shown; a null message clears the error.
		setValid(message == null);
	}

	/**
	 * Removes an error message and shows the previous one, if any.
	 */
	protected void removeErrorMessage(String message) {
		fErrorMessages.remove(message);
		if (fErrorMessages.isEmpty()) {
			addErrorMessage(null);
		} else {
			// Shows the most recently added message that is still left.
			addErrorMessage(fErrorMessages.get(fErrorMessages.size()-1));
		}
	}
}
