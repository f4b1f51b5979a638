package ro.evvono.dvt.ui.editor.quickfix.util;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.Queue;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.test.ForTestingOrDebuggingOnly;

@ForTestingOrDebuggingOnly
public class DVTQuickFixTestUtil {
	
	/**
	 * Automatically presses OK button on wizard dialogs after the
	 * specified amount of time. The specified time must be large
	 * enough to allow the dialog to be opened.
	 * 
	 * @param shellText The text on the dialog's shell which can be
	 *   obtained using Shell.getText()
	 */
	public static void testPressWizardOkButton(String shellText) {
		testPressWizardOkButton(shellText, "OK");
	}

	

	/**
	 * Automatically presses a button on wizard dialogs after the
	 * specified amount of time. The specified time must be large
	 * enough to allow the dialog to be opened.
	 *
	 * @param shellText The text on the dialog's shell which can be
	 *   obtained using Shell.getText()
	 * @param buttonText String description of the button put on the
	 *   wizard dialog, like "OK", "Cancel"
	 */
	public static void testPressWizardOkButton(String shellText, String buttonText) {
		testPressWizardOkButton(shellText, buttonText, 500);		
	}
	
	
	/**
	 * Automatically presses a button on wizard dialogs after the
	 * specified amount of time. The specified time must be large
	 * enough to allow the dialog to be opened. All items of the
	 * tables found on the dialog are checked before pressing.
	 *
	 * @param shellText The text on the dialog's shell which can be
	 *   obtained using Shell.getText()
	 * @param buttonText String description of the button put on the
	 *   wizard dialog, like "OK", "Cancel"
	 * @param waitTime Delay, in milliseconds, before looking for the dialog
	 */
	public static void testPressWizardOkButton(String shellText, String buttonText, int waitTime) {
		// The dialog opens modally after this call returns, so the lookup is queued on the UI
		// thread and delayed by waitTime rather than run now.
		Display display = Display.getDefault();
		display.asyncExec(() ->
			display.timerExec(waitTime, () -> {
				try {
					Shell[] shells = Display.getDefault().getShells();
	
					Shell fTestShell = null;
					// No break: when several shells share the text, the last one in the display's
					// list wins.
					for (Shell shell : shells) {
						if (shell.getText().equals(shellText))
							fTestShell = shell;
					}
					// Nothing is pressed if no shell with that exact text is open when the timer
					// fires; there is no retry.
					if (fTestShell == null)
						return ;
					Control[] children = fTestShell.getChildren();
					
					// For BFS traversal
					Queue<Object> childrenList = new LinkedList<Object>();
					childrenList.addAll(Arrays.asList(children));
					
					Button ok = null;
					if (children.length > 0) {
						// Breadth-first walk over the whole widget tree, so buttons nested in
						// composites are found at any depth.
						while (!childrenList.isEmpty()) {
							Object top = childrenList.poll();
							// Table is tested before Composite because a Table is also a Composite
							// and would otherwise never get its items checked.
							if (top instanceof Table) {
								childrenList.addAll(Arrays.asList(((Table) top).getChildren()));
								for (TableItem item: ((Table) top).getItems()) {
									item.setChecked(true);
								}
								((Table) top).notifyListeners(SWT.Selection, new Event());
							} else if (top instanceof Composite) {
								childrenList.addAll(Arrays.asList(((Composite) top).getChildren()));
							} else if (top instanceof Button) {
								if(((Button) top).getText().equals(buttonText))
									ok = (Button)top;
							}
						}
						
						// If several buttons carry the text, the last one visited in the walk is
						// pressed.
						if (ok != null)
							ok.notifyListeners(SWT.Selection, new Event());
					}
				} catch (Exception e) {
					// Runs on the UI thread from a timer, so failures are only logged and never
					// reach the caller.
					DVTLogger.INSTANCE.logError(e);
				}
		}));
	}
}
