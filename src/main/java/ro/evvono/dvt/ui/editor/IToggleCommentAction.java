package ro.evvono.dvt.ui.editor;

import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.SourceViewerConfiguration;

/**
 * Used to customize the toggle comment action on different languages. 
 */
public interface IToggleCommentAction {

	/**
	 * @param viewer
	 * @param configuration
	 * 
	 * Here you overwrite the style of toggle comment.
	 * 
	 */
	public void configure(ISourceViewer viewer, SourceViewerConfiguration configuration);
}
