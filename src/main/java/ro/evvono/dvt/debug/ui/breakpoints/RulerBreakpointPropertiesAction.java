/*
 * Opens the property dialog for the breakpoint on the editor ruler's last clicked line.
 * RulerBreakpointAction's getBreakpoint finds that breakpoint. update() caches it and enables the
 * action only when one is found. run() hands it to a PropertyDialogAction as a one-element
 * selection, with dialog help switched off for the duration.
 */
package ro.evvono.dvt.debug.ui.breakpoints;

import org.eclipse.debug.ui.actions.RulerBreakpointAction;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.text.source.IVerticalRulerInfo;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.dialogs.PropertyDialogAction;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.texteditor.IUpdate;

import ro.evvono.dvt.debug.core.model.breakpoints.BaseBreakpoint;

public class RulerBreakpointPropertiesAction extends RulerBreakpointAction implements IUpdate {

	private BaseBreakpoint fBreakpoint;
	
	public RulerBreakpointPropertiesAction(ITextEditor editor, IVerticalRulerInfo info) {
		super(editor, info);
	}

	@Override
	public void run() {
		if (getBreakpoint() != null) {
			// Help is turned off only around this dialog and switched back on once action.run()
			// returns.
			PreferenceDialog.setDialogHelpAvailable(false);
			PropertyDialogAction action = new PropertyDialogAction(
					getEditor().getEditorSite(), new ISelectionProvider() {
						public void addSelectionChangedListener(ISelectionChangedListener listener) {
						}

						public ISelection getSelection() {
							return new StructuredSelection(getBreakpoint());
						}

						public void removeSelectionChangedListener(ISelectionChangedListener listener) {
						}

						public void setSelection(ISelection selection) {
						}
					});
			action.run();
			PreferenceDialog.setDialogHelpAvailable(true);
		}
	}

	public void update() {
		// A null breakpoint passes the cast and leaves the action disabled.
		fBreakpoint= (BaseBreakpoint) getBreakpoint();
		setEnabled(fBreakpoint != null);
		setText("Breakpoint Properties...");
	}
}
