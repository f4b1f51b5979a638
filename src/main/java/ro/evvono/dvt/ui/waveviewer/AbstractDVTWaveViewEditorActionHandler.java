package ro.evvono.dvt.ui.waveviewer;

import java.util.ResourceBundle;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.text.IDocument;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.texteditor.TextEditorAction;

import ro.evvono.dvt.diagrams.wave.WaveDiagramEditor;
import ro.evvono.dvt.interpreter.XUtils;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfNamedElementAndScope;
import ro.evvono.dvt.test.TestHelper;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.breadcrumb.IDVTBreadcrumbHost;

/**
 * Base for editor actions that resolve the element under the cursor and hand it to a subclass;
 * enablement depends on a project, an open wave editor with a canvas, and a license check.
 */
public abstract class AbstractDVTWaveViewEditorActionHandler extends TextEditorAction {
	private String dialogTitle;

	/**
	 * Constructs a new extension action and binds it
	 * to the given message resource bundle and editor.
	 * 
	 * @param bundle the resource bundle
	 * @param prefix a prefix to be prepended to the various resource keys
	 *   (described in <code>ResourceAction</code> constructor),
	 *   or <code>null</code> if none
	 * @param editor the text editor
	 * 
	 * @see ResourceAction#ResourceAction(ResourceBundle, String)
	 * @see TextEditorAction#TextEditorAction(ResourceBundle,
	 *  String, ITextEditor)
	 */
	protected AbstractDVTWaveViewEditorActionHandler(ResourceBundle bundle, String prefix, ITextEditor editor) {
		super(bundle, prefix, editor);
	}
	
	@Override
	public boolean isEnabled() {
		// Without a project there is no wave editor to look up, so the action stays disabled.
		IProject project = getProject();
		
		if(project == null)
			return false;
		
		// This debug switch enables the action before any wave editor or license check is made.
		if (XUtils.DVT_ENABLE_SV_INTERP_DEBUG)
			return true;
		
		WaveDiagramEditor wde = DVTWaveViewIDEFactory.getInstance().getInputWaveEditor(project);
		
		if(wde == null)
			return false;
		
		Canvas wdec = wde.getCanvas();
		
		if(wdec == null)
			return false;
		
		// The license is checked against the wave editor's canvas, so a missing canvas disables
		// the action before this call.
		if(!DVTVCDUtils.getInstance().hasLicense(wdec)){
			return false;
		}
		
		return true;
	}
	
	@Override
	public void run() {
		final ITextEditor textEditor = getTextEditor();
		// Only breadcrumb hosts proceed; the later cast to DVTEditor assumes every such host is a
		// DVTEditor.
		if(!(textEditor instanceof IDVTBreadcrumbHost))
			return;
		
		// The inherited run happens before the cursor is read, so it runs even when the cursor is
		// invalid.
		super.run();

		final int offset = ((DVTEditor)getTextEditor()).getCursor();
		
		// A negative cursor means no usable position, and nothing is resolved or acted on.
		if (offset < 0) {
			return;
		}

		final IRfNamedElementAndScope elementScope = getElementAndScopeAtCursor(offset);

		// The element may be null here; subclasses must handle that case themselves.
		doAction(elementScope, textEditor, offset);
	}

	/**
	 * Shows a dialog telling that the operation is unavailable on the given element.
	 * 
	 * @param elementAtCursor
	 */
	protected void popUnsupportedElement(IRfNamedElement elementAtCursor) {
		// In test mode no dialog opens, so tests never block on a modal window.
		if (TestHelper.isTestMode()) {
			return;
		}
		// The dialog opens later on the UI thread, so this method may be called from any thread
		// and returns at once.
		PlatformUI.getWorkbench().getDisplay().asyncExec(() -> {
				MessageDialog dialog = new MessageDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
						dialogTitle, // dialog title
						null, // title image
						"The operation is unavailable on the current element " + (elementAtCursor == null ? "."
								: (": '" + elementAtCursor.getName() + "'.")) + "\nPlease select another Verilog Language element.",
						MessageDialog.INFORMATION, // image type
						new String[] { "OK" }, // labels for buttons
						0); // index of default button
				dialog.open();
			});
	}

	/**
	 * Returns null when the editor is not a DVTEditor, has no input, or the input does not adapt
	 * to a workspace file.
	 */
	protected IFile getFile() {
		final ITextEditor textEditor = getTextEditor();
		if (!(textEditor instanceof DVTEditor))
			return null;

		IEditorInput editorInput = textEditor.getEditorInput();
		if (editorInput == null) {
			return null;
		}

		return editorInput.getAdapter(IFile.class);
	}

	protected IDocument getDocument() {
		final ITextEditor textEditor = getTextEditor();
		if (!(textEditor instanceof DVTEditor))
			return null;
		return ((DVTEditor) textEditor).getDocument();
	}

	/**
	 * Returns null for non-DVT editors, which also makes isEnabled return false.
	 */
	protected IProject getProject() {
		final ITextEditor textEditor = getTextEditor();
		if (!(textEditor instanceof DVTEditor))
			return null;
		return ((DVTEditor) textEditor).getProject();
	}

	protected abstract IRfNamedElementAndScope getElementAndScopeAtCursor(int cursor);

	protected abstract void doAction(IRfNamedElementAndScope elementAndScope, ITextEditor textEditor, int cursor);
}
