package ro.evvono.dvt.ui;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * An error message dialig that appends multiple messages to the same dialog if it's already open
 *
 */
public class AccumulatingErrorDialog extends MessageDialog {
	
	/**
	 * Details about all the opened accumulating dialogs. The key is the concat of dialog title and message
	 * <br><br><b>Note:</b> It's always called in the UI thread
	 */
	public static final Map<String, AccumulatingErrorDialog> fAccumulatingDialogs = 
			new HashMap<String, AccumulatingErrorDialog>();
	
	/** Contains all the details */
	private List fList;
	
	private String fTitle;
	private String fMessage;
	
	/**
	 * Private constructor
	 * @param title
	 * @param message
	 */
	private AccumulatingErrorDialog(String title, String message) {
		super(Utils.getActiveShell(), title, null, message, MessageDialog.ERROR, new String[]{"OK"}, 0);
		fTitle = title;
		fMessage = message;
	}
	
	/**
	 * Append a string at the end of the dialog text
	 * @param msg
	 */
	private void append(String msg) {
		
		// Only valid after the dialog has been opened, because the list is created in
		// createCustomArea.
		fList.add(msg);
		fList.update();
	}
	
	@Override
	protected boolean isResizable() {
		return true;
	}
	
	@Override
	protected Control createCustomArea(Composite parent) {
		Composite comp = new Composite(parent, SWT.NONE);
		comp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		comp.setLayout(new GridLayout());
		// Holds one line per appended message; scrollbars keep long or numerous messages readable.
		fList = new List(comp, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		data.heightHint = 100;
		
		fList.setLayoutData(data);
		
		return comp;
	}
	
	@Override
	public boolean close() {
		// Frees the key so the next message with this title and message opens a fresh dialog.
		fAccumulatingDialogs.remove(fTitle + fMessage);
		return super.close();
	}
	
	/**
	 * Dynamic pops an accumulating message dialog or if it already exists appends the message to the existing details
	 * of this dialog.
	 *
	 * @param dialogitle the dialog title
	 * @param dialogMessage the dialog message
	 * @param message the message to be appended
	 */
	public static void popAccumulatingMessage(final String dialogitle, final String dialogMessage, final String message) {
		
		// Callers may be on any thread; the map and the dialog are only touched inside asyncExec
		// on the UI thread.
		Display display = PlatformUI.getWorkbench().getDisplay();
		
		if(display == null) {
			return;
		}
		
		display.asyncExec(new Runnable() {
			
			@Override
			public void run() {
				
				IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
				
				if(window == null) {
					return;
				}
				
				Shell shell = window.getShell();
				
				if(shell == null) {
					return;
				}
				
				// Key is title and message concatenated, so "ab"+"c" and "a"+"bc" share one
				// dialog.
				AccumulatingErrorDialog dialog =
						fAccumulatingDialogs.get(dialogitle + dialogMessage);
				
				if(dialog == null) {
					dialog = new AccumulatingErrorDialog(dialogitle, dialogMessage);
					// Non-blocking open lets later messages append while the dialog is visible.
					dialog.setBlockOnOpen(false);
					dialog.open();
					// Registered after open so that the list already exists when append is called.
					fAccumulatingDialogs.put(dialogitle + dialogMessage, dialog);
				}
				
				dialog.append(message);
			}
		});
	}
	
}
