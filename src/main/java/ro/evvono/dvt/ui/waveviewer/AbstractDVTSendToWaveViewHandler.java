package ro.evvono.dvt.ui.waveviewer;

import java.util.ResourceBundle;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.text.IDocument;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.texteditor.TextEditorAction;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfNamedElementAndScope;
import ro.evvono.dvt.test.TestHelper;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.breadcrumb.IDVTBreadcrumbHost;

/**
 * 
 * Handler for the "Send to DVT Wave" action in the editor.
 * 
 */
public abstract class AbstractDVTSendToWaveViewHandler extends TextEditorAction{

	/**
	 * Never assigned in the shown code, so the dialog title stays null unless a subclass sets it.
	 */
	private String dialogTitle;
	
	protected AbstractDVTSendToWaveViewHandler(ResourceBundle bundle, String prefix, ITextEditor editor) {
		super(bundle, prefix, editor);
	}
	
	@Override
	public boolean isEnabled() {
		// Enabled only while a VCD file is the wave view's input, whatever the editor state.
		return getTextEditor() instanceof IDVTBreadcrumbHost
				&& DVTWaveViewIDEFactory.getInstance().isVcdSetAsInput(((IDVTBreadcrumbHost) getTextEditor()).getProject());
	}
	
	@Override
	public void run() {

		ITextEditor textEditor = getTextEditor();
		// The cast below needs a breadcrumb host; getCursor() further down also casts to
		// DVTEditor, so the editor must be both.
		if ( ! (textEditor instanceof IDVTBreadcrumbHost) ) {
			return;
		}

		// The base run() is called only after the editor type check passes.
		super.run();

		int offset = ((DVTEditor) getTextEditor()).getCursor();
		// A negative cursor offset means no usable position, so nothing is sent.
		if(offset<0){
			return;
		}

		// Get the element at cursor and the scope
		IRfNamedElementAndScope elementScope = getElementAndScopeAtCursor(offset);
		
        // Send only the element at cursor to wave (one element)
		DVTWaveViewIDEFactory.getInstance().addToWaveFromEditor((IDVTBreadcrumbHost)textEditor, elementScope, offset, AddToWaveMode.SELECTED_SIGNALS);

	}


	/**
	 * Computes the internal NamedElement (and scope) under the cursor for sending it to the wave view.
	 * 
	 * @param offset	- The offset in the text of the cursor
	 * @return	the element under the cursor and its scope
	 */
	protected abstract IRfNamedElementAndScope getElementAndScopeAtCursor(int offset);
	
	/**
	 * Popup an alert message, announcing the user about an unsupported element kind.
	 * 
	 * @param elementAtCursor
	 */
	protected void popUnsupportedElement(final IRfNamedElement elementAtCursor) {
		
		// Do not pop-up a modal dialog when running in Test Mode
		if(TestHelper.isTestMode()){
			// A modal dialog would block automated runs, so test mode skips it entirely.
			return;
		}
		
		// The dialog is opened through asyncExec so it runs on the UI thread even when this is
		// called from another thread.
		PlatformUI.getWorkbench().getDisplay().asyncExec(()->{
				MessageDialog dialog = new MessageDialog(
						PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
						dialogTitle,
						null,
						"The operation is unavailable on the current element " +
							(elementAtCursor == null ? "." : ": '" + elementAtCursor.getName() + "'.")
			                + "\nPlease select another Verilog Language element.",
						MessageDialog.INFORMATION, 
						new String[] {"OK"}, 
						0);
				dialog.open();
		});
	}
	
	/**
	 * Getter for the <code>IFile</code> corresponding to the corrent activated Editor
	 * 
	 * @return	the <code>IFile</code> corresponding to the corrent activated Editor
	 */
	protected IFile getFile() {
		
		ITextEditor textEditor = getTextEditor();
		if ( ! (textEditor instanceof DVTEditor) ) {
			return null;
		}
		
		IEditorInput editorInput = textEditor.getEditorInput();
		if (editorInput == null) {
			return null;
		}
		
		// Null when the editor input cannot adapt to a workspace file, for example a file opened
		// from outside the workspace.
		return editorInput.getAdapter(IFile.class);
	}
	
	/**
	 * Gets the document of the editor.<br>
	 * This is usually needed for computing the element under cursor. 
	 * 
	 * @return	the document of the editor
	 */
	protected IDocument getDocument() {
		
		ITextEditor textEditor = getTextEditor();
		if ( ! (textEditor instanceof DVTEditor) ) {
			return null;
		}
		
		return ((DVTEditor)textEditor).getDocument();
	}
	
}
