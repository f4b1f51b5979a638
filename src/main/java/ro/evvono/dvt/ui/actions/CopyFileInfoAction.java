/*
 * Copies one detail about the resource behind the active text editor to both the clipboard and the
 * primary selection. Which detail is copied depends on the kind passed to the constructor.
 */
package ro.evvono.dvt.ui.actions;

import java.util.ResourceBundle;

import org.eclipse.core.resources.IResource;
import org.eclipse.swt.dnd.DND;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.texteditor.TextEditorAction;

import ro.evvono.dvt.utils.Utils;

/**
 * Copies information about the file of the current editor to the clipboard.
 */
public class CopyFileInfoAction extends TextEditorAction {

	private CopyFileInfoKind fileInfoKind;

	public CopyFileInfoAction(ResourceBundle bundle, String prefix, ITextEditor editor, CopyFileInfoKind fileInfoKind) {
		super(bundle, prefix, editor);
		this.fileInfoKind = fileInfoKind;
	}

	@Override
	public void run() {
		IEditorInput editorInput = getTextEditor().getEditorInput();
		// When the editor input does not adapt to a workspace resource, the action ends without
		// copying anything.
		IResource file = editorInput.getAdapter(IResource.class);

		if (file == null) {
			return;
		}

		String result = null;

		switch (fileInfoKind) {
		case COPY_FILE_NAME:
			result = file.getName();
			break;
		case COPY_FNAME_NO_EXT:
			// removeFileExtension affects only the last segment, so a location ending in
			// src/top.sv yields top.
			result = file.getLocation().removeFileExtension().lastSegment();
			break;
		case COPY_FOLDER_PATH:
			result = file.getLocation().removeLastSegments(1).toOSString();
			break;
		case COPY_FULL_PATH:
			result = file.getLocation().toOSString();
			break;
		// Only an unmatched kind leaves result null, and that skips the clipboard call below.
		default:
			break;
		}

		if (result == null) {
			return;
		}

		Utils.copyToClipboard(result, DND.CLIPBOARD | DND.SELECTION_CLIPBOARD);
	}

}
