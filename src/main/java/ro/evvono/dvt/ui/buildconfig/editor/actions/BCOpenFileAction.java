package ro.evvono.dvt.ui.buildconfig.editor.actions;

import java.util.ResourceBundle;

import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.hyperlink.IHyperlink;
import org.eclipse.swt.graphics.Point;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.texteditor.TextEditorAction;

import ro.evvono.dvt.ui.editor.BuildConfigHyperlinkDetector;
import ro.evvono.dvt.ui.editor.DVTEditor;

/**
 * Interface between "Open file" in the context menu when having a selection in a DVTEditor.
 *
 */
public class BCOpenFileAction extends TextEditorAction {
	/**
	 * Default constructor.
	 * 
	 * @param bundle Resource bundle for external strings
	 * @param prefix Prefix to use for keys of external strings
	 * @param editor Editor where this action will be used
	 */
	public BCOpenFileAction(ResourceBundle bundle, String prefix, ITextEditor editor) {
		super(bundle, prefix, editor);
	}

	@Override
	public void run() {
		super.run();
		// The cast assumes the action is only installed on a DVTEditor; any other ITextEditor
		// throws ClassCastException here.
		ITextEditor textEditor = getTextEditor();
		
		// Get the text viewer form the text editor
		ITextViewer textViewer = ((DVTEditor)textEditor).getTextViewer();
		
		// Use the selection range as the region argument for the hyperlink detectors
		Point selectedRange = textViewer.getSelectedRange();
		// Point.x is the selection offset and Point.y its length, so a plain caret gives a
		// zero-length region.
		Region region = new Region(selectedRange.x, selectedRange.y);
		
		// Use the corresponding hyperlink detector to identify the file to open.

			IHyperlink[] hyperlinks = new BuildConfigHyperlinkDetector().detectHyperlinks(textViewer, region, false);

			// No link under the selection means the action silently does nothing.
			if (hyperlinks == null || hyperlinks.length == 0) {
				return;
			}

			// Only the first detected hyperlink is opened; any others are ignored.
			hyperlinks[0].open();

		
	}
}
