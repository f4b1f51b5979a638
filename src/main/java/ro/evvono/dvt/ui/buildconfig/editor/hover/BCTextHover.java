/*
 * Concrete build config text hover that adds a tooltip control factory and the test-mode clipboard
 * hook to the shared word lookup in BCTextHoverCommon. Each time a control is created, the factory
 * picks either the older information control with an F2 focus hint or a focusable tooltip control,
 * depending on a CommentUtils setting.
 */
package ro.evvono.dvt.ui.buildconfig.editor.hover;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.text.IInformationControl;
import org.eclipse.jface.text.IInformationControlCreator;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.test.CopyTooltipToClipboardHelper;
import ro.evvono.dvt.ui.editor.hover.DVTInformationControl;
import ro.evvono.dvt.ui.editor.hover.DVTTooltipControlCreator;
import ro.evvono.dvt.ui.editor.hover.IDVTHover;
import ro.evvono.dvt.utils.CommentUtils;
import ro.evvono.dvt.utils.DVTFileUtils;

public class BCTextHover extends BCTextHoverCommon implements IDVTHover {

	public BCTextHover(ITextEditor editor) {
		super(editor);
	}

	@Override
	protected void copyTooltipToClipboard(ITextViewer textViewer, int line, int column) {
		// Receives the 1-based line and column computed by the common hover; when the file
		// utility, the file or its path is missing, an empty file name is recorded.
		CopyTooltipToClipboardHelper.setLineAndColumn(line, column);
		
		DVTFileUtils fileUtilsInstance = DVTFileUtils.getInstance();
		
		IFile fileFromViewer = fileUtilsInstance != null ? fileUtilsInstance.getFileFromViewer(textViewer) : null;
		
		IPath relativePath = fileFromViewer != null ? fileFromViewer.getProjectRelativePath() : null;
		
		String filePath = "";
        if (relativePath != null) {
        	// Only the last path segment is kept, so a project-relative path
        	// "cfg/sim/default.build" records "default.build".
        	filePath = relativePath.lastSegment();
        }
        
        CopyTooltipToClipboardHelper.setFile(filePath);
	}

	public IInformationControlCreator getHoverControlCreator() {
		// Captured by the anonymous creator below, so the newer tooltip control is always built as
		// focusable.
		boolean tooltipFocusable = true;

		try {
			return new IInformationControlCreator() {

				@Override
				public IInformationControl createInformationControl(Shell parent) {
					// The setting is read at every creation, so a change takes effect on the next
					// tooltip without recreating the hover.
					if (CommentUtils.getInstance().shouldUseOldTooltip())
						return new DVTInformationControl(parent, "Press 'F2' to focus");
					else
						return new DVTTooltipControlCreator(tooltipFocusable).createInformationControl(parent);
				}
			};
		} catch (Exception exception) {
			DVTLogger.INSTANCE.logError(exception);
		}
		return null;
	}

}
